/*
 * Base class for the app's screens. It applies the chosen locale, shows a help tour automatically
 * once per key, and adds an info menu item only after configurarAjuda has been called. It also
 * provides builders for help overlays, progress-bar show and hide, and alert helpers that replace
 * empty messages and skip dialogs on closing screens. Subclasses call configurarAjuda in onCreate,
 * before the menu is built and before onResume runs, and override exibirInfoInicial with a call to
 * super.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import com.github.amlcurran.showcaseview.MaterialShowcaseDrawer;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;

import java.lang.reflect.Field;

import retrofit2.Response;

public abstract class EProcessoActivity extends AppCompatActivity {

    public ProgressBar progressBar;
    /**
     * Set by configurarAjuda; gates both the info menu item and the automatic tour.
     */
    private boolean ajudaConfigurado;
    /**
     * True only when configurarAjuda found its key unset; cleared by exibirInfoInicial.
     */
    private boolean exibirAjuda;
    protected Toolbar toolBar;

    /**
     * Uses this activity's own preferences file and records the key at once, so the tour starts
     * automatically only the first time even if it is not finished. First call: key absent,
     * exibirAjuda becomes true and the key is stored. Later calls: the key reads true and
     * exibirAjuda stays false.
     */
    public void configurarAjuda(String chave) {
        ajudaConfigurado = true;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (!prefs.getBoolean(chave, false)) {
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            exibirAjuda = true;
            editor.putBoolean(chave, true);
            editor.apply();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(ajudaConfigurado) {
            getMenuInflater().inflate(R.menu.rfb_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is reported as handled whatever it is, and the tour opens only for action_info.
        super.onOptionsItemSelected(item);
        if(ajudaConfigurado) {
            switch (item.getItemId()){
                case R.id.action_info:
                    exibirInfoInicial();
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ajudaConfigurado && exibirAjuda) {
            // The 100 ms delay lets the layout settle before the overlay is placed. Because
            // exibirInfoInicial clears exibirAjuda, later resumes do not start the tour again
            // unless an override skips super.
            new Handler().postDelayed(this::exibirInfoInicial, 100);
        }
    }

    protected void exibirInfoInicial() {
        exibirAjuda = false;
    }

    protected ShowcaseView.Builder criarShowcaseView(Target target) {
        return new ShowcaseView.Builder(EProcessoActivity.this)
                .setTarget(target)
                .withMaterialShowcase()
                .setStyle(R.style.ShowcaseTheme_Next)
                .hideOnTouchOutside();
    }

    /**
     * Halves the private radius field of MaterialShowcaseDrawer through reflection; if the field
     * cannot be found or set, the catch returns the normal-size builder.
     */
    protected ShowcaseView.Builder criarSmallShowcaseView(Target target){
        try {
            MaterialShowcaseDrawer smallShowcaseDrawer = new MaterialShowcaseDrawer(getResources());

            Field field = smallShowcaseDrawer.getClass().getDeclaredField("radius");
            field.setAccessible(true);

            // The radius becomes half the material showcase dimension, for example 96 px gives 48.
            field.set(smallShowcaseDrawer, getResources().getDimension(R.dimen.showcase_radius_material)/2);

            return new ShowcaseView.Builder(EProcessoActivity.this)
                    .setTarget(target)
                    .setShowcaseDrawer(smallShowcaseDrawer)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .hideOnTouchOutside();
        } catch (Exception e){
            return criarShowcaseView(target);
        }

    }

    protected ShowcaseView.Builder criarShowcaseViewRect(Target target, View targetView, int marginWidth, int marginHeight) {
        return new ShowcaseView.Builder(EProcessoActivity.this)
                .setTarget(target)
                .withMaterialRectShowcase(targetView, marginWidth, marginHeight)
                .setStyle(R.style.ShowcaseTheme_Next)
                .hideOnTouchOutside();
    }

    /**
     * Checks only the direct children of the content view and reports true as soon as one is a
     * ShowcaseView that is showing.
     */
    public boolean ajudaEmExibicao() {
        ViewGroup decorViewGroup = findViewById(android.R.id.content);
        for (int i = 0, count = decorViewGroup.getChildCount(); i < count; i++) {
            View child = decorViewGroup.getChildAt(i);
            if (child instanceof ShowcaseView && ((ShowcaseView) child).isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.toolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * The view is looked up once and cached, so the layout must contain R.id.progressbar.
     */
    public void initProgressBar() {
        if (progressBar == null) {
            progressBar = findViewById(R.id.progressbar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public void destroyProgressBar() {
        // Does nothing when initProgressBar was never called.
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    public void mensagemDeAlerta(int menssagemId) {
        mensagemDeAlerta(getString(menssagemId));
    }

    public void mensagemDeAlerta(int tituloId, int menssagemId) {
        mensagemDeAlerta(getString(tituloId), getString(menssagemId));
    }

    public void mensagemDeAlerta(String menssagem) {
        mensagemDeAlerta(getString(R.string.alertDialogWarnTitle), menssagem);
    }

    public void mensagemDeAlerta(String titulo, String menssagem) {
        // An empty or missing message is replaced by the generic error text, so server errors
        // without text still show something.
        if (Strings.isEmpty(menssagem)) {
            menssagem = getString(R.string.msg_erro_generico);
        }
        // Callbacks can arrive after the screen has closed, so no dialog is shown on a finishing
        // or destroyed activity.
        if(!isFinishing() && !isDestroyed()) {
            Utils.mensagemDeAlerta(titulo, getString(R.string.alertDialogButtonPositive), this, menssagem);
        }
    }

    public void mensagemDeAlerta(Response response) {
        // The text shown is the description that EProcessoClient.tratarErro extracts from the
        // response.
        mensagemDeAlerta(EProcessoClient.tratarErro(response).getDescricao());
    }

    public void mensagemDeAlertaAPI(Response response) {
        mensagemDeAlerta(EProcessoClient.tratarErroApi(response).getMessage());
    }
}
