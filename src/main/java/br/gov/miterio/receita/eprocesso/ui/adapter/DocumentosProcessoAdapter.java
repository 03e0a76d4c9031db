/*
 * Binds a list of process documents to RecyclerView rows. Each row shows the document name, a zip
 * button only when the document has a non-paginable id, and a divider on every row except the
 * last. Row taps and zip-button taps go to two separate listeners passed to the constructor, each
 * with the row's document. Either listener may be null, and then that kind of tap does nothing.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Documento;

import java.util.List;

/**
 * Adpter para a listagem de documentos do processo.
 */
public class DocumentosProcessoAdapter extends RecyclerView.Adapter<DocumentosProcessoAdapter.DocumentosViewHolder> {

    /**
     * Serve para tratar os cliques na lista de documentos
     */
    public interface OnListItemClickListener {
        void onClick(Documento item);
    }

    /**
     * The caller's list is kept as given, not copied, and positions index it directly.
     */
    private final List<Documento> mValues;
    private final OnListItemClickListener mListener;
    private final OnItemDownloadZipClickListener mListenerZip;

    public DocumentosProcessoAdapter(List<Documento> items, OnListItemClickListener listener, OnItemDownloadZipClickListener listenerZip) {
        mValues = items;
        mListener = listener;
        mListenerZip = listenerZip;
    }

    @Override
    public DocumentosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_documentos_processo, parent, false);
        return new DocumentosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DocumentosViewHolder holder, int position) {
        Documento item = mValues.get(position);
        holder.mItem = item;
        holder.mContentView.setText(item.getNome());

        // INVISIBLE rather than GONE keeps the button's space, so names line up whether or not a
        // row has the button.
        if (item.getIdDocumentoNaoPaginavel() != null) {
            holder.mButtonZip.setVisibility(View.VISIBLE);
        } else {
            holder.mButtonZip.setVisibility(View.INVISIBLE);
        }

        // With 3 items, only position 2 hides its divider. Both branches set visibility, so a
        // recycled holder gets its divider back at positions 0 and 1.
        if (position == getItemCount() - 1) {
            holder.mImageDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.mImageDivider.setVisibility(View.VISIBLE);
        }
        // The listeners read holder.mItem when tapped, not a value captured here, so a holder
        // rebound to another position reports its current document.
        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onClick(holder.mItem);
            }
        });
        holder.mButtonZip.setOnClickListener(view -> {
            if (null != mListenerZip) {
                mListenerZip.onClick(holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Estrutura a Lista de documentos do processo
     */
    public static class DocumentosViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView mContentView;
        final ImageButton mButtonZip;
        final ImageView mImageDivider;
        /**
         * Set on every bind. The click listeners read it at tap time.
         */
        Documento mItem;

        public DocumentosViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = view.findViewById(R.id.tv_content);
            mButtonZip = view.findViewById(R.id.ib_zip);
            mImageDivider = view.findViewById(R.id.view_divider);
        }

        @Override
        public String toString() {
            // Adds the shown text to the default description.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }

    /**
     * Interface para clique no ícone da lista de documentos do processo.
     */
    public interface OnItemDownloadZipClickListener {
        void onClick(Documento item);
    }

}
