/*
 * Exercises the authorization gate on a process's Documentos tab end to end, each test starting
 * from the search screen that @Before opens after reloading the local server's data. Tests seed
 * authorizations on the server, where autorizacao adds the token to acessoProtegido.tokens, and in
 * the Room database through guardar. They then drive the UI and read the results back through
 * shared state: the alert showing, the autorizacao_em_uso preference, the stored row and the
 * server's JSON. For gov.br, the test registers a browser activity and takes the AppAuth intent
 * the app starts. It performs the HTTP exchange itself through navegar and delivers AppAuth's
 * response back to the activity with receiveResult.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.fragment.DocumentosProcessoFragment;
import br.gov.miterio.receita.eprocesso.util.Gson;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.EndSessionResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The gate of a process's Documentos tab (AutorizacaoFragment) from the app's start: stored
 * authorizations, the keyword, the device activation, gov.br sign-in and sign-out (the test plays
 * the browser and hands the app AppAuth's result), the expired token, the access-code alert and
 * the activation screen's tour. Saves telas/autorizacao_gate.png and telas/ativar_dispositivo.png.
 * Other tests open the tab through {@link #abrirDocumentos(String)}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AutorizacaoTest {

    /**
     * Process numbers known to the test server. RESTITUICAO is used for most cases; DIVIDA_PGFN is
     * used for the CNPJ activation and for the bronze-level sign-in.
     */
    private static final String RESTITUICAO = "10880720001202311";
    private static final String DIVIDA_PGFN = "15504720003202201";
    /**
     * An 11-digit CPF and a 14-digit CNPJ used as NIs. The screens show them masked, as
     * 123.456.789-09 and 11.222.333/0001-81.
     */
    private static final String MARIA = "12345678909";
    private static final String EMPRESA = "11222333000181";

    /**
     * The search screen, opened fresh for each test. abrirDocumentos types into it and searches,
     * so it must be set before any helper that opens a process.
     */
    private PesquisarProcessosActivity pesquisa;

    @Before
    public void iniciar() throws Exception {
        // Reloading first resets the server's data, so tokens, messages and gov.br sessions left
        // by an earlier test cannot skew counts such as tokens.size() == 0.
        AppTeste.servidor().recarregar();
        pesquisa = AppTeste.iniciar();
    }

    @Test
    public void semAutorizacaoOfereceAtivacaoEGovBrComAutorizacoesListaOsNis() throws Exception {
        View aba = aba(abrirDocumentos(RESTITUICAO));
        assertTrue(aba.findViewById(R.id.bt_ativar_dispositivo).isShown());
        assertTrue(aba.findViewById(R.id.bt_entrar_gov_br).isShown());
        assertEquals(View.INVISIBLE, aba.findViewById(R.id.rv_lista_documentos).getVisibility());
        AppTeste.salvarTela(AppTeste.atual(), "autorizacao_gate");

        // Going back returns to the search screen so abrirDocumentos can search again. The two
        // authorizations are stored while away, so the new detail screen finds them when its tab
        // opens.
        AppTeste.voltar();
        guardar(autorizacao(MARIA, null, "2"), autorizacao(EMPRESA, null, "2"));
        View outra = aba(abrirDocumentos(RESTITUICAO));
        assertTrue(outra.findViewById(R.id.ll_autenticacao).isShown());
        assertFalse(outra.findViewById(R.id.dispositivo_nao_autorizado).isShown());
        Spinner nis = outra.findViewById(R.id.sp_cadastrador);
        // The test does not fix the spinner's order, so the two labels are sorted before they are
        // compared.
        String[] itens = {nis.getItemAtPosition(0).toString(), nis.getItemAtPosition(1).toString()};
        Arrays.sort(itens);
        assertEquals(Arrays.asList("CPF/CNPJ: 11.222.333/0001-81", "CPF/CNPJ: 123.456.789-09"), Arrays.asList(itens));
        // Finds the CNPJ's position (its label contains 0001), selects the other entry first and
        // then the CNPJ, so the final selection is a real change; the wait then reads the switch
        // from the preference.
        int empresa = nis.getItemAtPosition(0).toString().contains("0001") ? 0 : 1;
        nis.setSelection(1 - empresa);
        AppTeste.passar(100);
        nis.setSelection(empresa);
        AppTeste.esperar(() -> emUso() != null && EMPRESA.equals(emUso().getNi()));
    }

    @Test
    public void palavraChaveCurtaAvisaEAValidaEntraEFicaGuardada() throws Exception {
        guardar(autorizacao(MARIA, null, "2"));
        DetalharProcessoActivity detalhe = abrirDocumentos(RESTITUICAO);
        View aba = aba(detalhe);
        ((TextView) aba.findViewById(R.id.edittext_palavra_chave)).setText("mar24");
        aba.findViewById(R.id.bt_autenticar).performClick();
        assertEquals(detalhe.getString(R.string.msg_palavra_chave_invalida), mensagem());
        assertFalse(detalhe.isAutorizacaoLiberada());

        ((TextView) aba.findViewById(R.id.edittext_palavra_chave)).setText("maria2024");
        // Checking the save box makes the valid keyword persist. It appears first in the in-use
        // preference and later, asynchronously, in the Room row, hence the wait.
        aba.findViewById(R.id.checkbox_salvar_chave).performClick();
        aba.findViewById(R.id.bt_autenticar).performClick();
        assertEquals("maria2024", emUso().getPalavraChave());
        AppTeste.esperar(() -> documentos(detalhe) > 0 && !aba.findViewById(R.id.ll_autenticacao).isShown());
        AppTeste.esperar(() -> "maria2024".equals(guardada(MARIA).getPalavraChave()));
    }

    @Test
    public void ativacaoRecusaDadosInvalidosEMostraAMensagemDoServidor() {
        // With no NI chosen yet, activating gives the empty-NI message before any other check.
        AtivarDispositivoActivity ativar = abrirAtivacao(RESTITUICAO, true);
        ativar.findViewById(R.id.bt_ativar_dispositivo).performClick();
        assertEquals(ativar.getString(R.string.msg_ni_vazio), mensagem());

        ((Spinner) ativar.findViewById(R.id.sp_cadastrador)).setSelection(1);
        // The checks run in this order: a short device name, then a short keyword, then a
        // well-formed but wrong keyword that only the server rejects. The server's text is shown
        // verbatim, and no token is created.
        ativar(ativar, "meu", "maria2024");
        assertEquals(ativar.getString(R.string.msg_nome_dipositivo_invalido), mensagem());
        ativar(ativar, "celular da maria", "mar24");
        assertEquals(ativar.getString(R.string.msg_palavra_chave_invalida), mensagem());
        ativar(ativar, "celular da maria", "errada2024");
        AppTeste.esperar(() -> "CPF/CNPJ ou palavra-chave não confere com o cadastro do dispositivo.".equals(mensagem()));
        assertEquals(0, acesso().getAsJsonArray("tokens").size());
    }

    @Test
    public void ativacaoDeixadaAntesDaRespostaGuardaMasNaoAbreOProcesso() {
        AtivarDispositivoActivity ativar = abrirAtivacao(RESTITUICAO, true);
        ((Spinner) ativar.findViewById(R.id.sp_cadastrador)).setSelection(1);
        // Leaves the screen while the activation request is pending. The row is still stored, but
        // after 300 ms no activity has been started, so the process is not reopened.
        ativar(ativar, "celular da maria", "maria2024");
        AppTeste.voltar();
        AppTeste.esperar(() -> guardada(MARIA) != null);
        AppTeste.passar(300);
        assertNull(shadowOf(ativar.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void ativacaoDeCnpjGuardaAAutorizacaoEnviaOTermoEReabreAAbaAberta() throws Exception {
        // Activation for the CNPJ on the second process. On success, the app starts the detail
        // screen again on the tab that was open, index 2.
        AtivarDispositivoActivity ativar = abrirAtivacao(DIVIDA_PGFN, true);
        AppTeste.salvarTela(ativar, "ativar_dispositivo");
        ((Spinner) ativar.findViewById(R.id.sp_cadastrador)).setSelection(1);
        // The save box is checked so that the keyword typed here is kept in the stored row.
        ativar.findViewById(R.id.checkbox_salvar_chave).performClick();
        ativar(ativar, "celular da empresa", "alfa2024");

        DetalharProcessoActivity detalhe = AppTeste.seguir(DetalharProcessoActivity.class);
        assertEquals(2, detalhe.getCurrentTab());
        AppTeste.esperar(() -> documentos(detalhe) > 0);
        assertTrue(detalhe.isAutorizacaoLiberada());
        assertFalse(aba(detalhe).findViewById(R.id.dispositivo_nao_autorizado).isShown());

        Autorizacao guardada = guardada(EMPRESA);
        // The stored row keeps the typed name, the keyword and access form "2". Its token equals
        // the first token the server issued, so the app stores the server's token rather than one
        // of its own.
        assertEquals(Arrays.asList("celular da empresa", "alfa2024", "2"),
                Arrays.asList(guardada.getNomeDispositivo(), guardada.getPalavraChave(), guardada.getFormaAcesso()));
        assertEquals(guardada.getToken(), acesso().getAsJsonArray("tokens").get(0).getAsJsonObject().get("token").getAsString());
        // The term goes to the server after activation without blocking, so the test waits for
        // exactly one message and then checks that it carries the CNPJ.
        AppTeste.esperar(() -> acesso().getAsJsonArray("mensagens").size() == 1);
        assertEquals(EMPRESA, acesso().getAsJsonArray("mensagens").get(0).getAsJsonObject().get("ni").getAsString());
    }

    @Test
    public void tokenExpiradoApagaAAutorizacaoEAvisa() {
        // A validade in the past makes this token expired. Opening the tab is then expected to
        // clear both the in-use preference and the stored row.
        guardar(autorizacao(MARIA, "maria2024", "2", "01/01/2020"));
        DetalharProcessoActivity detalhe = abrirDocumentos(RESTITUICAO);
        AppTeste.esperar(() -> "A autorização deste dispositivo expirou. Ative o dispositivo novamente.".equals(mensagem()));
        assertNull(emUso());
        assertNull(guardada(MARIA));
        assertFalse(detalhe.isAutorizacaoLiberada());
        // Confirming the expiry alert finishes the detail screen.
        clicar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detalhe.isFinishing());
    }

    @Test
    public void codigoDeAcessoAvisaEOMenuMostraONiAutorizado() {
        // Access form "1" instead of "2". After the keyword, the app warns about the access-code
        // form, and the alert's negative button opens the device-authorization page in a view
        // intent.
        guardar(autorizacao(MARIA, null, "1"));
        DetalharProcessoActivity detalhe = abrirDocumentos(RESTITUICAO);
        ((TextView) aba(detalhe).findViewById(R.id.edittext_palavra_chave)).setText("maria2024");
        aba(detalhe).findViewById(R.id.bt_autenticar).performClick();
        assertEquals(detalhe.getString(R.string.msg_usuario_autenticado_cad_mob_cod_acesso), mensagem());
        clicar(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://www.receita.miterio.gov.br/eprocesso/autorizacao-dispositivo", AppTeste.proximaIntent().getDataString());

        // Afterwards the toolbar shows the device-user item, whose alert names the authorized CPF
        // in masked form.
        Toolbar barra = detalhe.findViewById(R.id.toolBar);
        assertTrue(barra.getMenu().findItem(R.id.usuario_autenticado_dispositivo_movel).isVisible());
        barra.getMenu().performIdentifierAction(R.id.usuario_autenticado_dispositivo_movel, 0);
        assertEquals("Este dispositivo está autorizado a acessar os processos do CPF 123.456.789-09.", mensagem());
    }

    @Test
    public void ajudaDaAtivacaoPercorreTresPaginas() {
        // Here the tour is left open. Each pass checks the current page's text, clicks the tour
        // view's child at index 1 to advance, and lets 50 ms pass; after the third page no tour is
        // showing.
        AtivarDispositivoActivity ativar = abrirAtivacao(RESTITUICAO, false);
        AppTeste.passar(300);
        for (int pagina : new int[]{R.string.info_documentos_pagina2, R.string.info_documentos_pagina3, R.string.info_documentos_pagina4}) {
            assertTrue(AppTeste.textos(ativar).contains(ativar.getString(pagina)));
            AppTeste.ajuda(ativar).getChildAt(1).performClick();
            AppTeste.passar(50);
        }
        assertFalse(ativar.ajudaEmExibicao());
    }

    @Test
    public void govBrOuroParteDoProcessoEntraEAoEncerrarASessaoAsAbasFecham() throws Exception {
        // Signs in with a CPF that is a party of the process. The expected results are the gold
        // level in the account alert and the person's full name in preferences.
        DetalharProcessoActivity detalhe = entrarGovBr(RESTITUICAO, MARIA, "senhamaria");
        AppTeste.esperar(() -> documentos(detalhe) > 0 && !aba(detalhe).findViewById(R.id.dispositivo_nao_autorizado).isShown());
        assertEquals("MARIA DA SILVA", ProcessoApplication.getPreferences().getString("nome", null));
        Toolbar barra = detalhe.findViewById(R.id.toolBar);
        assertTrue(barra.getMenu().findItem(R.id.usuario_autenticado_gov_br).isVisible());
        barra.getMenu().performIdentifierAction(R.id.usuario_autenticado_gov_br, 0);
        assertEquals("Você entrou com a conta gov.br do CPF 123.456.789-09, nível ouro.", mensagem());

        // "Encerrar sessão": the browser ends the session and AppAuth hands back the result
        clicar(DialogInterface.BUTTON_NEGATIVE);
        // This is AppAuth's end-session intent. Its authRequest extra holds the serialized request
        // and its authIntent extra holds the browser intent, whose URL the test fetches. The
        // redirect's state is copied into the response so that AppAuth's state check matches.
        Intent intent = AppTeste.proximaIntent();
        EndSessionRequest pedido = EndSessionRequest.jsonDeserialize(intent.getStringExtra("authRequest"));
        Uri volta = Uri.parse(navegar(((Intent) intent.getParcelableExtra("authIntent")).getDataString(), null));
        EndSessionResponse resposta = new EndSessionResponse.Builder(pedido).setState(volta.getQueryParameter("state")).build();
        shadowOf(detalhe).receiveResult(intent, Activity.RESULT_OK, resposta.toIntent());
        AppTeste.passar(100);
        // Once the result is delivered the gate closes again: the subject preference is gone, the
        // tab shows the not-authorized view, and the server holds no gov.br session.
        assertFalse(detalhe.isAutorizacaoLiberada());
        assertNull(ProcessoApplication.getPreferences().getString("subject", null));
        assertTrue(aba(detalhe).findViewById(R.id.dispositivo_nao_autorizado).isShown());
        assertEquals(0, acesso().getAsJsonArray("sessoesGovBr").size());
    }

    @Test
    public void govBrSemNavegadorCanceladoForaDoProcessoOuBronzeNaoEntra() throws Exception {
        // a device without a browser: the sign-in offers one from the Play Store
        DetalharProcessoActivity semNavegador = abrirDocumentos(RESTITUICAO);
        // No browser has been registered yet, so the click gives the no-app alert.
        aba(semNavegador).findViewById(R.id.bt_entrar_gov_br).performClick();
        assertEquals(semNavegador.getString(R.string.aplicativoNaoInstalado), mensagem());
        clicar(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store's details page for a browser package; only the end
        // of the URL is compared.
        assertTrue(AppTeste.proximaIntent().getDataString().endsWith("details?id=com.android.chrome"));
        AppTeste.voltar();

        // A null CPF makes entrarGovBr deliver a cancelled result. This call also registers the
        // browser that the later sign-ins in this test use.
        DetalharProcessoActivity detalhe = entrarGovBr(RESTITUICAO, null, null);
        assertEquals(detalhe.getString(R.string.msg_login_cancelado), mensagem());

        // a CPF that is no party of the process
        entrar(detalhe, pedirGovBr(detalhe), "98765432100", "senhajoao");
        // The refusal arrives asynchronously and is recognized by the alert's title, not by its
        // message.
        AppTeste.esperar(() -> ShadowAlertDialog.getLatestDialog() != null && detalhe.getString(R.string.msg_acesso_nao_permitido)
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle())));
        assertFalse(detalhe.isAutorizacaoLiberada());

        // a party of the bronze level: the account's dialog offers to raise it
        AppTeste.voltar();
        // The gov.br session stays in place across processes, so opening the second process shows
        // the bronze-level account alert straight away, with a neutral button to raise the level.
        DetalharProcessoActivity pgfn = abrirDocumentos(DIVIDA_PGFN);
        assertEquals("Você entrou com a conta gov.br do CPF 987.654.321-00, nível bronze.", mensagem());
        assertEquals(pgfn.getString(R.string.alertDialogAumentarNivelContaGovBr),
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertFalse(pgfn.isAutorizacaoLiberada());
        assertTrue(aba(pgfn).findViewById(R.id.dispositivo_nao_autorizado).isShown());
    }

    // ---

    /** From the search screen, the process's detail on its Documentos tab, the tour closed. */
    DetalharProcessoActivity abrirDocumentos(String numero) {
        ((TextView) pesquisa.findViewById(R.id.et_numero_processo)).setText(numero);
        // Searches, follows to the detail activity, and closes any tour covering the tabs. It then
        // selects tab 2 and lets 300 ms of main-looper time pass so the fragment can load its
        // gate.
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        DetalharProcessoActivity detalhe = AppTeste.seguir(DetalharProcessoActivity.class);
        fecharAjuda(detalhe);
        ((TabLayout) detalhe.findViewById(R.id.tabbar)).getTabAt(2).select();
        AppTeste.passar(300);
        return detalhe;
    }

    private AtivarDispositivoActivity abrirAtivacao(String numero, boolean fecharAjuda) {
        // Opens the Documentos tab and clicks its activation button. With fecharAjuda false the
        // tour is left showing, so its own test can walk through it.
        aba(abrirDocumentos(numero)).findViewById(R.id.bt_ativar_dispositivo).performClick();
        AtivarDispositivoActivity ativar = AppTeste.seguir(AtivarDispositivoActivity.class);
        if (fecharAjuda) {
            fecharAjuda(ativar);
        }
        return ativar;
    }

    /**
     * Fills in the name and the keyword and clicks activate. The caller must have selected the NI
     * already, because the empty-NI check comes first.
     */
    private static void ativar(AtivarDispositivoActivity ativar, String nome, String palavraChave) {
        ((TextView) ativar.findViewById(R.id.edittext_nome_aparelho)).setText(nome);
        ((TextView) ativar.findViewById(R.id.edittext_palavra_chave)).setText(palavraChave);
        ativar.findViewById(R.id.bt_ativar_dispositivo).performClick();
    }

    /**
     * The Documentos tab, a browser on the device (one AppAuth can choose), and "Entrar com
     * gov.br" with the CPF and password; without a CPF the person cancels the sign-in.
     */
    private DetalharProcessoActivity entrarGovBr(String numero, String cpf, String senha) throws Exception {
        // Registers a browser activity that handles BROWSABLE VIEW intents for http and https, so
        // AppAuth finds a browser. Without it, the sign-in shows the no-app alert instead.
        ShadowPackageManager pacotes = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName navegador = new ComponentName("com.android.chrome", "com.android.chrome.Main");
        pacotes.addActivityIfNotPresent(navegador);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
        filtro.addCategory(Intent.CATEGORY_BROWSABLE);
        filtro.addDataScheme("http");
        filtro.addDataScheme("https");
        pacotes.addIntentFilterForActivity(navegador, filtro);
        // The package is given a signature array because AppAuth's browser selection reads package
        // signatures.
        pacotes.getInternalMutablePackageInfo("com.android.chrome").signatures = new Signature[]{new Signature("00")};

        DetalharProcessoActivity detalhe = abrirDocumentos(numero);
        // A null CPF delivers RESULT_CANCELED with AppAuth's user-cancelled error, as if the
        // person had closed the browser.
        if (cpf == null) {
            shadowOf(detalhe).receiveResult(pedirGovBr(detalhe), Activity.RESULT_CANCELED,
                    AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.toIntent());
        } else {
            entrar(detalhe, pedirGovBr(detalhe), cpf, senha);
        }
        return detalhe;
    }

    /** The intent AppAuth's authorization runs in. */
    private static Intent pedirGovBr(DetalharProcessoActivity detalhe) {
        // Clicking the sign-in button makes the app start an intent carrying the AppAuth request;
        // the test reads it back as the next started intent.
        aba(detalhe).findViewById(R.id.bt_entrar_gov_br).performClick();
        return AppTeste.proximaIntent();
    }

    /** The test plays the browser on the sign-in page and hands the app AppAuth's result. */
    private static void entrar(DetalharProcessoActivity detalhe, Intent intent, String cpf, String senha) throws Exception {
        // The request is rebuilt from the authRequest extra so that the response built from the
        // redirect belongs to it.
        AuthorizationRequest pedido = AuthorizationRequest.jsonDeserialize(intent.getStringExtra("authRequest"));
        Uri pagina = ((Intent) intent.getParcelableExtra("authIntent")).getData();
        // Fetching the sign-in page must return an HTML form. Posting the CPF and password to
        // /authorize then returns the redirect location that AuthorizationResponse parses.
        assertTrue(navegar(pagina.toString(), null).contains("<form"));
        // The redirect_uri is URL-encoded because it goes inside a form body; the state is copied
        // unchanged from the page's URL.
        String volta = navegar(AppTeste.servidor().url() + "/authorize", "cpf=" + cpf + "&senha=" + senha
                + "&redirect_uri=" + URLEncoder.encode(pagina.getQueryParameter("redirect_uri"), "UTF-8")
                + "&state=" + pagina.getQueryParameter("state"));
        AuthorizationResponse resposta = new AuthorizationResponse.Builder(pedido).fromUri(Uri.parse(volta)).build();
        shadowOf(detalhe).receiveResult(intent, Activity.RESULT_OK, resposta.toIntent());
    }

    /** The browser: the page, or where a redirect leads. */
    static String navegar(String url, String formulario) {
        // Runs the request off the main thread. Redirects are not followed, so a 302 returns its
        // Location header as a string instead of loading the next page; that string is what the
        // test hands to AppAuth. Any other response returns its body decoded as UTF-8.
        return AppTeste.emSegundoPlano(() -> {
            HttpsURLConnection conexao = (HttpsURLConnection) new URL(url).openConnection();
            conexao.setInstanceFollowRedirects(false);
            // With a form, the connection is switched to output, which makes it a POST, and the
            // body is written as UTF-8 before the response code is read.
            if (formulario != null) {
                conexao.setDoOutput(true);
                try (OutputStream saida = conexao.getOutputStream()) {
                    saida.write(formulario.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (conexao.getResponseCode() == 302) {
                return conexao.getHeaderField("Location");
            }
            try (InputStream entrada = conexao.getInputStream()) {
                return new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
            }
        });
    }

    /** The Documentos tab's view. */
    static View aba(DetalharProcessoActivity detalhe) {
        // Searches the detail screen's fragments for the Documentos fragment and returns its view.
        // The test fails if that fragment is not attached.
        for (Fragment fragmento : detalhe.getSupportFragmentManager().getFragments()) {
            if (fragmento instanceof DocumentosProcessoFragment) {
                return fragmento.getView();
            }
        }
        throw new AssertionError("no Documentos tab");
    }

    private static int documentos(DetalharProcessoActivity detalhe) {
        // The number of documents the tab's list adapter currently holds; it is greater than 0
        // only once access has been granted and the list loaded.
        return ((RecyclerView) aba(detalhe).findViewById(R.id.rv_lista_documentos)).getAdapter().getItemCount();
    }

    /** An authorization of a device the stand-in activated for the NI (it knows the token). */
    static Autorizacao autorizacao(String ni, String palavraChave, String formaAcesso) {
        // The far-off validade keeps the token valid in every test that uses this overload.
        return autorizacao(ni, palavraChave, formaAcesso, "31/12/2099");
    }

    private static Autorizacao autorizacao(String ni, String palavraChave, String formaAcesso, String validade) {
        Autorizacao autorizacao = new Autorizacao();
        autorizacao.setNi(ni);
        autorizacao.setNomeDispositivo("celular");
        autorizacao.setPalavraChave(palavraChave);
        // The token text is built from the NI and the validade, so each pairing gives a distinct
        // token, for example token-12345678909-31/12/2099.
        autorizacao.setToken("token-" + ni + "-" + validade);
        autorizacao.setFormaAcesso(formaAcesso);
        JsonObject token = new JsonObject();
        token.addProperty("token", autorizacao.getToken());
        token.addProperty("ni", ni);
        token.addProperty("formaAcesso", formaAcesso);
        token.addProperty("validade", validade);
        token.addProperty("desativado", false);
        // The same token is added to the server's acessoProtegido.tokens so the server accepts it.
        // The caller must still store the returned object with guardar for the app to see it.
        AppTeste.servidor().alterar(dados -> dados.getAsJsonObject("acessoProtegido").getAsJsonArray("tokens").add(token));
        return autorizacao;
    }

    static void guardar(Autorizacao... autorizacoes) {
        // The inserts run through emSegundoPlano, which returns the callable's value, hence the
        // null.
        AppTeste.emSegundoPlano(() -> {
            for (Autorizacao autorizacao : autorizacoes) {
                EProcessoDataBase.getInstance().autorizacaoDAO().insert(autorizacao);
            }
            return null;
        });
    }

    private static Autorizacao guardada(String ni) {
        return AppTeste.emSegundoPlano(() -> EProcessoDataBase.getInstance().autorizacaoDAO().obterPorNi(ni));
    }

    /** Room refuses the main thread, which is the test's. */
    private static JsonObject acesso() {
        // The server's live data, so each call sees the tokens, messages and gov.br sessions as
        // they are at that moment.
        return AppTeste.servidor().dados().getAsJsonObject("acessoProtegido");
    }

    private static Autorizacao emUso() {
        // The app keeps the authorization in use as JSON under autorizacao_em_uso. The tests
        // expect null here when none is in use.
        return Gson.getInstance().fromJson(ProcessoApplication.getPreferences().getString("autorizacao_em_uso", null), Autorizacao.class);
    }

    /** The message of the alert showing, or null. */
    static String mensagem() {
        AlertDialog alerta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Only the latest alert is examined, and only while it is showing, so a dismissed alert
        // reads as null.
        return alerta == null || !alerta.isShowing() ? null : String.valueOf(shadowOf(alerta).getMessage());
    }

    private static void clicar(int botao) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(botao).performClick();
        // The 50 ms pass lets the work posted by the click run before the next check.
        AppTeste.passar(50);
    }

    private static void fecharAjuda(Activity activity) {
        // Gives the tour time to appear, then hides steps until none is showing, because hiding
        // one step can show the next.
        AppTeste.passar(300);
        while (((EProcessoActivity) activity).ajudaEmExibicao()) {
            AppTeste.ajuda(activity).hide();
        }
    }
}
