/*
 * Writes a formatted process number onto a stored process row in the local database, on a
 * background thread, with no result and no callback to any screen.
 */
package br.gov.miterio.receita.eprocesso.ui.task;

import android.os.AsyncTask;

import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;

/**
 * Task Para atualizar o número do processo formatado no banco de dados local.
 */
public class AtualizarNumeroProcessoFavoritoTask extends AsyncTask<Void, Void, Void> {

    private Long idProcesso;
    private String numeroProcessoFormatado;

    public AtualizarNumeroProcessoFavoritoTask(Long idProcesso, String numeroProcessoFormatado) {
        this.idProcesso = idProcesso;
        this.numeroProcessoFormatado = numeroProcessoFormatado;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The DAO takes the number first and the id second, which is the reverse of the
        // constructor's order.
        EProcessoDataBase.getInstance().processoDAO().atualizarNumeroProcessoFormatado(numeroProcessoFormatado, idProcesso);
        return null;
    }

}
