/*
 * A list screen, hosted by DetalharProcessoActivity, shows the requests fetched from a remote
 * service for the activity's selected process, with a switch that widens which situations are
 * requested. onAttach keeps the host activity, onViewCreated wires views, listeners and per-row
 * swipe menus, and onResume resets the expandable button and reloads when the activity allows it.
 * Deleting a draft, cancelling or downloading a receipt each runs after a confirmation dialog. A
 * successful delete or cancel triggers a reload, and the reload is what hides the activity's
 * shared progress bar. The activity's view pager paging flag, progress bar and options menu are
 * shared state that this code toggles.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import static br.gov.miterio.receita.eprocesso.data.model.v4.TipoSituacaoSolicitacaoJuntada.AGUARDANDO_JUNTADA_PROCESSO;
import static br.gov.miterio.receita.eprocesso.data.model.v4.TipoSituacaoSolicitacaoJuntada.RASCUNHO;
import static br.gov.miterio.receita.eprocesso.util.SwipeMenuUtil.getSwipeMenuItem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoSituacaoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharSolicitacaoJuntadaActivity;
import br.gov.miterio.receita.eprocesso.ui.adapter.SolicitacoesJuntadaAdapter;
import br.gov.miterio.receita.eprocesso.ui.component.CustomSwipeMenuListView;
import br.gov.miterio.receita.eprocesso.util.DownloadArquivoUtil;
import br.gov.miterio.receita.eprocesso.util.SwipeMenuUtil;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends AutorizacaoFragment, implementing exibirCamposFragment and calling
 * exibirCamposAutenticacao to switch between the authorization fields and this list.
 */
public class SolicitacoesJuntadaFragment extends AutorizacaoFragment {
    private SwitchCompat swTodasSjd;
    private TextView tvListaVazia;
    private CustomSwipeMenuListView lvSolicitacaoJuntada;
    private SolicitacoesJuntadaAdapter sjdAdapter;
    private RelativeLayout rlFabButton;
    private FloatingActionButton fabIncluirSJD;
    private TextView tvIncluirSJD;
    private FloatingActionButton fabMais;

    /**
     * Set in onAttach and used by nearly every method, both for view lookups and for the shared
     * progress bar, menu and view pager.
     */
    private DetalharProcessoActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means any other host type throws ClassCastException here.
        this.activity = (DetalharProcessoActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_solicitacoes_juntada, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout();
        initListeners();
        initSwipeActions();
    }

    private void initLayout() {
        // Views are looked up through the activity rather than the fragment's own view, so the
        // search covers the whole activity hierarchy. A field stays null if its id is absent, and
        // initListeners would then fail.
        swTodasSjd = activity.findViewById(R.id.sw_todas_sjd);
        tvListaVazia = activity.findViewById(R.id.tv_lista_vazia);
        lvSolicitacaoJuntada = activity.findViewById(R.id.lv_sjd);
        // The adapter starts empty and is only refilled by atualizarLista.
        sjdAdapter = new SolicitacoesJuntadaAdapter(activity, new ArrayList<>());
        lvSolicitacaoJuntada.setAdapter(sjdAdapter);
        rlFabButton = activity.findViewById(R.id.rl_fab_button2);
        fabIncluirSJD = activity.findViewById(R.id.fab_incluir_sjd2);
        tvIncluirSJD = activity.findViewById(R.id.tv_incluir_sjd_label2);
        fabMais = activity.findViewById(R.id.fab_mais2);
    }

    private void initListeners() {
        lvSolicitacaoJuntada.setOnItemClickListener((adapterView, view, position, id) ->
                {
                    // Draft rows open the include screen instead of the detail screen, and the
                    // tapped item itself is not passed along.
                    if (sjdAdapter.getItem(position).getCodigoSituacaoAtual() == RASCUNHO.getCodigo()) {
                        activity.navigateToIncluirSolicitacao();
                    } else {
                        Intent intent = new Intent(activity, DetalharSolicitacaoJuntadaActivity.class);
                        // The detail activity receives the request id under "idSolicitacaoJuntada"
                        // and the selected process under "processo".
                        intent.putExtra("idSolicitacaoJuntada", sjdAdapter.getItem(position).getId());
                        intent.putExtra("processo", activity.getProcessoSelecionado());
                        startActivity(intent);
                    }
                }
        );
        lvSolicitacaoJuntada.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // Opens the row's menu as soon as a swipe starts instead of waiting for the
                // gesture to finish.
                lvSolicitacaoJuntada.smoothOpenMenu(position);
                configureViewPager(position);
            }

            @Override
            public void onSwipeEnd(int position) {
                configureViewPager(position);
            }

            // Paging is enabled first and then turned off only while this row's menu is open, so a
            // horizontal swipe on an open row does not also change pages. Children are indexed
            // from the first visible row: for position 12 with the first visible row at 10, child
            // 2 is read. If the row is off screen, the child is null and paging stays enabled.
            private void configureViewPager(int position) {
                activity.getViewPager().setPagingEnabled(true);
                // The list's children are the rows on screen, the first one at getFirstVisiblePosition.
                SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) lvSolicitacaoJuntada.getChildAt(position - lvSolicitacaoJuntada.getFirstVisiblePosition());
                if (swipeMenuLayout != null) {
                    activity.getViewPager().setPagingEnabled(!swipeMenuLayout.isOpen());
                }
            }
        });
        // A toggle only reloads, because obterSituacoes reads the switch state when building the
        // filter.
        swTodasSjd.setOnCheckedChangeListener((compoundButton, isChecked) -> obterSolicitacoesJuntada());
        fabIncluirSJD.setOnClickListener(view ->
                {
                    activity.navigateToIncluirSolicitacao();
                    // Closes any swipe menu left open on the list.
                    lvSolicitacaoJuntada.smoothCloseMenu();
                }
        );
        fabMais.setOnClickListener(view ->
                {
                    // The background is cleared on every toggle and set to the dimming colour only
                    // in the expand branch, so collapsing always removes it.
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
                }
        );
        // While expanded, a touch on the container collapses it through the same toggle as
        // fabMais. The return value decides whether the touch is consumed and reads isShown after
        // that toggle has run.
        rlFabButton.setOnTouchListener((view, motionEvent) ->
        {
            if (fabIncluirSJD.isShown()) {
                fabMais.performClick();
            }
            return fabIncluirSJD.isShown();
        });
    }

    /**
     * The comparisons treat the menu's view type as the row's situation code. Drafts get only a
     * delete item; every other situation gets a receipt item at index 0. Rows awaiting a join also
     * get a separator at index 1 and a cancel item at index 2.
     */
    private void initSwipeActions() {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                if (menu.getViewType() == RASCUNHO.getCodigo()) {
                    menu.addMenuItem(getSwipeMenuItem(activity, R.drawable.ic_excluir, getResources().getString(R.string.label_excluir)));
                } else {
                    menu.addMenuItem(getSwipeMenuItem(activity, R.drawable.ic_download, getResources().getString(R.string.label_protocolo)));
                }
                if (menu.getViewType() == AGUARDANDO_JUNTADA_PROCESSO.getCodigo()) {
                    menu.addMenuItem(SwipeMenuUtil.getSwipeMenuItemSeparator(activity));
                    menu.addMenuItem(getSwipeMenuItem(activity, R.drawable.ic_cancelar, getResources().getString(R.string.label_cancelar)));
                }
            }
        };
        lvSolicitacaoJuntada.setMenuCreator(swipeMenuCreator);
        lvSolicitacaoJuntada.setOnMenuItemClickListener((position, menu, index) ->
        {
            // The situation is read again from the item rather than from the menu, so a draft row
            // always leads to delete, whatever index was tapped.
            SolicitacaoJuntada solicitacao = (SolicitacaoJuntada) lvSolicitacaoJuntada.getItemAtPosition(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.alertDialogConfirmTitle).setNegativeButton(R.string.alertDialogNaoButton, null);
            if (solicitacao.getCodigoSituacaoAtual() == RASCUNHO.getCodigo()) {
                builder.setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> excluirRascunho(solicitacao))
                        .setMessage(R.string.alertDialogConfirmacaoExcluirRascunhoSolicitacao)
                        .create()
                        .show();
            } else {
                // Index 1 is the separator and has no case, so tapping it shows no dialog.
                switch (index) {
                    case 0:
                        builder.setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> downloadRecibo(solicitacao))
                                .setMessage(R.string.alertDialogConfirmacaoDownloadProtocolo)
                                .create()
                                .show();
                        break;
                    case 2:
                        builder.setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> cancelarSolicitacao(solicitacao))
                                .setMessage(R.string.alertDialogConfirmacaoCancelarSolicitacao)
                                .create()
                                .show();
                        break;
                }
            }
            // Returning false lets the list close the menu after the tap.
            return false;
        });
    }

    /**
     * On success the progress bar stays up, because obterSolicitacoesJuntada hides it when the
     * reload finishes; on an error response or failure it is hidden here.
     */
    private void excluirRascunho(SolicitacaoJuntada solicitacaoJuntada) {
        activity.initProgressBar();
        EProcessoClient.getInstance()
                .getSolicitacaoJuntadaDocumentoService()
                .excluirRascunho(solicitacaoJuntada.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            obterSolicitacoesJuntada();
                            Toast.makeText(activity, R.string.msg_solicitacao_rascunho_excluida, Toast.LENGTH_SHORT).show();
                        } else {
                            activity.mensagemDeAlertaAPI(response);
                            activity.destroyProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_erro_generico);
                        activity.destroyProgressBar();
                    }
                });
    }

    /**
     * Follows the same progress-bar handoff as excluirRascunho: the reload hides the bar on
     * success, and the bar is hidden here otherwise.
     */
    private void cancelarSolicitacao(SolicitacaoJuntada solicitacaoJuntada) {
        activity.initProgressBar();
        EProcessoClient.getInstance()
                .getSolicitacaoJuntadaDocumentoService()
                .cancelar(solicitacaoJuntada.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            obterSolicitacoesJuntada();
                            Toast.makeText(activity, R.string.msg_solicitacao_cancelada, Toast.LENGTH_SHORT).show();
                        } else {
                            activity.mensagemDeAlertaAPI(response);
                            activity.destroyProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_erro_generico);
                        activity.destroyProgressBar();
                    }
                });
    }

    /**
     * Uses its own dialog instead of the activity's progress bar, and hides it in both callbacks.
     * No reload follows, because the list does not change.
     */
    private void downloadRecibo(SolicitacaoJuntada sjd) {
        ProgressDialog progressDialogDownload = DownloadArquivoUtil.createProgressDialog(activity);
        progressDialogDownload.show();
        EProcessoClient.getInstance()
                .getSolicitacaoJuntadaDocumentoService()
                .gerarRecibo(sjd.getId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The response body is passed on with the name "recibo".
                            DownloadArquivoUtil.tratarPDF(activity, response.body(), "recibo");
                        } else {
                            activity.mensagemDeAlertaAPI(response);
                        }
                        DownloadArquivoUtil.hideProgressDialog(progressDialogDownload);
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_download_indisponivel);
                        DownloadArquivoUtil.hideProgressDialog(progressDialogDownload);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that the options-menu callbacks below are invoked for
        // this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Share stays disabled while the activity's progress bar is visible; the menu must contain
        // action_share.
        menu.findItem(R.id.action_share).setEnabled(activity.progressBar.getVisibility() != View.VISIBLE);
    }

    @SuppressLint("NotifyDataSetChanged")
    protected void obterSolicitacoesJuntada() {
        EProcessoClient.getInstance()
                .getSolicitacaoJuntadaDocumentoService()
                .obterSolicitacoesJuntadaPorProcesso(activity.getProcessoSelecionado().getId(), null, obterSituacoes(), true)
                .enqueue(new Callback<List<SolicitacaoJuntada>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<SolicitacaoJuntada>> call, @NonNull Response<List<SolicitacaoJuntada>> response) {
                        if (response.isSuccessful()) {
                            // A successful load re-enables sharing; a menu not made yet (the
                            // screen just recreated) is prepared later from the progress bar.
                            if (activity.menu != null) {
                                activity.menu.findItem(R.id.action_share).setEnabled(true);
                            }
                            atualizarLista(response.body());
                            exibirCamposAutenticacao(View.GONE, View.GONE);
                            exibirCamposFragment(View.VISIBLE);
                            if (sjdAdapter.getSolicitacoesJuntada().size() == 0) {
                                lvSolicitacaoJuntada.setVisibility(View.GONE);
                                tvListaVazia.setVisibility(View.VISIBLE);
                                tvListaVazia.setText(activity.getResources().getString(swTodasSjd.isChecked()
                                        ? R.string.msg_lista_todas_sjd_vazia
                                        : R.string.msg_lista_sjd_vazia));
                            } else {
                                lvSolicitacaoJuntada.setVisibility(View.VISIBLE);
                                tvListaVazia.setVisibility(View.GONE);
                            }
                        } else {
                            activity.mensagemDeAlertaAPI(response);
                        }
                        activity.destroyProgressBar();
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<SolicitacaoJuntada>> call, @NonNull Throwable t) {
                        activity.mensagemDeAlerta(R.string.msg_erro_generico);
                        activity.destroyProgressBar();
                    }
                });
    }

    private String obterSituacoes() {
        String situacoes = null;
        // The null check lets this run before initLayout, in which case the narrower, switch-off
        // set is requested.
        for (TipoSituacaoSolicitacaoJuntada tipoSituacaoSolicitacaoJuntada : TipoSituacaoSolicitacaoJuntada.obterTodosTiposParaAbaSolicitacao(swTodasSjd != null && swTodasSjd.isChecked())) {
            if (situacoes == null) {
                // Codes are joined with commas, for example codes 1, 3 and 5 give "1,3,5". If no
                // types come back, the result stays null.
                situacoes = tipoSituacaoSolicitacaoJuntada.getCodigo().toString();
            } else {
                situacoes = situacoes.concat(",").concat(tipoSituacaoSolicitacaoJuntada.getCodigo().toString());
            }
        }
        return situacoes;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void atualizarLista(List<SolicitacaoJuntada> sjds) {
        sjdAdapter.setSolicitacoesJuntada(sjds);
        // Replaces the whole list, so a full data-set notification is used.
        sjdAdapter.notifyDataSetChanged();
    }

    @Override
    protected void exibirCamposFragment(int visibility) {
        // lvSolicitacaoJuntada is null until initLayout runs, so calls made before then do
        // nothing. Only that field is checked, and the other views are assumed to be set with it.
        if (lvSolicitacaoJuntada != null) {
            swTodasSjd.setVisibility(visibility);
            tvListaVazia.setVisibility(visibility);
            lvSolicitacaoJuntada.setVisibility(visibility);
            rlFabButton.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.activity != null) {
            // The expandable button is reset to collapsed unless the activity's
            // getSvInfoNovaSJDAbaSJD view is showing.
            if (activity.getSvInfoNovaSJDAbaSJD() == null || !activity.getSvInfoNovaSJDAbaSJD().isShowing()) {
                configuracaoInicialBotoes();
            }
            if (this.activity.isAutorizacaoLiberada() && this.activity.isUsuarioLogadoParteProcesso()) {
                // The list is emptied before the reload so rows from an earlier display don't
                // remain while the request is in flight. Nothing loads unless authorization is
                // granted and the logged-in user is a party to the process.
                atualizarLista(new ArrayList<>());
                obterSolicitacoesJuntada();
            }
        }
    }

    /**
     * Leaves the button in the same collapsed state as the collapse branch of fabMais, with no
     * dimming background, a hidden label and the overflow icon.
     */
    private void configuracaoInicialBotoes() {
        rlFabButton.setBackground(null);
        tvIncluirSJD.setVisibility(View.GONE);
        fabIncluirSJD.hide();
        fabMais.setImageResource(R.drawable.abc_ic_menu_overflow_material);
    }
}
