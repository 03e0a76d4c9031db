/*
 * Adapts the shared topic screen to this app. It records an analytics screen hint on creation and
 * wraps the context for the chosen locale. It also supplies explicit intents to the other question
 * screens, collapses the search view after a successful search, and removes the about entry from
 * the menu.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.Analytics;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasTopicoBaseActivity;

public class PerguntasTopicoActivity extends PerguntasTopicoBaseActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The locale-wrapped context has to be in place before any resource is read, so the topic
        // titles appear in the chosen language.
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen hint is sent only after super.onCreate has finished initializing the
        // activity.
        new Analytics(this).setScreenHint("Acionou Pergunta");
    }

    @Override
    public void setContext() {
        // The intent factories build their intents from this field, so it must be assigned first.
        context = PerguntasTopicoActivity.this;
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
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url), context, PerguntasPerguntaRelacionadaActivity.class);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if(pesquisar(query)) {
            // Collapse the search action view
            MenuItem mi = mainMenu.findItem(R.id.menuitem_pesquisar);
            if (mi!=null){
                // Calls the framework MenuItem method directly, where the other question screens
                // go through MenuItemCompat.
                mi.collapseActionView();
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

        // Expects the superclass menu to have a second item whose submenu holds the about entry,
        // since there is no size check.
        Menu subMenu = menu.getItem(1).getSubMenu();
        subMenu.removeItem(R.id.menuitem_sobre);
        return true;
    }
}
