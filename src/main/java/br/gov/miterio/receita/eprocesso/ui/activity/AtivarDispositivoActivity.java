/*
 * Activates the device for the interested parties of a process. The user picks one of the
 * process's CPF/CNPJ numbers and enters a device name and a keyword, which are sent to the
 * device-registration service. On return code "00", the returned token becomes an Autorizacao that
 * is marked as in use. The access form is then fetched and the authorization is stored by
 * ArmazenarAutorizacaoTask. When the number is a valid CNPJ, a term message is also sent to the
 * mailbox service. The screen needs the "processo" and "aba" extras, returns to the process
 * details on back, and offers a three-step help tour.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.AtivacaoDispositivoResponse;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.data.model.CredenciaisAtivacaoDispositivo;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.service.CadastroDispositivosClient;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.adapter.InteressadosSpinnerAdapter;
import br.gov.miterio.receita.eprocesso.ui.task.ArmazenarAutorizacaoTask;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjMask;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;
import br.gov.miterio.receita.eprocesso.util.CustomViewTarget;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.Validador;

import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AtivarDispositivoActivity extends EProcessoAutenticadoActivity {

    private static final String TAG = "br.gov.miterio.receita.eprocesso.ui.activity.AtivarDispositivoActivity";

    private Spinner spinnerNi;

    private EditText etNomeDispositivo;
    private EditText etPalavraChave;
    private CheckBox cbSalvarPalavraChave;

    private Button btAtivar;

    /**
     * Both come from the launching intent and are handed to ArmazenarAutorizacaoTask and back to
     * DetalharProcessoActivity.
     */
    private Processo processo;
    private int pageToShow;

    private ShowcaseView svInfoAtivarDispositivo1;
    private ShowcaseView svInfoAtivarDispositivo2;
    private ShowcaseView svInfoAtivarDispositivo3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ativar_dispositivo);

        processo = (Processo) getIntent().getSerializableExtra("processo");
        // The cast unboxes to int, so a missing "aba" extra throws NullPointerException.
        pageToShow = (int) getIntent().getSerializableExtra("aba");

        initLayout();
        initListeners();
        configurarAjuda(this.getClass().getSimpleName());
    }

    private void initLayout() {
        initToolBar();
        // Opens the guidance URL from the configuration store in a custom tab; WebviewFallback is
        // used when a custom tab cannot be opened.
        findViewById(R.id.bt_mais_informacoes).setOnClickListener(v -> {
            String url = ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_ORIENTACOES_AUTORIZACAO_DISPOSITIVO);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
            builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
            builder.setShowTitle(true);
            CustomTabActivityHelper.openCustomTab(this, builder.build(), Uri.parse(url), new WebviewFallback());
        });

        etNomeDispositivo = findViewById(R.id.edittext_nome_aparelho);
        etPalavraChave = findViewById(R.id.edittext_palavra_chave);
        cbSalvarPalavraChave = findViewById(R.id.checkbox_salvar_chave);
        btAtivar = findViewById(R.id.bt_ativar_dispositivo);

        spinnerNi = findViewById(R.id.sp_cadastrador);
        List<String> spinnerArray = new ArrayList<>();
        List<String> listaNisInteressados = processo.getListaNisInteressados();
        // Position 0 holds a placeholder label, so ativarDispositivo treats selection 0 as no
        // number chosen and the real numbers start at position 1.
        spinnerArray.add("CPF/CNPJ");
        for (String ni : listaNisInteressados) {
            // Numbers are shown formatted; ativarDispositivo unmasks the chosen text before
            // sending it.
            spinnerArray.add(CpfCnpjUtil.formatar(ni));
        }
        ArrayAdapter<String> adapter = new InteressadosSpinnerAdapter(this, R.layout.spinner_item_nis, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNi.setAdapter(adapter);
    }

    private void initListeners() {
        btAtivar.setOnClickListener(v -> ativarDispositivo());
    }

    private void ativarDispositivo() {
        // The checks run in order (number, device name, keyword); the first failure shows its
        // alert and stops. Both text fields are held to the same minimum length.
        if (spinnerNi.getSelectedItemPosition() == 0) {
            mensagemDeAlerta(R.string.label_campo_obrigatorio, R.string.msg_ni_vazio);
            return;
        }

        if (etNomeDispositivo.getText().length() < Constantes.QUANTIDADE_CARACTERES_ATIVACAO_MIN) {
            mensagemDeAlerta(R.string.label_campo_invalido, R.string.msg_nome_dipositivo_invalido);
            return;
        }

        if (etPalavraChave.getText().length() < Constantes.QUANTIDADE_CARACTERES_ATIVACAO_MIN) {
            mensagemDeAlerta(R.string.label_campo_invalido, R.string.msg_palavra_chave_invalida);
            return;
        }

        final CredenciaisAtivacaoDispositivo credenciaisAtivacaoDispositivo = new CredenciaisAtivacaoDispositivo();
        credenciaisAtivacaoDispositivo.setNomeDispositivo(etNomeDispositivo.getText().toString());
        credenciaisAtivacaoDispositivo.setNi(CpfCnpjMask.unmask(spinnerNi.getSelectedItem().toString()));
        credenciaisAtivacaoDispositivo.setPalavraChave(etPalavraChave.getText().toString());
        credenciaisAtivacaoDispositivo.setServico(Constantes.CODIGO_EPROCESSO_CADASTRO_DISPOSITIVOS);

        // The request runs asynchronously; the result is handled only in the callbacks below.
        CadastroDispositivosClient.getInstance().getCadastroDispositivoService().obterTokenCadastroDispositivos(credenciaisAtivacaoDispositivo).enqueue(new Callback<AtivacaoDispositivoResponse>() {
            @Override
            public void onResponse(Call<AtivacaoDispositivoResponse> call, Response<AtivacaoDispositivoResponse> response) {
                if (response.isSuccessful()) {
                    AtivacaoDispositivoResponse ativacaoDispositivoResponse = response.body();
                    // Only "00" counts as success. Any other code shows the server's
                    // mensagemRetorno, and an empty one falls back to the generic error in
                    // mensagemDeAlerta.
                    if (ativacaoDispositivoResponse.getCodigoRetorno().equals("00")) {
                        armazenarAutorizacao(credenciaisAtivacaoDispositivo, ativacaoDispositivoResponse.getToken());

                        // A CPF or any other number that is not a valid CNPJ skips the mailbox
                        // message.
                        if (Validador.isCNPJValido(credenciaisAtivacaoDispositivo.getNi())) {
                            enviarMsgCaixaTrabalho(credenciaisAtivacaoDispositivo);
                        }
                    } else {
                        mensagemDeAlerta(ativacaoDispositivoResponse.getMensagemRetorno());
                    }
                } else {
                    // Non-2xx responses are logged with their HTTP code, and the user sees only
                    // the generic error.
                    Log.e(TAG, "Falha na ativação. HTTP code: " + response.code());
                    mensagemDeAlerta(R.string.msg_erro_generico);
                }
            }

            @Override
            public void onFailure(Call<AtivacaoDispositivoResponse> call, Throwable t) {
                mensagemDeAlerta(R.string.msg_erro_generico);
            }
        });
    }

    /**
     * Nothing happens on success; an error response or a transport failure shows an alert and
     * hides the progress bar.
     */
    private void enviarMsgCaixaTrabalho(CredenciaisAtivacaoDispositivo credenciaisAtivacaoDispositivo) {
        EProcessoClient.getInstance().getCaixaPostalService().enviarMsgTermoAutorizacaoUso(credenciaisAtivacaoDispositivo.getNi()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    mensagemDeAlerta(R.string.msg_envio_termo_caixa_postal);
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
     * Builds the authorization from the credentials and the new token and marks it in use. It then
     * fetches the access form and marks the updated authorization in use again. If fetching the
     * form fails, the in-use authorization is cleared to null so no partial authorization remains
     * active.
     */
    public void armazenarAutorizacao(CredenciaisAtivacaoDispositivo credenciaisAtivacaoDispositivo, String token) {
        final Autorizacao autorizacao = new Autorizacao();
        autorizacao.setNi(credenciaisAtivacaoDispositivo.getNi());
        autorizacao.setNomeDispositivo(credenciaisAtivacaoDispositivo.getNomeDispositivo());
        autorizacao.setPalavraChave(credenciaisAtivacaoDispositivo.getPalavraChave());
        autorizacao.setToken(token);

        // Define a autorização em uso antes de obter a forma de acesso.
        setAutorizacaoEmUso(autorizacao);

        // Obter a forma de acesso
        EProcessoClient.getInstance().getControleMobilidadeService().obterFormaAcesso().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    autorizacao.setFormaAcesso(response.body());
                    setAutorizacaoEmUso(autorizacao);

                    // The keyword is kept for storage only when the user ticked the save box.
                    if (!cbSalvarPalavraChave.isChecked()) {
                        autorizacao.setPalavraChave(null);
                    }

                    // The task receives the process and page so it can continue from this same
                    // process and tab.
                    new ArmazenarAutorizacaoTask(AtivarDispositivoActivity.this, processo, autorizacao, pageToShow).execute();

                    // The confirmation is shown right after the task starts, without waiting for
                    // it to finish.
                    exibirAlertaDispositivoCadastradoCodigoAcesso();
                } else {
                    mensagemDeAlerta(R.string.msg_erro_generico);
                    setAutorizacaoEmUso(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                mensagemDeAlerta(R.string.msg_erro_generico);
                setAutorizacaoEmUso(null);
            }
        });
    }

    /**
     * After the default back handling, the details screen is opened with the same process and page
     * so it returns to where the user came from.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, DetalharProcessoActivity.class);
        intent.putExtra("processo", processo);
        intent.putExtra("aba", pageToShow);
        startActivity(intent);
    }


    @Override
    protected void exibirInfoInicial() {
        // super clears the flag that makes the tour start automatically on onResume.
        super.exibirInfoInicial();
        // Each step is built once and reused; clicking step 1 hides it and opens step 2, and step
        // 2 likewise opens step 3.
        if (svInfoAtivarDispositivo1 == null) {
            // Every step targets toolBar with a 100 dp offset converted to pixels by
            // Utils.convertDpToPixel.
            svInfoAtivarDispositivo1 = criarShowcaseView(new CustomViewTarget(toolBar, false, Utils.convertDpToPixel(100, this), 0))
                    .setContentText(R.string.info_documentos_pagina2)
                    .setOnClickListener((view) -> {
                        svInfoAtivarDispositivo1.hide();
                        exibirInfoAtivarDispositivo2();
                    })
                    .build();
        }
        svInfoAtivarDispositivo1.show();
    }

    private void exibirInfoAtivarDispositivo2() {
        if (svInfoAtivarDispositivo2 == null) {
            svInfoAtivarDispositivo2 = criarShowcaseView(new CustomViewTarget(toolBar, false, Utils.convertDpToPixel(100, this), 0))
                    .setContentText(R.string.info_documentos_pagina3)
                    .setOnClickListener((view) -> {
                        svInfoAtivarDispositivo2.hide();
                        exibirInfoAtivarDispositivo3();
                    })
                    .build();
        }
        svInfoAtivarDispositivo2.show();
    }

    private void exibirInfoAtivarDispositivo3() {
        if (svInfoAtivarDispositivo3 == null) {
            svInfoAtivarDispositivo3 = criarShowcaseView(new CustomViewTarget(toolBar, false, Utils.convertDpToPixel(100, this), 0))
                    .setContentText(R.string.info_documentos_pagina4)
                    .setStyle(R.style.ShowcaseTheme_Close)
                    .setOnClickListener((view) -> svInfoAtivarDispositivo3.hide())
                    .build();
        }
        svInfoAtivarDispositivo3.show();
    }

}
