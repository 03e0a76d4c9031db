/*
 * Lets the user choose the allegations (AlegacaoRecurso) for the document being edited in
 * IncluirSolicitacaoJuntadaActivity. After the view is created, it binds the widgets, wires the
 * listeners and requests the allegations for the activity's document type and process. The
 * response builds an AlegacoesAdapter, shown in an expandable list, and decides whether the "all
 * allegations" switch starts checked. Typing in the filter refilters at once, while a switch
 * change first asks for confirmation and reverts the switch if the user declines. The select
 * button validates the selection and stores it on the activity's document. No is a tree node with
 * a parent link, plus filter and selection flags.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.v4.AlegacaoRecurso;
import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.activity.IncluirSolicitacaoJuntadaActivity;
import br.gov.miterio.receita.eprocesso.ui.adapter.AlegacoesAdapter;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SolicitacaoJuntadaAlegacoesFragment extends Fragment {

    private EditText etFiltroAlegacoes;
    private ExpandableListView elvAlegacoes;
    private SwitchCompat swTodasAlegacoes;
    private Button btSelecionar;
    private IncluirSolicitacaoJuntadaActivity activity;
    private boolean ehEdicao;
    private AlegacoesAdapter alegacoesAdapter;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (IncluirSolicitacaoJuntadaActivity) context;
        // The fragment is in edit mode whenever the document already has an allegations list, even
        // an empty one.
        this.ehEdicao = this.activity.getDocumento().getAlegacoes() != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_solicitacao_juntada_alegacoes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();
        initListeners();
        loadScreenObjects();

        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // The preference key is this class's simple name. While that key is not true, the initial
        // info is shown after a 100 ms delay, and nothing in this class writes the key.
        if (!preferences.getBoolean(getClass().getSimpleName(), false)) {
            new Handler().postDelayed(() -> {
                activity.exibirInfoInicial();
            }, 100);
        }

        this.activity.configurarAjuda(getClass().getSimpleName());
    }

    private void initLayout() {
        // The views are looked up through the activity, not through the inflated view.
        this.etFiltroAlegacoes = this.activity.findViewById(R.id.et_filtro_alegacoes);
        this.elvAlegacoes = this.activity.findViewById(R.id.elv_alegacoes);
        this.swTodasAlegacoes = this.activity.findViewById(R.id.sw_todas_alegacoes);
        this.btSelecionar = this.activity.findViewById(R.id.bt_selecionar_alegacao);

        // The button stays disabled until the allegations request succeeds.
        this.btSelecionar.setEnabled(false);
    }

    private void initListeners() {
        this.etFiltroAlegacoes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing refilters with the switch's current state. The tree is redrawn
                // afterwards. Until the list has loaded there is no tree to filter.
                if (alegacoesAdapter == null) {
                    return;
                }
                // Typing passes false as the third filterData argument, whereas a confirmed switch
                // change passes true.
                alegacoesAdapter.filterData(s.toString(), swTodasAlegacoes.isChecked(), false);
                alegacoesAdapter.notifyDataSetChanged();

            }
        });
        
        // The listener is kept in a field so code can detach it, change the switch without opening
        // this dialog, and then reattach it.
        this.onCheckedChangeListener = (buttonView, isChecked) -> new AlertDialog.Builder(activity)
                .setTitle(R.string.alertDialogConfirmTitle)
                .setPositiveButton(R.string.alertDialogSimButton, (dialog, which) -> {
                    if (alegacoesAdapter == null) {
                        return;
                    }
                    alegacoesAdapter.filterData(etFiltroAlegacoes.getText().toString(), isChecked, true);
                    alegacoesAdapter.notifyDataSetChanged();

                })
                .setNegativeButton(R.string.alertDialogNaoButton, (dialog, which) -> {
                    // Declining puts the switch back to its previous state; the listener is
                    // detached while doing so, so the revert does not reopen the dialog.
                    swTodasAlegacoes.setOnCheckedChangeListener(null);
                    swTodasAlegacoes.setChecked(!isChecked);
                    swTodasAlegacoes.setOnCheckedChangeListener(onCheckedChangeListener);

                })
                .setMessage(R.string.alertDialogConfirmacaoAlteracaoExibicaoAlegacao)
                .create()
                .show();
        
        this.swTodasAlegacoes.setOnCheckedChangeListener(this.onCheckedChangeListener);

        this.btSelecionar.setOnClickListener(v -> {
            // selecionarAlegacoes runs synchronously, so the button is disabled only while it runs
            // and is always enabled again afterwards.
            this.btSelecionar.setEnabled(false);
            selecionarAlegacoes();
            this.btSelecionar.setEnabled(true);
        });
    }

    private void loadScreenObjects() {
        this.activity.initProgressBar();

        // The activity must already hold the chosen document type and the selected process,
        // because both are read when this request is built.
        EProcessoClient.getInstance()
                .getAlegacaoService()
                .findByTipoDocumentoProcesso(this.activity.getTipoDocumento().getId(),
                        this.activity.getProcessoSelecionado().getNumeroProcesso())
                .enqueue(new Callback<List<AlegacaoRecurso>>() {
            @Override
            public void onResponse(Call<List<AlegacaoRecurso>> call, Response<List<AlegacaoRecurso>> response) {

                if (response.isSuccessful()) {

                    List<AlegacaoRecurso> alegacoes = response.body();

                    // Exibe todas as alegações quando a edição tem alguma não sugerida ou quando nenhuma foi sugerida
                    boolean exibirTodasAlegacoes = false;

                    // In edit mode, everything is shown if any previously chosen allegation was
                    // not suggested by the process. For a new document, everything is shown only
                    // when no returned allegation is suggested. For example, [A suggested, B not]
                    // gives false, and an empty response gives true.
                    if (ehEdicao) {
                        for (AlegacaoRecurso alegacaoIdentificada : SolicitacaoJuntadaAlegacoesFragment.this.activity.getDocumento().getAlegacoes()) {
                            if (!alegacaoIdentificada.isSugeridaPorProcesso()) {
                                exibirTodasAlegacoes = true;
                                break;
                            }
                        }
                    } else {
                        exibirTodasAlegacoes = true;
                        for (AlegacaoRecurso alegacaoRecurso : response.body()) {
                            if (alegacaoRecurso.isSugeridaPorProcesso()) {
                                exibirTodasAlegacoes = false;
                            }
                        }
                    }

                    if (exibirTodasAlegacoes) {
                        // The switch is checked with its listener detached, so no confirmation
                        // dialog appears during loading.
                        swTodasAlegacoes.setOnCheckedChangeListener(null);
                        swTodasAlegacoes.setChecked(true);
                        swTodasAlegacoes.setOnCheckedChangeListener(onCheckedChangeListener);
                    }

                    alegacoesAdapter = new AlegacoesAdapter(activity, alegacoes);
                    elvAlegacoes.setAdapter(alegacoesAdapter);
                    // The initial filter has no text, and its third argument is true only for a
                    // new document.
                    alegacoesAdapter.filterData(null, exibirTodasAlegacoes, !ehEdicao);
                    // The button is enabled only after a successful load, so selecionarAlegacoes
                    // never runs with a null adapter.
                    btSelecionar.setEnabled(true);
                } else {
                    activity.mensagemDeAlertaAPI(response);
                }

                activity.destroyProgressBar();
            }

            @Override
            public void onFailure(Call<List<AlegacaoRecurso>> call, Throwable t) {
                activity.mensagemDeAlerta(R.string.msg_erro_generico);
                activity.destroyProgressBar();
            }
        });
    }

    private void selecionarAlegacoes() {
        List<AlegacaoRecurso> alegacoesSelecionadas = this.alegacoesAdapter.getSelecionadas();

        // An empty selection is rejected with a required-field alert.
        if(alegacoesSelecionadas.size() == 0) {
            activity.mensagemDeAlerta(R.string.label_campo_obrigatorio, R.string.msg_erro_selecione_alegacao);
            return;
        }

        // A selection that contains the "outros" theme without a typed name is rejected.
        if(this.alegacaoTemaOutrosSemNome(alegacoesSelecionadas)) {
            activity.mensagemDeAlerta(R.string.msg_erro_tema_outros_nao_especificado);
            return;
        }

        int totalSolicitacao = 0;

        // Adds up the allegations already attached to the request's documents; documents with a
        // null list add nothing.
        for (DocumentoSolicitacaoJuntada documento : activity.getSolicitacaoJuntada().getDocumentos()) {
            if (documento.getAlegacoes() != null) {
                totalSolicitacao += documento.getAlegacoes().size();
            }
        }

        // The new selection plus the existing total must not exceed the limit. For example, with 3
        // and 2 already attached, selecting 4 gives 9, which fails if LIMITE_MAX_ALEGACOES is
        // below 9.
        if(alegacoesSelecionadas.size() + totalSolicitacao > Constantes.LIMITE_MAX_ALEGACOES) {
            this.activity.mensagemDeAlerta(getString(R.string.msg_erro_quantidade_alegacao_maxima_invalida,
                    Constantes.LIMITE_MAX_ALEGACOES));
            return;
        }

        // The selection replaces the document's list, and going back returns to the previous
        // screen.
        activity.getDocumento().setAlegacoes(alegacoesSelecionadas);
        this.activity.onBackPressed();
    }

    private boolean alegacaoTemaOutrosSemNome(List<AlegacaoRecurso> alegacoesSelecionadas) {

        for (AlegacaoRecurso alegacaoRecurso : alegacoesSelecionadas) {
            // The theme code is parsed as an integer, so a non-numeric code throws
            // NumberFormatException. A match needs code CODIGO_TEMA_OUTROS_9999 and an empty
            // nomeOutros.
            if(Integer.parseInt(alegacaoRecurso.getTemaAlegacao().getCodigo()) == Constantes.CODIGO_TEMA_OUTROS_9999 && Strings.isEmpty(alegacaoRecurso.getTemaAlegacao().getNomeOutros())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tree node used to filter and select allegations. atendeFiltro starts true, so a node counts
     * as matching until a filter says otherwise. filhos stays null until a child is added.
     */
    public static class No {

        private String id;
        private String codigo;
        private String nomeOutros;
        private String nome;
        private List<No> filhos;
        private No pai;
        private boolean sugeridaPorProcesso;
        private boolean atendeFiltro = true;
        private boolean selecionado;

        public No() { }

        public No(String id, String codigo, String nome) {
            this.id = id;
            this.codigo = codigo;
            this.nome = nome;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getNomeOutros() {
            return nomeOutros;
        }

        public void setNomeOutros(String nomeOutros) {
            this.nomeOutros = nomeOutros;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getNomeFormatado() {
            return this.nome;
        }

        public List<No> getFilhos() {
            return filhos;
        }

        public void setFilhos(List<No> filhos) {
            this.filhos = filhos;
        }

        /**
         * Creates the child list on first use and sets the child's back-link, keeping pai
         * consistent with filhos.
         */
        public void adicionarFilhos(No no) {
            if (this.filhos == null) {
                this.filhos = new ArrayList<>();
            }

            this.filhos.add(no);
            no.setPai(this);
        }

        public No getPai() {
            return pai;
        }

        public void setPai(No pai) {
            this.pai = pai;
        }

        public boolean isSugeridaPorProcesso() {
            return sugeridaPorProcesso;
        }

        public void setSugeridaPorProcesso(boolean sugeridaPorProcesso) {
            this.sugeridaPorProcesso = sugeridaPorProcesso;
        }

        public boolean isAtendeFiltro() {
            return atendeFiltro;
        }

        public void setAtendeFiltro(boolean atendeFiltro) {
            this.atendeFiltro = atendeFiltro;
        }

        public boolean isSelecionado() {
            return selecionado;
        }

        public void setSelecionado(boolean selecionado) {
            this.selecionado = selecionado;
        }

        /**
         * Informa se o nó atende o filtro aplicado
         * @param filtro texto filtro a ser aplicado
         * @return True caso atenda ao filtro, false caso contrário
         */
        public boolean atendeFiltro(String filtro) {
            // The match is a case-insensitive substring test on getNomeFormatado, which is just
            // nome. An empty filter matches every node, and a null filter or a null nome throws
            // NullPointerException.
            return this.getNomeFormatado().toLowerCase().contains(filtro.toString().toLowerCase());
        }
    }
}
