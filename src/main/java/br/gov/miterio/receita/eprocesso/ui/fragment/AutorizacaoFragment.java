/*
 * Abstract fragment that guards a tab of the process detail screen behind an access authorization
 * kept by the host DetalharProcessoActivity. Once its view exists, it starts loading the stored
 * authorizations for the process's interested NIs, wires the spinner and buttons, and then decides
 * which panel to show: the keyword entry, the "device not authorized" notice, or the subclass's
 * own content through exibirCamposFragment. State is shared through the activity: the
 * authorization list, the authorization in use and the liberated flag. The spinner listener picks
 * the authorization in use, and autenticarDispositivo reads it. Activation and GovBR login are
 * delegated to other screens.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.activity.AtivarDispositivoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.task.CarregarAutorizacoesTask;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjMask;

import java.util.ArrayList;
import java.util.List;

public abstract class AutorizacaoFragment extends Fragment {

    private DetalharProcessoActivity activity;
    private LinearLayout llDispositivoNaoAutorizado;
    private LinearLayout llAutenticacao;
    private Spinner spNiAutenticacao;
    private ImageButton ibAdicionarNi;
    private EditText etPalavraChave;
    private CheckBox cbSalvarPalavraChave;
    private Button btAutenticar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity; every method below
        // relies on this field.
        this.activity = (DetalharProcessoActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both this button and the add-NI button open the activation screen and close the current
        // one.
        view.findViewById(R.id.bt_ativar_dispositivo).setOnClickListener(v -> exibirTelaAtivarDispositivo());

        view.findViewById(R.id.bt_entrar_gov_br).setOnClickListener(v -> activity.getGovBR().login());

        this.llDispositivoNaoAutorizado = view.findViewById(R.id.dispositivo_nao_autorizado);
        this.llAutenticacao = view.findViewById(R.id.ll_autenticacao);
        this.spNiAutenticacao = view.findViewById(R.id.sp_cadastrador);
        this.ibAdicionarNi = view.findViewById(R.id.ib_add_person);
        this.etPalavraChave = view.findViewById(R.id.edittext_palavra_chave);
        this.cbSalvarPalavraChave = view.findViewById(R.id.checkbox_salvar_chave);
        this.btAutenticar = view.findViewById(R.id.bt_autenticar);

        // The views must be looked up before these two calls, which use the fields.
        // tratarAutorizacao reads the activity's current list right away, without waiting for the
        // loading task started inside initAutenticacao.
        initAutenticacao();

        tratarAutorizacao();
    }

    protected abstract void exibirCamposFragment(int visibility);

    protected void initAutenticacao() {

        // A copy of the process's interested NI list is handed to the loading task.
        buscarAutorizacoes(new ArrayList<>(this.activity.getProcessoSelecionado().getListaNisInteressados()));

        // OnItemSelectedListener do Spinner
        spNiAutenticacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Takes the spinner label, removes the prefix string resource, and passes the rest
                // through CpfCnpjMask.unmask to get the NI used as the lookup key.
                String ni = CpfCnpjMask.unmask(
                        parent.getItemAtPosition(position).toString()
                        .replace(AutorizacaoFragment.this.getString(R.string.prefixo_item_lista_ni), "")
                );

                // The database lookup runs in doInBackground off the main thread; onPostExecute
                // runs on the main thread, so it may touch the views.
                new AsyncTask<Void, Void, Autorizacao>() {
                    @Override
                    protected Autorizacao doInBackground(Void... voids) {
                        return EProcessoDataBase.getInstance().autorizacaoDAO().obterPorNi(ni);
                    }
                    @Override
                    protected void onPostExecute(Autorizacao autorizacao) {
                        // The selected NI must have a stored authorization, because the result is
                        // used without a null check. A stored keyword hides the keyword field and
                        // checkbox, which later makes autenticarDispositivo skip straight to
                        // liberation.
                        if (autorizacao.getPalavraChave() != null) {
                            etPalavraChave.setVisibility(View.GONE);
                            cbSalvarPalavraChave.setVisibility(View.GONE);
                        } else {
                            etPalavraChave.setVisibility(View.VISIBLE);
                            cbSalvarPalavraChave.setVisibility(View.VISIBLE);
                        }
                        // Becomes the authorization that autenticarDispositivo fills with a typed
                        // keyword.
                        activity.setAutorizacaoEmUso(autorizacao);
                    }
                }.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // OnClickListener dos Botoes
        btAutenticar.setOnClickListener(view -> autenticarDispositivo());
        ibAdicionarNi.setOnClickListener(view -> exibirTelaAtivarDispositivo());
    }

    /**
     * Verifica se o acesso ao processo ja foi autorizado
     * Possíveis fluxos:
     *  1. Existe apenas 1 autorizacao cadastrada => se ela possui palavra chave, o acesso é liberado; senão, solicitar a palavra chave
     *  2. Existe mais de 1 autorizacao cadastrada => solicitar a palavra chave
     *  3. O usuário logou com o GovBR
     *  4. O usuário não possui NIs cadastrados e o dispositivo não está autorizado, exibir tela de ativação
     */
    public void tratarAutorizacao() {

        // Already liberated, for example by an earlier tab or call: the subclass content is shown
        // and no panel is changed.
        if (this.activity.isAutorizacaoLiberada()) {
            this.exibirCamposFragment(View.VISIBLE);
            return;
        }

        List<Autorizacao> listaAutorizacoes = this.activity.getListaAutorizacoes();
        if (listaAutorizacoes == null || listaAutorizacoes.isEmpty()) {
            // Usuario não possui autorizacoes cadastradas
            if (this.activity.getGovBR().isAuthorized()) {
                // Usuario logado com o GovBR
                this.activity.setAutorizacaoLiberada(this.activity.isUsuarioLogadoParteProcesso() && this.activity.getGovBR().isNivelOuroPrata());
                if (this.activity.isAutorizacaoLiberada()) {
                    // Usuario com permissao para visualizar o processo
                    // Gravando o token de acesso do GovBR
                    ProcessoApplication.getPreferences().edit()
                            .putString("token_gov_br", this.activity.getGovBR().getAccessToken())
                            .apply();
                } else {
                    // Usuario não é parte do processo ou Nível do GovBr não é Ouro/Prata, exibir tela de ativação
                    this.exibirCamposAutenticacao(View.GONE, View.VISIBLE);
                }
            } else {
                // Usuario não possui autorizacoes e não está logado com o GovBr, exibir tela de ativação
                this.exibirCamposAutenticacao(View.GONE, View.VISIBLE);
            }
        } else if (listaAutorizacoes.size() == 1) {
            // The single authorization is put in use even without a keyword, so that a keyword
            // typed later is written into it.
            this.activity.setAutorizacaoEmUso(listaAutorizacoes.get(0));
            if (listaAutorizacoes.get(0).contemPalavraChave()) {
                this.activity.setAutorizacaoLiberada(true);
            } else {
                this.exibirCamposAutenticacao(View.VISIBLE, View.GONE);
            }
        } else {
            // With several authorizations, none is chosen here; the spinner selection listener
            // sets the one in use.
            this.exibirCamposAutenticacao(View.VISIBLE, View.GONE);
        }

        // INVISIBLE hides the subclass content but keeps its layout space. The paths that set the
        // flag to true in this call do not call exibirCamposFragment(VISIBLE) themselves.
        if (!this.activity.isAutorizacaoLiberada()) {
            this.exibirCamposFragment(View.INVISIBLE);
        }
    }

    /**
     * The activation screen receives the process and the current tab. NO_HISTORY keeps it out of
     * the back stack once it is left, and the host is finished right after.
     */
    private void exibirTelaAtivarDispositivo() {
        Intent intent = new Intent(this.activity, AtivarDispositivoActivity.class);
        intent.putExtra("processo", this.activity.getProcessoSelecionado());
        intent.putExtra("aba", this.activity.getCurrentTab());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivity(intent);
        this.activity.finish();
    }

    /**
     * Two cases: with the keyword field visible, the typed keyword is checked and stored on the
     * authorization in use; with it hidden, the selected authorization already has a keyword, so
     * access is simply liberated. Either way, a liberated result re-runs this fragment's onResume
     * directly.
     */
    private void autenticarDispositivo() {
        if (etPalavraChave.getVisibility() == View.VISIBLE) {
            // Keywords shorter than Constantes.QUANTIDADE_CARACTERES_ATIVACAO_MIN only raise an
            // alert, and the flag stays false. For example, with a minimum of N, N-1 characters
            // are rejected and N are accepted.
            if (etPalavraChave.getText().length() < Constantes.QUANTIDADE_CARACTERES_ATIVACAO_MIN) {
                this.activity.mensagemDeAlerta(this.getResources().getString(R.string.msg_palavra_chave_invalida));
            } else {
                // Requires an authorization in use, set by tratarAutorizacao or by the spinner
                // listener; the keyword is set on it and it is set back on the activity.
                Autorizacao autorizacaoEmUso = this.activity.getAutorizacaoEmUso();
                autorizacaoEmUso.setPalavraChave(this.etPalavraChave.getText().toString());
                this.activity.setAutorizacaoEmUso(autorizacaoEmUso);

                if (cbSalvarPalavraChave.isChecked()) {
                    // Persisted only when the checkbox is ticked; otherwise the keyword is not
                    // written to the database here.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Reads the activity's authorization in use when the background task
                            // runs, not a copy taken at click time.
                            EProcessoDataBase.getInstance().autorizacaoDAO().atualizarAutorizacao(AutorizacaoFragment.this.activity.getAutorizacaoEmUso());
                            return null;
                        }
                    }.execute();
                }

                this.activity.setAutorizacaoLiberada(true);
                this.activity.configurarIconeUsuarioLogado();
                this.activity.exibirAlertaDispositivoCadastradoCodigoAcesso();
            }
        } else {
            this.activity.setAutorizacaoLiberada(true);
        }

        if (this.activity.isAutorizacaoLiberada()) {
            this.onResume();
        }
    }

    /**
     * Verifica se o Fragment já está autenticado, ou seja, se nem os campos de
     * autenticação nem o aviso de dispositivo não autorizado estão visíveis
     */
    public boolean fragmentJaAutenticado() {
        // The null check covers calls made before onViewCreated; both layouts are assigned in the
        // same step, so checking one of them is enough.
        return this.llAutenticacao != null && this.llAutenticacao.getVisibility() != View.VISIBLE && this.llDispositivoNaoAutorizado.getVisibility() != View.VISIBLE;
    }

    private void buscarAutorizacoes(List<String> nis) {
        // The task receives this fragment, which exposes its spinner through getSpNiAutenticacao.
        new CarregarAutorizacoesTask(this, nis).execute();
    }

    /**
     * The first value applies to the keyword panel and the second to the "not authorized" notice;
     * every call in this class passes one VISIBLE and one GONE, so exactly one of them shows.
     */
    protected void exibirCamposAutenticacao(int visibleAutenticacao, int visibleDispositivoNaoAutorizado) {
        this.llAutenticacao.setVisibility(visibleAutenticacao);
        this.llDispositivoNaoAutorizado.setVisibility(visibleDispositivoNaoAutorizado);
    }

    public Spinner getSpNiAutenticacao() {
        return spNiAutenticacao;
    }

}
