/*
 * Base activity for screens that need a signed-in user. It restores the authorization in use from
 * shared preferences as JSON and falls back to a GovBR session to find the user's identifier.
 * Error responses are parsed as device-registration errors. A disabled or expired token removes
 * the stored authorization from the local database and preferences on a background thread, then
 * may show a dialog that ends the session. The field and its preference key are kept in step by
 * setAutorizacaoEmUso.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.data.model.ErroCadastroDispositivos;
import br.gov.miterio.receita.eprocesso.service.CadastroDispositivosClient;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;
import br.gov.miterio.receita.eprocesso.util.GovBR;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.List;

import retrofit2.Response;

public abstract class EProcessoAutenticadoActivity extends EProcessoActivity {

    private Autorizacao autorizacaoEmUso;
    private GovBR govBR;
    /**
     * Gates the invalid-token dialog: it must be true for logoutTokenInvalido to show it, and it
     * is set through the public setter.
     */
    private boolean autorizacaoLiberada;
    private List<Autorizacao> listaAutorizacoes;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The key here is the same one written by saveAutorizacaoEmUsoSharedPreferences, so a
        // selection survives activity recreation.
        String json = ProcessoApplication.getPreferences().getString("autorizacao_em_uso",null);
        autorizacaoEmUso = Gson.getInstance().fromJson(json,Autorizacao.class);
        govBR = new GovBR(this);
        // With neither a stored authorization nor a GovBR session, the flag stays off and no
        // invalid-token dialog can appear.
        if(autorizacaoEmUso == null && !govBR.isAuthorized())
            autorizacaoLiberada = false;
    }

    @Override
    public void mensagemDeAlerta(Response resposta) {
        ErroCadastroDispositivos erro = CadastroDispositivosClient.tratarErro(resposta);
        // Only an error without a message falls through to the superclass alert. One with a
        // message is acted on only when the token is disabled or expired.
        if (erro.getMessage() != null) {
            if(erro.isTokenDesativado() || erro.isTokenExpirado()){
                logoutTokenInvalido(erro);
                return;
            }
        } else {
            super.mensagemDeAlerta(resposta);
        }

    }

    @Override
    public void mensagemDeAlertaAPI(Response resposta) {
        ErroCadastroDispositivos erro = CadastroDispositivosClient.tratarErro(resposta);
        if (erro.getMessage() != null) {
            if(erro.isTokenDesativado() || erro.isTokenExpirado()) {
                logoutTokenInvalido(erro);
                return;
            }
        } else {
            super.mensagemDeAlertaAPI(resposta);
        }

    }

    /**
     * The database delete must stay off the main thread, while the dialog must be built in
     * onPostExecute on the UI thread, hence the AsyncTask split.
     */
    private void logoutTokenInvalido(ErroCadastroDispositivos erro) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (autorizacaoEmUso != null) {
                    EProcessoDataBase.getInstance().autorizacaoDAO().delete(autorizacaoEmUso);
                    // Clearing through the setter also writes the null authorization to
                    // preferences, so onCreate will not restore the deleted one.
                    setAutorizacaoEmUso(null);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The flag is cleared before the dialog is built, so further invalid-token errors
                // after this point do not open a second dialog.
                if (autorizacaoLiberada) {
                    autorizacaoLiberada = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(EProcessoAutenticadoActivity.this);
                    builder.setTitle(R.string.alertDialogTitle)
                            .setPositiveButton(R.string.alertDialogButtonPositive,
                                    (dialogInterface, i) -> {
                                        // Confirming logs out of GovBR when that session exists.
                                        // With only a stored authorization, the activity is closed
                                        // instead.
                                        if (govBR.isAuthorized()) {
                                            govBR.logout();
                                        } else {
                                            finish();
                                        }
                                    });
                    builder.setMessage(erro.getMessage());
                    builder.create().show();
                }
            }
        }.execute();
    }

    public void exibirAlertaDispositivoCadastradoCodigoAcesso() {
        // The warning needs a signed-in user and an authorization that has a keyword. Its
        // identifier must have CPF length, and the device must be registered with an access code.
        // Each check short-circuits the next.
        if (isUsuarioAutorizado() && getAutorizacaoEmUso() != null &&  getAutorizacaoEmUso().contemPalavraChave() &&
                getAutorizacaoEmUso().getNi().length() == CpfCnpjUtil.TAMANHO_CPF && getAutorizacaoEmUso().ehDispositivoCadastradoComCodigoAcesso()) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.msg_usuario_autenticado_cad_mob_cod_acesso))
                    .setTitle(getString(R.string.alertDialogWarnTitle))
                    .setPositiveButton(getString(R.string.alertDialogButtonPositive), null)
                    .setNegativeButton(getString(R.string.button_informacoes_ativacao), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button opens the guidance address read from the stored
                            // eProcesso configuration.
                            Utils.openLink(EProcessoAutenticadoActivity.this, ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_ORIENTACOES_AUTORIZACAO_DISPOSITIVO));
                        }
                    }).create().show();
        }
    }

    public boolean isAutorizacaoLiberada() {
        return autorizacaoLiberada;
    }

    public void setAutorizacaoLiberada(boolean autorizacaoLiberada) {
        this.autorizacaoLiberada = autorizacaoLiberada;
    }

    public List<Autorizacao> getListaAutorizacoes() {
        return listaAutorizacoes;
    }

    public void setListaAutorizacoes(List<Autorizacao> listaAutorizacoes) {
        this.listaAutorizacoes = listaAutorizacoes;
    }

    public Autorizacao getAutorizacaoEmUso() {
        return autorizacaoEmUso;
    }

    /**
     * Every assignment is persisted at once, including null.
     */
    public void setAutorizacaoEmUso(Autorizacao autorizacaoEmUso) {
        this.autorizacaoEmUso =	 autorizacaoEmUso;
        saveAutorizacaoEmUsoSharedPreferences(autorizacaoEmUso);
    }

    private void saveAutorizacaoEmUsoSharedPreferences(Autorizacao autorizacaoEmUso) {
        ProcessoApplication.getPreferences().edit().putString("autorizacao_em_uso", Gson.getInstance().toJson(autorizacaoEmUso)).apply();
    }

    /**
     * Relies on getNiUsuarioLogado returning an empty string, not null, when nobody is signed in.
     */
    public boolean isUsuarioAutorizado(){
        return Strings.isNotEmpty(getNiUsuarioLogado());
    }

    /**
     * A stored authorization takes precedence over a GovBR session. For example, with both
     * present, the authorization's identifier is returned and the "subject" preference is ignored.
     */
    public String getNiUsuarioLogado(){
        if(autorizacaoEmUso != null){
            return autorizacaoEmUso.getNi();
        }else if(govBR.isAuthorized()){
            return ProcessoApplication.getPreferences().getString("subject", "");
        }
        return "";
    }

    public GovBR getGovBR() {
        return govBR;
    }

    /**
     * Replaces the instance created in onCreate, which the identifier lookup and the logout dialog
     * use.
     */
    public void setGovBR(GovBR govBR) {
        this.govBR = govBR;
    }
}
