/*
 * Adapts the shared question-list screen to this app. The intent factories return explicit intents
 * for the list, topic, question and related-question activities, all built from the context field
 * that setContext fills. The base context is wrapped for the chosen locale, a successful search
 * collapses the search view, and the options menu loses its about entry.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasListaBaseActivity;

public class PerguntasListaActivity extends PerguntasListaBaseActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the context here, before the activity loads any resources, makes strings and
        // layouts resolve in the locale chosen by the locale manager.
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    public void setContext() {
        // The intent factories below read this field, so it must be set before any of them runs.
        context = PerguntasListaActivity.this;
    }

    @Override
    public Intent getPerguntasListaIntent() {
        return new Intent(context, PerguntasListaActivity.class);
    }

    @Override
    public Intent getPerguntasTopicoIntent() {
        return new Intent(context, PerguntasTopicoActivity.class);
    }

    @Override
    public Intent getPerguntasPerguntaIntent() {
        return new Intent(context, PerguntasPerguntaActivity.class);
    }

    @Override
    public Intent getPerguntasRelacionadasIntent(String url) {
        String stripUrl = url.replace("file:///android_asset/?", "");
        Perguntas.obterPerguntaPorNumero(locale, stripUrl);
        // The full URL travels as the VIEW intent's data, while the explicit class keeps the
        // intent inside this app.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, PerguntasPerguntaRelacionadaActivity.class);
    }



    @Override
    public void setActionsBeforeShow(Perguntas pergunta) {

    }

    @Override
    public void setActionsBeforeShow(PerguntasParcelable pergunta) {

    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // The method returns false whether or not the search succeeds, which lets the SearchView
        // also run its default submit action.
        if(pesquisar(query)) {
            // Collapse the search action view
            MenuItem mi = mainMenu.findItem(R.id.menuitem_pesquisar);
            if (mi!=null){
                MenuItemCompat.collapseActionView(mi);
            }
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Index 1 is taken as the item whose submenu holds the about entry; with one item or none,
        // nothing is removed.
        if (menu.size() > 1) {
            Menu subMenu = menu.getItem(1).getSubMenu();
            subMenu.removeItem(R.id.menuitem_sobre);
        }
        return true;
    }
}
