/*
 * Holds the state of one SolicitacaoJuntada while it is being built: the request itself, its
 * Processo, the DocumentoSolicitacaoJuntada being attached and a TipoDocumento. It has no logic of
 * its own. Because it is a ViewModel, the values outlive configuration changes of the screen that
 * owns it, and each field stays null until its setter is called.
 */
package br.gov.miterio.receita.eprocesso.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;

public class SolicitacaoJuntadaViewModel extends ViewModel {

    private SolicitacaoJuntada solicitacaoJuntada;
    private Processo processo;
    private DocumentoSolicitacaoJuntada documento;

    private TipoDocumento tipoDocumento;


    /**
     * Each getter returns the stored reference as is, so a caller that changes the returned object
     * changes the state held here.
     */
    public SolicitacaoJuntada getSolicitacaoJuntada() {
        return solicitacaoJuntada;
    }

    public void setSolicitacaoJuntada(SolicitacaoJuntada solicitacaoJuntada) {
        this.solicitacaoJuntada = solicitacaoJuntada;
    }

    public Processo getProcesso() {
        return processo;
    }

    public void setProcesso(Processo processo) {
        this.processo = processo;
    }

    public DocumentoSolicitacaoJuntada getDocumento() {
        return documento;
    }

    public void setDocumento(DocumentoSolicitacaoJuntada documento) {
        this.documento = documento;
    }

    public TipoDocumento getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(TipoDocumento tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }
}
