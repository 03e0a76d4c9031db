/*
 * Decides whether a process is a favorite by looking up its number in the local database, then
 * stores that flag on the process and shows the matching star on the button. The progress bar
 * starts in onPreExecute and stops in onPostExecute. The fields are protected so that
 * FavoritarProcessoTask can reuse this display step and report failures through exception.
 */
package br.gov.miterio.receita.eprocesso.ui.task;

import android.os.AsyncTask;
import android.widget.ImageButton;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.exception.EProcessoException;
import br.gov.miterio.receita.eprocesso.ui.activity.EProcessoActivity;

/**
 * Task responsável por consultar se o processo é favorito e configurar o botão 'Favorito'
 */
public class ConfigurarExibicaoFavoritoTask extends AsyncTask<Void, Void, Boolean> {

    protected EProcessoException exception;

    protected EProcessoActivity activity;
    protected Processo processo;
    protected ImageButton ibFavorito;

    public ConfigurarExibicaoFavoritoTask(EProcessoActivity activity, Processo processo, ImageButton ibFavorito) {
        this.activity = activity;
        this.processo = processo;
        this.ibFavorito = ibFavorito;
    }
    @Override
    protected void onPreExecute() {
        activity.initProgressBar();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A process counts as a favorite whenever a row with the same number exists; the row's
        // contents are not read.
        return EProcessoDataBase.getInstance().processoDAO().obterPorNumeroProcesso(processo.getNumeroProcesso()) != null;
    }

    @Override
    protected void onPostExecute(Boolean isFavorito) {
        processo.setFavorito(isFavorito);
        // A null button, as FavoritarProcessoTask passes from its two-argument constructor, leaves
        // only the flag updated.
        if (ibFavorito != null) {
            ibFavorito.setImageResource(processo.isFavorito() ? R.drawable.ic_menu_star_mark : R.drawable.ic_menu_star);
        }
        activity.destroyProgressBar();
    }
}
