package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.data.model.v4.SelectableModel;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<SelectableModel> {
    private Context context;
    private int viewResourceId;
    private List<SelectableModel> todos;
    //esta lista irá armazenar os ítens atualmente exibidos
    private List<SelectableModel> exibidos;

    public AutoCompleteAdapter(Context context, int viewResourceId, List<SelectableModel> items) {
        super(context, viewResourceId, items);
        this.context = context;
        this.todos = new ArrayList<>(items);
        this.exibidos = new ArrayList<>(items);
        this.viewResourceId = viewResourceId;
    }

    public int getCount() {
        return exibidos.size();
    }

    public SelectableModel getItem(int position) {
        return exibidos.get(position);
    }

    /**
     * Returns the full list, not the filtered one.
     */
    public List<SelectableModel> getItems() {
        return todos;
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // New rows store their TextView in a ViewHolder tag, and recycled rows read it back
        // instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResourceId, null);
            holder = new ViewHolder();
            holder.tvNome = convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectableModel item = getItem(position);
        holder.tvNome.setText(item.getNome());

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                // When an item is picked, its nome is the text put into the field.
                return ((SelectableModel) resultValue).getNome();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                List<SelectableModel> filteredItems = new ArrayList<>();

                // A null constraint returns results with count 0 and no values, and publishResults
                // then refills exibidos with every item.
                if (constraint == null)
                    return filterResults;

                for (SelectableModel item : todos) {
                    // Both sides are lowercased, so "SA" matches "Casa" and "Saúde".
                    if (item.getNome().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }

                filterResults.values = filteredItems;
                filterResults.count = filteredItems.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                exibidos.clear();
                if (filterResults != null && filterResults.count > 0) {
                    exibidos.addAll((List<SelectableModel>) filterResults.values);
                    notifyDataSetChanged();
                } else if (charSequence == null) {
                    exibidos.addAll(todos);
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public static class ViewHolder {
        TextView tvNome;
    }
}
