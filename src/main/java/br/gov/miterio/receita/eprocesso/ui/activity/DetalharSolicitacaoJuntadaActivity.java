/*
 * Shows the details of a single document-attachment request (solicitação de juntada) and lets the
 * user download its documents or receipt and cancel it. onCreate reads the request id and the
 * selected Processo from the Intent, binds the views, wires the listeners and then loads the
 * request asynchronously through EProcessoClient. The loaded SolicitacaoJuntada is kept in a field
 * that the list click, download and cancel handlers read later. configurarExibicaoBotoes decides
 * which floating buttons appear from the request's current situation code. A help tour chains
 * ShowcaseViews across the header, the document list, the cancel button and the receipt button.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.constants.ExtensaoArquivo;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoSituacaoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;
import br.gov.miterio.receita.eprocesso.util.DownloadArquivoUtil;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in fields: the ids from the Intent, the loaded request, the view references
 * bound once in initLayout, and the ShowcaseView instances that each tour step's click handler
 * hides before it moves on.
 */
public class DetalharSolicitacaoJuntadaActivity extends EProcessoAutenticadoActivity {

    /**
     * Request id taken from the Intent extra "idSolicitacaoJuntada" and sent as-is to obterPorId.
     */
    private String idSolicitacaoJuntada;
    /**
     * Process from the "processo" extra. It fills the header fields, and its id is part of every
     * individual document download.
     */
    private Processo processoSelecionado;
    /**
     * Stays null until the first successful load. After a cancellation it is replaced by the
     * reload. The list, cancel and receipt handlers all dereference it.
     */
    private SolicitacaoJuntada solicitacaoJuntada;

    private TextView tvNumeroProcesso;
    private TextView tvDataProtocolo;
    private TextView tvSubTipo;
    private TextView tvNiSolicitante;
    private TextView tvNomeSolicitante;
    private TextView tvSolicitanteRelacao;
    private TextView tvDataEnvio;
    private TextView tvProtocolo;
    private TextView tvNiRespEnvio;
    private TextView tvNomeRespEnvio;
    private TextView tvPapelRespEnvio;
    private TextView tvSituacao;
    private TextView tvJustificativa;
    private TextView tvDataCancelamento;
    private TextView tvNiRespCancelamento;
    private TextView tvNomeRespCancelamento;
    private TextView tvPapelRespCancelamento;
    private TextView tvCPFRespLegalCancelamento;
    private TextView tvNomeRespLegalCancelamento;
    private TextView tvCPFRespLegalEnvio;
    private TextView tvNomeRespLegalEnvio;

    /**
     * The tour's step instances are kept in fields so that the click handler of each step can hide
     * its own view.
     */
    private ShowcaseView svInfoPrincipal;
    private ShowcaseView svInfoDocumentos;
    private ShowcaseView svInfoCancelar;
    private ShowcaseView svInfoProtocolo;

    private ScrollView svDetalhes;
    private ListView lvDocumentos;
    private LinearLayout llPrincipal;
    private LinearLayout llMotivacaoEspecifica;
    private LinearLayout llCancelamento;
    private LinearLayout llRespLegalCancelamento;
    private LinearLayout llRespLegalEnvio;

    private ExtendedFloatingActionButton fabDownloadProtocoloExt;
    private FloatingActionButton fabDownloadProtocolo;
    private TextView tvDownloadProtocolo;
    private FloatingActionButton fabCancelar;
    private TextView tvCancelar;
    private FloatingActionButton fabMais;
    private RelativeLayout rlFabButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhar_solicitacao_juntada);

        // Both extras must be present. Later code calls methods on processoSelecionado and passes
        // the id straight to the service.
        this.idSolicitacaoJuntada = getIntent().getStringExtra("idSolicitacaoJuntada");
        this.processoSelecionado = (Processo) getIntent().getSerializableExtra("processo");

        // Views are bound before the listeners are set and before the load starts, because both
        // use these fields.
        initLayout();
        initListeners();
        loadScreenObjects();

        configurarAjuda(getClass().getSimpleName());
    }

    /**
     * Inicializa o layout da tela
     */
    private void initLayout() {
        // initToolBar and the lookups below must run after setContentView, so that findViewById
        // finds the layout's views.
        initToolBar();

        /* Referência dos componentes de tela */
        llPrincipal = findViewById(R.id.ll_principal);

        tvNumeroProcesso = findViewById(R.id.tv_numero_processo);
        tvDataProtocolo = findViewById(R.id.tv_data_protocolo);
        tvSubTipo = findViewById(R.id.tv_subtipo);
        // The favourite button shared with the process header layout is hidden on this screen.
        findViewById(R.id.ib_favorito).setVisibility(View.GONE);

        svDetalhes = findViewById(R.id.sv_detalhes);
        // The detail area stays invisible until a successful response fills it. If the load fails,
        // it is never shown.
        svDetalhes.setVisibility(View.INVISIBLE);
        svDetalhes.smoothScrollTo(0, 0);

        tvDataEnvio = findViewById(R.id.tv_data_envio);
        tvProtocolo = findViewById(R.id.tv_protocolo);
        llMotivacaoEspecifica = findViewById(R.id.ll_motivacao_especifica);
        tvNiSolicitante = findViewById(R.id.tv_ni_solicitante);
        tvNomeSolicitante = findViewById(R.id.tv_nome_solicitante);
        tvSolicitanteRelacao = findViewById(R.id.tv_solicitante_relacao);

        tvNiRespEnvio = findViewById(R.id.tv_ni_resp_envio);
        tvNomeRespEnvio = findViewById(R.id.tv_nome_resp_envio);
        tvPapelRespEnvio = findViewById(R.id.tv_papel_resp_envio);
        llRespLegalEnvio = findViewById(R.id.ll_resp_legal_envio);
        tvCPFRespLegalEnvio = findViewById(R.id.tv_cpf_resp_legal_envio);
        tvNomeRespLegalEnvio = findViewById(R.id.tv_nome_resp_legal_envio);

        tvSituacao = findViewById(R.id.tv_situacao);
        tvJustificativa = findViewById(R.id.tv_justificativa);
        llCancelamento = findViewById(R.id.ll_cancelada);
        llRespLegalCancelamento = findViewById(R.id.ll_resp_legal_cancelamento);
        tvDataCancelamento = findViewById(R.id.tv_data_cancelamento);
        tvNiRespCancelamento = findViewById(R.id.tv_ni_resp_cancelamento);
        tvNomeRespCancelamento = findViewById(R.id.tv_nome_resp_cancelamento);
        tvPapelRespCancelamento = findViewById(R.id.tv_papel_resp_cancelamento);
        tvCPFRespLegalCancelamento = findViewById(R.id.tv_cpf_resp_legal_cancelamento);
        tvNomeRespLegalCancelamento = findViewById(R.id.tv_nome_resp_legal_cancelamento);

        fabDownloadProtocoloExt = findViewById(R.id.fab_download_protocolo_ext);
        fabDownloadProtocolo = findViewById(R.id.fab_download_protocolo);
        tvDownloadProtocolo = findViewById(R.id.tv_download_protocolo_label);
        fabCancelar = findViewById(R.id.fab_cancelar);
        tvCancelar = findViewById(R.id.tv_cancelar_label);
        fabMais = findViewById(R.id.fab_mais);
        rlFabButton = findViewById(R.id.rl_fab_button);

        lvDocumentos = findViewById(R.id.lv_documentos_sjd);
    }

    /**
     * Inicializa os eventos dos componentes de tela
     */
    private void initListeners() {
        // The row position indexes straight into getDocumentos(). This works because the adapter
        // is built from that same list, one name per document and in the same order.
        lvDocumentos.setOnItemClickListener((parent, view, position, id) -> {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alertDialogConfirmTitle)
                    .setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> downloadDocumento(solicitacaoJuntada.getDocumentos().get(position)))
                    .setNegativeButton(R.string.alertDialogNaoButton, null)
                    .setMessage(R.string.msg_dialog_confirmacao_download_documento).create();
                alertDialog.show();
        });

        // The small menu button and the extended button lead to the same confirmation. A null
        // document there means "download the receipt".
        fabDownloadProtocolo.setOnClickListener(view -> exibirAlertaDownloadProtocolo());
        fabDownloadProtocoloExt.setOnClickListener(view -> exibirAlertaDownloadProtocolo());

        fabCancelar.setOnClickListener(view -> {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.alertDialogConfirmTitle)
                    .setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> cancelarSolicitacao(solicitacaoJuntada))
                    .setNegativeButton(R.string.alertDialogNaoButton, null)
                    .setMessage(R.string.alertDialogConfirmacaoCancelarSolicitacao).create();
            alertDialog.show();
        });

        // Toggles the expanded menu. The shown state of fabDownloadProtocolo stands for "menu
        // open". Opening it shows both action buttons with their labels, swaps the icon to close
        // and tints the overlay background. Closing it reverses all of that.
        fabMais.setOnClickListener(view -> {
            rlFabButton.setBackground(null);
            if (fabDownloadProtocolo.isShown()) {
                fabDownloadProtocolo.hide();
                fabCancelar.hide();

                tvDownloadProtocolo.setVisibility(View.GONE);
                tvCancelar.setVisibility(View.GONE);
                fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
            } else {
                fabDownloadProtocolo.show();
                fabCancelar.show();

                tvDownloadProtocolo.setVisibility(View.VISIBLE);
                tvCancelar.setVisibility(View.VISIBLE);
                fabMais.setImageResource(R.drawable.ic_action_close);

                // The tint is set only when expanding. Both branches start by clearing the
                // background, so collapsing removes it.
                rlFabButton.setBackgroundColor(getResources().getColor(R.color.fab_button_expand));
            }
        });

        // The overlay collapses an open menu when it is touched. When the menu is closed the
        // listener returns false, so the touch is not consumed and reaches the views beneath.
        rlFabButton.setOnTouchListener((view, event) -> {
            if (fabDownloadProtocolo.isShown()) fabMais.performClick();
            return fabDownloadProtocolo.isShown();
        });
    }

    /**
     * The confirmation passes null to downloadDocumento, which selects the receipt branch.
     */
    private void exibirAlertaDownloadProtocolo() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.alertDialogConfirmTitle)
                .setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> downloadDocumento(null))
                .setNegativeButton(R.string.alertDialogNaoButton, null)
                .setMessage(R.string.alertDialogConfirmacaoDownloadProtocolo).create();
        alertDialog.show();
    }

    /**
     * Carrega os objetos da tela
     */
    private void loadScreenObjects() {
        // The progress bar stays up until one of the callbacks below calls destroyProgressBar.
        // Both paths do so.
        initProgressBar();

        EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService().obterPorId(idSolicitacaoJuntada).enqueue(
                new Callback<SolicitacaoJuntada>() {
                    @Override
                    public void onResponse(Call<SolicitacaoJuntada> call, Response<SolicitacaoJuntada> response) {
                        // On success the whole detail view is filled from the response body.
                        // Non-2xx responses go to mensagemDeAlertaAPI and leave any earlier
                        // request in place.
                        if (response.isSuccessful()) {
                            solicitacaoJuntada = response.body();

                            tvNumeroProcesso.setText(processoSelecionado.getNumeroProcessoFormatado());
                            tvDataProtocolo.setText(DataUtil.formatDate(processoSelecionado.getDataProtocolo()));
                            // The subtype is only written when it is non-empty; otherwise the
                            // layout's own text remains.
                            if(Strings.isNotEmpty(processoSelecionado.getSubtipo()))
                                tvSubTipo.setText(processoSelecionado.getSubtipo());

                            svDetalhes.setVisibility(View.VISIBLE);

                            tvDataEnvio.setText(solicitacaoJuntada.getDataSolicitacao());
                            tvProtocolo.setText(solicitacaoJuntada.getProtocolo());
                            tvSituacao.setText(solicitacaoJuntada.getSituacaoAtual());
                            // The specific-motivation section is shown only when the request
                            // answers a summons (isEhRespostaIntimacao).
                            llMotivacaoEspecifica.setVisibility(solicitacaoJuntada.isEhRespostaIntimacao() ? View.VISIBLE : View.GONE);
                            tvNiSolicitante.setText(CpfCnpjUtil.formatar(solicitacaoJuntada.getSolicitante()));
                            tvNomeSolicitante.setText(solicitacaoJuntada.getNomeSolicitante());
                            tvSolicitanteRelacao.setText(solicitacaoJuntada.getRelacaoSolicitanteProcesso());

                            tvNiRespEnvio.setText(CpfCnpjUtil.formatar(solicitacaoJuntada.getNiResponsavelEnvio()));
                            tvNomeRespEnvio.setText(solicitacaoJuntada.getNomeResponsavelEnvio());
                            tvPapelRespEnvio.setText(solicitacaoJuntada.getPapelResponsavelEnvio());
                            // The legal-representative row for the sender appears only when a
                            // representative CPF exists. toString is needed because that getter
                            // does not return a String here.
                            if (solicitacaoJuntada.getCpfRepresentanteEnvio() != null) {
                                llRespLegalEnvio.setVisibility(View.VISIBLE);
                                tvCPFRespLegalEnvio.setText(solicitacaoJuntada.getCpfRepresentanteEnvio().toString());
                                tvNomeRespLegalEnvio.setText(solicitacaoJuntada.getNomeRepresentanteEnvio());
                            } else {
                                llRespLegalEnvio.setVisibility(View.GONE);
                            }

                            tvJustificativa.setText(solicitacaoJuntada.getJustificativa());

                            // The cancellation block is shown only when the current situation code
                            // equals CANCELADA. In that case the date of the current situation is
                            // shown as the cancellation date.
                            if (solicitacaoJuntada.getCodigoSituacaoAtual() == TipoSituacaoSolicitacaoJuntada.CANCELADA.getCodigo()) {
                                llCancelamento.setVisibility(View.VISIBLE);
                                tvDataCancelamento.setText(solicitacaoJuntada.getDataSituacaoAtual());
                                tvNiRespCancelamento.setText(solicitacaoJuntada.getNiResponsavelCancelamento());
                                tvNomeRespCancelamento.setText(solicitacaoJuntada.getNomeResponsavelCancelamento());
                                tvPapelRespCancelamento.setText(solicitacaoJuntada.getPapelResponsavelCancelamento());
                                if (solicitacaoJuntada.getCpfRepresentanteCancelamento() != null) {
                                    llRespLegalCancelamento.setVisibility(View.VISIBLE);
                                    tvCPFRespLegalCancelamento.setText(solicitacaoJuntada.getCpfRepresentanteCancelamento().toString());
                                    tvNomeRespLegalCancelamento.setText(solicitacaoJuntada.getNomeRepresentanteCancelamento());
                                } else {
                                    llRespLegalCancelamento.setVisibility(View.GONE);
                                }
                            } else {
                                llCancelamento.setVisibility(View.GONE);
                            }


                            // Only the document type names are shown in the list. The
                            // position-to-document mapping relies on this loop keeping the order
                            // of getDocumentos().
                            final List<String> nomeDocumentos = new ArrayList<>();
                            for(DocumentoSolicitacaoJuntada documentoJuntada : solicitacaoJuntada.getDocumentos())
                                nomeDocumentos.add(documentoJuntada.getTipoDocumento().getNome());

                            ArrayAdapter adapter = new ArrayAdapter(DetalharSolicitacaoJuntadaActivity.this, R.layout.listview_listar_documentos_sjd, R.id.tv_nome_documento, nomeDocumentos);
                            lvDocumentos.setAdapter(adapter);
                        }
                        else
                            mensagemDeAlertaAPI(response);

                        // Runs on both the success and the API-error paths, so the buttons always
                        // match whatever request is held, or none.
                        configurarExibicaoBotoes();
                        destroyProgressBar();
                    }

                    @Override
                    public void onFailure(Call<SolicitacaoJuntada> call, Throwable t) {
                        // On a network failure the button layout is still recomputed from the
                        // current field. On a first load that field is null, so every action is
                        // hidden.
                        configurarExibicaoBotoes();
                        mensagemDeAlerta(R.string.msg_erro_generico);
                        destroyProgressBar();
                    }
                });
    }

    /**
     * Resets the menu to its collapsed state, then picks the entry point. With no request, nothing
     * is offered. While the request is AGUARDANDO_JUNTADA_PROCESSO, the expandable menu is shown,
     * holding cancel plus receipt. In any other situation only the extended receipt button is
     * shown.
     */
    private void configurarExibicaoBotoes() {
        rlFabButton.setBackground(null);
        rlFabButton.setVisibility(View.VISIBLE);

        // Hiding the menu items and labels here makes fabMais's toggle start from "closed", so its
        // next click opens the menu.
        fabDownloadProtocolo.hide();
        fabCancelar.hide();
        tvDownloadProtocolo.setVisibility(View.GONE);
        tvCancelar.setVisibility(View.GONE);

        if (solicitacaoJuntada == null) {
            // Sem solicitação carregada não há ação disponível
            fabDownloadProtocoloExt.hide();
            fabMais.hide();
        } else if (solicitacaoJuntada.getCodigoSituacaoAtual() == TipoSituacaoSolicitacaoJuntada.AGUARDANDO_JUNTADA_PROCESSO.getCodigo()) {
            fabDownloadProtocoloExt.hide();
            fabMais.show();
        } else {
            fabDownloadProtocoloExt.show();
            fabMais.hide();
        }
        // The icon is reset to overflow to match the collapsed state forced above.
        fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
    }

    /**
     * Realiza o download do documento informado ou, se nenhum for informado, do recibo da solicitação
     */
    public void downloadDocumento(final DocumentoSolicitacaoJuntada documento) {
        // The dialog is hidden in every callback path below, whether on success, on an API error
        // or on a network failure.
        ProgressDialog progressDialogDownload = DownloadArquivoUtil.createProgressDialog(this);
        progressDialogDownload.show();

        // A null document selects the receipt, generated from the request id. Otherwise the file
        // is fetched by process id and document id.
        final boolean downloadRecibo = documento == null;
        Call<ResponseBody> call;

        if (downloadRecibo) {
            call = EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService().gerarRecibo(solicitacaoJuntada.getId());
        } else {
            call = EProcessoClient.getInstance().getProcessoService().downloadDocumento(processoSelecionado.getId().toString(), documento.getId());
            // When the server gave no file name, one is built from the type name plus an extension
            // description. It is ZIP for types that ehArquivoNaoPaginavel reports as non-paginable
            // and PDF otherwise. For example, a paginable type named "Petição" gets "Petição"
            // followed by the PDF description. The name is written back into the document object,
            // so later downloads of the same item reuse it.
            if (Strings.isEmpty(documento.getNomeArquivo())) {
                String ext = ExtensaoArquivo.PDF.getDescricao();
                if (TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento()))
                    ext = ExtensaoArquivo.ZIP.getDescricao();
                documento.setNomeArquivo(documento.getTipoDocumento().getNome().concat(ext));
            }
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The receipt is always handled as a PDF named "recibo". Documents are routed
                    // by their file name, and a name that is neither PDF nor ZIP is not handled,
                    // although the dialog is still hidden.
                    if (downloadRecibo) {
                        DownloadArquivoUtil.tratarPDF(DetalharSolicitacaoJuntadaActivity.this, response.body(), "recibo");
                    } else if(DownloadArquivoUtil.isArquivoPDF(documento.getNomeArquivo())) {
                        DownloadArquivoUtil.tratarPDF(DetalharSolicitacaoJuntadaActivity.this, response.body(), documento.getNomeArquivo());
                    } else if(DownloadArquivoUtil.isArquivoZIP(documento.getNomeArquivo())) {
                        DownloadArquivoUtil.tratarZip(DetalharSolicitacaoJuntadaActivity.this, response.body(), documento.getNomeArquivo());
                    }
                } else {
                    mensagemDeAlertaAPI(response);
                }
                DownloadArquivoUtil.hideProgressDialog(progressDialogDownload);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mensagemDeAlerta(R.string.msg_erro_generico);
                DownloadArquivoUtil.hideProgressDialog(progressDialogDownload);
            }
        });
    }

    /**
     * The parameter shadows the field. Callers pass the loaded request, and only its id is sent to
     * the cancel service.
     */
    private void cancelarSolicitacao(SolicitacaoJuntada solicitacaoJuntada) {
        initProgressBar();

        EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService().cancelar(solicitacaoJuntada.getId()).enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // After a successful cancel the screen reloads, so the situation, the
                        // cancellation block and the buttons reflect the new state. The progress
                        // bar opened here is dismissed when that reload completes.
                        if (response.isSuccessful()) {
                            Toast.makeText(DetalharSolicitacaoJuntadaActivity.this, R.string.msg_solicitacao_cancelada, Toast.LENGTH_SHORT).show();
                            loadScreenObjects();
                        }
                        else {
                            // On an API error the progress bar is dismissed here, because no
                            // reload follows.
                            mensagemDeAlertaAPI(response);
                            destroyProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mensagemDeAlerta(R.string.msg_erro_generico);
                        destroyProgressBar();
                    }
                });
    }

    /**
     * Exibe o guia de informações iniciais da tela
     */
    @Override
    protected void exibirInfoInicial() {
        super.exibirInfoInicial();

        // The top offset for the first highlight is the sum of the toolbar, status bar and header
        // heights. For example, 56 + 24 + 100 gives 180 px. The scroll view is returned to the top
        // so that this offset matches the content's position.
        int posicaoTopo = Utils.getToolbarHeight(this) + Utils.getStatusBarHeight(this) + findViewById(R.id.layout_cabecalho).getHeight();
        svDetalhes.smoothScrollTo(0, 0);

        ViewTarget viewTarget = new ViewTarget(llPrincipal);
        // Clicking the first step hides it and passes the same top offset on to the documents
        // step.
        svInfoPrincipal = criarShowcaseViewRect(viewTarget, llPrincipal, posicaoTopo, -30)
                .setContentText(R.string.info_detalhes_sjd)
                .setOnClickListener(view -> {
                    svInfoPrincipal.hide();
                    exibirInfoDocumentos(posicaoTopo);
                })
                .build();

        svInfoPrincipal.show();
    }

    /**
     * Realiza o scrool na scrollview e exibi o guia na área dos documentos da solicitação
     */
    protected void exibirInfoDocumentos(int posicaoTopo) {
        // Scrolls down to bring the document list into view. The offset is read back from
        // getScrollY rather than assumed to be 500, so the calculation uses whatever value the
        // view holds after the call.
        svDetalhes.setScrollY(500);

        // Moves the highlight top below the main block, corrected for the scroll and a 70 px
        // adjustment. For example, with 180 incoming, an 800 px main block and a 500 px scroll:
        // 180 + (800 − 500 − 70) = 410.
        posicaoTopo += (llPrincipal.getHeight() - svDetalhes.getScrollY() - 70);
        ViewTarget viewTarget = new ViewTarget(lvDocumentos);
        svInfoDocumentos = criarShowcaseViewRect(viewTarget, lvDocumentos, posicaoTopo, -30)
                .setContentText(R.string.info_detalhes_doc_sjd)
                .setOnClickListener(view -> {
                    svInfoDocumentos.hide();
                    // The cancel step appears only when fabMais is visible, which means the
                    // request is awaiting attachment. Otherwise the tour jumps straight to the
                    // receipt step.
                    if (fabMais.getVisibility() == View.VISIBLE)
                        exibirInfoCancelar();
                    else
                        exibirInfoProtocolo();
                })
                .build();

        svInfoDocumentos.show();
    }

    /**
     * Exibe o guia sobre o cancelamento da solicitação e respectivo botão para a ação
     */
    private void exibirInfoCancelar() {
        // Opens the action menu first, so that fabCancelar is on screen to be targeted.
        fabMais.performClick();

        // This step is built only once and then reused, so repeating the tour shows the same
        // instance.
        if (svInfoCancelar == null) {
            svInfoCancelar = criarShowcaseView(new ViewTarget(fabCancelar))
                    .setContentText(R.string.info_cancelar_sjd)
                    .setOnClickListener(view -> {
                        svInfoCancelar.hide();
                        exibirInfoProtocolo();
                    })
                    .build();

        }
        svInfoCancelar.show();
    }

    /**
     * Exibe o guia sobre o download do protocolo da solicitação e respectivo botão para a ação
     */
    private void exibirInfoProtocolo() {
        // Targets the small receipt button when the menu is open, and the extended button
        // otherwise. This matches the two layouts chosen in configurarExibicaoBotoes.
        View view = fabDownloadProtocolo.getVisibility() == View.VISIBLE ? fabDownloadProtocolo : fabDownloadProtocoloExt;
        svInfoProtocolo = criarShowcaseView(new ViewTarget(view))
                .setContentText(R.string.info_download_protocolo_sjd)
                .setStyle(R.style.ShowcaseTheme_Close)
                .setOnClickListener(clickedView -> {
                    svInfoProtocolo.hide();
                    // Closing the last step toggles the menu again when fabMais is visible, which
                    // closes the menu opened for the cancel step.
                    if (fabMais.getVisibility() == View.VISIBLE) {
                        fabMais.performClick();
                    }
                })
                .build();

        // With the extended button as the target, the tour's dismiss button is moved to the
        // bottom-left of its parent with a 12 dp margin. The margin is converted to pixels through
        // the display density; at density 2.0 that is 24 px.
        if (view == fabDownloadProtocoloExt) {
            RelativeLayout.LayoutParams buttonPosition = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonPosition.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonPosition.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int margin = (int) (12 * getResources().getDisplayMetrics().density);
            buttonPosition.setMargins(margin, margin, margin, margin);
            svInfoProtocolo.setButtonPosition(buttonPosition);
        }

        svInfoProtocolo.show();
    }
}
