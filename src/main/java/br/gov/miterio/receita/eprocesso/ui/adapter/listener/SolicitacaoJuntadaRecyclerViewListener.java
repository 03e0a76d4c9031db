/*
 * Declares two callbacks, each given the SolicitacaoJuntada concerned: one for a tap on the item
 * and one for its cancel action.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter.listener;

import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;

public interface SolicitacaoJuntadaRecyclerViewListener {

    void onItemClick(SolicitacaoJuntada solicitacao);

    void onCancelarClick(SolicitacaoJuntada solicitacao);

}
