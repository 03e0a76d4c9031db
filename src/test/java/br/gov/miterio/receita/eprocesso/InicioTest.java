/*
 * Starts the app from the launcher through AppTeste, logs the first screen's texts and picture,
 * and checks its three dashboard buttons and the help tour. It then checks that work begun by the
 * splash reached its end: the server's settings are stored in the app's preferences, and the app's
 * push registration id is in the server's token list. Those last two checks poll with
 * AppTeste.esperar, since that work may still be running off the main thread when the search
 * screen opens.
 */
package br.gov.miterio.receita.eprocesso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.Button;

import br.gov.miterio.receita.eprocesso.ui.activity.PesquisarProcessosActivity;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;
import br.gov.miterio.receita.eprocesso.util.FCMStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as from the launcher: prints the texts of the first screen and saves its
 * picture as telas/inicio.png in the build dir.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InicioTest {

    @Test
    public void abreNaPesquisaComPainelAjudaEConfiguracoes() throws Exception {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();

        List<String> textos = AppTeste.textos(pesquisa);
        System.out.println("Tela: " + pesquisa.getClass().getSimpleName());
        for (String texto : textos) {
            System.out.println("  " + texto);
        }
        File png = AppTeste.salvarTela(pesquisa, "inicio");
        System.out.println("Imagem: " + png);

        // painel and rotulos are parallel arrays: index i pairs a button id with the label it must
        // show, and that label is also the assertion message.
        int[] painel = {R.id.dashboard_favoritos, R.id.dashboard_perguntas, R.id.dashboard_pagrfb};
        String[] rotulos = {"Favoritos", "Orientações", "Página da RFB"};
        for (int i = 0; i < painel.length; i++) {
            Button botao = pesquisa.findViewById(painel[i]);
            assertTrue(rotulos[i], botao.isShown());
            assertEquals(rotulos[i], botao.getText().toString());
        }
        assertTrue("help tour showing", pesquisa.ajudaEmExibicao());

        // the settings and the push registration the splash sent
        SharedPreferences preferencias = ConfiguracaoEprocessoStore.getPreferences(pesquisa);
        // The preferences are read again on each poll until every server setting matches or LIMITE
        // runs out.
        AppTeste.esperar(() -> configuracoesGuardadas(preferencias));
        AppTeste.esperar(() -> tokenRegistrado(FCMStore.getRegistrationId()));
    }

    private static boolean configuracoesGuardadas(SharedPreferences preferencias) {
        // The result is true only when every entry of "configuracoes" matches. An empty array
        // gives true at once. The key joins PROPERTY_CONFIG with the entry's idTipoConfiguracao,
        // so id 3 reads PROPERTY_CONFIG + "3".
        for (JsonElement elemento : AppTeste.servidor().dados().getAsJsonArray("configuracoes")) {
            JsonObject configuracao = elemento.getAsJsonObject();
            String chave = ConfiguracaoEprocessoStore.PROPERTY_CONFIG + configuracao.get("idTipoConfiguracao").getAsLong();
            // A preference not written yet reads as null, which never equals the server's value,
            // so the wait goes on.
            if (!configuracao.get("valor").getAsString().equals(preferencias.getString(chave, null))) {
                return false;
            }
        }
        return true;
    }

    private static boolean tokenRegistrado(String registro) {
        // This returns true at the first token whose registration_id equals the app's. An empty
        // "tokens" array keeps the wait going until it fails.
        for (JsonElement token : AppTeste.servidor().dados().getAsJsonArray("tokens")) {
            if (registro.equals(token.getAsJsonObject().get("registration_id").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
