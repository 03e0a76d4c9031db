/*
 * Adapts the shared rating screen to this app. It localizes the context and fills a rating record
 * from the form, with device, version and service-address data. It allows a new rating only when
 * the given record came from a different build, and reports rating events as analytics screen
 * hints.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.ui.activity.AvaliacaoBaseActivity;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.Analytics;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.Utils;

public class AvaliacaoActivity extends AvaliacaoBaseActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before it is attached, so every resource this
        // activity loads resolves in the chosen language.
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle(R.string.actionbar_title_avaliacao);

        // fill writes into the tabs' views, which the pager makes on its first layout: a load that
        // ended before it found no card list. Posted to the pager, it runs after that layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                fill(false);
            }
        });
    }

    @Override
    public void setContext() {
        context = this;
    }

    @Override
    protected void preencheAvaliacao(Avaliacao avaliacao) {
        avaliacao.email = editTextEmail.getText().toString();
        avaliacao.comentario = editTextComentarios.getText().toString();

        avaliacao.modeloDispositivo = Constantes.DISPOSITIVO;
        avaliacao.versao = Constantes.VERSAO;

        avaliacao.aplicativo = "e-Processo";
        // podeAvaliar compares against this same name and code pair, so a record filled here
        // blocks rating again in this build; changing the version means changing both places.
        avaliacao.versao_app = "1.4.1";
        avaliacao.versao_code = 1040104;

        // servicos.rfb.url, quando definido, troca o endereço e a porta do serviço
        Uri servico = Uri.parse(Utils.servidor("https://movel.example:443"));
        // Only the scheme and host go into the URL; the port is kept apart, and Uri.getPort gives
        // -1 when the address has no port written.
        avaliacao.SERVICO_AVALIACAO_URL = servico.getScheme() + "://" + servico.getHost();
        avaliacao.SERVICO_AVALIACAO_PORTA = servico.getPort();
    }

    @Override
    public boolean podeAvaliar(Avaliacao avaliacao) {
        boolean podeAv = false;

        if (avaliacao != null) {
            // tratamento para a versao utilizada na avaliacao...
            if (!(1040104 == avaliacao.versao_code
                    && "1.4.1".equalsIgnoreCase(avaliacao.versao_app))) {
                podeAv = true;
            }
        }

        return podeAv;
    }

    @Override
    public SharedPreferences getPreferences() {
        return ProcessoApplication.getPreferences();
    }

    @Override
    public void registrarAvalytics(int evento) {
        String texto = "";

        switch (evento) {
            case ACIONOU_AVALIACAO:
                texto = "Acionou Avaliação";
                break;

            case PEDIDO_AVALIACAO:
                texto = "Pedido de Avaliação";
                break;

            case RESULTADO_AVALIACAO:
                texto = "Resultado de Avaliação";
                break;

            default:
                break;
        }

        // An unknown event code leaves texto empty, so no hint is sent.
        if (!texto.equals("")) {
            new Analytics(this).setScreenHint(texto);
        }
    }

}
