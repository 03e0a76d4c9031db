package br.gov.miterio.receita.eprocesso.ui.activity;

import android.widget.EditText;
import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DepuracaoI3Test {
    @Test
    public void depurar() {
        ShadowLog.stream = System.out;
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        ((EditText) pesquisa.findViewById(R.id.et_numero_processo)).setText("10880720001202311");
        try {
            java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
                try {
                    retrofit2.Response<?> r = br.gov.miterio.receita.eprocesso.service.EProcessoClient.getInstance().getProcessoService().obterProcessoPorNumero("10880720001202311").execute();
                    System.out.println("RESP " + r.code() + " " + r.body());
                } catch (Throwable t) { t.printStackTrace(System.out); }
            }).get();
        } catch (Exception e) { e.printStackTrace(System.out); }
        System.out.println("ENABLED " + pesquisa.findViewById(R.id.bt_pesquisar).isEnabled());
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        System.out.println("ENABLED after " + pesquisa.findViewById(R.id.bt_pesquisar).isEnabled());
        AppTeste.passar(3000);
        System.out.println("ENABLED later " + pesquisa.findViewById(R.id.bt_pesquisar).isEnabled());
        if (ShadowAlertDialog.getLatestAlertDialog() != null)
            System.out.println("DIALOG " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        System.out.println("NEXT " + shadowOf(pesquisa).peekNextStartedActivity());
        System.out.println("NEXT app " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
