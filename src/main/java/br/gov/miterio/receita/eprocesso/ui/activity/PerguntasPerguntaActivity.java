/*
 * Adapts the shared single-question screen to this app, with the same locale wrapping, explicit
 * intent factories, search collapse and about-entry removal as the list screen. It also opens
 * external links in a Custom Tab styled with the app colours, and falls back to a WebView when no
 * Custom Tabs browser can take the URL.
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
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasPerguntaBaseActivity;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class PerguntasPerguntaActivity extends PerguntasPerguntaBaseActivity {


    @Override
    protected void attachBaseContext(Context base) {
        // The locale-wrapped context must be attached before resources load, so the question text
        // shows in the chosen language.
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    public void setContext() {
        // All intent factories except the related-question one use this field as the package
        // context.
        context = PerguntasPerguntaActivity.this;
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
        // The application context serves as the package context here, while the target stays the
        // explicit related-question activity and the URL is the data.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url), getApplicationContext(), PerguntasPerguntaRelacionadaActivity.class);
    }

    @Override
    public void setActionsBeforeShow(Perguntas pergunta) {

    }

    @Override
    public void setActionsBeforeShow(PerguntasParcelable pergunta) {

    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Only a successful search collapses the view, and returning false keeps the SearchView's
        // default submit handling.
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
        // The size check skips the removal when the superclass adds fewer than two items.
        if (menu.size() > 1) {
            Menu subMenu = menu.getItem(1).getSubMenu();
            subMenu.removeItem(R.id.menuitem_sobre);
        }
        return true;
    }


    /**
     * Builds a Custom Tab with a titled toolbar in the primary colour and the secondary toolbar in
     * the dark variant. The helper opens the URL in that tab and passes it to WebviewFallback when
     * no Custom Tabs provider is installed.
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
