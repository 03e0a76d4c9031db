/*
 * Hosts a three-screen flow for a document-joining request (document list, new document,
 * allegations) in a single fragment container. onCreate gets the selected process from an intent
 * extra or, when launched through the "app" scheme, from saved preferences along with a draft
 * request and a legal-responsible flag. It then binds the header, fills it from the process and
 * opens the document list. exibirInfoInicial starts a guided tour whose steps depend on which
 * screen holds the "sjd" tag; each step's click hides it and opens the next. onBackPressed uses
 * the back stack that showFragment builds to decide between going back one screen and leaving.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaAlegacoesFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaListaDocumentosFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaNovoDocumentoFragment;
import br.gov.miterio.receita.eprocesso.util.CustomViewTarget;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

/**
 * Classe responsavel por fazer o gerenciamento dos fragmentos de lista documento, redigir documento e lista alegações.
 */
public class IncluirSolicitacaoJuntadaActivity extends EProcessoAutenticadoActivity {

    /**
     * Screen indexes for showFragment. Its switch tests the literals 0, 1 and 2, not these fields,
     * so changing a value here breaks the mapping unless the switch changes with it.
     */
    public static int FRAGMENT_LISTA_DOCUMENTO = 0;
    public static int FRAGMENT_NOVO_DOCUMENTO = 1;
    public static int FRAGMENT_ALEGACOES = 2;
    /**
     * Set only in onCreate; loadScreenObjects reads it without a null check, so it must be
     * resolved before that call.
     */
    private Processo processoSelecionado;
    private TipoDocumento tipoDocumento;
    private DocumentoSolicitacaoJuntada documento;
    /**
     * A draft request restored from preferences on the "app" scheme path; on the extra path it
     * stays null until setSolicitacaoJuntada is called.
     */
    private SolicitacaoJuntada solicitacaoJuntada;
    private boolean responsavelLegal;
    /**
     * Tour overlays, built lazily and kept so later tours reuse them. The exceptions are
     * svInfoRedigirDocumento, svInfoSelecionarArquivo, svInfoCopiaSimples and
     * svInfoIncluirDocumento, which are rebuilt on every call.
     */
    private ShowcaseView svInfoAlegacoes;
    private ShowcaseView svInfoCopiaSimples;
    private ShowcaseView svInfoDataDocumento;
    private ShowcaseView svInfoFabEnviarSJD;
    private ShowcaseView svInfoFabExcluirSJD;
    private ShowcaseView svInfoFabIncluirDoc;
    private ShowcaseView svInfoFiltroAlegacoes;
    private ShowcaseView svInfoIncluirDocumento;
    private ShowcaseView svInfoListaDocumentos;
    private ShowcaseView svInfoPrincipal;
    private ShowcaseView svInfoQtdDocumentos;
    private ShowcaseView svInfoRedigirDocumento;
    private ShowcaseView svInfoSelecionarAlegacao;
    private ShowcaseView svInfoSelecionarArquivo;
    private ShowcaseView svInfoTipoDocumento;
    private ShowcaseView svInfoTitulo;
    private ShowcaseView svInfoTodasAlegacoes;
    private TextView tvDataProtocolo;
    private TextView tvNumeroProcesso;
    private TextView tvSubTipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incluir_solicitacao_juntada);

        // The intent extra takes priority. The preference branch is used only when there is no
        // "processo" extra and the scheme equals "app".
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("processo")) {
            processoSelecionado = (Processo) getIntent().getSerializableExtra("processo");
        } else if (getIntent().getScheme() != null && "app".equals(getIntent().getScheme())) {
            // A missing key yields a null string, so these fields depend on what was saved to
            // preferences earlier.
            processoSelecionado = Gson.getInstance().fromJson(ProcessoApplication.getPreferences().getString("processo", null), Processo.class);
            solicitacaoJuntada = Gson.getInstance().fromJson(ProcessoApplication.getPreferences().getString("sjd", null), SolicitacaoJuntada.class);
            // Defaults to false when the flag was never stored.
            responsavelLegal = ProcessoApplication.getPreferences().getBoolean("responsavel_legal", false);
        }

        // The views must be bound here first, because loadScreenObjects writes straight into these
        // TextViews.
        initLayout();

        loadScreenObjects();
    }


    private void initLayout() {
        initToolBar();
        tvNumeroProcesso = findViewById(R.id.tv_numero_processo);
        tvDataProtocolo = findViewById(R.id.tv_data_protocolo);
        tvSubTipo = findViewById(R.id.tv_subtipo);
        // The favourite button belongs to the shared process header, but it is hidden on this
        // screen.
        findViewById(R.id.ib_favorito).setVisibility(View.GONE);

    }

    private void loadScreenObjects() {
        tvNumeroProcesso.setText(getProcessoSelecionado().getNumeroProcessoFormatado());
        tvDataProtocolo.setText(DataUtil.formatDate(getProcessoSelecionado().getDataProtocolo()));
        // The subtype is written only when non-empty; otherwise the view keeps its layout text.
        if (Strings.isNotEmpty(getProcessoSelecionado().getSubtipo())) {
            tvSubTipo.setText(getProcessoSelecionado().getSubtipo());
        }
        // The first screen also goes onto the back stack, so the count is 1 while only the list
        // has been shown. onBackPressed relies on this.
        showFragment(FRAGMENT_LISTA_DOCUMENTO);
    }

    /**
     * Each call replaces the container's content under the tag "sjd" and pushes a back-stack
     * entry. The tag therefore finds the latest screen, and Back returns to the one before it. For
     * example, showFragment(FRAGMENT_ALEGACOES) called from the list gives a stack count of 2.
     */
    public void showFragment(int idxFragment) {
        Fragment fragment;
        switch (idxFragment) {
            case 0:
                fragment = new SolicitacaoJuntadaListaDocumentosFragment();
                break;
            case 1:
                fragment = new SolicitacaoJuntadaNovoDocumentoFragment();
                break;
            case 2:
                fragment = new SolicitacaoJuntadaAlegacoesFragment();
                break;
            default:
                fragment = null;
                break;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_content, fragment, "sjd")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Chooses the tour from the fragment currently tagged "sjd". With any other fragment, only the
     * superclass behaviour runs.
     */
    @Override
    public void exibirInfoInicial() {
        super.exibirInfoInicial();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("sjd");
        if (fragment instanceof SolicitacaoJuntadaListaDocumentosFragment) {
            // A visible include FAB means the FAB menu is open. Clicking fab_mais here puts the
            // menu into the state that the later fab_mais click in exibirInfoFabIncluirDoc
            // expects.
            if (findViewById(R.id.fab_incluir_documento_sjd).isShown()) {
                findViewById(R.id.fab_mais).performClick();
            }

            if (svInfoPrincipal == null) {
                // The toolbar target is shifted by 100dp, converted to pixels for the current
                // screen density, so the highlight lands at the same physical spot on all devices.
                CustomViewTarget viewTarget = new CustomViewTarget(toolBar, false, Utils.convertDpToPixel(100, this), 0);
                svInfoPrincipal = criarShowcaseView(viewTarget)
                        .setContentText(R.string.info_incluir_sjd)
                        .setOnClickListener(view -> {
                            svInfoPrincipal.hide();
                            // The list tour continues: quantity, list row, include FAB, delete
                            // FAB, then send FAB.
                            exibirInfoQtdDocumentos();
                        })
                        .build();
            }
            svInfoPrincipal.show();

        } else if (fragment instanceof SolicitacaoJuntadaNovoDocumentoFragment) {

            if (svInfoTipoDocumento == null) {
                View view = findViewById(R.id.ac_tipo_documento);
                CustomViewTarget viewTarget = new CustomViewTarget(view, false, Utils.convertDpToPixel(60, this), 0);
                svInfoTipoDocumento = criarShowcaseView(viewTarget)
                        .setContentText(R.string.info_tipo_documento)
                        .setOnClickListener(v -> {
                            svInfoTipoDocumento.hide();
                            // The new-document tour continues: title, date, the draft/file switch,
                            // the optional file picker, simple copy, then save.
                            exibirInfoTituloDocumento();
                        })
                        .build();
            }
            // Text placement is forced every time show runs, not only when the overlay is built,
            // so a reused overlay keeps the same layout.
            svInfoTipoDocumento.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
            svInfoTipoDocumento.show();

        } else if (fragment instanceof SolicitacaoJuntadaAlegacoesFragment) {

            if (svInfoAlegacoes == null) {
                CustomViewTarget viewTarget = new CustomViewTarget(toolBar, false, Utils.convertDpToPixel(100, this), 0);
                svInfoAlegacoes = criarShowcaseView(viewTarget)
                        .setContentText(R.string.info_alegacoes)
                        .setOnClickListener(view -> {
                            svInfoAlegacoes.hide();
                            // The allegations tour continues: filter, show-all switch, then the
                            // select button.
                            exibirInfoFiltroAlegacoes();
                        })
                        .build();
            }

            svInfoAlegacoes.show();
        }
    }

    private void exibirInfoQtdDocumentos() {
        if (svInfoQtdDocumentos == null) {
            View view = findViewById(R.id.ll_qtd_doc);
            ViewTarget viewTarget = new ViewTarget(view);
            // The rectangle highlight is placed from the view's on-screen top, measured when the
            // overlay is first built.
            svInfoQtdDocumentos = criarShowcaseViewRect(viewTarget, view, Utils.getLocationTop(view), 0)
                    .setContentText(R.string.info_qtd_doc)
                    .setOnClickListener(v -> {
                        svInfoQtdDocumentos.hide();
                        exibirInfoListaDocumentos();
                    })
                    .build();
        }
        svInfoQtdDocumentos.show();
    }

    private void exibirInfoListaDocumentos() {
        if (svInfoListaDocumentos == null) {
            SwipeMenuListView lv = findViewById(R.id.lv_documentos);
            // Targets the first row laid out, or the list itself when it has none (a new draft).
            View view = lv.getChildCount() > 0 ? lv.getChildAt(0) : lv;
            ViewTarget viewTarget = new ViewTarget(view);
            svInfoListaDocumentos = criarShowcaseViewRect(viewTarget, view, Utils.getLocationTop(view), 0)
                    .setContentText(R.string.info_lista_doc_sjd)
                    .setOnClickListener(view2 -> {
                        svInfoListaDocumentos.hide();
                        exibirInfoFabIncluirDoc();
                    })
                    .build();
        }
        svInfoListaDocumentos.show();
    }

    private void exibirInfoFabIncluirDoc() {

        // Opens the FAB menu so the include, delete and send FABs are visible for targeting. The
        // final step clicks fab_mais again to close it.
        findViewById(R.id.fab_mais).performClick();

        if (svInfoFabIncluirDoc == null) {
            ViewTarget viewTarget = new ViewTarget(findViewById(R.id.fab_incluir_documento_sjd));
            svInfoFabIncluirDoc = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_fab_incluir_doc)
                    .setOnClickListener(view -> {
                        svInfoFabIncluirDoc.hide();
                        exibirInfoFabExcluirDoc();
                    })
                    .build();
        }
        svInfoFabIncluirDoc.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoFabIncluirDoc.show();
    }

    private void exibirInfoFabExcluirDoc() {
        if (svInfoFabExcluirSJD == null) {
            ViewTarget viewTarget = new ViewTarget(findViewById(R.id.fab_excluir_rascunho));
            svInfoFabExcluirSJD = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_fab_excluir_doc)
                    .setOnClickListener(view -> {
                        svInfoFabExcluirSJD.hide();
                        exibirFabEnviarSJD();
                    })
                    .build();
        }
        svInfoFabExcluirSJD.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoFabExcluirSJD.show();
    }

    private void exibirFabEnviarSJD() {
        if (svInfoFabEnviarSJD == null) {
            ViewTarget viewTarget = new ViewTarget(findViewById(R.id.fab_enviar_sjd));
            svInfoFabEnviarSJD = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_fab_enviar_sjd)
                    .setStyle(R.style.ShowcaseTheme_Close)
                    .setOnClickListener(view -> {
                        svInfoFabEnviarSJD.hide();
                        // Closes the FAB menu opened in exibirInfoFabIncluirDoc, which leaves the
                        // screen as it was before the tour.
                        findViewById(R.id.fab_mais).performClick();
                    })
                    .build();
        }
        svInfoFabEnviarSJD.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoFabEnviarSJD.show();
    }

    private void exibirInfoTituloDocumento() {
        if (svInfoTitulo == null) {
            View view = findViewById(R.id.et_titulo);
            CustomViewTarget viewTarget = new CustomViewTarget(view, false, Utils.convertDpToPixel(60, this), 0);
            svInfoTitulo = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_titulo_documento)
                    .setOnClickListener(v -> {
                        svInfoTitulo.hide();
                        exibirInfoDataDocumento();
                    })
                    .build();
        }
        svInfoTitulo.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
        svInfoTitulo.show();
    }

    private void exibirInfoDataDocumento() {

        if (svInfoDataDocumento == null) {
            View view = findViewById(R.id.et_data_documento);
            CustomViewTarget viewTarget = new CustomViewTarget(view, false, Utils.convertDpToPixel(60, this), 0);
            svInfoDataDocumento = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_data_documento)
                    .setOnClickListener(v -> {
                        svInfoDataDocumento.hide();
                        exibirInfoRedigirDocumento();
                    })
                    .build();
        }
        // Text goes above here, unlike the title and type steps, which force it below.
        svInfoDataDocumento.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoDataDocumento.show();
    }

    private void exibirInfoRedigirDocumento() {
        SwitchCompat sw = findViewById(R.id.sw_selecionar_redigir_arquivo);
        // The x offset points at the thumb end of the switch: width minus the thumb's minimum
        // width. For example, a 120px switch with a 40px thumb gives 80. This is measured on every
        // call, so it follows the current layout.
        CustomViewTarget viewTarget = new CustomViewTarget(sw, false, sw.getWidth() - sw.getThumbDrawable().getMinimumWidth(), 0);
        // Not cached. Each tour run builds a new overlay and overwrites the field.
        svInfoRedigirDocumento = criarShowcaseView(viewTarget)
                .setContentText(R.string.info_redigir_documento)
                .setOnClickListener(view -> {
                    svInfoRedigirDocumento.hide();
                    exibirInfoSelecionarArquivo();
                })
                .build();
        svInfoRedigirDocumento.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoRedigirDocumento.show();
    }

    private void exibirInfoSelecionarArquivo() {
        SwitchCompat sw = findViewById(R.id.sw_selecionar_redigir_arquivo);
        // When the switch is unchecked, the file-picker step is shown. When it is checked, that
        // step is skipped and the tour goes straight to the simple-copy step, so the chain stays
        // unbroken.
        if (!sw.isChecked()) {
            CustomViewTarget viewTarget = new CustomViewTarget(findViewById(R.id.ib_selecionar_arquivo), Utils.convertDpToPixel(20, this), 0);
            svInfoSelecionarArquivo = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_selecionar_arquivo)
                    .setOnClickListener(view -> {
                        svInfoSelecionarArquivo.hide();
                        exibirInfoCopiaSimples();
                    })
                    .build();
            svInfoSelecionarArquivo.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
            svInfoSelecionarArquivo.show();
        } else {
            exibirInfoCopiaSimples();
        }
    }

    private void exibirInfoCopiaSimples() {

        SwitchCompat sw = findViewById(R.id.sw_copia_simples);
        CustomViewTarget viewTarget = new CustomViewTarget(sw, false, sw.getWidth() - sw.getThumbDrawable().getMinimumWidth(), 0);
        // Uses the small overlay variant, with the Next style, for the simple-copy switch.
        svInfoCopiaSimples = criarSmallShowcaseView(viewTarget)
                .setContentText(R.string.info_copia_simples)
                .setStyle(R.style.ShowcaseTheme_Next)
                .setOnClickListener(view -> {
                    svInfoCopiaSimples.hide();
                    exibirInfoIncluirDocumento();
                })
                .build();
        svInfoCopiaSimples.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoCopiaSimples.show();
    }

    private void exibirInfoIncluirDocumento() {
        ViewTarget viewTarget = new ViewTarget(findViewById(R.id.bt_salvar_documento));
        svInfoIncluirDocumento = criarShowcaseView(viewTarget)
                .setContentText(R.string.info_incluir_documento)
                .setStyle(R.style.ShowcaseTheme_Close)
                .setOnClickListener(view -> svInfoIncluirDocumento.hide())
                .build();
        svInfoIncluirDocumento.show();
    }

    private void exibirInfoFiltroAlegacoes() {

        if (svInfoFiltroAlegacoes == null) {
            View view = findViewById(R.id.et_filtro_alegacoes);
            CustomViewTarget viewTarget = new CustomViewTarget(view, false, Utils.convertDpToPixel(60, this), 0);
            svInfoFiltroAlegacoes = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_filtro_alegacoes)
                    .setOnClickListener(v -> {
                        svInfoFiltroAlegacoes.hide();
                        exibirInfoTodasAlegacoes();
                    })
                    .build();
        }
        svInfoFiltroAlegacoes.show();
    }

    private void exibirInfoTodasAlegacoes() {
        if (svInfoTodasAlegacoes == null) {
            SwitchCompat sw = findViewById(R.id.sw_todas_alegacoes);
            CustomViewTarget viewTarget = new CustomViewTarget(sw, false, sw.getWidth() - sw.getThumbDrawable().getMinimumWidth(), 0);
            svInfoTodasAlegacoes = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_exibir_todas_alegacoes)
                    .setStyle(R.style.ShowcaseTheme_Next)
                    .setOnClickListener(view -> {
                        svInfoTodasAlegacoes.hide();
                        exibirInfoSelecionarAlegacao();
                    })
                    .build();
        }

        svInfoTodasAlegacoes.show();
    }

    private void exibirInfoSelecionarAlegacao() {
        if (svInfoSelecionarAlegacao == null) {
            ViewTarget viewTarget = new ViewTarget(findViewById(R.id.bt_selecionar_alegacao));
            svInfoSelecionarAlegacao = criarShowcaseView(viewTarget)
                    .setContentText(R.string.info_selecionar_alegacao)
                    .setStyle(R.style.ShowcaseTheme_Close)
                    .setOnClickListener(view -> svInfoSelecionarAlegacao.hide())
                    .build();
        }
        svInfoSelecionarAlegacao.show();
    }

    @Override
    public void onBackPressed() {
        // A count of 1 means only the initial list entry remains. Back either cancels an ongoing
        // signing on the list or leaves the flow.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("sjd");
            if (fragment instanceof SolicitacaoJuntadaListaDocumentosFragment) {
                SolicitacaoJuntadaListaDocumentosFragment frListaDocumentos = (SolicitacaoJuntadaListaDocumentosFragment) fragment;
                // During signing, Back resets that state and stays on the list instead of closing.
                if (frListaDocumentos.estahEmProcessoAssinatura()) {
                    frListaDocumentos.resetProcessoAssinatura();
                    return;
                }
            }
            // The last entry is popped synchronously so the stack is empty before the superclass
            // handles Back.
            getSupportFragmentManager().popBackStackImmediate();
            super.onBackPressed();
        } else {
            // With deeper entries, an asynchronous pop returns to the previous screen and the
            // activity stays open.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The process resolved in onCreate; it is null if neither launch path supplied one.
     */
    public Processo getProcessoSelecionado() {
        return processoSelecionado;
    }

    /**
     * Accessors for request state kept across fragment swaps. Within this class, only
     * processoSelecionado is read.
     */
    public SolicitacaoJuntada getSolicitacaoJuntada() {
        return solicitacaoJuntada;
    }

    public void setSolicitacaoJuntada(SolicitacaoJuntada solicitacaoJuntada) {
        this.solicitacaoJuntada = solicitacaoJuntada;
    }

    public void setDocumento(DocumentoSolicitacaoJuntada documento) {
        this.documento = documento;
    }

    public DocumentoSolicitacaoJuntada getDocumento() {
        return documento;
    }

    public TipoDocumento getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(TipoDocumento tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public boolean isResponsavelLegal() {
        return responsavelLegal;
    }

    public void setResponsavelLegal(boolean responsavelLegal) {
        this.responsavelLegal = responsavelLegal;
    }

}
