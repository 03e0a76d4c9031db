/*
 * Feeds an ExpandableListView with one group per process history entry. Each group shows the entry
 * date and expands to exactly one child showing that same entry's unit, team, activity and times.
 * Group and child read the same list element, so getChild ignores childPosition and getChildView
 * looks the entry up by group position. Row views are inflated once and then reused whenever the
 * list passes back a convertView.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.HistoricoProcesso;
import br.gov.miterio.receita.rfb.util.DataUtil;

import java.util.List;

/**
 * Adapter para abstrair a customização e o ciclo de vida das Views
 */
public class HistoricosProcessoAdapter extends BaseExpandableListAdapter {

	/**
	 * Lista de históricos do processo
	 */
	private List<HistoricoProcesso> historicos;
	/**
	 * Contexto de aplicação
	 */
	private Context context;

	/**
	 * Construtor padrão
	 */
	public HistoricosProcessoAdapter(List<HistoricoProcesso> historicos, Context context) {
		this.historicos = historicos;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return this.historicos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each entry has exactly one child row, which holds its details.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.historicos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the group's own entry, whatever childPosition is.
		return this.historicos.get(groupPosition);
	}

	/**
	 * Every group and child id is 1. Because hasStableIds returns false, the list does not rely on
	 * these ids to tell rows apart.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Define o layout as buscar/depois reciclar
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate( R.layout.expandablelistview_historicos_processos_grupo, null);
		}

		// The cast holds because getGroup returns elements of the history list. The date text
		// comes from DataUtil.formatDate.
		HistoricoProcesso entry = (HistoricoProcesso) getGroup(groupPosition);
		TextView tvDataEntrada = convertView.findViewById(R.id.tv_data_entrada);
		tvDataEntrada.setText(DataUtil.formatDate(entry.getDataEntrada()));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Define o layout as buscar/depois reciclar
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expandablelistview_historicos_processos_item, null);
		}
		// Reads the entry through getGroup because the child shares its group's entry.
		HistoricoProcesso historico = (HistoricoProcesso) getGroup(groupPosition);
		TextView tvUnidade = convertView.findViewById(R.id.tv_unidade);
		TextView tvEquipe = convertView.findViewById(R.id.tv_equipe);
		TextView tvAtividade = convertView.findViewById(R.id.tv_atividade);
		TextView tvTempoAtividade = convertView.findViewById(R.id.tv_tempo_atividade);
		TextView tvTempoMedioAtividade = convertView.findViewById(R.id.tv_tempo_medio_atividade);

		tvUnidade.setText(historico.getSiglaUnidade());
		tvEquipe.setText(historico.getEquipeOuOperacao());
		tvAtividade.setText(historico.getNomeAtividade());

		// A null time empties the field, so a recycled view keeps no other entry's time.
		tvTempoAtividade.setText(historico.getTempoAtividade() != null ? historico.getTempoAtividade().toString() : null);

		// Follows the same null rule as the activity time above: a missing average clears the
		// field instead of leaving a recycled value.
		tvTempoMedioAtividade.setText(historico.getTempoMedioAtividade() != null ? historico.getTempoMedioAtividade().toString() : null);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only display details and cannot be selected.
		return false;
	}

}
