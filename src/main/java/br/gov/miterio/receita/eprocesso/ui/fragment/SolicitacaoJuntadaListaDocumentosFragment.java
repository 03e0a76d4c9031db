/*
 * Lists the documents of the draft request for the selected process and drives its download, edit,
 * delete, draft-delete and send actions. The hosting IncluirSolicitacaoJuntadaActivity holds the
 * shared state: the draft, the selected process, the current document and the progress bar. Each
 * server action hides the floating menu with configurarBotoes(View.GONE), enqueues a Retrofit
 * call, and in its callback either reloads through loadScreenObjects or shows the menu again.
 * Sending follows one of two paths. With no signature needed, it calls finalizarEnvio(false) at
 * once; otherwise it fetches PSC entries and opens one's URL in the embedded WebView, and onResume
 * completes the send with finalizarEnvio(true) when the activity comes back through the "app"
 * scheme.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.constants.OrigemArquivo;
import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.data.model.v4.CertificadoDigitalNuvem;
import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.Psc;
import br.gov.miterio.receita.eprocesso.data.model.v4.ResultadoEnvio;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoSituacaoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.activity.IncluirSolicitacaoJuntadaActivity;
import br.gov.miterio.receita.eprocesso.ui.adapter.DocumentoSolicitacaoJuntadaAdapter;
import br.gov.miterio.receita.eprocesso.ui.adapter.InteressadosSpinnerAdapter;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.DownloadArquivoUtil;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.eprocesso.util.SwipeMenuUtil;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.Validador;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by IncluirSolicitacaoJuntadaActivity, because onAttach casts the context to it
 * and any other host throws ClassCastException.
 */
public class SolicitacaoJuntadaListaDocumentosFragment extends Fragment {

    /**
     * All view fields are looked up through the activity's findViewById in initLayout, so the ids
     * must be reachable from the activity's window.
     */
    private LinearLayout llMain;
    private RelativeLayout rlFabButton;
    /**
     * webView and llAssinatura form the signing screen, which takes the place of llMain while a
     * PSC page is open.
     */
    private WebView webView;
    private LinearLayout llAssinatura;
    private TextView tvQuantidadeDocumentos;
    private TextView tvTamanhoTotalDocumentos;
    private SwipeMenuListView lvDocumentos;
    private FloatingActionButton fabIncluirDocumento;
    private TextView tvIncluirDocumento;
    private FloatingActionButton fabEnviar;
    private TextView tvEnviar;
    private FloatingActionButton fabExcluirRascunho;
    private TextView tvExcluirRascunho;
    private FloatingActionButton fabMais;

    /**
     * Backs lvDocumentos and holds only the non-term documents; loadScreenObjects replaces its
     * data on every reload.
     */
    private DocumentoSolicitacaoJuntadaAdapter documentoAdapter;
    /**
     * Set in onAttach and read by nearly every method for the shared draft, process, document and
     * progress bar.
     */
    private IncluirSolicitacaoJuntadaActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (IncluirSolicitacaoJuntadaActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_solicitacao_juntada_lista_documentos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. initLayout fills the fields and creates the adapter, initListeners
        // and initSwipeActions then attach to those views, and loadScreenObjects fills the adapter
        // last.
        initLayout();
        initListeners();
        initSwipeActions();
        loadScreenObjects();
        // While the boolean stored under this class's simple name is false or missing,
        // exibirInfoInicial runs 100 ms later through a Handler on the current (main) thread.
        if (!activity.getPreferences(Context.MODE_PRIVATE).getBoolean(this.getClass().getSimpleName(), false))
            new Handler().postDelayed(() -> activity.exibirInfoInicial(), 100);
        // configarAjuda receives the same key as the preference check, this class's simple name.
        activity.configurarAjuda(this.getClass().getSimpleName());
    }

    private void initLayout() {
        llMain = activity.findViewById(R.id.ll_main);
        rlFabButton = activity.findViewById(R.id.rl_fab_button);
        llAssinatura = activity.findViewById(R.id.ll_assinatura);
        webView = activity.findViewById(R.id.webview);
        tvQuantidadeDocumentos = activity.findViewById(R.id.tv_quantidade_documentos);
        tvTamanhoTotalDocumentos = activity.findViewById(R.id.tv_tamanho_documentos);
        lvDocumentos = activity.findViewById(R.id.lv_documentos);
        // Starts with an immutable empty list; loadScreenObjects replaces it through setDocumentos
        // once the draft arrives.
        documentoAdapter = new DocumentoSolicitacaoJuntadaAdapter(activity, Collections.emptyList());
        lvDocumentos.setAdapter(documentoAdapter);

        fabIncluirDocumento = activity.findViewById(R.id.fab_incluir_documento_sjd);
        tvIncluirDocumento = activity.findViewById(R.id.tv_incluir_documento_label);
        fabEnviar = activity.findViewById(R.id.fab_enviar_sjd);
        tvEnviar = activity.findViewById(R.id.tv_enviar_label);
        fabExcluirRascunho = activity.findViewById(R.id.fab_excluir_rascunho);
        tvExcluirRascunho = activity.findViewById(R.id.tv_excluir_rascunho_label);
        fabMais = activity.findViewById(R.id.fab_mais);
        // The three action buttons start hidden with their labels gone, so only fabMais can expand
        // them.
        configuracaoInicialBotoes();
    }

    private void initListeners() {
        lvDocumentos.setOnItemClickListener((parent, view, position, id) -> {
            // Download is refused when the draft has no server id or holds at most one entry. For
            // example, a draft built after a 404 holds only the generated term, so its size of 1
            // is rejected here.
            if (activity.getSolicitacaoJuntada().getId() == null || activity.getSolicitacaoJuntada().getDocumentos().size() <= 1) {
                activity.mensagemDeAlerta(R.string.msg_erro_rascunho_nao_existe_download);
                return;
            }
            new AlertDialog.Builder(activity).setTitle(R.string.alertDialogConfirmTitle)
                    .setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> {
                        // position indexes the adapter, which lists documents without terms, so
                        // the item matches the row the user tapped.
                        DocumentoSolicitacaoJuntada documento = documentoAdapter.getItem(position);
                        downloadDocumento(documento);
                    })
                    .setNegativeButton(R.string.alertDialogNaoButton, null)
                    .setMessage(R.string.msg_dialog_confirmacao_download_documento).create().show();
        });

        fabIncluirDocumento.setOnClickListener(view -> {
            // Passing true checks the count while leaving room for the document about to be added.
            if (validarQuantidadeMaximaDocumentos(true)) {
                // A fresh document and a null type open the new-document screen in add mode; the
                // swipe edit action instead sets both from an existing document.
                activity.setDocumento(new DocumentoSolicitacaoJuntada());
                activity.setTipoDocumento(null);
                activity.showFragment(IncluirSolicitacaoJuntadaActivity.FRAGMENT_NOVO_DOCUMENTO);
            }
        });

        fabExcluirRascunho.setOnClickListener(view -> {
            // A draft without an id exists only locally, so there is nothing on the server to
            // delete.
            if (activity.getSolicitacaoJuntada().getId() == null) {
                activity.mensagemDeAlerta(R.string.msg_erro_rascunho_nao_existe_exclusao);
                return;
            }
            new AlertDialog.Builder(activity).setTitle(R.string.alertDialogConfirmTitle)
                    .setPositiveButton(R.string.alertDialogSimButton, (di, i) -> {
                        excluirRascunho();
                    }).setNegativeButton(R.string.alertDialogNaoButton, null)
                    .setMessage(R.string.alertDialogConfirmacaoExcluirRascunhoSolicitacao).create().show();
        });

        fabEnviar.setOnClickListener(view -> {
            // When a legal-representative send is possible, the user chooses. The negative button
            // sends as interested party (false) and the positive button sends as legal
            // representative (true).
            if (exibirAlertaResponsavelLegal())
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alertDialogWarnTitle)
                        .setNegativeButton(R.string.alertDialogButtonInteressado, (di, i) -> enviarSJD(false))
                        .setPositiveButton(R.string.alertDialogButtonResponsavelLegal, (di, i) -> enviarSJD(true))
                        .setMessage(R.string.alertDialogoResponsavelLegal)
                        .create().show();
            else
                enviarSJD(false);
        });

        fabMais.setOnClickListener(view -> {
            // The background is cleared in both branches and set to the expand color only when the
            // menu opens.
            rlFabButton.setBackground(null);
            // fabIncluirDocumento's visibility stands for the whole menu state: shown means
            // expanded, so this click collapses the menu.
            if (fabIncluirDocumento.isShown()) {
                fabIncluirDocumento.hide();
                fabExcluirRascunho.hide();
                fabEnviar.hide();
                tvIncluirDocumento.setVisibility(View.GONE);
                tvExcluirRascunho.setVisibility(View.GONE);
                tvEnviar.setVisibility(View.GONE);
                fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
            } else {
                fabIncluirDocumento.show();
                fabExcluirRascunho.show();
                fabEnviar.show();
                tvIncluirDocumento.setVisibility(View.VISIBLE);
                tvExcluirRascunho.setVisibility(View.VISIBLE);
                tvEnviar.setVisibility(View.VISIBLE);
                fabMais.setImageResource(R.drawable.ic_action_close);
                rlFabButton.setBackgroundColor(getResources().getColor(R.color.fab_button_expand));
            }
        });

        // Touching the dimmed area while the menu is expanded collapses it and consumes the event.
        // When collapsed, isShown is false after the check, so touches pass through to the list.
        rlFabButton.setOnTouchListener((view, motionEvent) -> {
            if (fabIncluirDocumento.isShown()) fabMais.performClick();
            return fabIncluirDocumento.isShown();
        });
    }

    private void configuracaoInicialBotoes() {
        fabIncluirDocumento.hide();
        fabExcluirRascunho.hide();
        fabEnviar.hide();
        fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
        tvIncluirDocumento.setVisibility(View.GONE);
        tvExcluirRascunho.setVisibility(View.GONE);
        tvEnviar.setVisibility(View.GONE);
    }

    /**
     * VISIBLE shows only the collapsed fabMais. Any other value collapses the menu and hides
     * fabMais as well, so no action can start while a request is running.
     */
    private void configurarBotoes(int visibility) {
        rlFabButton.setBackground(null);
        if (visibility == View.VISIBLE) {
            fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
            fabMais.show();
        } else {
            configuracaoInicialBotoes();
            fabMais.hide();
        }
    }

    private void initSwipeActions() {
        // The adapter gives each row a view type. The edit-and-delete menu gives indexes 0 (edit),
        // 1 (separator) and 2 (delete), while the delete-only menu has delete at index 0. Any
        // other view type gets no swipe menu.
        SwipeMenuCreator creator = menu -> {
            switch (menu.getViewType()) {
                case DocumentoSolicitacaoJuntadaAdapter.PERMITE_EXCLUSAO_ALTERACAO:
                    menu.addMenuItem(SwipeMenuUtil.getSwipeMenuItem(activity, R.drawable.ic_editar, getResources().getString(R.string.label_editar)));
                    menu.addMenuItem(SwipeMenuUtil.getSwipeMenuItemSeparator(activity));
                    menu.addMenuItem(SwipeMenuUtil.getSwipeMenuItem(activity, R.drawable.ic_excluir, getResources().getString(R.string.label_excluir)));
                    break;
                case DocumentoSolicitacaoJuntadaAdapter.PERMITE_SOMENTE_EXCLUSAO:
                    menu.addMenuItem(SwipeMenuUtil.getSwipeMenuItem(activity, R.drawable.ic_excluir, getResources().getString(R.string.label_excluir)));
                    break;
            }
        };
        lvDocumentos.setMenuCreator(creator);
        lvDocumentos.setOnMenuItemClickListener((position, menu, index) -> {
            DocumentoSolicitacaoJuntada documento = (DocumentoSolicitacaoJuntada) lvDocumentos.getItemAtPosition(position);
            // Delete sits at index 0 in the delete-only menu and at index 2 in the edit-and-delete
            // menu. Index 1 there is the separator, which matches neither branch and does nothing.
            if ((menu.getViewType() == DocumentoSolicitacaoJuntadaAdapter.PERMITE_SOMENTE_EXCLUSAO && index == 0) || (menu.getViewType() == DocumentoSolicitacaoJuntadaAdapter.PERMITE_EXCLUSAO_ALTERACAO && index == 2)) {
                new AlertDialog.Builder(activity).setTitle(R.string.alertDialogConfirmTitle)
                        .setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> excluirDocumento(documento))
                        .setNegativeButton(R.string.alertDialogNaoButton, null)
                        .setMessage(R.string.alertDialogConfirmacaoExclusaoDocumentoSJD).create().show();
            } else if (menu.getViewType() == DocumentoSolicitacaoJuntadaAdapter.PERMITE_EXCLUSAO_ALTERACAO && index == 0) {
                // Edit reuses the new-document screen, which is preloaded with the chosen document
                // and its type.
                activity.setDocumento(documento);
                activity.setTipoDocumento(documento.getTipoDocumento());
                activity.showFragment(IncluirSolicitacaoJuntadaActivity.FRAGMENT_NOVO_DOCUMENTO);
            }
            // Returning false lets the swipe list close the menu after the click.
            return false;
        });
    }

    private void excluirDocumento(DocumentoSolicitacaoJuntada documento) {
        // Hides the menu for the duration of the request; each callback branch shows it again.
        configurarBotoes(View.GONE);
        activity.initProgressBar();
        EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService()
                .excluirDocumento(activity.getSolicitacaoJuntada().getId(), documento.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(activity, R.string.msg_documento_solicitacao_excluido, Toast.LENGTH_SHORT).show();
                            // On success the list is rebuilt from the server, and
                            // loadScreenObjects closes the progress bar itself, so it is not
                            // destroyed in this branch.
                            loadScreenObjects();
                        } else {
                            activity.mensagemDeAlertaAPI(response);
                            activity.destroyProgressBar();
                        }
                        configurarBotoes(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_erro_generico);
                        activity.destroyProgressBar();
                        configurarBotoes(View.VISIBLE);
                    }
                });
    }

    private void loadScreenObjects() {
        // Fetches the draft by the selected process's id and hides the menu until the reply
        // arrives.
        configurarBotoes(View.GONE);
        activity.initProgressBar();
        EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService()
                .obterRascunho(activity.getProcessoSelecionado().getId())
                .enqueue(new Callback<SolicitacaoJuntada>() {
                    @Override
                    public void onResponse(Call<SolicitacaoJuntada> call, Response<SolicitacaoJuntada> response) {
                        // A 404 means no draft exists yet. An empty SolicitacaoJuntada without an
                        // id is used instead of failing.
                        if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                            // The ternary picks the parsed body on success and the empty draft on
                            // 404.
                            SolicitacaoJuntada solicitacaoJuntada = response.isSuccessful() ? response.body() : new SolicitacaoJuntada();
                            // A draft with no document list gets a new list holding only a
                            // generated term. validarSJD and the download check treat that single
                            // entry as an empty draft.
                            if (solicitacaoJuntada.getDocumentos() == null) {
                                solicitacaoJuntada.setDocumentos(new ArrayList<>());
                                solicitacaoJuntada.getDocumentos().add(criarTermoSJD());
                            }
                            // The adapter receives the documents without terms, while the activity
                            // keeps the full list including the term.
                            documentoAdapter.setDocumentos(solicitacaoJuntada.getDocumentosSemTermos());
                            documentoAdapter.notifyDataSetChanged();
                            tvQuantidadeDocumentos.setText(String.valueOf(documentoAdapter.getCount()));
                            // Sums getTamanhoArquivo over the listed documents. For example, sizes
                            // of 1024 and 2048 give 3072, which is passed to
                            // getTamanhoDocumentoEmKB; the term's size of 0 adds nothing.
                            int tamanhoTotal = 0;
                            for (DocumentoSolicitacaoJuntada documento : documentoAdapter.getDocumentos())
                                tamanhoTotal += documento.getTamanhoArquivo();
                            tvTamanhoTotalDocumentos.setText(DocumentoSolicitacaoJuntadaAdapter.
                                    getTamanhoDocumentoEmKB(tamanhoTotal));
                            // Publishes the draft to the activity, where the other actions read
                            // its id and document list.
                            activity.setSolicitacaoJuntada(solicitacaoJuntada);
                            activity.destroyProgressBar();
                        } else {
                            activity.mensagemDeAlertaAPI(response);
                            activity.destroyProgressBar();
                            // On an API error the menu stays hidden. Only success and network
                            // failure show it again.
                            return;
                        }
                        configurarBotoes(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<SolicitacaoJuntada> call, Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_erro_generico);
                        activity.destroyProgressBar();
                        configurarBotoes(View.VISIBLE);
                    }
                });
    }

    private void excluirRascunho() {
        configurarBotoes(View.GONE);
        activity.initProgressBar();
        EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService()
                .excluirRascunho(activity.getSolicitacaoJuntada().getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // On success the reload shows the menu again once the new draft is in.
                        if (response.isSuccessful()) {
                            loadScreenObjects();
                            Toast.makeText(activity, R.string.msg_solicitacao_rascunho_excluida, Toast.LENGTH_SHORT).show();
                        } else {
                            activity.mensagemDeAlertaAPI(response);
                            activity.destroyProgressBar();
                            configurarBotoes(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_erro_generico);
                        activity.destroyProgressBar();
                        configurarBotoes(View.VISIBLE);
                    }
                });
    }

    private void enviarSJD(boolean isResponsavelLegal) {
        // The choice is stored on the activity before validation, since abrirWebViewPsc and
        // finalizarEnvio read it from there.
        activity.setResponsavelLegal(isResponsavelLegal);
        // Each validation failure shows its own alert and returns before the menu is touched.
        if (!validarSJD())
            return;

        configurarBotoes(View.GONE);
        activity.initProgressBar();
        // A signature is needed only when some document is neither the term nor a simple copy.
        // Otherwise the send goes straight to finalizarEnvio(false) with an empty certificate.
        if (ehAssinaturaObrigatoria()) {
            EProcessoClient.getInstance().getSicdinService().obterPSCs(isResponsavelLegal)
                    .enqueue(new Callback<List<Psc>>() {
                        @Override
                        public void onResponse(Call<List<Psc>> call, Response<List<Psc>> response) {
                            if (response.isSuccessful()) {
                                List<Psc> pscList = response.body();
                                // One entry opens its page directly and several open a chooser.
                                // None shows a dialog that can open the portal address read from
                                // ConfiguracaoEprocessoStore.
                                if (pscList.size() == 1)
                                    abrirWebViewPsc(pscList.get(0));
                                else if (pscList.size() > 1)
                                    selecionarPsc(pscList);
                                else
                                    new AlertDialog.Builder(activity)
                                            .setMessage(getString(R.string.msg_erro_usuario_sem_psc))
                                            .setTitle(getString(R.string.alertDialogWarnTitle))
                                            .setNegativeButton(getString(R.string.alertDialogButtonNegative), null)
                                            .setPositiveButton(getString(R.string.alertDialogIrSiteRFB), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    Utils.openLink(activity, ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_PORTAL_SERVICO_RFB));
                                                }
                                            }).create().show();
                            } else {
                                activity.mensagemDeAlertaAPI(response);
                            }
                            // The progress bar and menu return while the PSC page or chooser is
                            // shown; the send itself completes later in onResume.
                            activity.destroyProgressBar();
                            configurarBotoes(View.VISIBLE);
                        }

                        @Override
                        public void onFailure(Call<List<Psc>> call, Throwable t) {
                            activity.mensagemDeAlerta(R.string.msg_erro_generico);
                            activity.destroyProgressBar();
                            configurarBotoes(View.VISIBLE);
                        }
                    });
        } else
            finalizarEnvio(false);
    }

    private boolean exibirAlertaResponsavelLegal() {
        // True only when an authorization is in use, a signature is needed and the value of
        // getNiUsuarioLogado passes Validador.isCNPJValido.
        return activity.getAutorizacaoEmUso() != null && ehAssinaturaObrigatoria() && Validador.isCNPJValido(activity.getNiUsuarioLogado());
    }

    private boolean ehAssinaturaObrigatoria() {
        // Scans the full list including the term. For example, a term plus one simple copy gives
        // false, while a term plus one document not marked as a simple copy gives true.
        for (DocumentoSolicitacaoJuntada documentoSolicitacao : activity.getSolicitacaoJuntada().getDocumentos()) {
            if (!TipoDocumento.ehTermoSolicitacaoJuntada(documentoSolicitacao.getTipoDocumento())
                    && !documentoSolicitacao.isCopiaSimples())
                return true;
        }
        return false;
    }

    public boolean validarSJD() {
        // Passes false, so the limit itself is allowed here, unlike the add button, which keeps a
        // slot free.
        if (!validarQuantidadeMaximaDocumentos(false))
            return false;
        else if (activity.getSolicitacaoJuntada().getDocumentos().size() == 1
                && TipoDocumento.ehTermoSolicitacaoJuntada(activity.getSolicitacaoJuntada().getDocumentos().get(0).getTipoDocumento())) {
            // A draft holding only its term has nothing to send.
            activity.mensagemDeAlerta(R.string.msg_erro_sjd_ao_menos_um_documento);
            return false;
        }
        return true;
    }

    private boolean validarQuantidadeMaximaDocumentos(boolean antesInclusaoDocumento) {
        int quantidadeMaximaDocumentos = Constantes.DOCUMENTO_QUANTIDADE_MAXIMA;
        // Before an add, the count must stay below the maximum. If the maximum were 10, adding
        // would be refused at 10 documents, while sending would be refused only above 10.
        int quantidadeDocumentosValida = antesInclusaoDocumento ? quantidadeMaximaDocumentos - 1 : quantidadeMaximaDocumentos;
        // Counts non-term documents only, so the generated term never uses up a slot.
        if (activity.getSolicitacaoJuntada().getDocumentosSemTermos().size() > quantidadeDocumentosValida) {
            activity.mensagemDeAlerta(getString(R.string.msg_erro_qtd_documentos_sjd_invalida, quantidadeMaximaDocumentos));
            return false;
        }
        return true;
    }

    private void abrirWebViewPsc(Psc psc) {
        // Swaps the list screen for the signing screen. estahEmProcessoAssinatura reports this
        // state and resetProcessoAssinatura undoes it.
        llMain.setVisibility(View.GONE);
        llAssinatura.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Each navigation the page starts goes to an external ACTION_VIEW activity, and returning
        // true stops the WebView from loading it. The return into this app arrives as the intent
        // that onResume checks for the "app" scheme.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        webView.loadUrl(psc.getUrl());
        // Writes the process and the draft as Gson JSON, plus the legal-representative flag, to
        // the application preferences under the keys processo, sjd and responsavel_legal. Each
        // apply() commits asynchronously.
        ProcessoApplication.getPreferences().edit().putString("processo", Gson.getInstance().toJson(activity.getProcessoSelecionado())).apply();
        ProcessoApplication.getPreferences().edit().putString("sjd", Gson.getInstance().toJson(activity.getSolicitacaoJuntada())).apply();
        ProcessoApplication.getPreferences().edit().putBoolean("responsavel_legal", activity.isResponsavelLegal()).apply();
    }

    public boolean estahEmProcessoAssinatura() {
        // True while the signing screen is showing in place of the list.
        return llAssinatura.getVisibility() == View.VISIBLE;
    }

    public void resetProcessoAssinatura() {
        llMain.setVisibility(View.VISIBLE);
        llAssinatura.setVisibility(View.GONE);
        // Brings back the list and leaves the action menu collapsed.
        configuracaoInicialBotoes();
    }

    private void selecionarPsc(List<Psc> pscList) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_selecionar_psc, null);
        dialogBuilder.setView(dialogView);
        Spinner spinnerPsc = dialogView.findViewById(R.id.sp_psc);
        List<String> pscString = new ArrayList<>();
        for (Psc psc : pscList)
            pscString.add(psc.getPsc());
        // The hint is inserted at position 0, so spinner position p maps to pscList.get(p - 1).
        pscString.add(0, getString(R.string.hint_certificado));
        spinnerPsc.setAdapter(new InteressadosSpinnerAdapter(activity, R.layout.spinner_item_nis, pscString));
        final AlertDialog alertDialog = dialogBuilder
                .setTitle(R.string.titulo_selecionar_certificado)
                .setPositiveButton(R.string.alertDialogSimButton, null)
                .setNegativeButton(R.string.alertDialogNaoButton, null).create();
        // The positive button's listener is replaced once the dialog shows. A click with only the
        // hint selected then shows an alert and keeps the dialog open, which the default listener
        // would have dismissed.
        alertDialog.setOnShowListener(dialog ->
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    if (spinnerPsc.getSelectedItemPosition() > 0) {
                        // For example, choosing spinner position 2 opens pscList.get(1), the
                        // second entry.
                        abrirWebViewPsc(pscList.get(spinnerPsc.getSelectedItemPosition() - 1));
                        alertDialog.dismiss();
                    } else
                        activity.mensagemDeAlerta(R.string.label_campo_obrigatorio, R.string.msg_erro_selecione_certificado);
                }));
        alertDialog.show();
    }

    /**
     * With true, the cloud certificate is built from the code, code_challenge and psc query
     * parameters of the intent that reopened the activity, whose data is then cleared. With false,
     * an empty certificate is sent.
     */
    private void finalizarEnvio(boolean ehCertificadoObrigatorio) {
        // The menu stays hidden until loadScreenObjects or a download completes and shows it
        // again.
        configurarBotoes(View.GONE);
        // The progress text depends on whether a signature is being applied.
        ProgressDialog progressDoc = showProgressDialog(ehCertificadoObrigatorio ? "Assinando ..." : "Processando ...");
        progressDoc.show();
        CertificadoDigitalNuvem certificadoDigitalNuvem;
        if (ehCertificadoObrigatorio) {
            // The data URI is the redirect that brought the activity back, and its query string
            // carries the three parameters.
            Uri data = activity.getIntent().getData();
            certificadoDigitalNuvem = new CertificadoDigitalNuvem(data.getQueryParameter("code"),
                    data.getQueryParameter("code_challenge"), data.getQueryParameter("psc"));
            // The code serves one send only, so a later resume must not send it again.
            activity.getIntent().setData(null);
        } else
            certificadoDigitalNuvem = new CertificadoDigitalNuvem();

        @SuppressLint("HardwareIds")
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService()
                .enviar(androidId, activity.getSolicitacaoJuntada().getId(), activity.isResponsavelLegal(), certificadoDigitalNuvem)
                .enqueue(new Callback<ResultadoEnvio>() {
                    @Override
                    public void onResponse(Call<ResultadoEnvio> call, Response<ResultadoEnvio> response) {
                        // On success the user is offered the receipt. Yes downloads it through
                        // downloadDocumento(null), which reloads afterwards; no reloads directly.
                        if (response.isSuccessful())
                            new AlertDialog.Builder(activity).setTitle(R.string.alertDialogConfirmTitle)
                                    .setPositiveButton(R.string.alertDialogSimButton, (di, i) -> {
                                        downloadDocumento(null);
                                    }).setNegativeButton(R.string.alertDialogNaoButton, (di, i) -> loadScreenObjects())
                                    .setMessage(R.string.alertDialogSolicitacaoEnviadaComSucesso).create().show();
                        else {
                            activity.mensagemDeAlertaAPI(response);
                            // After an error or failure the list reloads, which also brings back
                            // the menu and the server's current state of the draft.
                            loadScreenObjects();
                        }
                        // Runs on every response path after the follow-up dialog or reload has
                        // started.
                        hideProgressDialog(progressDoc);
                    }

                    @Override
                    public void onFailure(Call<ResultadoEnvio> call, Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_erro_generico);
                        hideProgressDialog(progressDoc);
                        loadScreenObjects();
                    }
                });
    }

    private ProgressDialog showProgressDialog(String msg) {
        ProgressDialog progressDoc = new ProgressDialog(activity);
        progressDoc.setTitle(R.string.alertDialogTitle);
        progressDoc.setMessage(msg);
        progressDoc.setIndeterminate(true);
        return progressDoc;
    }

    private void hideProgressDialog(ProgressDialog progressDoc) {
        // The isShowing check makes a repeated call harmless.
        if (progressDoc.isShowing()) progressDoc.dismiss();
    }

    private void downloadDocumento(DocumentoSolicitacaoJuntada documentoSolicitacaoJuntada) {
        configurarBotoes(View.GONE);
        ProgressDialog progressDialogDownload = DownloadArquivoUtil.createProgressDialog(activity);
        progressDialogDownload.show();
        // A null document means the receipt of the sent request, fetched with gerarRecibo.
        // Otherwise the draft document is fetched by its id with the flag true.
        boolean ehRecibo = documentoSolicitacaoJuntada == null;
        Call<ResponseBody> call = ehRecibo ? EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService()
                .gerarRecibo(activity.getSolicitacaoJuntada().getId())
                : EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService()
                .downloadDocumentoRascunho(activity.getSolicitacaoJuntada().getId(),
                        documentoSolicitacaoJuntada.getId(), true);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // Only the receipt reloads the list, since the send has changed the draft.
                    // Other files are handled by type, judged from the file name: PDF or ZIP.
                    if (ehRecibo) {
                        DownloadArquivoUtil.tratarPDF(activity, response.body(), "recibo");
                        loadScreenObjects();
                    } else if (DownloadArquivoUtil.isArquivoPDF(documentoSolicitacaoJuntada.getNomeArquivo()))
                        DownloadArquivoUtil.tratarPDF(activity, response.body(), documentoSolicitacaoJuntada.getNomeArquivo());
                    else if (DownloadArquivoUtil.isArquivoZIP(documentoSolicitacaoJuntada.getNomeArquivo()))
                        DownloadArquivoUtil.tratarZip(activity, response.body(), documentoSolicitacaoJuntada.getNomeArquivo());
                } else
                    activity.mensagemDeAlertaAPI(response);
                // The progress dialog closes and the menu returns whether the response succeeded
                // or not.
                DownloadArquivoUtil.hideProgressDialog(progressDialogDownload);
                configurarBotoes(View.VISIBLE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                activity.mensagemDeAlerta(R.string.msg_download_indisponivel);
                DownloadArquivoUtil.hideProgressDialog(progressDialogDownload);
                configurarBotoes(View.VISIBLE);
            }
        });
    }

    private DocumentoSolicitacaoJuntada criarTermoSJD() {
        DocumentoSolicitacaoJuntada documentoSJD = new DocumentoSolicitacaoJuntada();
        // Local placeholder for the term. It has size 0, so it adds nothing to the total, origin
        // SISTEMA, and the term type that TipoDocumento.ehTermoSolicitacaoJuntada recognizes.
        documentoSJD.setNomeArquivo("DOCUMENTO-TERMO.pdf");
        documentoSJD.setOrigem(OrigemArquivo.SISTEMA.getDescricao());
        documentoSJD.setTamanhoArquivo(0);
        documentoSJD.setTipoDocumento(TipoDocumento.TIPO_DOCUMENTO_TERMO_SOLICITACAO_JUNTADA);
        documentoSJD.getTipoDocumento().setNome("TERMO DE SOLICITAÇÃO DE JUNTADA");
        return documentoSJD;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the intent currently held by the activity, which may be the one that brought it
        // back from the PSC page.
        Intent intent = activity.getIntent();
        // Retorno do PSC pelo esquema "app": conclui o envio com o certificado em nuvem
        if (activity.getSolicitacaoJuntada() != null
                && activity.getSolicitacaoJuntada().getCodigoSituacaoAtual() == TipoSituacaoSolicitacaoJuntada.RASCUNHO.getCodigo().intValue()
                && intent.getScheme() != null && intent.getScheme().equals("app"))
            finalizarEnvio(true);
    }
}
