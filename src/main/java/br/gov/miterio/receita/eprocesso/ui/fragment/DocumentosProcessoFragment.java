/*
 * Shows the documents of the process selected in the host activity and lets the user download
 * them. Documents are fetched from the remote process service on each resume, but only when the
 * user is authorised and is a party to the process. They are listed in a RecyclerView with one
 * blank Documento appended at the end. Tapping an entry or its zip action stores it in
 * itemSelecionado and opens a confirmation dialog; the dialog's positive answer comes back through
 * the listener interface and downloads either the paginable PDF, which is saved and opened, or the
 * non-paginable zip, which is saved and registered. itemSelecionado is the state shared by the
 * click handlers, the dialog callback and the file handlers, so it is saved as JSON across
 * recreation. A successful download may also prompt a Play Store rating, and the fragment drives a
 * small expandable floating-button menu for including a request.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Documento;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.adapter.DocumentosProcessoAdapter;
import br.gov.miterio.receita.eprocesso.util.Analytics;
import br.gov.miterio.receita.eprocesso.util.DownloadArquivoUtil;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.PlayStoreUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends AutorizacaoFragment, overriding its exibirCamposFragment and calling
 * exibirCamposAutenticacao. It implements the dialog listener so a DocumentoDialogFragment
 * targeting this fragment can report the user's choice back.
 */
public class DocumentosProcessoFragment extends AutorizacaoFragment implements DocumentoDialogFragment.DocumentoDialogListener {

    /**
     * Preferences key holding the last rating prompt as year, a pipe, then day of year.
     * showRateThisApp writes it and avaliarAplicativo parses it.
     */
    private static final String PROPERTY_CHECK_DATE_RATEAPP = "check_date_rateapp";

    /**
     * Set in onAttach by casting the context, so the fragment only works inside
     * DetalharProcessoActivity; any other host fails with a ClassCastException.
     */
    private DetalharProcessoActivity activity;

    private RecyclerView recyclerView;
    /**
     * Starts over an empty list and is replaced by a new adapter every time documents load.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private TextView tvIncluirSJD;
    private FloatingActionButton fabIncluirSJD;
    private FloatingActionButton fabMais;
    /**
     * These four views are looked up in the activity's layout rather than in the fragment's own
     * view, so the host layout must contain them.
     */
    private RelativeLayout rlFabButton;

    /**
     * The document the confirmation dialog is about. Both click listeners set it before showing
     * the dialog, and onDocumentoDialogPositiveClick, tratarZip and tratarPDF read it afterwards.
     */
    private Documento itemSelecionado;

    private DocumentosProcessoAdapter.OnListItemClickListener mListener;
    private DocumentosProcessoAdapter.OnItemDownloadZipClickListener mListenerZip;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (DetalharProcessoActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_documentos_processo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // REFERÊNCIA PARA O ELEMENTO RECYCLE VIEW
        recyclerView = view.findViewById(R.id.rv_lista_documentos);

        // TAMANHO FIXO DA LISTA
        recyclerView.setHasFixedSize(true);

        // USANDO UM LINEAR LAYOUT MANAGER
        layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);

        // A plain tap opens the dialog in PDF mode when the document allows download. A document
        // that does not allow download but has a number gets an alert, and one whose number is
        // null gets no reaction.
        mListener = itemSelecionado -> {
            // RESGATAR O DOCUMENTO SELECIONADO
            DocumentosProcessoFragment.this.itemSelecionado = itemSelecionado;
            // VERIFICAR SE O DOCUMENTO PERMITE VISUALIZAR
            if (itemSelecionado != null && itemSelecionado.isPermiteDownload()) {
                // EXIBIR DIALOG
                getDocumentoDialogFragment().show(getFragmentManager(), "confirmacao");
            } else if (itemSelecionado.getNumero() != null) {
                // SE FOI SELECIONADO UM DOCUMENTO, EXIBIR INFORMAÇÃO DE QUE O MESMO NÃO PERMITE VISUALIZAÇÃO
                activity.mensagemDeAlerta(R.string.info_visualizacao_documento_nao_permitida);
            }
        };

        // The zip action differs from the plain tap only in flagging the dialog for zip, so the
        // positive callback takes the non-paginable branch.
        mListenerZip = itemSelecionado -> {
            // RESGATAR O DOCUMENTO SELECIONADO
            DocumentosProcessoFragment.this.itemSelecionado = itemSelecionado;
            // VERIFICAR SE O DOCUMENTO PERMITE DOWNLOAD
            if (itemSelecionado != null && itemSelecionado.isPermiteDownload()) {
                // EXIBIR DIALOG PARA DOWNLOAD DE DOCUMENTO
                DocumentoDialogFragment documentoDialogFragment = getDocumentoDialogFragment();
                documentoDialogFragment.setDialogDownloadZip(true);
                documentoDialogFragment.show(getFragmentManager(), "confirmacao");
            } else if (itemSelecionado.getNumero() != null) {
                // SE FOI SELECIONADO UM DOCUMENTO, EXIBIR INFORMAÇÃO DE QUE O MESMO NÃO PERMITE VISUALIZAÇÃO
                activity.mensagemDeAlerta(R.string.info_visualizacao_documento_nao_permitida);
            }
        };

        // SPECIFY AN ADAPTER
        mAdapter = new DocumentosProcessoAdapter(new ArrayList<>(), mListener, mListenerZip);
        recyclerView.setAdapter(mAdapter);

        rlFabButton = activity.findViewById(R.id.rl_fab_button1);
        fabIncluirSJD = activity.findViewById(R.id.fab_incluir_sjd1);
        tvIncluirSJD = activity.findViewById(R.id.tv_incluir_sjd_label1);
        fabMais = activity.findViewById(R.id.fab_mais1);
        fabIncluirSJD.setOnClickListener(v -> activity.navigateToIncluirSolicitacao());

        fabMais = activity.findViewById(R.id.fab_mais1);
        // Toggles the expandable menu. While expanded, the sub button and its label are shown, the
        // container gets a shaded background and fabMais shows a close icon. Collapsing removes
        // the shading and restores the overflow icon.
        fabMais.setOnClickListener(v -> {

            rlFabButton.setBackground(null);

            if (fabIncluirSJD.isShown()) {
                fabIncluirSJD.hide();
                tvIncluirSJD.setVisibility(View.GONE);
                fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
            } else {
                fabIncluirSJD.show();
                tvIncluirSJD.setVisibility(View.VISIBLE);
                fabMais.setImageResource(R.drawable.ic_action_close);
                rlFabButton.setBackgroundColor(getResources().getColor(R.color.fab_button_expand));
            }

        });

        // A touch on the shaded container collapses an open menu through fabMais's own click
        // handler. It returns whether the sub button is still shown after that click, which
        // decides whether the touch is consumed.
        rlFabButton.setOnTouchListener((v, motionEvent) -> {
            if (fabIncluirSJD.isShown()) {
                fabMais.performClick();
            }
            return fabIncluirSJD.isShown();
        });

    }

    /**
     * A fresh dialog is built for each use, with this fragment set as its target so the dialog can
     * reach this listener.
     */
    private DocumentoDialogFragment getDocumentoDialogFragment() {
        DocumentoDialogFragment fragment = new DocumentoDialogFragment();
        fragment.setTargetFragment(this, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options-menu callbacks, without which onPrepareOptionsMenu would not run.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // The document the open download dialog asks about, when the screen is recreated.
        if (savedInstanceState != null) {
            itemSelecionado = Gson.getInstance().fromJson(savedInstanceState.getString("itemSelecionado"), Documento.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("itemSelecionado", Gson.getInstance().toJson(itemSelecionado));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeps share disabled while the activity's progress bar is visible, that is, while a load
        // is in progress. obterDocumentos enables it directly on success.
        menu.findItem(R.id.action_share).setEnabled(activity.progressBar.getVisibility() != View.VISIBLE);
    }

    /**
     * Does nothing when the selected process has no number, yet it sends the process id, not the
     * number, to the service. The activity's progress bar is started here and stopped in both the
     * success and the failure callback. On success the adapter is replaced with the result plus a
     * trailing blank entry, and the list and buttons are shown while the authentication fields are
     * hidden.
     */
    protected void obterDocumentos() {
        if (null != activity.getProcessoSelecionado().getNumeroProcesso()) {
            activity.initProgressBar();
            // EXECUTAR A PESQUISA DE DOCUMENTOS
            String idProcesso = activity.getProcessoSelecionado().getId().toString();
            EProcessoClient.getInstance().getProcessoService().obterDocumentos(idProcesso).enqueue(new Callback<List<Documento>>() {
                @Override
                public void onResponse(Call<List<Documento>> call, Response<List<Documento>> response) {
                    if (response.isSuccessful()) {
                        // HABILITAR O ÍCONE DE COMPARTILHAR (a menu not made yet is prepared later
                        // from the progress bar)
                        if (activity.menu != null) {
                            activity.menu.findItem(R.id.action_share).setEnabled(true);
                        }
                        // RESGATAR OS DOCUMENTOS E ADICIONAR À TELA
                        List<Documento> result = response.body();
                        // Mutates the response list by appending an empty Documento as the last
                        // row before it is handed to the adapter.
                        result.add(new Documento());
                        mAdapter = new DocumentosProcessoAdapter(result, mListener, mListenerZip);
                        recyclerView.setAdapter(mAdapter);
                        // EXIBIR OS CAMPOS NA FRAGMENTAÇÃO
                        exibirCamposFragment(View.VISIBLE);
                        exibirCamposAutenticacao(View.GONE, View.GONE);
                    } else {
                        activity.mensagemDeAlerta(response);
                    }
                    // DESATIVAR A PROGRESS BAR
                    activity.destroyProgressBar();
                }

                @Override
                public void onFailure(Call<List<Documento>> call, Throwable t) {
                    // APRESENTAR A MENSAGEM DE FALHA
                    activity.mensagemDeAlerta(R.string.msg_erro_generico);
                    // DESATIVAR A PROGRESS BAR
                    activity.destroyProgressBar();
                }
            });
        }
    }

    @Override
    protected void exibirCamposFragment(int visible) {
        if (recyclerView != null) {
            recyclerView.setVisibility(visible);
        }
        if (rlFabButton != null) {
            rlFabButton.setVisibility(visible);
        }
    }

    @Override
    public void onDocumentoDialogPositiveClick(DialogFragment dialog, boolean dialogDownloadZip) {

        // DEFINIR O DOCUMENTO A SER BAIXADO
        String idDocumento;
        if (dialogDownloadZip) {
            new Analytics(activity).setScreenHint("Solicitou visualizar documento não paginável");
            idDocumento = "" + itemSelecionado.getIdDocumentoNaoPaginavel();
        } else {
            new Analytics(activity).setScreenHint("Solicitou visualizar documento paginável");
            idDocumento = "" + itemSelecionado.getNumero();
        }

        // CRIAR E EXIBIR O PROGRESS DIALOG
        final ProgressDialog progressDialog = createProgressDialog();
        // Shown before the request is queued and dismissed at the start of both callbacks, so it
        // covers the whole download.
        progressDialog.show();

        // EXECUTAR O DOWNLOAD DO DOCUMENTO
        String idProcesso = activity.getProcessoSelecionado().getId().toString();

        EProcessoClient.getInstance().getProcessoService().downloadDocumento(idProcesso, idDocumento).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    // SE FOR PARA ARQUIVO ZIP
                    if (dialogDownloadZip) {
                        // TRATAR ZIP
                        tratarZip(response.body());
                        new Analytics(activity).setScreenHint("Documento não paginável salvo");
                    } else {
                        // TRATAR PDF
                        tratarPDF(response.body());
                        new Analytics(activity).setScreenHint("Documento paginável visualizado");
                    }
                    // AVALIAR O APLICATIVO NA PLAY STORE
                    avaliarAplicativo();
                } else {
                    activity.mensagemDeAlerta(response);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressDialog(progressDialog);
                activity.mensagemDeAlerta(R.string.msg_erro_generico);
            }
        });
    }

    /**
     * The zip name is built from the document's own name and process number, with ".zip" appended
     * before sanitising. The file is then written, registered as a download and confirmed with a
     * toast.
     */
    private void tratarZip(ResponseBody responseBody) {
        // GERAR NOME DO ARQUIVO
        String nomeArquivo = DownloadArquivoUtil.tratarNomeArquivo(itemSelecionado.getNome() + "_" + itemSelecionado.getNumeroProcesso() + ".zip");
        // CRIAR O ARQUIVO
        File file = DownloadArquivoUtil.createFile(activity, nomeArquivo);
        // GRAVAR O ARQUIVO
        DownloadArquivoUtil.gravarArquivo(responseBody, file);
        // REGISTRAR O DOWNLOAD
        DownloadArquivoUtil.registrarDownload(activity, nomeArquivo, "Arquivo documento ZIP", "application/zip", file);
        // EXIBIR TOAST
        Toast.makeText(activity, R.string.msg_download_concluido, Toast.LENGTH_SHORT).show();
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.alertDialogTitle);
        progressDialog.setMessage("Processando ...");
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    /**
     * Checking isShowing first means the callbacks can call this without knowing whether the
     * dialog is still up.
     */
    private void hideProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The PDF name uses the document name and the process number from the activity's selected
     * process, not from the document. The file is written, registered under its final name and
     * then opened in a viewer.
     */
    private void tratarPDF(ResponseBody responseBody) {
        // OBTER NOME DO ARQUIVO
        String nomeArquivo = itemSelecionado.getNome() + "_" + activity.getProcessoSelecionado().getNumeroProcesso();
        // CRIAR O ARQUIVO
        File file = DownloadArquivoUtil.createFile(activity, getNomeArquivoPdf(nomeArquivo));
        // GRAVAR O ARQUIVO
        DownloadArquivoUtil.gravarArquivo(responseBody, file);
        // REGISTRAR O DOWNLOAD
        DownloadArquivoUtil.registrarDownload(activity, file.getName(), "Arquivo documento PDF", getTipoArquivoPdf(), file);
        // CRIAR URI E ABRIR O PDF
        abrirPDF(file);
    }

    private String getNomeArquivoPdf(String nomeArquivo) {
        // The extension is added after tratarNomeArquivo runs, so the sanitiser only sees the base
        // name "name_processNumber".
        nomeArquivo = DownloadArquivoUtil.tratarNomeArquivo(nomeArquivo) + ".pdf";
        return nomeArquivo;
    }

    private String getTipoArquivoPdf() {
        return "application/pdf";
    }

    private void abrirPDF(File file) {
        // The authority must match the FileProvider declared for the app. getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        String authority = "br.gov.miterio.receita.eprocesso.provider";
        Uri uri = FileProvider.getUriForFile(activity, authority, file);
        final String type = getTipoArquivoPdf();
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // Grants the chosen viewer temporary read access to the content URI; without it, the
        // external app cannot open the file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Abrir Documento"));

    }

    @Override
    public void onDocumentoDialogNegativeClick(DialogFragment dialog) {
        // Only closes the dialog; itemSelecionado keeps its value until the next tap.
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity != null) {
            if (!(activity.getSvInfoNovaSJDAbaDoc() != null && activity.getSvInfoNovaSJDAbaDoc().isShowing())) {
                configuracaoInicialBotoes();
            }

            // PESQUISAR DOCUMENTOS DO PROCESSO SELECIONADO
            if (activity.isAutorizacaoLiberada() && activity.isUsuarioLogadoParteProcesso()) {
                obterDocumentos();
            }
        }

    }

    /**
     * Collapsed state, matching the collapse branch of the fabMais click handler.
     */
    private void configuracaoInicialBotoes() {
        rlFabButton.setBackground(null);
        tvIncluirSJD.setVisibility(View.GONE);
        fabIncluirSJD.hide();
        fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
    }

    /**
     * A null stored value means no prompt has been shown yet, so the user is prompted at once. The
     * "D" pattern gives the unpadded day of the year, for example "33" for the second of February,
     * which is parsed as an integer below.
     */
    private void avaliarAplicativo() {
        SharedPreferences prefs = ProcessoApplication.getPreferences();
        String checkDate = prefs.getString(PROPERTY_CHECK_DATE_RATEAPP, null);
        SimpleDateFormat sdfAno = new SimpleDateFormat("yyyy", DataUtil.LOC_PtBr);
        SimpleDateFormat sdfNumeroDiaAno = new SimpleDateFormat("D", DataUtil.LOC_PtBr);
        String anoAtual = null;
        String numeroDiaNoAno = null;
        try {
            Date data = new Date();
            anoAtual = sdfAno.format(data);
            numeroDiaNoAno = sdfNumeroDiaAno.format(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // INICIANDO PELA PRIMEIRA VEZ
        if (checkDate == null) {
            showRateThisApp(anoAtual, numeroDiaNoAno);
        } else {
            //A CADA 90 DIAS AVALIAR NOVAMENTE O APLICATIVO
            String[] splitCheck = checkDate.split("\\|");
            int year = Integer.parseInt(splitCheck[0]);
            int dayOfYear = Integer.parseInt(splitCheck[1]);
            // The prompt repeats once the current day is more than 90 days past the stored one,
            // years counted as 365 days. For example, a stored day of 10 prompts again from day
            // 101 onward, and a stored day of 300 from day 26 of the next year.
            if ((Integer.parseInt(anoAtual) - year) * 365 + Integer.parseInt(numeroDiaNoAno) > (dayOfYear + 90)) {
                showRateThisApp(anoAtual, numeroDiaNoAno);
            }
        }
    }

    /**
     * The store is opened, and the current day is recorded regardless of what the user does there.
     * That restarts the 90-day wait checked by avaliarAplicativo.
     */
    private void showRateThisApp(String anoAtual, String numeroDiaNoAno) {
        // ABRIR NA PLAY STORE
        PlayStoreUtil.rateThisApp(activity);
        //CRIAR NO PREFERENCE A DATA DA ÚLTIMA AVALIAÇÃO
        SharedPreferences.Editor editor = ProcessoApplication.getPreferences().edit();
        editor.putString(PROPERTY_CHECK_DATE_RATEAPP, anoAtual + "|" + numeroDiaNoAno);
        editor.apply();
    }

}
