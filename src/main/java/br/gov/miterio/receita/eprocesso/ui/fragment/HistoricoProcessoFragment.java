/*
 * Shows the history of the process selected in the host activity as an expandable list. After the
 * view is created, the list is looked up in the activity's layout and given an adapter over
 * getHistoricos(). expandAll opens every group, so it relies on onViewCreated having already run.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.HistoricoProcesso;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.adapter.HistoricosProcessoAdapter;

import java.util.List;

public class HistoricoProcessoFragment extends Fragment {

    private DetalharProcessoActivity activity;
    private ExpandableListView elvHistorico;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to DetalharProcessoActivity; any other host throws
        // ClassCastException.
        activity = (DetalharProcessoActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout();
        loadScreenObjects();
    }

    private void initLayout() {
        // Looks the list up in the activity's view hierarchy, so the fragment's layout must
        // already be attached there.
        elvHistorico = activity.findViewById(R.id.elv_historico);
    }

    private void loadScreenObjects() {
        //RESGATA LISTA DO ELEMENTO PROCESSO SELECIONADO
        List<HistoricoProcesso> historicos = activity.getProcessoSelecionado().getHistoricos();
        elvHistorico.setAdapter(new HistoricosProcessoAdapter(historicos, activity));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_historico_processo, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The group count comes from the current adapter. Calling this before onViewCreated fails,
     * because elvHistorico is still null.
     */
    public void expandAll() {
        int count = elvHistorico.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            elvHistorico.expandGroup(i);
        }
    }

}
