/*
 * Shows the details of one process, taken from the launching intent, in a tabbed pager with
 * details, history, documents and joining-request (SJD) tabs, plus a favourite toggle and a share
 * action that turns the current tab into a PNG image. onCreate reads the extras, starts a
 * background lookup of stored authorizations, builds the views and selects the first tab. Whenever
 * the documents or SJD tab is selected, and after each GovBR login or logout result in
 * onActivityResult, atualizarAutorizacaoFragment decides whether that tab's fragment resumes,
 * handles authorization itself or gives way to a no-permission dialog. A help tour chains
 * ShowcaseViews that are each built once, hide themselves on click and then start the next step.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.adapter.ProcessoTabsPagerAdapter;
import br.gov.miterio.receita.eprocesso.ui.component.CustomViewPager;
import br.gov.miterio.receita.eprocesso.ui.fragment.AutorizacaoFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.HistoricoProcessoFragment;
import br.gov.miterio.receita.eprocesso.ui.task.ConfigurarExibicaoFavoritoTask;
import br.gov.miterio.receita.eprocesso.ui.task.FavoritarProcessoTask;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;
import br.gov.miterio.receita.eprocesso.util.CustomViewTarget;
import br.gov.miterio.receita.eprocesso.util.GovBR;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.EndSessionResponse;

/**
 * Calls such as getGovBR, getNiUsuarioLogado, getAutorizacaoEmUso, isAutorizacaoLiberada and
 * criarShowcaseView have no definition here and come from the authenticated base activity, so the
 * authorization state they hold is shared with it.
 */
public class DetalharProcessoActivity extends EProcessoAutenticadoActivity {

    /**
     * Prefix for the log lines written when the authorization flow returns an
     * AuthorizationException.
     */
    private static final String TAG = DetalharProcessoActivity.class.getSimpleName();

    /**
     * Its current item sets the toolbar title, the share target, whether sharing is enabled, and
     * which fragment gets authorization updates.
     */
    private CustomViewPager viewPager;
    private ProcessoTabsPagerAdapter processoTabsPagerAdapter;

    private TextView tvNumeroProcesso;
    private TextView tvDataProtocolo;
    private TextView tvSubTipo;
    private ImageButton ibFavorito;

    /**
     * Deserialized from the "processo" extra; when it is null onCreate only navigates back, so the
     * other methods assume it is set.
     */
    private Processo processoSelecionado;
    /**
     * Read from the "niPesquisa" extra and only handed out through getNiFiltroPesquisa.
     */
    private String niFiltroPesquisa;

    /**
     * Each help step field stays null until its step first runs; later runs reuse the built view
     * and only call show again.
     */
    private ShowcaseView svInfoFavoritos;
    private ShowcaseView svInfoDetalhes;
    private ShowcaseView svInfoTipoInteressado;
    private ShowcaseView svInfoHistorico;
    private ShowcaseView svInfoDocumentos;
    private ShowcaseView svInfoNovaSJDAbaDoc;
    private ShowcaseView svInfoAtivarDispositivo1;
    private ShowcaseView svInfoAtivarDispositivo2;
    private ShowcaseView svInfoAtivarDispositivo3;
    private ShowcaseView svInfoSJD;
    private ShowcaseView svInfoMostrarTodasSJD;
    private ShowcaseView svInfoListaSJD;
    private ShowcaseView svInfoNovaSJDAbaSJD;

    /**
     * Public and assigned in onPrepareOptionsMenu, so configurarIconeUsuarioLogado and the GovBR
     * branch of atualizarAutorizacaoFragment only work once the options menu has been prepared.
     */
    public Menu menu;
    private TabLayout tabLayout;

    /**
     * Kept so that a repeated call while this dialog is still on screen does not stack a second
     * copy.
     */
    private AlertDialog alertDialogNiLogadoSemPermissao;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detalhar_processo);
        processoSelecionado = (Processo) getIntent().getSerializableExtra("processo");
        niFiltroPesquisa = (String) getIntent().getSerializableExtra("niPesquisa");

        // With no process, onBackPressed either opens the search screen (when launched from a
        // notification) or performs the default back, and none of the setup below runs.
        if (processoSelecionado == null) {
            onBackPressed();
        } else {
            // Drops any authorization in use when the logged-in NI is not among the process's
            // interested parties.
            if (!isUsuarioLogadoParteProcesso()) {
                setAutorizacaoEmUso(null);
            }

            // Runs on a background thread, so the authorization list may still be empty while the
            // layout and tab selection below are set up.
            buscarAutorizacoesAcesso();
            initLayout();
            initListeners();
            loadScreenObjects();

            configurarAjuda(getClass().getSimpleName());

            Bundle extras = getIntent().getExtras();
            // Extras cannot be null here because the "processo" extra was just read from them. An
            // "aba" index opens that tab directly, for example PAGE_SJD, and skips the device
            // alert, which only appears when the details tab is the default.
            if (extras.containsKey("aba")) {
                tabLayout.getTabAt(extras.getInt("aba")).select();
            } else {
                tabLayout.getTabAt(ProcessoTabsPagerAdapter.PAGE_DETALHES).select();
                exibirAlertaDispositivoCadastradoCodigoAcesso();
            }
        }

    }

    /**
     * Loads the stored authorizations whose NI is one of the process's interested parties. When
     * exactly one matches it becomes the authorization in use; with zero or several, the one in
     * use is left unchanged. No onPostExecute is declared, so the returned list is not used
     * further.
     */
    private void buscarAutorizacoesAcesso() {
        AsyncTask<Void, Void, List<Autorizacao>> buscarAutorizacoesAsync = new AsyncTask<Void, Void, List<Autorizacao>>() {
            @Override
            protected List<Autorizacao> doInBackground(Void... voids) {

                List<String> listaNisInteressados = getProcessoSelecionado().getListaNisInteressados();
                setListaAutorizacoes(EProcessoDataBase.getInstance().autorizacaoDAO().obterPorListaNis(listaNisInteressados));
                if (getListaAutorizacoes() != null && getListaAutorizacoes().size() == 1) {
                    setAutorizacaoEmUso(getListaAutorizacoes().get(0));
                }
                return getListaAutorizacoes();
            }
        };
        buscarAutorizacoesAsync.execute();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept so that later code can show, hide and trigger items outside the menu callbacks.
        this.menu = menu;

        configurarIconeUsuarioLogado();

        // Sharing is disabled on the documents and SJD tabs and enabled on details and history,
        // re-evaluated each time the menu is prepared.
        if (viewPager != null && (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS || viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_SJD)) {
            menu.findItem(R.id.action_share).setEnabled(false);
        } else {
            menu.findItem(R.id.action_share).setEnabled(true);
        }

        return true;
    }

    /**
     * The GovBR item shows only when the user is authorized, no stored authorization is in use and
     * GovBR holds a session. Its icon is the CPF one when the NI length equals TAMANHO_CPF and the
     * CNPJ one otherwise. The mobile-device item shows only when an authorization is in use and
     * contains a keyword.
     */
    public void configurarIconeUsuarioLogado() {
        MenuItem itemGovBR = menu.findItem(R.id.usuario_autenticado_gov_br);
        if (isUsuarioAutorizado() && getAutorizacaoEmUso() == null && getGovBR().isAuthorized()) {
            itemGovBR.setVisible(true);
            itemGovBR.setIcon(getNiUsuarioLogado().length() == CpfCnpjUtil.TAMANHO_CPF ? R.drawable.ic_logado_gov_br : R.drawable.ic_logado_gov_br_cnpj);
        } else {
            itemGovBR.setVisible(false);
        }

        MenuItem itemUsuarioAutenticado = menu.findItem(R.id.usuario_autenticado_dispositivo_movel);
        if (!isUsuarioAutorizado() || getAutorizacaoEmUso() == null || !getAutorizacaoEmUso().contemPalavraChave()) {
            itemUsuarioAutenticado.setVisible(false);
        } else {
            itemUsuarioAutenticado.setVisible(true);
        }
    }

    /**
     * initTabBar must run after initToolBar because its page listener sets the toolbar title.
     */
    private void initLayout() {
        initToolBar();
        initTabBar();
        initImageButtonFavorito();

        tvNumeroProcesso = findViewById(R.id.tv_numero_processo);
        tvDataProtocolo = findViewById(R.id.tv_data_protocolo);
        tvSubTipo = findViewById(R.id.tv_subtipo);
    }

    private void initTabBar() {
        // get the view pager
        viewPager = findViewById(R.id.viewpager);

        viewPager.setBackgroundResource(R.color.background_white);

        // create the adapter
        processoTabsPagerAdapter = new ProcessoTabsPagerAdapter(getSupportFragmentManager(), processoSelecionado);

        // attach the adapter to the view pager
        viewPager.setAdapter(processoTabsPagerAdapter);

        tabLayout = findViewById(R.id.tabbar);

        // Binds tab titles and selection to the pager's adapter pages.
        tabLayout.setupWithViewPager(viewPager);

        // Extends TabLayoutOnPageChangeListener, so the super call keeps the tab indicator in step
        // with swipes before the title and authorization logic runs.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                // Paging is switched back on each time any page is selected.
                viewPager.setPagingEnabled(true);

                if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_HISTORICO) {
                    toolBar.setTitle(getString(R.string.titulo_historico_processo));
                } else if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_DETALHES) {
                    toolBar.setTitle(getString(R.string.titulo_detalhar_processo));
                } else if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS) {
                    toolBar.setTitle(getString(R.string.titulo_documentos_processo));

                    // Only the documents and SJD tabs trigger the authorization check; details and
                    // history change only the title.
                    atualizarAutorizacaoFragment(position);
                } else if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_SJD) {
                    toolBar.setTitle(getString(R.string.titulo_solicitacoes_juntada));

                    atualizarAutorizacaoFragment(position);
                }
            }
        });
    }

    /**
     * Decision tree for the fragment at the given page, doing nothing for pages that are not an
     * AutorizacaoFragment. If the user is a party and authorization is released, the fragment is
     * resumed unless it reports it is already authenticated. If the user is a party without
     * release, an attached fragment handles authorization, first opening the GovBR account dialog
     * when the session is below gold or silver. If the user is not a party, a GovBR session gets
     * the no-permission dialog; otherwise an attached fragment handles authorization.
     */
    private void atualizarAutorizacaoFragment(int position) {
        Fragment fragment = processoTabsPagerAdapter.getItem(position);
        if (fragment instanceof AutorizacaoFragment) {
            AutorizacaoFragment autorizacaoFragment = (AutorizacaoFragment) fragment;

            if (isUsuarioLogadoParteProcesso()) {
                if (isAutorizacaoLiberada()) {
                    if (!autorizacaoFragment.fragmentJaAutenticado()) {
                        autorizacaoFragment.onResume();
                    }
                } else {
                    // A fragment with no activity is not attached, so the authorization handling
                    // is skipped for it.
                    if (autorizacaoFragment.getActivity() != null) {
                        if (getGovBR().isAuthorized() && !getGovBR().isNivelOuroPrata()) {
                            // Reuses the GovBR menu item's handler to show the account-level
                            // dialog, which offers the link for raising the account level; this
                            // needs menu to have been stored.
                            onOptionsItemSelected(menu.findItem(R.id.usuario_autenticado_gov_br));
                        }
                        autorizacaoFragment.tratarAutorizacao();
                    }
                }
            } else {
                if (getGovBR().isAuthorized()) {
                    exibirDialogUsuarioAutenticadoGovBrSemPermissaoProcesso();
                } else if (autorizacaoFragment.getActivity() != null) {
                    autorizacaoFragment.tratarAutorizacao();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification there is no search screen below, so back opens
        // PesquisarProcessosActivity with CLEAR_TOP and finishes this one instead of the default
        // back.
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, PesquisarProcessosActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * ConfigurarExibicaoFavoritoTask receives the button so it can set its state for this process.
     * The background task then writes 0 as this process's notification value and recounts the
     * notified favourites kept by ProcessoApplication.
     */
    private void initImageButtonFavorito() {
        ibFavorito = findViewById(R.id.ib_favorito);
        ibFavorito.setClickable(true);
        ibFavorito.setVisibility(View.VISIBLE);

        new ConfigurarExibicaoFavoritoTask(this, processoSelecionado, ibFavorito).execute();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                EProcessoDataBase.getInstance().processoDAO().atualizarNotificacao(0, processoSelecionado.getId());
                ProcessoApplication.atualizaQtdFavoritosNotificados();
                return null;
            }
        }.execute();

    }

    private void initListeners() {
        // Each click starts a new FavoritarProcessoTask with the same button, so that task can
        // update the icon after toggling.
        ibFavorito.setOnClickListener(view -> new FavoritarProcessoTask(DetalharProcessoActivity.this, processoSelecionado, ibFavorito).execute());
    }

    private void loadScreenObjects() {
        tvNumeroProcesso.setText(processoSelecionado.getNumeroProcessoFormatado());
        tvDataProtocolo.setText(DataUtil.formatDate(processoSelecionado.getDataProtocolo()));
        // The subtitle is only set for a non-empty subtype, so the layout's own text stays
        // otherwise.
        if (Strings.isNotEmpty(processoSelecionado.getSubtipo())) {
            tvSubTipo.setText(processoSelecionado.getSubtipo());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The three menus are inflated into one Menu in this order before the base class is given
        // the menu.
        getMenuInflater().inflate(R.menu.menu_usuario_autenticado_dispositivo_movel, menu);
        getMenuInflater().inflate(R.menu.menu_usuario_autenticado_gov_br, menu);
        getMenuInflater().inflate(R.menu.rfb_compartilhar, menu);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base handler runs for every item, but its return value is ignored and this method
        // always reports the item as handled.
        super.onOptionsItemSelected(item);

        // The tab decides which view group becomes the image. History is fully expanded first so
        // every group appears, and the documents tab picks whichever of its panels is visible.
        if (item.getItemId() == R.id.action_share) {
            ViewGroup viewGroup = null;
            if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_HISTORICO) {
                viewGroup = findViewById(R.id.elv_historico);
                ((HistoricoProcessoFragment) processoTabsPagerAdapter.getItem(ProcessoTabsPagerAdapter.PAGE_HISTORICO)).expandAll();
            } else if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_DETALHES) {
                viewGroup = findViewById(R.id.sv_detalhes);
            } else if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS) {
                viewGroup = getViewGroupDocumentos();
            } else if (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_SJD) {
                viewGroup = findViewById(R.id.ll_sjd);
            }

            // The process header gets a background colour and is passed with the tab's content to
            // the image generator.
            ViewGroup cabecalho = findViewById(R.id.layout_dados_processo);
            cabecalho.setBackgroundResource(R.color.background_gelo);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/png");

            File f = ImageUtil.gerarImagemParaCompatilhamento(viewGroup, true, cabecalho);

            Uri uriToImage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriToImage = FileProvider.getUriForFile(this, "br.gov.miterio.receita.eprocesso.provider", f);
            } else {
                uriToImage = Uri.fromFile(f);
            }

            sendIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            startActivity(Intent.createChooser(sendIntent, getText(R.string.actionmenu_share_with)));

        } else if (item.getItemId() == R.id.usuario_autenticado_dispositivo_movel) {
            // define o texto a ser exibido no alerta
            AlertDialog.Builder builder = new AlertDialog.Builder(DetalharProcessoActivity.this);
            // An NI of length up to TAMANHO_CPF is labelled CPF and any longer one CNPJ, then
            // formatted for the message.
            builder.setMessage(getString(R.string.msg_usuario_autenticado_cad_mob, ((getNiUsuarioLogado().length() <= CpfCnpjUtil.TAMANHO_CPF) ? "CPF" : "CNPJ"), CpfCnpjUtil.formatar(getNiUsuarioLogado())))
                    .setTitle(getString(R.string.alertDialogUsuarioAutenticado))
                    .setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (item.getItemId() == R.id.usuario_autenticado_gov_br) {

            // The level comes from the "selos" string set in preferences: ouro if it holds
            // NIVEL_OURO, else prata if it holds NIVEL_PRATA, else bronze. For example a set with
            // only the prata value gives "prata", and a missing set gives "bronze".
            Set<String> selos = ProcessoApplication.getPreferences().getStringSet("selos", new HashSet<>());
            String nivel = selos.contains(Constantes.NIVEL_OURO.toString()) ? "ouro" : selos.contains(Constantes.NIVEL_PRATA.toString()) ? "prata" : "bronze";

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.msg_usuario_autenticado_gov_br, ((getNiUsuarioLogado().length() <= CpfCnpjUtil.TAMANHO_CPF) ? "CPF" : "CNPJ"), CpfCnpjUtil.formatar(getNiUsuarioLogado()), nivel))
                    .setTitle(getString(R.string.alertDialogUsuarioAutenticado))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.alertDialogButtonPositive), null)
                    .setNegativeButton(getString(R.string.alertDialogEncerrarSessaoButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getGovBR().logout();
                        }
                    });

            // The neutral button, which opens the configured guidance link, appears only when the
            // GovBR session is below gold or silver.
            if (!getGovBR().isNivelOuroPrata()) {
                builder.setNeutralButton(getString(R.string.alertDialogAumentarNivelContaGovBr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openLink(DetalharProcessoActivity.this, ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_ORIENTACOES_GOV_BR_BRONZE));
                    }
                });
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return true;
    }

    /**
     * Linear scan comparing each interested NI with the logged-in NI; an empty list yields false.
     */
    public boolean isUsuarioLogadoParteProcesso() {
        for (String ni : getProcessoSelecionado().getListaNisInteressados()) {
            if (ni.equals(getNiUsuarioLogado())) return true;
        }
        return false;
    }

    /**
     * Only acts while a GovBR session exists and the current tab is documents or SJD. A new dialog
     * is built only when none exists or the previous one is no longer showing.
     */
    public void exibirDialogUsuarioAutenticadoGovBrSemPermissaoProcesso() {
        if (getGovBR().isAuthorized() && (viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS || viewPager.getCurrentItem() == ProcessoTabsPagerAdapter.PAGE_SJD)) {
            if (alertDialogNiLogadoSemPermissao == null || !alertDialogNiLogadoSemPermissao.isShowing()) {
                // Here CPF is chosen only on an exact TAMANHO_CPF length; the text passed on is
                // "CPF " or "CNPJ " plus the formatted NI, together with the bare type.
                String tipoNi = ((getNiUsuarioLogado().length() == CpfCnpjUtil.TAMANHO_CPF) ? "CPF" : "CNPJ");
                String tipoNiFormatado = tipoNi + " " + CpfCnpjUtil.formatar(getNiUsuarioLogado());

                alertDialogNiLogadoSemPermissao = new AlertDialog.Builder(DetalharProcessoActivity.this)
                        .setMessage(getString(R.string.msg_usuario_autenticado_sem_permissao, tipoNiFormatado, tipoNi))
                        .setTitle(getString(R.string.msg_acesso_nao_permitido))
                        .setPositiveButton(getString(R.string.alertDialogButtonPositive), null)
                        .setNegativeButton(getString(R.string.alertDialogEncerrarSessaoButton), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getGovBR().logout();
                            }
                        })
                        .create();
                alertDialogNiLogadoSemPermissao.show();
            }
        }
    }

    /**
     * Opening the joining-request screen is allowed when the process's DDA is valid, when no
     * stored authorization is in use, or when the one in use is a device registered with a digital
     * certificate; otherwise an alert explains that a certificate is required.
     */
    public void navigateToIncluirSolicitacao() {
        if (processoSelecionado.isDdaValido() || getAutorizacaoEmUso() == null || getAutorizacaoEmUso().ehDispositivoCadastradoComCertificadoDigital()) {
            Intent intent = new Intent(this, IncluirSolicitacaoJuntadaActivity.class);
            intent.putExtra("processo", processoSelecionado);
            startActivity(intent);
        } else {
            mensagemDeAlerta(R.string.msg_erro_operacao_certificado_obrigatorio);
        }
    }

    /**
     * Returns the first visible panel of the documents tab, checking the unauthorized-device
     * panel, then the authentication panel, and otherwise falling back to the document list. The
     * lookups go through the activity, so they find views inside the fragment's layout.
     */
    private ViewGroup getViewGroupDocumentos() {
        ViewGroup viewGroup;
        if (findViewById(R.id.dispositivo_nao_autorizado).getVisibility() == View.VISIBLE) {
            viewGroup = findViewById(R.id.dispositivo_nao_autorizado);
        } else if (findViewById(R.id.ll_autenticacao).getVisibility() == View.VISIBLE) {
            viewGroup = findViewById(R.id.ll_autenticacao);
        } else {
            viewGroup = findViewById(R.id.rv_lista_documentos);
        }
        return viewGroup;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login result: a non-null response means the browser flow finished, so the authorization
        // state is updated and the code is exchanged for tokens asynchronously in the callback
        // below.
        if (requestCode == GovBR.REQUEST_CODE_AUTH_GOVBR) {
            AuthorizationResponse resp = AuthorizationResponse.fromIntent(data);
            AuthorizationException exception = AuthorizationException.fromIntent(data);

            if (resp != null) {
                getGovBR().updateAfterAuthorization(resp, exception);
                getGovBR().performTokenRequest(resp.createTokenExchangeRequest(), (response, ex) -> {
                    if (response != null) {
                        getGovBR().updateAfterTokenResponse(response, ex);
                        // Only a response with an access token saves the login and refreshes the
                        // menu icon. Authorization is released only for a party with a gold or
                        // silver session, and then the current tab's fragment is re-evaluated.
                        if (response.accessToken != null) {
                            getGovBR().saveLoginInfo();
                            configurarIconeUsuarioLogado();

                            if (isUsuarioLogadoParteProcesso() && getGovBR().isNivelOuroPrata()) {
                                setAutorizacaoLiberada(true);
                            } else {
                                setAutorizacaoLiberada(false);
                            }

                            atualizarAutorizacaoFragment(viewPager.getCurrentItem());
                        }
                    } else if (ex != null) {
                        br.gov.miterio.receita.rfb.util.Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this,
                                getString(R.string.msg_erro_login));
                    }
                });
            } else if (exception != null) {
                Log.e(TAG, "AuthorizationException: " + exception.getMessage());
                // A cancel by the user or by the program shows a warning, an ID token validation
                // error restarts the login, and any other error shows an error alert.
                if (exception.code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code || exception.code == AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code) {
                    br.gov.miterio.receita.rfb.util.Utils.mensagemDeAlerta(getString(R.string.alertDialogWarnTitle), getString(R.string.label_fechar), this,
                            getString(R.string.msg_login_cancelado));
                } else if (exception.code == AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR.code) {
                    getGovBR().login();
                } else {
                    br.gov.miterio.receita.rfb.util.Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), this,
                            getString(R.string.msg_login_cancelado));
                }
            }
        } else if (requestCode == GovBR.REQUEST_CODE_END_SESSION_GOVBR) {

            // Logout result: a non-null response clears the GovBR state. In every case, including
            // when both response and exception are null, the icon is refreshed, release is revoked
            // and the current tab is re-evaluated.
            EndSessionResponse resp = EndSessionResponse.fromIntent(data);
            AuthorizationException exception = AuthorizationException.fromIntent(data);

            if (resp != null) {
                getGovBR().reset();
            } else if (exception != null) {
                Log.e(TAG, "AuthorizationException: " + exception.getMessage());
            }
            configurarIconeUsuarioLogado();

            setAutorizacaoLiberada(false);
            atualizarAutorizacaoFragment(viewPager.getCurrentItem());
        }
    }

    public Processo getProcessoSelecionado() {
        return processoSelecionado;
    }

    /**
     * Starts the help tour on the details tab. Its steps run favourites, details tab,
     * interested-party type, history, documents, and then branch according to the authorization
     * state.
     */
    @Override
    protected void exibirInfoInicial() {
        super.exibirInfoInicial();

        viewPager.setCurrentItem(ProcessoTabsPagerAdapter.PAGE_DETALHES);

        if (svInfoFavoritos == null) {
            View viewFavorito = findViewById(R.id.ib_favorito);
            svInfoFavoritos = criarShowcaseView(new ViewTarget(viewFavorito))
                    .setContentText("Acione a estrela para acompanhar o processo e ser avisado (alerta) sempre que houver alguma modifica\u00e7\u00e3o na situa\u00e7\u00e3o ou localiza\u00e7\u00e3o.")
                    .setOnClickListener(v -> {
                        svInfoFavoritos.hide();
                        exibirInfoDetalhes();
                    }).build();
        }
        svInfoFavoritos.show();
    }

    private void exibirInfoDetalhes() {
        if (svInfoDetalhes == null) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            View tabDetalhes = tabs.getChildAt(ProcessoTabsPagerAdapter.PAGE_DETALHES);

            // The toolbar height plus the status bar height are passed with the tab view so the
            // highlight rectangle lines up with the tab below both bars.
            int insets = br.gov.miterio.receita.rfb.util.Utils.getToolbarHeight(this) + br.gov.miterio.receita.rfb.util.Utils.getStatusBarHeight(this);

            svInfoDetalhes = criarShowcaseViewRect(new ViewTarget(tabDetalhes), tabDetalhes, insets, 0)
                    .setContentText("A Aba \u201cDETALHE\u201d apresenta informa\u00e7\u00f5es b\u00e1sicas sobre o processo digital.")
                    .setOnClickListener(v -> {
                        svInfoDetalhes.hide();
                        exibirInfoTipoInteressado();
                    }).build();
        }
        svInfoDetalhes.show();
    }

    private void exibirInfoTipoInteressado() {
        if (svInfoTipoInteressado == null) {
            View layoutTipoInteressado = findViewById(R.id.layout_tipo_interessado);
            svInfoTipoInteressado = criarShowcaseView(new ViewTarget(layoutTipoInteressado))
                    .setContentText("Esta imagem informa a rela\u00e7\u00e3o do CPF ou CNPJ consultado com o processo, que pode ser:\n\nPrin -> Interessado Principal;\nSol -> Respons\u00e1vel Solid\u00e1rio;\nSub -> Respons\u00e1vel Subsidi\u00e1rio.")
                    .setOnClickListener(v -> {
                        svInfoTipoInteressado.hide();
                        exibirInfoHistorico();
                    }).build();
        }
        svInfoTipoInteressado.show();
    }

    private void exibirInfoHistorico() {
        // Each tab step first moves the pager to its tab so the highlighted content is the one on
        // screen.
        viewPager.setCurrentItem(ProcessoTabsPagerAdapter.PAGE_HISTORICO);

        if (svInfoHistorico == null) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            View tabHistorico = tabs.getChildAt(ProcessoTabsPagerAdapter.PAGE_HISTORICO);

            int insets = br.gov.miterio.receita.rfb.util.Utils.getToolbarHeight(this) + br.gov.miterio.receita.rfb.util.Utils.getStatusBarHeight(this);

            svInfoHistorico = criarShowcaseViewRect(new ViewTarget(tabHistorico), tabHistorico, insets, 0)
                    .setContentText("A Aba \u201cHIST\u00d3RICO\u201d apresenta informa\u00e7\u00f5es sobre movimenta\u00e7\u00e3o do processo entre equipes ou mesmo entre atividades de uma mesma equipe que trabalha com o processo digital.")
                    .setOnClickListener(v -> {
                        svInfoHistorico.hide();
                        exibirInfoDocumentos();
                    }).build();
        }
        svInfoHistorico.show();
    }

    public void exibirInfoDocumentos() {
        viewPager.setCurrentItem(ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS, false);

        if (svInfoDocumentos == null) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            View tabDocumentos = tabs.getChildAt(ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS);

            int insets = br.gov.miterio.receita.rfb.util.Utils.getToolbarHeight(this) + br.gov.miterio.receita.rfb.util.Utils.getStatusBarHeight(this);

            // The negative horizontal scroll of the tab strip offsets the highlight, for example a
            // strip scrolled by 120 px gives -120 so the rectangle follows the visible tab.
            svInfoDocumentos = criarShowcaseViewRect(new ViewTarget(tabDocumentos), tabDocumentos, insets, -tabLayout.getScrollX())
                    .setContentText(R.string.info_documentos_pagina1)
                    .setOnClickListener(v -> {
                        svInfoDocumentos.hide();

                        // With authorization released the tour shows the new-SJD button; with no
                        // authorization in use, or one holding a keyword, it goes to the SJD tab;
                        // otherwise three device-activation steps run before the SJD tab.
                        if (isAutorizacaoLiberada()) {
                            exibirInfoNovaSJDAbaDoc();
                        } else if (getAutorizacaoEmUso() == null || getAutorizacaoEmUso().contemPalavraChave()) {
                            exibirInfoSJD();
                        } else {
                            exibirInfoAtivarDispositivo1();
                        }
                    }).build();
        }
        svInfoDocumentos.show();
    }

    private void exibirInfoNovaSJDAbaDoc() {
        // The expand button is clicked once before this step so the include-SJD button can be
        // targeted, and once more when the step is dismissed.
        View fabMais = findViewById(R.id.fab_mais1);
        fabMais.performClick();

        if (svInfoNovaSJDAbaDoc == null) {
            svInfoNovaSJDAbaDoc = criarShowcaseView(new ViewTarget(findViewById(R.id.fab_incluir_sjd1)))
                    .setContentText(R.string.info_nova_sjd_aba_doc)
                    .setOnClickListener(v -> {
                        fabMais.performClick();

                        svInfoNovaSJDAbaDoc.hide();
                        exibirInfoSJD();
                    }).build();
        }
        // The text is forced above the highlight on every show, not only when the view is first
        // built.
        svInfoNovaSJDAbaDoc.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoNovaSJDAbaDoc.show();
    }

    private void exibirInfoAtivarDispositivo1() {
        if (svInfoAtivarDispositivo1 == null) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            View tabDocumentos = tabs.getChildAt(ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS);

            int insets = br.gov.miterio.receita.rfb.util.Utils.getToolbarHeight(this) + br.gov.miterio.receita.rfb.util.Utils.getStatusBarHeight(this);

            svInfoAtivarDispositivo1 = criarShowcaseViewRect(new ViewTarget(tabDocumentos), tabDocumentos, insets, -tabLayout.getScrollX())
                    .setContentText(R.string.info_documentos_pagina2)
                    .setOnClickListener(v -> {
                        svInfoAtivarDispositivo1.hide();
                        exibirInfoAtivarDispositivo2();
                    }).build();
        }
        svInfoAtivarDispositivo1.show();
    }

    private void exibirInfoAtivarDispositivo2() {
        if (svInfoAtivarDispositivo2 == null) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            View tabDocumentos = tabs.getChildAt(ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS);

            int insets = br.gov.miterio.receita.rfb.util.Utils.getToolbarHeight(this) + br.gov.miterio.receita.rfb.util.Utils.getStatusBarHeight(this);

            svInfoAtivarDispositivo2 = criarShowcaseViewRect(new ViewTarget(tabDocumentos), tabDocumentos, insets, -tabLayout.getScrollX())
                    .setContentText(R.string.info_documentos_pagina3)
                    .setOnClickListener(v -> {
                        svInfoAtivarDispositivo2.hide();
                        exibirInfoAtivarDispositivo3();
                    }).build();
        }
        svInfoAtivarDispositivo2.show();
    }

    private void exibirInfoAtivarDispositivo3() {
        if (svInfoAtivarDispositivo3 == null) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            View tabDocumentos = tabs.getChildAt(ProcessoTabsPagerAdapter.PAGE_DOCUMENTOS);

            int insets = br.gov.miterio.receita.rfb.util.Utils.getToolbarHeight(this) + br.gov.miterio.receita.rfb.util.Utils.getStatusBarHeight(this);

            svInfoAtivarDispositivo3 = criarShowcaseViewRect(new ViewTarget(tabDocumentos), tabDocumentos, insets, -tabLayout.getScrollX())
                    .setContentText(R.string.info_documentos_pagina4)
                    .setOnClickListener(v -> {
                        svInfoAtivarDispositivo3.hide();
                        exibirInfoSJD();
                    }).build();
        }
        svInfoAtivarDispositivo3.show();
    }

    private void exibirInfoSJD() {
        viewPager.setCurrentItem(ProcessoTabsPagerAdapter.PAGE_SJD, false);

        if (svInfoSJD == null) {
            ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
            View tabSJD = tabs.getChildAt(ProcessoTabsPagerAdapter.PAGE_SJD);

            int insets = br.gov.miterio.receita.rfb.util.Utils.getToolbarHeight(this) + br.gov.miterio.receita.rfb.util.Utils.getStatusBarHeight(this);

            svInfoSJD = criarShowcaseViewRect(new ViewTarget(tabSJD), tabSJD, insets, -tabLayout.getScrollX())
                    .setContentText(R.string.info_sjd)
                    .setStyle(isAutorizacaoLiberada() ? R.style.ShowcaseTheme_Next : R.style.ShowcaseTheme_Close)
                    .setOnClickListener(v -> {
                        svInfoSJD.hide();

                        if (isAutorizacaoLiberada()) {
                            exibirMostrarTodasSJD();
                        }
                    }).build();
        }
        svInfoSJD.show();
    }

    private void exibirMostrarTodasSJD() {
        if (svInfoMostrarTodasSJD == null) {
            SwitchCompat switchCompat = findViewById(R.id.sw_todas_sjd);

            // The target is shifted right by the switch width minus the thumb's minimum width, for
            // example 200 − 40 = 160 px, so it points at the thumb end of the switch.
            svInfoMostrarTodasSJD = criarShowcaseView(new CustomViewTarget(switchCompat, false, switchCompat.getWidth() - switchCompat.getThumbDrawable().getMinimumWidth(), 0))
                    .setContentText(R.string.info_mostrar_todas_sjd)
                    .setOnClickListener(v -> {
                        svInfoMostrarTodasSJD.hide();
                        exibirInfoListaSJD();
                    }).build();
        }
        svInfoMostrarTodasSJD.show();
    }

    private void exibirInfoListaSJD() {
        SwipeMenuListView lv = findViewById(R.id.lv_sjd);

        // With no joining requests listed there is no row to highlight, so the tour jumps straight
        // to the new-SJD step.
        if (lv.getAdapter().getCount() == 0) {
            exibirInfoNovaSJDAbaSJD();
            return;
        }

        if (svInfoListaSJD == null) {
            // getChildAt(0) is the first row currently laid out, and its top position on screen is
            // used as the highlight offset.
            View firstSjdItem = lv.getChildAt(0);

            svInfoListaSJD = criarShowcaseViewRect(new ViewTarget(firstSjdItem), firstSjdItem, Utils.getLocationTop(firstSjdItem), 0)
                    .setContentText(R.string.info_lista_sjd)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .setOnClickListener(v -> {
                        svInfoListaSJD.hide();
                        exibirInfoNovaSJDAbaSJD();
                    }).build();
        }
        svInfoListaSJD.show();
    }

    private void exibirInfoNovaSJDAbaSJD() {
        // Same open-then-close use of the expand button as the documents step, but on the SJD
        // tab's own buttons.
        View fabMais = findViewById(R.id.fab_mais2);
        fabMais.performClick();

        if (svInfoNovaSJDAbaSJD == null) {
            svInfoNovaSJDAbaSJD = criarShowcaseView(new ViewTarget(findViewById(R.id.fab_incluir_sjd2)))
                    .setContentText(R.string.info_nova_sjd_aba_sjd)
                    .setStyle(R.style.ShowcaseTheme_Close)
                    .setOnClickListener(v -> {
                        fabMais.performClick();
                        svInfoNovaSJDAbaSJD.hide();
                    }).build();
        }
        svInfoNovaSJDAbaSJD.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoNovaSJDAbaSJD.show();
    }

    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    public String getNiFiltroPesquisa() {
        return niFiltroPesquisa;
    }

    /**
     * Exposes the two button-step showcases so other code can check whether they were built and
     * act on them.
     */
    public ShowcaseView getSvInfoNovaSJDAbaDoc() {
        return svInfoNovaSJDAbaDoc;
    }

    public ShowcaseView getSvInfoNovaSJDAbaSJD() {
        return svInfoNovaSJDAbaSJD;
    }

    /**
     * Exposes the pager so other code can read or change the current page or its paging setting.
     */
    public CustomViewPager getViewPager() {
        return viewPager;
    }

}
