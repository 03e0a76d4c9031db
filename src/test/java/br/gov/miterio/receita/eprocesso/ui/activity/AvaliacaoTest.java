/*
 * Tests the rating screen opened by a direct Intent against the local server's rating service,
 * whose data is reloaded before each test. A rating is made on the service cards: cartao scrolls
 * each card into view and avaliar sets its two rating bars. The floating button's first click
 * moves to the next tab, and a second click there sends; esperarMensagem waits for the alert that
 * follows. Results are checked on both sides: the JSON the server received and the rows kept
 * through the activerecord models. Other tests cover the checks and server error codes before a
 * send, reopening for the same version, and the help tour.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;

import com.alienlabz.activerecord.Model;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rating screen, started by an Intent as the host does, against the stand-in's rating service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvaliacaoTest {

    private static final String EMAIL = "maria@exemplo.com.br";

    @Before
    public void dadosDoServidor() throws Exception {
        AppTeste.servidor().recarregar();
    }

    @Test
    public void avaliaComentaEEnvia() {
        AvaliacaoActivity tela = abrir();
        // The comment contains one word the app masks, in two casings. Both are expected to be
        // replaced by five asterisks, on the server and in the saved row alike.
        enviarAvaliacao(tela, "Bom, mas que PORRA de demora. Porra!");

        // the server took the services in order, unrated ones as 0, and the comment masked
        JsonArray recebidas = AppTeste.servidor().dados().getAsJsonObject("avaliacao").getAsJsonArray("recebidas");
        // Exactly one rating was received, with nine services in screen order. Services left
        // unrated are sent with 0.0 for both items, as index 1 shows.
        assertEquals(1, recebidas.size());
        JsonObject recebida = recebidas.get(0).getAsJsonObject();
        assertEquals("e-Processo", recebida.get("aplicativo").getAsString());
        assertEquals(EMAIL, recebida.get("email").getAsString());
        assertEquals("Bom, mas que ***** de demora. *****!", recebida.get("comentario").getAsString());
        JsonArray funcionalidades = recebida.getAsJsonArray("listFuncionalidade");
        assertEquals(9, funcionalidades.size());
        assertEquals("{\"funcionalidade\":\"Pesquisa de processos\",\"listItem\":[{\"item\":\"Facilidade de Navegação\",\"nota\":4.0},"
                + "{\"item\":\"Clareza das Informações\",\"nota\":5.0}]}", funcionalidades.get(0).toString());
        // each card kept its own service, those reached by scrolling too
        assertEquals("{\"funcionalidade\":\"Detalhes do processo\",\"listItem\":[{\"item\":\"Facilidade de Navegação\",\"nota\":0.0},"
                + "{\"item\":\"Clareza das Informações\",\"nota\":0.0}]}", funcionalidades.get(1).toString());
        assertEquals("{\"funcionalidade\":\"Partes interessadas\",\"listItem\":[{\"item\":\"Facilidade de Navegação\",\"nota\":3.0},"
                + "{\"item\":\"Clareza das Informações\",\"nota\":2.0}]}", funcionalidades.get(4).toString());
        assertEquals("{\"funcionalidade\":\"Orientações\",\"listItem\":[{\"item\":\"Facilidade de Navegação\",\"nota\":1.0},"
                + "{\"item\":\"Clareza das Informações\",\"nota\":2.0}]}", funcionalidades.get(8).toString());

        // saved on the device: the rating and each service's grades
        Avaliacao salva = Model.findLast(Avaliacao.class);
        assertEquals("Bom, mas que ***** de demora. *****!", salva.comentario);
        // The saved row carries the app's version code; the reopening test below refuses a second
        // send for this same version.
        assertEquals(1040104, salva.versao_code);
        assertNotNull(salva.dataAvaliacao);
        // getServicos lists the services in the same order as the server's list, so indexes 0, 4
        // and 8 match the three cards rated.
        List<AvaliacaoServico> servicos = AvaliacaoServico.getServicos();
        assertEquals(Float.valueOf(4), servicos.get(0).ratingFacilidadeNavegacao);
        assertEquals(Float.valueOf(2), servicos.get(4).ratingClarezaInformacoes);
        assertEquals(Float.valueOf(1), servicos.get(8).ratingFacilidadeNavegacao);
    }

    @Test
    public void verificacoesAntesEDepoisDoEnvio() {
        AvaliacaoActivity tela = abrir();
        // The first click only moves to the second tab. The second click, with nothing rated,
        // gives AV010.
        tela.fab.performClick();
        assertEquals(1, tela.tabLayout.getSelectedTabPosition());
        tela.fab.performClick();
        assertEquals(tela.getString(R.string.AV010), esperarMensagem());

        // The checks pass in turn. With a rating in place, an e-mail with no domain suffix gives
        // AV011.
        avaliar(tela, "Pesquisa de processos", 3, 3);
        tela.editTextEmail.setText("maria@exemplo");
        tela.fab.performClick();
        assertEquals(tela.getString(R.string.AV011), esperarMensagem());

        tela.editTextEmail.setText(EMAIL);
        // Removing the active network makes the send fail on the device with erroSemConexao. The
        // saved network info is restored so that the later sends reach the server.
        ConnectivityManager rede = (ConnectivityManager) tela.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conectada = rede.getActiveNetworkInfo();
        shadowOf(rede).setActiveNetworkInfo(null);
        tela.fab.performClick();
        assertEquals(tela.getString(R.string.erroSemConexao), esperarMensagem());
        shadowOf(rede).setActiveNetworkInfo(conectada);

        // the server's codes: 99 unavailable, 01 refused (an application it does not take)
        AppTeste.servidor().alterar(dados -> dados.getAsJsonObject("avaliacao").addProperty("disponivel", false));
        tela.fab.performClick();
        assertEquals(tela.getString(R.string.Erro99), esperarMensagem());
        AppTeste.servidor().alterar(dados -> {
            dados.getAsJsonObject("avaliacao").addProperty("disponivel", true);
            dados.getAsJsonObject("avaliacao").add("aplicativos", new JsonArray());
        });
        tela.fab.performClick();
        assertEquals(tela.getString(R.string.Erro01), esperarMensagem());

        // nothing was kept on either side, and the button works again
        assertNull(Model.findLast(Avaliacao.class));
        assertEquals(0, AppTeste.servidor().dados().getAsJsonObject("avaliacao").getAsJsonArray("recebidas").size());
        assertTrue(tela.fab.isEnabled());
    }

    @Test
    public void reabrirMostraAUltimaAvaliacaoERecusaAMesmaVersao() throws Exception {
        // Sends once, goes back, then opens a fresh instance that loads the last rating from the
        // device.
        enviarAvaliacao(abrir(), "Muito bom");
        AppTeste.voltar();

        AvaliacaoActivity tela = abrir();
        AppTeste.esperar(() -> tela.textviewDataUltimaAvaliacao.getVisibility() == View.VISIBLE);
        String data = tela.textviewDataUltimaAvaliacao.getText().toString();
        // The date line is AV008, a space, then dd/MM/yyyy HH:mm.
        assertTrue(data, data.matches(tela.getString(R.string.AV008) + " \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals(EMAIL, tela.editTextEmail.getText().toString());
        assertEquals("Muito bom", tela.editTextComentarios.getText().toString());
        AppTeste.salvarTela(tela, "avaliacao-reaberta");
        assertEquals("3.0 2.0", notas(cartao(tela, "Partes interessadas")));
        assertEquals("1.0 2.0", notas(cartao(tela, "Orientações")));
        assertEquals("0.0 0.0", notas(cartao(tela, "Detalhes do processo")));
        View cartao = cartao(tela, "Pesquisa de processos");
        assertEquals("4.0 5.0", notas(cartao));

        // the same version may not rate again: everything is locked, and the send is refused
        assertFalse(cartao.findViewById(R.id.ratingBarFacilidadeNavegacao).isEnabled());
        assertFalse(tela.editTextComentarios.isEnabled());
        assertFalse(tela.fab.isEnabled());
        // After switching tab, the click gives alerta_versao_avaliacao, and the server still holds
        // only the first rating.
        tela.tabLayout.getTabAt(1).select();
        tela.fab.performClick();
        assertEquals(tela.getString(R.string.alerta_versao_avaliacao), esperarMensagem());
        assertEquals(1, AppTeste.servidor().dados().getAsJsonObject("avaliacao").getAsJsonArray("recebidas").size());
    }

    @Test
    public void ajudaPercorreOsPassosEVoltaPeloMenu() {
        AvaliacaoActivity tela = abrir();
        int[] passos = {R.string.info_avaliacao_1, R.string.info_avaliacao_2, R.string.info_avaliacao_3,
                R.string.info_avaliacao_4, R.string.info_avaliacao_5, R.string.info_avaliacao_6};
        // Each of the six steps shows its text as the first non-button text in the tour view.
        // Clicking the step's button advances, and after the sixth no tour remains.
        for (int passo : passos) {
            ShowcaseView ajuda = AppTeste.ajuda(tela);
            assertNotNull(ajuda);
            assertEquals(tela.getString(passo), textos(ajuda).get(0));
            botao(ajuda).performClick();
        }
        assertNull(AppTeste.ajuda(tela));

        // the menu's help starts it again, from the services tab
        tela.tabLayout.getTabAt(1).select();
        Toolbar toolbar = tela.findViewById(R.id.toolbar);
        // The menu item is passed to onOptionsItemSelected directly. It switches back to tab 0 and
        // restarts the tour at its first step.
        tela.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_info));
        assertEquals(0, tela.tabLayout.getSelectedTabPosition());
        assertEquals(tela.getString(R.string.info_avaliacao_1), textos(AppTeste.ajuda(tela)).get(0));
    }

    /** Opens the screen and waits for its first load (and, on a first opening, the help tour). */
    private static AvaliacaoActivity abrir() {
        AppTeste.servidor();
        AvaliacaoActivity tela = AppTeste.abrir(new Intent(RuntimeEnvironment.getApplication(), AvaliacaoActivity.class));
        // The 200 ms pass lets the first load finish, and on a first opening it lets the tour
        // appear.
        AppTeste.passar(200);
        return tela;
    }

    /** Rates two services, writes the e-mail and the comment, sends, and waits for AV013. */
    private static void enviarAvaliacao(AvaliacaoActivity tela, String comentario) {
        // Any tour is hidden step by step first, because it would cover the cards.
        while (AppTeste.ajuda(tela) != null) {
            AppTeste.ajuda(tela).hide();
        }
        avaliar(tela, "Pesquisa de processos", 4, 5);
        avaliar(tela, "Partes interessadas", 3, 2);
        avaliar(tela, "Orientações", 1, 2);
        // The first click moves to the next tab, where the e-mail and comment are filled in; the
        // second click sends.
        tela.fab.performClick();
        tela.editTextEmail.setText(EMAIL);
        tela.editTextComentarios.setText(comentario);
        tela.fab.performClick();
        assertEquals(tela.getString(R.string.AV013), esperarMensagem());
    }

    private static void avaliar(AvaliacaoActivity tela, String servico, int facilidade, int clareza) {
        View cartao = cartao(tela, servico);
        ((RatingBar) cartao.findViewById(R.id.ratingBarFacilidadeNavegacao)).setRating(facilidade);
        ((RatingBar) cartao.findViewById(R.id.ratingBarClarezaInformacoes)).setRating(clareza);
    }

    /** The service's card, scrolled onto the screen. */
    private static View cartao(AvaliacaoActivity tela, String servico) {
        // Scans cardList's children for the card whose service label equals the name. It asks for
        // that card to be scrolled on screen, lets layout settle, and asserts that part of it is
        // visible; the test fails if no card matches.
        for (int i = 0; i < tela.cardList.getChildCount(); i++) {
            View cartao = tela.cardList.getChildAt(i);
            TextView nome = cartao.findViewById(R.id.lblServico);
            if (nome != null && servico.contentEquals(nome.getText())) {
                cartao.requestRectangleOnScreen(new Rect(0, 0, cartao.getWidth(), cartao.getHeight()), true);
                AppTeste.passar(100);
                assertTrue(servico, cartao.getGlobalVisibleRect(new Rect()));
                return cartao;
            }
        }
        throw new AssertionError("no card for " + servico);
    }

    private static String notas(View cartao) {
        // The two ratings as floats joined by a space, so grades 4 and 5 give "4.0 5.0".
        return ((RatingBar) cartao.findViewById(R.id.ratingBarFacilidadeNavegacao)).getRating() + " "
                + ((RatingBar) cartao.findViewById(R.id.ratingBarClarezaInformacoes)).getRating();
    }

    /** Waits for an alert (not the progress) and returns its message, closing it. */
    private static String esperarMensagem() {
        // While the request runs, a ProgressDialog is the latest dialog, so the wait skips it
        // until a real alert is showing.
        AppTeste.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog alerta = ShadowDialog.getLatestDialog();
        String mensagem = ((TextView) alerta.findViewById(android.R.id.message)).getText().toString();
        // Dismissing the alert lets the next wait tell a new alert from this one.
        alerta.dismiss();
        return mensagem;
    }

    private static List<String> textos(View view) {
        List<String> textos = new java.util.ArrayList<>();
        // Collects non-empty texts depth first and leaves out buttons, which are TextViews too, so
        // a tour step's first text is its message and not its button label.
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).length() > 0) {
            textos.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textos.addAll(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return textos;
    }

    private static Button botao(ViewGroup ajuda) {
        // Returns the first Button among the tour view's direct children; nested views are not
        // searched.
        for (int i = 0; i < ajuda.getChildCount(); i++) {
            if (ajuda.getChildAt(i) instanceof Button) {
                return (Button) ajuda.getChildAt(i);
            }
        }
        throw new AssertionError("no button in the tour step");
    }
}
