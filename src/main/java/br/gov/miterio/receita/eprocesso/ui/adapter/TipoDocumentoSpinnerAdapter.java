package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.data.model.v4.SelectableModel;

import java.util.List;

/**
 * Spinner de classificação, subclassificação ou tipo de documento. Mostra o nome de cada item; o
 * primeiro é a dica do spinner e aparece em cinza.
 */
public class TipoDocumentoSpinnerAdapter extends ArrayAdapter<SelectableModel> {

    public TipoDocumentoSpinnerAdapter(Context context, List<SelectableModel> itens) {
        super(context, android.R.layout.simple_spinner_item, itens);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return preencher(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return preencher(position, super.getDropDownView(position, convertView, parent));
    }

    // Os layouts usados são TextViews; o texto padrão (toString) dá lugar ao nome.
    private View preencher(int position, View view) {
        TextView tv = (TextView) view;
        tv.setText(getItem(position).getNome());
        tv.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
        return view;
    }
}
