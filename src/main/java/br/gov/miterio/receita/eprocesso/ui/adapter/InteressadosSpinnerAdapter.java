package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Override criado para alterar a habilitacao da opcao padrao do spinner
 */
public class InteressadosSpinnerAdapter extends ArrayAdapter<String> {

    public InteressadosSpinnerAdapter(Context context, int resource, List<String> strings) {
        super(context, resource, strings);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View mView = super.getDropDownView(position, convertView, parent);
        // This cast assumes the row layout is a TextView and fails otherwise.
        TextView tv = (TextView) mView;

        // a primeira opcao eh exibida em cinza, as demais em preto
        if (position == 0) {
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }

        return mView;
    }

    /**
     * Position 0 is the default prompt. It shows grey in the list and cannot be picked, while
     * every other row stays selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

}
