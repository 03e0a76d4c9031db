/*
 * Shows a list of AvaliacaoServico entries as rating cards between a fixed header card and a
 * footer card in a RecyclerView. getItemCount adds two slots to the list, getItemViewType maps
 * position 0 to the header and the last position to the footer, and getItem shifts item positions
 * back by one. Each item holder created is kept in listItensView for callers, and the podeAvaliar
 * flag is read only at view creation time to decide whether WidgetUtil.disabledViews is called.
 */
package br.gov.miterio.receita.avaliacao.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.avaliacao.R;
import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.rfb.util.WidgetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServicoAdapter extends
	RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and dispatched on in onCreateViewHolder; any
     * other value makes onCreateViewHolder throw.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_FOOTER = 2;
    private List<AvaliacaoServico> list;

    private Context context;
    private boolean podeAvaliar = true;
    /**
     * Every item holder created is appended here and none is removed, so recycled holders stay
     * listed and may now show a different service than when added.
     */
    private ArrayList<ItemViewHolder> listItensView = new ArrayList<ItemViewHolder>();

    private Avaliacao avaliacao;

    public ServicoAdapter(List<AvaliacaoServico> list, Avaliacao avaliacao) {
	this.list = list;
	this.avaliacao = avaliacao;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
	    int viewType) {

	// Captured here and reused by onBindViewHolder to load the footer string, so binding relies on
	// a holder having been created first, which RecyclerView does.
	context = parent.getContext();
	if (viewType == TYPE_ITEM) {
	    View view = LayoutInflater.from(context).inflate(
		    R.layout.card_servico, parent, false);
	    ItemViewHolder holder = new ItemViewHolder(view);
	    listItensView.add(holder);

	    // Only cards created after setPodeAvaliar(false) reach this; disabledViews receives the
	    // parent RecyclerView, not the new card.
	    if (!podeAvaliar) {
		WidgetUtil.disabledViews(parent);
	    }

	    return holder;
	} else if (viewType == TYPE_HEADER) {
	    View view = LayoutInflater.from(context).inflate(
		    R.layout.card_header, parent, false);
	    return new HeaderViewHolder(view);
	} else if (viewType == TYPE_FOOTER) {
	    View view = LayoutInflater.from(context).inflate(
		    R.layout.card_footer, parent, false);

	    if (!podeAvaliar) {
		WidgetUtil.disabledViews(parent);
	    }

	    return new FooterViewHolder(view);
	}
	throw new RuntimeException("there is no type that matches the type "
		+ viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	if (holder instanceof ItemViewHolder) {
	    AvaliacaoServico item = getItem(position);
	    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

	    itemViewHolder.getTextViewServico().setText(item.servico);

	    // A null rating shows as 0, so a reused card drops the previous service's rating.
	    itemViewHolder.getRatingBarClarezaInformacoes().setRating(
		    item.ratingClarezaInformacoes != null ? item.ratingClarezaInformacoes : 0);

	    itemViewHolder.getRatingBarFacilidadeNavegacao().setRating(
		    item.ratingFacilidadeNavegacao != null ? item.ratingFacilidadeNavegacao : 0);

	} else if (holder instanceof FooterViewHolder) {
	    // Without an evaluation date the footer text is left untouched and keeps the visibility
	    // its layout declares.
	    if (avaliacao != null && avaliacao.dataAvaliacao != null) {

		String textoData = context.getString(R.string.AV008);
		// Day/month/year with 24-hour time, in the device locale.
		String data = new SimpleDateFormat("dd/MM/yyyy HH:mm",
			Locale.getDefault()).format(avaliacao.dataAvaliacao);

		FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
		footerViewHolder.textviewDataUltimaAvaliacao.setText(textoData
			+ " " + data);
		footerViewHolder.textviewDataUltimaAvaliacao
			.setVisibility(View.VISIBLE);
	    }
	}
    }

    @Override
    public int getItemCount() {
	// Header and footer take one slot each: three services give 5 positions (0 header, 1 to 3
	// items, 4 footer); an empty list gives just header and footer.
	return list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
	if (isPositionHeader(position))
	    return TYPE_HEADER;

	if (isPositionFooter(position))
	    return TYPE_FOOTER;

	return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
	return position == 0;
    }

    private boolean isPositionFooter(int position) {
	return position == getItemCount() - 1;
    }

    /**
     * Converts an adapter position to a list index, so position 1 reads list.get(0); only item
     * positions are valid, as 0 would index -1.
     */
    public AvaliacaoServico getItem(int position) {
	return list.get(position - 1);
    }

    public List<ItemViewHolder> getListItensView() {
	return listItensView;
    }

    /**
     * Only stored; holders that already exist are not changed.
     */
    public void setPodeAvaliar(boolean podeAvaliar) {
	this.podeAvaliar = podeAvaliar;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

	private TextView textViewServico;

	private RatingBar ratingBarFacilidadeNavegacao;
	private RatingBar ratingBarClarezaInformacoes;

	public ItemViewHolder(View v) {
	    super(v);

	    textViewServico = v.findViewById(R.id.lblServico);

	    ratingBarFacilidadeNavegacao = v
		    .findViewById(R.id.ratingBarFacilidadeNavegacao);
	    ratingBarClarezaInformacoes = v
		    .findViewById(R.id.ratingBarClarezaInformacoes);

	}

	public RatingBar getRatingBarFacilidadeNavegacao() {
	    return ratingBarFacilidadeNavegacao;
	}

	public RatingBar getRatingBarClarezaInformacoes() {
	    return ratingBarClarezaInformacoes;
	}

	public TextView getTextViewServico() {
	    return textViewServico;
	}

    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
	protected TextView textviewDataUltimaAvaliacao;

	public FooterViewHolder(View view) {
	    super(view);

	    textviewDataUltimaAvaliacao = view
		    .findViewById(R.id.lblDataUltimaAvaliacao);
	}
    }

    /**
     * The title view is looked up but onBindViewHolder never sets it, so the header keeps its
     * layout text.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

	protected TextView textViewTituloAvaliacao;

	public HeaderViewHolder(View view) {
	    super(view);

	    textViewTituloAvaliacao = view
		    .findViewById(R.id.tituloAvaliacao);
	}
    }
}
