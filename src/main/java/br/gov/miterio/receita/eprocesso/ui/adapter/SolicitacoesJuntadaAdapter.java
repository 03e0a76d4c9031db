/*
 * Lists joining requests, one row per request, showing its send date, protocol and current
 * situation text. Each request's situation code doubles as its view type, so the list recycles a
 * row only into another row with the same situation. The whole list can be swapped through
 * setSolicitacoesJuntada.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoSituacaoSolicitacaoJuntada;

import java.util.List;

/**
 * Adapter para abstrair a customização e o ciclo de vida das Views
 */
public class SolicitacoesJuntadaAdapter extends BaseAdapter {

    private List<SolicitacaoJuntada> sjds;
    private final Context context;

    public SolicitacoesJuntadaAdapter(Context context, List<SolicitacaoJuntada> sjds) {
        this.context = context;
        this.sjds = sjds;
    }

    public int getCount() {
        return sjds.size();
    }

    public SolicitacaoJuntada getItem(int position) {
        return sjds.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // View types run from 0 to 10, so every request's situation code must fall in that range.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a request with situation code 3 reuses only views that held other code-3 rows.
        return sjds.get(position).getCodigoSituacaoAtual();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // All view types share one layout. The type split only limits which views get reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_solicitacao_juntada, parent, false);
        }

        TextView dataEnvio = convertView
                .findViewById(R.id.tv_data_envio);
        TextView protocolo = convertView
                .findViewById(R.id.tv_protocolo);
        TextView situacao = convertView
                .findViewById(R.id.tv_situacao);

        SolicitacaoJuntada sjd = getItem(position);

        dataEnvio.setText(sjd.getDataSolicitacao());
        protocolo.setText(sjd.getProtocolo());
        situacao.setText(sjd.getSituacaoAtual());

        return convertView;
    }

    /**
     * True when the current situation is awaiting joining to the process, or is a draft.
     */
    private boolean permiteCancelamentoOuExclusaoRascunho(final SolicitacaoJuntada solicitacaoJuntada) {

        return solicitacaoJuntada.getCodigoSituacaoAtual() == TipoSituacaoSolicitacaoJuntada.AGUARDANDO_JUNTADA_PROCESSO.getCodigo()
                || solicitacaoJuntada.getCodigoSituacaoAtual() == TipoSituacaoSolicitacaoJuntada.RASCUNHO.getCodigo();
    }

    private boolean ehRascunho(final SolicitacaoJuntada solicitacaoJuntada) {

        return solicitacaoJuntada.getCodigoSituacaoAtual() == TipoSituacaoSolicitacaoJuntada.RASCUNHO.getCodigo();
    }

    public void setSolicitacoesJuntada(List<SolicitacaoJuntada> sjds) {
        // Replaces only the list reference. The list redraws after notifyDataSetChanged is called
        // on this adapter.
        this.sjds = sjds;
    }

    public List<SolicitacaoJuntada> getSolicitacoesJuntada() {
        return sjds;
    }
}
