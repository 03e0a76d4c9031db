/*
 * Feeds a list with one row per Perguntas entry, each row showing a single label. The list is
 * given after construction through setListaPerguntas and is read again on every getCount and
 * getView call, so the view shows no rows until it is set.
 */
package br.gov.miterio.receita.perguntas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;

import java.util.List;

/**
 * Linhas da lista de tópicos ou de subtópicos.
 */
public class PerguntasTopicoAdapter extends BaseAdapter {

	private final Context context;

	private List<Perguntas> listaPerguntas;

	public PerguntasTopicoAdapter(Context context) {
		this.context = context;
	}

	public void setListaPerguntas(List<Perguntas> listaPerguntas) {
		this.listaPerguntas = listaPerguntas;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view never asks getItem or getView for a
		// position while nothing is set.
		return listaPerguntas == null ? 0 : listaPerguntas.size();
	}

	@Override
	public Object getItem(int position) {
		return listaPerguntas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when the list view has no recycled row to hand back; a
			// recycled row keeps its layout and only gets new text below.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_perguntas_topico, parent, false);
		}

		// Nas linhas de subtópico o tópico vem como o literal "topico"; o nome é o do subtópico.
		Perguntas perguntas = listaPerguntas.get(position);
		TextView textviewTopico = convertView.findViewById(R.id.perguntas_textview_topico);
		// Any letter case of "topico" ("Topico", "TOPICO") selects subTopico; every other value
		// shows topico itself.
		textviewTopico.setText(perguntas.topico.equalsIgnoreCase("topico") ? perguntas.subTopico : perguntas.topico);

		return convertView;
	}
}
