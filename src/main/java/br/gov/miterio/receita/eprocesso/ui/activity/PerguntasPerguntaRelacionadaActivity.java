/*
 * Adapts the shared related-question screen, which is reached through VIEW intents carrying an
 * asset URL, to this app. It wraps the context for the chosen locale and returns explicit intents
 * to the other question screens. Search submits collapse the search view, the about entry is
 * removed from the menu, and external links open in a styled Custom Tab with a WebView fallback.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasPerguntaRelacionadaBaseActivity;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class PerguntasPerguntaRelacionadaActivity extends PerguntasPerguntaRelacionadaBaseActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Attaching the locale-wrapped context before resources load makes the related question
        // render in the chosen language.
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    public void setContext() {
        // The list, topic and question intent factories use this field, so it must be set before
        // they are called.
        context = PerguntasPerguntaRelacionadaActivity.this;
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
        // Targets this same class, so following a related link from here opens another
        // related-question screen carrying the full URL as its data.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url), getApplicationContext(), PerguntasPerguntaRelacionadaActivity.class);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search view collapses only when pesquisar reports success, and returning false still
        // lets the SearchView run its default action.
        if (pesquisar(query)) {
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

        // With no size check, this requires the superclass to add at least two items and requires
        // item 1 to have the submenu that holds the about entry.
        Menu subMenu = menu.getItem(1).getSubMenu();
        subMenu.removeItem(R.id.menuitem_sobre);
        return true;
    }

    /**
     * Tints the tab toolbar with the primary colour and the secondary toolbar with the dark
     * variant, and shows the page title. WebviewFallback opens the URL when no browser supports
     * Custom Tabs.
     */
    @Override
    public void openLink(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));

        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
        builder.setShowTitle(true);

        CustomTabActivityHelper.openCustomTab(
                this,
                builder.build(),
                url,
                new WebviewFallback());
    }
}
