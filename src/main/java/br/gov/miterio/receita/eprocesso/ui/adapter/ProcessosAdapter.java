package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.data.model.TipoResponsabilidade;
import br.gov.miterio.receita.eprocesso.ui.activity.EProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.ListarProcessosActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.ListarProcessosFavoritosActivity;
import br.gov.miterio.receita.eprocesso.ui.task.ConfigurarExibicaoFavoritoTask;
import br.gov.miterio.receita.eprocesso.ui.task.FavoritarProcessoTask;
import br.gov.miterio.receita.eprocesso.util.ProcessoUtil;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.List;

/**
 * Adapter para customizar a lista de processos
 */
public class ProcessosAdapter extends BaseAdapter {

	// Array de dados
	private List<Processo> processos;
	// Contexto de aplicação
	private Context context;

	/**
	 * The list is kept by reference, and the context selects which layout and binding each row
	 * uses.
	 */
	public ProcessosAdapter(List<Processo> processos, Context context) {
		this.processos = processos;
		this.context = context;
	}

	public int getCount() {
		return processos.size();
	}

	public Object getItem(int position) {
		return processos.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// holder pattern
		ViewHolder holder = null;

		// The layout depends on the hosting activity. The favorites layout binds nomeInteressado
		// only. The other layout binds the favorite button, notification icon and type badge.
		// Holder fields for the layout not chosen stay null.
		if (convertView == null) {
			holder = new ViewHolder();

			if (context instanceof ListarProcessosFavoritosActivity) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_listar_processos_favoritos, parent, false);
				holder.nomeInteressado = convertView.findViewById(R.id.tv_nome_interessado);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_listar_processos, parent, false);
				holder.ibFavorito = convertView.findViewById(R.id.ib_favorito);
				holder.ivNotificacao = convertView.findViewById(R.id.notificacao);
				holder.tipoInteressado = convertView.findViewById(R.id.tv_tipo_interessado);
			}
			// Quando escolhe o layout pelo contexto, as views em interseção
			// adicionadas abaixo
			holder.numeroProcesso = convertView.findViewById(R.id.tv_numero_processo);
			holder.dataProtocolo = convertView.findViewById(R.id.tv_data_protocolo);
			holder.subTipo = convertView.findViewById(R.id.tv_subtipo);

			// Recorded only at inflation and not updated when the view is reused.
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Processo processo = (Processo) this.getItem(position);

		String numeroProcessoTexto;
		// The preformatted number is used when present and non-empty. Otherwise the raw number is
		// formatted.
		if (processo.getNumeroProcessoFormatado() != null && !processo.getNumeroProcessoFormatado().isEmpty()) {
			numeroProcessoTexto = processo.getNumeroProcessoFormatado();
		} else {
			numeroProcessoTexto = ProcessoUtil.formatar(processo.getNumeroProcesso());
		}

		// Formatação do Número do Processo e preenchimento de Data do Protocolo
		holder.numeroProcesso.setText(numeroProcessoTexto);
		holder.dataProtocolo.setText(DataUtil.formatDate(processo.getDataProtocolo()));
		holder.subTipo.setText(processo.getSubtipo());

		// On the favorites screen, every bound process is marked as favorite on the model object
		// itself.
		if (context instanceof ListarProcessosFavoritosActivity) {
			processo.setFavorito(true);
			holder.nomeInteressado.setText(processo.getNomeInteressado());
			// Both branches set all four colors, because a recycled view could otherwise keep the
			// red of a notified process.
			if (processo.isNotificado()) {
				holder.numeroProcesso.setTextColor(this.context.getResources().getColor(R.color.material_red));
				holder.nomeInteressado.setTextColor(this.context.getResources().getColor(R.color.material_red));
				holder.dataProtocolo.setTextColor(this.context.getResources().getColor(R.color.material_red));
				holder.subTipo.setTextColor(this.context.getResources().getColor(R.color.material_red));
			} else {
				holder.numeroProcesso.setTextColor(this.context.getResources().getColor(R.color.processo_ativo));
				holder.nomeInteressado.setTextColor(this.context.getResources().getColor(R.color.processo_ativo));
				holder.dataProtocolo.setTextColor(this.context.getResources().getColor(R.color.processo_ativo));
				holder.subTipo.setTextColor(this.context.getResources().getColor(R.color.processo_ativo));
			}
		} else if (context instanceof ListarProcessosActivity) {
			int imageId;
			String abreviaturaTipoInteressado = "";
			String tipoResponsabilidade = processo.getIndicadorTipoResponsabilidade();
			// A null responsibility code is shown as the principal interested party.
			if (tipoResponsabilidade == null) {
				abreviaturaTipoInteressado = this.context.getString(R.string.abreviatura_interessado_principal);
				imageId = R.drawable.circle_orange;
			} else {
				// The badge text and drawable come from the type matching this code.
				TipoResponsabilidade tipo = TipoResponsabilidade.getTipoResponsabilidadePorCodigo(tipoResponsabilidade);
				abreviaturaTipoInteressado = tipo.getAbreviatura();
				imageId = tipo.getImageId();
			}

			holder.tipoInteressado.setText(abreviaturaTipoInteressado);

			Drawable drawable = context.getResources().getDrawable(imageId);
			holder.tipoInteressado.setBackground(drawable);

			// Each bind replaces the button's listener, so a click always acts on the process
			// currently shown in this row.
			holder.ibFavorito.setClickable(true);
			holder.ibFavorito.setVisibility(View.VISIBLE);
			holder.ibFavorito.setOnClickListener(new FavoritoClickListener(processo, holder.ibFavorito) {
				@Override
				public void onClick(View v) {
					// The context is cast to EProcessoActivity, so this adapter must be hosted by
					// one.
					new FavoritarProcessoTask((EProcessoActivity) context, this.getProcesso(), this.getIbFavorito()).execute();
				}
			});
			
			// The notification icon appears only when the process has a non-empty pendencia. GONE
			// removes its space otherwise.
			holder.ivNotificacao.setVisibility(Strings.isNotEmpty(processo.getPendencia()) ? View.VISIBLE : View.GONE);

			// A new task starts on every bind to set how the favorite button looks for this
			// process.
			new ConfigurarExibicaoFavoritoTask((EProcessoActivity) this.context, processo, holder.ibFavorito).execute();

			// The active and inactive colors are both set explicitly, so recycled rows keep no
			// stale color.
			if (processo.isAtivo()) {
				holder.numeroProcesso.setTextColor(this.context.getResources().getColor(R.color.processo_ativo));
				holder.dataProtocolo.setTextColor(this.context.getResources().getColor(R.color.processo_ativo));
				holder.subTipo.setTextColor(this.context.getResources().getColor(R.color.processo_ativo));
			} else {
				holder.numeroProcesso.setTextColor(this.context.getResources().getColor(R.color.processo_inativo));
				holder.dataProtocolo.setTextColor(this.context.getResources().getColor(R.color.processo_inativo));
				holder.subTipo.setTextColor(this.context.getResources().getColor(R.color.processo_inativo));
			}
		}

		return convertView;
	}

	// holder pattern
	public static class ViewHolder {
		TextView tipoInteressado;
		TextView nomeInteressado;
		TextView numeroProcesso;
		TextView dataProtocolo;
		TextView subTipo;
		ImageButton ibFavorito;
		ImageView ivNotificacao;
		int position;
	}

	/**
	 * Criado para definir a classe privada responsável pelo tratamento das
	 * alterações do processo como favorito.
	 */
	private abstract class FavoritoClickListener implements View.OnClickListener {

		// Atributos ---------------------------------------------------------
		/**
		 * Processo que está sendo ordenado o tratamento do favorito
		 */
		private Processo processo;

		/**
		 * ImageButton do processo que está sendo ordenado o tratamento do favorito
		 */
		private ImageButton ibFavorito;

		// ---------------------------------------------------------Atributos

		/**
		 * Construtor default
		 * 
		 * @param processo
		 *            Processo que está sendo ordenado o tratamento do favorito
		 * @param ibFavorito
		 *            ImageButton do processo que está sendo ordenado o tratamento do
		 *            favorito
		 */
		public FavoritoClickListener(Processo processo, ImageButton ibFavorito) {
			this.processo = processo;
			this.ibFavorito = ibFavorito;
		}

		/**
		 * Obtém o processo que está sendo ordenado o tratamento do favorito
		 * 
		 * @return Processo que está sendo ordenado o tratamento do favorito
		 */
		public Processo getProcesso() {
			return this.processo;
		}

		/**
		 * Obtém o ImageButton do processo que está sendo ordenado o tratamento do
		 * favorito
		 * 
		 * @return ImageButton do processo que está sendo ordenado o tratamento do
		 *         favorito
		 */
		public ImageButton getIbFavorito() {
			return this.ibFavorito;
		}

	}
}
