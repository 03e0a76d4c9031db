/*
 * Supplies the rows of a Spinner listing the interested parties of a process. Each row shows the
 * party's formatted CPF/CNPJ, its name, and a badge whose text and background come from the
 * party's responsibility type. Row views are inflated once, and their TextViews are cached in a
 * ViewHolder stored as the view's tag, so recycled views skip the lookups.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Responsavel;
import br.gov.miterio.receita.eprocesso.data.model.TipoResponsabilidade;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;

import java.util.List;

/**
 * Adapter para o Spinner de partes interessadas
 */
public class PartesInteressadasAdapter extends BaseAdapter {

    private List<Responsavel> partesInteressadas;
    private Context context;


    /**
     * Construtor padrão
     */
    public PartesInteressadasAdapter(List<Responsavel> partesInteressadas, Context context) {
        this.partesInteressadas = partesInteressadas;
        this.context = context;
    }


    /**
     * Estrutura de visualização dos dados do Processo como undo Interessado
     */
    public static class ViewHolder {
        TextView tipoInteressado;
        TextView niInteressado;
        TextView nomeInteressado;
        /**
         * Holds the position at inflation time and is not updated when the view is reused for
         * another row.
         */
        int position;
    }

    public int getCount() {
        return partesInteressadas.size();
    }

    public Object getItem(int position) {
        return partesInteressadas.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // holder pattern
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_listar_partes_interessadas, parent, false);
            holder.niInteressado = convertView.findViewById(R.id.tv_ni_interessado);
            holder.nomeInteressado = convertView.findViewById(R.id.tv_nome_interessado);
            holder.tipoInteressado = convertView.findViewById(R.id.tv_tipo_interessado);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            // A reused view carries the holder that was attached when it was created.
            holder = (ViewHolder) convertView.getTag();
        }

        Responsavel parte = (Responsavel) this.getItem(position);

        // The raw NI is passed to CpfCnpjUtil.formatar for display.
        holder.niInteressado.setText(CpfCnpjUtil.formatar(parte.getNi()));
        holder.nomeInteressado.setText(parte.getNome());

        int imageId;
        String abreviaturaTipoInteressado = "";
        TipoResponsabilidade tipoInteressado = parte.getIndicadorTipoResponsabilidade();
        // A party with no responsibility type is shown as the principal interested party with the
        // orange circle. Otherwise the abbreviation and drawable come from the type itself.
        if (tipoInteressado == null) {
            abreviaturaTipoInteressado = this.context.getString(R.string.abreviatura_interessado_principal);
            imageId = R.drawable.circle_orange;
        } else {
            abreviaturaTipoInteressado = tipoInteressado.getAbreviatura();
            imageId = tipoInteressado.getImageId();
        }

        // Both branches above set imageId, so a drawable is resolved for every row.
        Drawable drawable = context.getResources().getDrawable(imageId);

        holder.tipoInteressado.setText(abreviaturaTipoInteressado);
        holder.tipoInteressado.setBackground(drawable);
        return convertView;
    }

}
