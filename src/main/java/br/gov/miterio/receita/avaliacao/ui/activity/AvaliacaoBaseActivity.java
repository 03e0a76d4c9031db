/*
 * Runs a two-tab screen where the user rates a list of services and then sends an evaluation with
 * an email and a comment. Subclasses supply the context, the preferences, the eligibility rule,
 * the form-to-evaluation copy and the analytics call. onCreate wires the toolbar, tabs and
 * floating button and caches message strings. fill loads the last stored evaluation in the
 * background and refreshes the cards and fields from it. The floating button first moves to the
 * second tab; pressed there, it copies card ratings into listaServicos and runs
 * EnviaAvaliacaoTask, whose result either shows an error dialog or is saved locally. A chain of
 * showcase overlays walks through the screen, shown automatically once and again from the info
 * menu item.
 */
package br.gov.miterio.receita.avaliacao.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.avaliacao.R;
import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.avaliacao.ui.adapter.AvaliacaoTabsPagerAdapter;
import br.gov.miterio.receita.avaliacao.ui.adapter.ServicoAdapter;
import br.gov.miterio.receita.avaliacao.ui.task.EnviaAvaliacaoTask;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CategoriasNaoAvaliadasException;
import br.gov.miterio.receita.rfb.exception.CodigoRetornoDesconhecidoException;
import br.gov.miterio.receita.rfb.exception.EmailInvalidoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.ErroGravarAvaliacaoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import com.alienlabz.activerecord.Model;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AvaliacaoBaseActivity extends AppCompatActivity {

    /**
     * Event codes passed to registrarAvalytics: 1 when the screen is created, 2 when a send
     * starts, 3 after a successful send.
     */
    public static final int ACIONOU_AVALIACAO = 1;
    public static final int PEDIDO_AVALIACAO = 2;
    public static final int RESULTADO_AVALIACAO = 3;
    /**
     * Set by the subclass in setContext. Dialogs, size helpers and the tab adapter read it, so it
     * must be set before initTabBar runs.
     */
    protected Context context;
    public AvaliacaoTabsPagerAdapter tabsPagerAdapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Services whose ratings are copied from the card views before a send and saved after it
     * succeeds. updateRecyclerView replaces the whole list with a fresh load from storage.
     */
    public List<AvaliacaoServico> listaServicos;
    public Toolbar toolBar;
    public AppBarLayout appBarLayout;
    public RecyclerView cardList;
    public EditText editTextEmail;
    public EditText editTextComentarios;
    public FloatingActionButton fab;
    public LinearLayout layoutEdittext;
    public TextView textviewDataUltimaAvaliacao;
    public ServicoAdapter servicoAdapter;
    /**
     * Last stored evaluation; null until fill finds one or a send succeeds.
     */
    public Avaliacao ultimaAvaliacao;
    /**
     * Text for dialogs and progress, filled once by loadScreenObjects.
     */
    private String alertDialogTitle;
    private String alertDialogButtonPositive;
    private String erroSemConexao;
    private String erroTimeout;
    private String avaliacaoErro01;
    private String avaliacaoErro02;
    private String avaliacaoErro03;
    private String avaliacaoErro99;
    private String emailInvalido;
    private String avaliacaoErroCategoriasNaoAvaliadas;
    private String progressEnvioAvaliacao;
    /**
     * Each overlay is built on first display and reused on later displays.
     */
    private ShowcaseView svInfoServicos;
    private ShowcaseView svInfoCardServico;
    private ShowcaseView svInfoFacilidade;
    private ShowcaseView svInfoClareza;
    private ShowcaseView svInfoComentarios;
    private ShowcaseView svInfoBotaoEnviar;
    /**
     * Preference key; absent or false means the tour has not yet run automatically.
     */
    public static final String EXIBE_MENSAGEM_AVALIACAO = "exibeMsgAvaliacao";
    /**
     * Set in onCreate and consumed in onResume, where the views have been attached.
     */
    private boolean exibirAjuda = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_avaliacao);

        // Called before setContext, so the context field is still null during this call.
        registrarAvalytics(ACIONOU_AVALIACAO);

        // Must precede initTabBar, which passes this.context to the pager adapter.
        setContext();

        initToolBar();

        initTabBar();

        initFab();

        loadScreenObjects();

        // The flag is written before the tour is shown, so the automatic tour is offered only once
        // even if it is never completed.
        if (!getPreferences().getBoolean(EXIBE_MENSAGEM_AVALIACAO, false)){

            SharedPreferences.Editor edit = getPreferences().edit();
            edit.putBoolean(EXIBE_MENSAGEM_AVALIACAO, true);
            edit.apply();

            exibirAjuda = true;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate o Menu; adiciona itens na action bar.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rfb_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.action_info){

            // The tour starts on the first tab and targets the second visible card. The list is
            // scrolled to the top so that card exists.
            if (tabLayout.getSelectedTabPosition() == 1) viewPager.setCurrentItem(0);

            LinearLayoutManager layoutManager = (LinearLayoutManager)cardList.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0,0);

            exibirInfoServicos();

        }

        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(exibirAjuda){
            // The 100 ms delay lets the tab strip and the cards lay out before the overlay targets
            // are measured.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exibirInfoServicos();
                    // Cleared so that later resumes do not show the tour again.
                    exibirAjuda = false;
                }
            }, 100);
        }

    }

    public void exibirInfoServicos(){

        if (svInfoServicos == null){

            // The tab strip is the TabLayout's first child; its child 0 is the services tab.
            ViewGroup tabStrip = (ViewGroup)tabLayout.getChildAt(0);
            View view = tabStrip.getChildAt(0);

            // Toolbar plus status bar height is the vertical offset of the tabs. The rectangle
            // highlight uses it as its y.
            int y = (Utils.getToolbarHeight(context) + Utils.getStatusBarHeight(context));

            // Each step's button hides its own overlay and opens the next: services tab, card,
            // ease rating, clarity rating, comments tab, send button.
            svInfoServicos = new ShowcaseView.Builder(this)
                    .withMaterialRectShowcase(view, y, 0)
                    .setTarget(new ViewTarget(view))
                    .setContentText(R.string.info_avaliacao_1)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .hideOnTouchOutside()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            svInfoServicos.hide();

                            exibirInfoCardServico();

                        }
                    })
                    .build();

        }

        svInfoServicos.show();

    }

    public void exibirInfoCardServico(){

        if (svInfoCardServico == null){

            // Uses the second visible card (child index 1). getChildAt returns null if fewer than
            // two cards are laid out.
            View view = cardList.getChildAt(1);

            // Cards sit below the tabs, so the offset also adds the tab height.
            int height = Utils.getToolbarHeight(context) + Utils.getTabsHeight(context)
                    + Utils.getStatusBarHeight(context);

            svInfoCardServico = new ShowcaseView.Builder(this)
                    .setTarget(new ViewTarget(view))
                    .withMaterialRectShowcase(view, height, 0)
                    .setContentText(R.string.info_avaliacao_2)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .hideOnTouchOutside()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            svInfoCardServico.hide();

                            exibirInfoFacilidade();

                        }
                    })
                    .build();

        }

        svInfoCardServico.show();

    }

    public void exibirInfoFacilidade(){

        if (svInfoFacilidade == null){

            // Targets the ease-of-navigation label inside that same second card.
            View view = cardList.getChildAt(1).findViewById(R.id.lblFacilidadeNavegacao);

            svInfoFacilidade = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(new ViewTarget(view))
                    .setContentText(R.string.info_avaliacao_3)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .hideOnTouchOutside()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            svInfoFacilidade.hide();

                            exibirInfoClareza();

                        }
                    })
                    .build();

        }

        svInfoFacilidade.show();

    }

    public void exibirInfoClareza(){

        if (svInfoClareza == null){

            // Targets the clarity label inside the same card.
            View view = cardList.getChildAt(1).findViewById(R.id.lblClarezaInformacoes);

            svInfoClareza = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(new ViewTarget(view))
                    .setContentText(R.string.info_avaliacao_4)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .hideOnTouchOutside()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            svInfoClareza.hide();

                            exibirInfoComentarios();

                        }
                    })
                    .build();

        }

        svInfoClareza.show();

    }

    public void exibirInfoComentarios(){

        if (svInfoComentarios == null){

            ViewGroup tabStrip = (ViewGroup)tabLayout.getChildAt(0);
            // Child 1 of the tab strip is the comments tab.
            View view = tabStrip.getChildAt(1);

            int y = (Utils.getToolbarHeight(context) + Utils.getStatusBarHeight(context));

            svInfoComentarios = new ShowcaseView.Builder(this)
                    .withMaterialRectShowcase(view, y, 0)
                    .setTarget(new ViewTarget(view))
                    .setContentText(R.string.info_avaliacao_5)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .hideOnTouchOutside()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            svInfoComentarios.hide();

                            exibirInfoBotaoEnviar();

                        }
                    })
                    .build();

        }

        svInfoComentarios.show();

    }

    public void exibirInfoBotaoEnviar(){

        if (svInfoBotaoEnviar == null){
            // Last step: the Close style and no listener end the chain here.
            svInfoBotaoEnviar = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setTarget(new ViewTarget(fab))
                    .setContentText(R.string.info_avaliacao_6)
                    .setStyle(R.style.ShowcaseTheme_Close)
                    .hideOnTouchOutside()
                    .setShowcaseEventListener(OnShowcaseEventListener.NONE)
                    .build();

            // Moves the overlay's own button to the bottom-left of the screen.
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            // Converts 12 dp to pixels; a density of 2.625 gives 31.5, which intValue truncates to
            // 31.
            float margin = (getResources().getDisplayMetrics().density * 12);
            int marginInt = Float.valueOf(margin).intValue();

            lps.setMargins(marginInt, marginInt, marginInt, marginInt);

            svInfoBotaoEnviar.setButtonPosition(lps);
        }

        svInfoBotaoEnviar.show();

    }

    /**
     * The caller has already disabled the view. Both outcomes dismiss the progress dialog and
     * re-enable it, unless the evaluation just sent permits no further one.
     */
    private void enviarAvaliacao(final Avaliacao avaliacao, final View view){

        new EnviaAvaliacaoTask(this.context, avaliacao, this.listaServicos) {
            ProgressDialog progress = null;

            @Override
            protected void onPreExecute() {
                // Main-thread step before the background send; the dialog stays open until
                // onPostExecute.
                progress = ProgressDialog.show(this.context, null, progressEnvioAvaliacao);
                registrarAvalytics(PEDIDO_AVALIACAO);
            }

            @Override
            protected void onPostExecute(Object o) {

                // An Exception result is a failure; any other result means the server accepted the
                // evaluation.
                if (o instanceof Exception) {
                    tratarExcecao((Exception)o);
                }
                else{

                    // The local timestamp is set only after acceptance, then saved with each
                    // service's ratings.
                    avaliacao.dataAvaliacao = new Date();
                    avaliacao.save();

                    for (AvaliacaoServico avaliacaoServico : listaServicos) avaliacaoServico.save();

                    // The new evaluation becomes the last one, so the eligibility check below and
                    // updateAvaliacao see it.
                    ultimaAvaliacao = avaliacao;

                    // Order matters: updateRecyclerView creates a new servicoAdapter, and
                    // updateAvaliacao must then disable that new adapter, not the old one.
                    updateRecyclerView();
                    updateAvaliacao();

                    registrarAvalytics(RESULTADO_AVALIACAO);

                    Utils.mensagemDeAlerta(getString(R.string.AV012), getString(R.string.alertDialogButtonPositive),
                            this.context, getString(R.string.AV013));

                }

                // Runs on both paths; progress is set because onPreExecute always runs first.
                progress.dismiss();
                view.setClickable(true);
                view.setEnabled(o instanceof Exception || podeAvaliar(ultimaAvaliacao));

            }

        }.execute();

    }

    /**
     * Needs a non-null ultimaAvaliacao. Fields are only overwritten when the stored value is
     * present. This method only disables controls; enabling happens in fill.
     */
    public void updateAvaliacao() {

        if (ultimaAvaliacao.comentario != null) {

            editTextComentarios.setText(ultimaAvaliacao.comentario);

        }

        if (ultimaAvaliacao.email != null) {

            editTextEmail.setText(ultimaAvaliacao.email);

        }

        if (ultimaAvaliacao.dataAvaliacao != null) {

            // Day, month and four-digit year, then 24-hour time, in the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",
                    Locale.getDefault());

            String dataString = sdf.format(ultimaAvaliacao.dataAvaliacao);

            String labelDataAvaliacao = getString(R.string.AV008);
            textviewDataUltimaAvaliacao.setText(labelDataAvaliacao + " " + dataString);

            // Hidden until some evaluation with a date exists.
            textviewDataUltimaAvaliacao.setVisibility(View.VISIBLE);

        }

        // Locks the cards, both text fields and the button when no further evaluation is allowed.
        if(!podeAvaliar(ultimaAvaliacao)) {

            servicoAdapter.setPodeAvaliar(false);
            editTextEmail.setEnabled(false);
            editTextComentarios.setEnabled(false);
            fab.setEnabled(false);

        }

    }

    /**
     * Reloads services from storage on every call. Ratings held only in the old list are lost, and
     * the new adapter receives the current ultimaAvaliacao.
     */
    public void updateRecyclerView(){

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        cardList.setLayoutManager(linearLayoutManager);

        listaServicos = AvaliacaoServico.getServicos();

        servicoAdapter = new ServicoAdapter(listaServicos, ultimaAvaliacao);
        servicoAdapter.notifyDataSetChanged();
        cardList.setAdapter(servicoAdapter);
        cardList.invalidate();

    }

    protected void initTabBar() {

        // The pager adapter builds the two pages: service cards and comments.
        tabsPagerAdapter = new AvaliacaoTabsPagerAdapter(getSupportFragmentManager(), this.context);

        tabLayout = findViewById(R.id.tabbar);

        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A limit of 2 keeps both pages alive, so the card views and text fields survive tab
        // switches.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(tabsPagerAdapter);

        // Links tab selection and swiping so that each follows the other.
        tabLayout.setupWithViewPager(viewPager);

    }

    protected void initToolBar() {

        toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        // The back arrow behaves like the system back action.
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

    }

    protected void initFab(){

        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // On the services tab the button only switches tabs. Sending happens only from the
                // comments tab.
                if (tabLayout.getSelectedTabPosition() == 0) {

                    viewPager.setCurrentItem(1);

                } else {

                    // Disabled to block a second send while one is running. Every path below must
                    // re-enable it, unless a sent evaluation permits no further one.
                    view.setClickable(false);
                    view.setEnabled(false);

                    // Eligibility is checked against the latest stored evaluation, or a fresh one
                    // if none is stored. The form data is then copied into that object.
                    Avaliacao avaliacao = Model.findLast(Avaliacao.class);

                    if (avaliacao == null) {

                        avaliacao = new Avaliacao();

                    }

                    if (podeAvaliar(avaliacao)) {

                        preencheAvaliacao(avaliacao);

                        // Filtering runs only when a comment is present and non-empty.
                        if (avaliacao.comentario != null && !avaliacao.comentario.isEmpty()) {

                            avaliacao.comentario = tratarComentarios(avaliacao.comentario);

                        }

                        // Ratings are read from the adapter's view holders. A holder is matched to
                        // a service when its visible text equals the service name; the first match
                        // wins. Services with no holder keep their current ratings.
                        List<ServicoAdapter.ItemViewHolder> listItensView = servicoAdapter.getListItensView();

                        for (ServicoAdapter.ItemViewHolder item : listItensView) {

                            TextView listaTextViewServico = item.getTextViewServico();
                            RatingBar listaRatingFacilidadeNavegacao = item.getRatingBarFacilidadeNavegacao();
                            RatingBar listaRatingClarezaInformacoes = item.getRatingBarClarezaInformacoes();

                            for (AvaliacaoServico avaliacaoServico : listaServicos) {

                                if (listaTextViewServico.getText().toString().equals(avaliacaoServico.servico)) {

                                    avaliacaoServico.ratingFacilidadeNavegacao = listaRatingFacilidadeNavegacao.getRating();
                                    avaliacaoServico.ratingClarezaInformacoes = listaRatingClarezaInformacoes.getRating();
                                    break;

                                }

                            }

                        }

                        enviarAvaliacao(avaliacao, view);

                    } else {

                        // Not eligible: no task runs, so the button is re-enabled here right away.
                        Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle),
                                getString(R.string.alertDialogButtonPositive), context,
                                getString(R.string.alerta_versao_avaliacao));

                        view.setClickable(true);
                        view.setEnabled(true);

                    }

                }

            }

        });

    }

    /**
     * Masks each listed word wherever it appears, ignoring case, with the same number of
     * asterisks. For example, with the word FOO, "a foo Foo" becomes "a *** ***". Because every
     * match is compared against the uppercased text, a word only matches if the list holds it in
     * uppercase.
     */
    private String tratarComentarios(String comentario){

        String comentarioTratado = comentario;

        List<String> listaBadWords = Strings.getBadWordsList();

        for (String palavra : listaBadWords) {

            if (comentario.toUpperCase().contains(palavra)) {

                String tmp = comentarioTratado;

                // The first position comes from the original text. Earlier masks keep the length
                // unchanged, so this index still lines up with tmp.
                int pos = comentario.toUpperCase().indexOf(palavra);
                int tamanho = palavra.length();

                while (pos != -1) {

                    tmp = tmp.substring(0, pos) + Strings.echo('*', tamanho)
                            + tmp.substring(pos + tamanho);

                    // Searches again in the partly masked copy; masked spots no longer match, so
                    // the loop moves on to the next occurrence.
                    pos = tmp.toUpperCase().indexOf(palavra);
                    tamanho = palavra.length();

                }

                comentarioTratado = tmp;

            }

        }

        return comentarioTratado;

    }

    /**
     * Looks up the strings once, so dialogs built later only read fields.
     */
    private void loadScreenObjects() {

        appBarLayout = findViewById(R.id.appbar);

        this.alertDialogTitle = this.getString(R.string.alertDialogTitle);
        this.alertDialogButtonPositive = this.getString(R.string.alertDialogButtonPositive);
        this.erroSemConexao = this.getString(R.string.erroSemConexao);
        this.erroTimeout = this.getString(R.string.erroTimeout);
        this.avaliacaoErro01 = this.getString(R.string.Erro01);
        this.avaliacaoErro02 = this.getString(R.string.Erro02);
        this.avaliacaoErro03 = this.getString(R.string.Erro03);
        this.avaliacaoErro99 = this.getString(R.string.Erro99);
        this.emailInvalido = this.getString(R.string.AV011);
        this.avaliacaoErroCategoriasNaoAvaliadas = this.getString(R.string.AV010);
        this.progressEnvioAvaliacao = this.getString(R.string.AV014);

    }

    /**
     * Loads the latest evaluation in the background, then updates views on the main thread. When
     * nothing is stored, updateRecyclerView is skipped, so servicoAdapter must already exist for
     * the enabling branch below.
     */
    public void fill(final boolean exibeProgress) {

        new AsyncTask<Void, Void, Void>() {

            ProgressDialog progress = null;

            @Override
            protected void onPreExecute() {

                if (exibeProgress) {

                    progress = ProgressDialog.show(context, alertDialogTitle, getString(R.string.progress_processando));

                }

            }

            @Override
            protected Void doInBackground(Void... params) {

                // Written on the background thread and read in onPostExecute after the task
                // completes.
                ultimaAvaliacao = Model.findLast(Avaliacao.class);

                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // With no stored evaluation, the cards and fields keep their current contents.
                if (ultimaAvaliacao != null){

                    updateRecyclerView();
                    updateAvaliacao();

                }

                // podeAvaliar receives null when nothing is stored, so implementations must accept
                // null. This is the only place the controls are re-enabled.
                if (podeAvaliar(ultimaAvaliacao)){

                    servicoAdapter.setPodeAvaliar(true);
                    editTextEmail.setEnabled(true);
                    editTextComentarios.setEnabled(true);
                    fab.setEnabled(true);

                }

                // The dialog exists only when exibeProgress was true in onPreExecute.
                if (exibeProgress) progress.dismiss();

            }

        }.execute();

    }

    /**
     * Maps the failure type to a cached message. Checks run in order and the first match wins. A
     * generic server error shows the exception's own message. Unavailable environment, unknown
     * return code and any unmatched type all show the Erro99 text.
     */
    public void tratarExcecao(Exception e) {

        AlertDialog.Builder alertDialog;

        alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setTitle(alertDialogTitle)
                .setPositiveButton(alertDialogButtonPositive, null);

        if (e instanceof AmbienteIndisponivelException) {

            alertDialog.setMessage(avaliacaoErro99);

        } else if (e instanceof ErroGravarAvaliacaoException) {

            alertDialog.setMessage(avaliacaoErro03);

        } else if (e instanceof ParametrosInformadosNaoInformadosException) {

            alertDialog.setMessage(avaliacaoErro01);

        } else if (e instanceof UsuarioSemPermissaoDeAcessoException) {

            alertDialog.setMessage(avaliacaoErro02);

        } else if (e instanceof NoNetworkException) {

            alertDialog.setMessage(erroSemConexao);

        } else if (e instanceof TimeoutException) {

            alertDialog.setMessage(erroTimeout);

        } else if (e instanceof CodigoRetornoDesconhecidoException) {

            alertDialog.setMessage(avaliacaoErro99);

        } else if (e instanceof EmailInvalidoException) {

            alertDialog.setMessage(emailInvalido);

        } else if (e instanceof CategoriasNaoAvaliadasException) {

            alertDialog.setMessage(avaliacaoErroCategoriasNaoAvaliadas);

        } else if (e instanceof ErroGenericoServidorException) {

            alertDialog.setMessage(e.getMessage());

        } else {

            alertDialog.setMessage(avaliacaoErro99);

        }

        // The single button has no listener, so pressing it only closes the dialog.
        alertDialog.create().show();

    }

    /**
     * position must be 0 or 1; it indexes the colour and icon arrays. 0 gives the accent colour
     * with the edit icon, 1 gives red with the send icon.
     */
    public void animateFab(final int position) {
        // Cancels any running scale, so quick tab changes do not stack animations.
        fab.clearAnimation();

        // Animate FAB Transition
        ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // Shrinks to 20% around the centre in 150 ms. The icon and colour swap at the smallest
        // size, then the button grows back in 100 ms.
        shrinkAnim.setDuration(150);
        shrinkAnim.setInterpolator(new DecelerateInterpolator());

        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {
            int[] colorIntArray = new int[]{R.color.ColorAccent, R.color.material_red};
            int[] iconIntArray = new int[]{R.drawable.ic_action_edit, R.drawable.ic_action_send};

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The swap happens while the button is at its smallest, which hides the change.
                fab.setBackgroundTintList(getResources().getColorStateList(colorIntArray[position]));
                fab.setImageDrawable(getResources().getDrawable(iconIntArray[position]));

                ScaleAnimation growAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                growAnim.setDuration(100);
                growAnim.setInterpolator(new AccelerateInterpolator());

                fab.startAnimation(growAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fab.startAnimation(shrinkAnim);
    }

    /**
     * Must assign the context field; it is called in onCreate before any view setup.
     */
    public abstract void setContext();

    /**
     * Copies the email, comment and related form data into the evaluation before the send.
     */
    protected abstract void preencheAvaliacao(Avaliacao avaliacao);

    /**
     * Decides whether another evaluation may be sent; receives null when nothing is stored.
     */
    public abstract boolean podeAvaliar(Avaliacao avaliacao);

    /**
     * Holds the flag that limits the automatic tour to one run.
     */
    public abstract SharedPreferences getPreferences();

    /**
     * Receives one of the three event codes declared at the top.
     */
    public abstract void registrarAvalytics(int evento);

}
