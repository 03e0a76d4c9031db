/*
 * Saves one authorization in the local database on a background thread, then opens the process
 * detail screen from the activation screen. The constructor keeps the screen, process,
 * authorization and tab index. doInBackground only does the insert. onPostExecute runs on the main
 * thread after the insert and builds the Intent that carries the process and the tab.
 */
package br.gov.miterio.receita.eprocesso.ui.task;

import android.content.Intent;
import android.os.AsyncTask;

import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.activity.AtivarDispositivoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.util.Constantes;

import java.lang.ref.WeakReference;

public class ArmazenarAutorizacaoTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so that a pending insert does not keep a closed activation screen in memory.
     */
    private WeakReference<AtivarDispositivoActivity> activityReference;
    private Autorizacao autorizacao;
    private Processo processo;
    private int pageToShow;

    public ArmazenarAutorizacaoTask(AtivarDispositivoActivity context, Processo processo, Autorizacao autorizacao, int pageToShow) {
        this.activityReference = new WeakReference<>(context);
        this.processo = processo;
        this.autorizacao = autorizacao;
        this.pageToShow = pageToShow;
    }

    @Override
    protected Void doInBackground(Void... args) {
        EProcessoDataBase.getInstance().autorizacaoDAO().insert(autorizacao);
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // A screen already closed or recreated opens nothing.
        if (activityReference.get() == null || activityReference.get().isFinishing()) {
            return;
        }
        Intent intent = new Intent(activityReference.get(), DetalharProcessoActivity.class);
        intent.putExtra(Constantes.PROCESSO_KEY, processo);
        // The tab index travels under the literal key "aba", so the detail screen has to read that
        // same key.
        intent.putExtra("aba", pageToShow);

        activityReference.get().startActivity(intent);
    }
}
