/*
 * Opens a draft request screen through the AutorizacaoTest gate: a token is added to the server
 * data, an authorization is stored, and the process's Documentos tab is opened. The tests then
 * drive IncluirSolicitacaoJuntadaActivity, held in r, through its FAB menu, the fragments tagged
 * "sjd", AlertDialogs and Robolectric shadows. They check both what the screen shows and the
 * server's "juntadas.solicitacoes" JSON, in which a draft has codigoSituacaoAtual 9. Every helper
 * that reads r needs incluir to have run first, so each test begins with abrirRascunho or
 * abrirRascunhoComAjuda. After each tap a helper waits with AppTeste.passar or esperar, because
 * results appear only once the looper has run. The file chooser and the camera are answered with
 * shadowOf(r).receiveResult.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.data.model.v4.SelectableModel;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaAlegacoesFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaListaDocumentosFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaNovoDocumentoFragment;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servidor.Servidor;

/**
 * Including a solicitação de juntada (issue 9), from the app's start against the stand-in server,
 * access granted by a device authorization: the draft and its documents (attached, photographed,
 * typed), editing and removing them, the type dialog, the allegations, sending without a signature
 * and through a PSC, a new draft's tour and a sent document's download. The test plays the file chooser, the camera and the browser.
 * Saves telas/rascunho_juntada.png and telas/alegacoes.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IncluirSolicitacaoJuntadaTest {

    /**
     * An 11-digit CPF and a 14-digit CNPJ are used as the NIs that open drafts.
     */
    private static final String MARIA = "12345678909";
    private static final String EMPRESA = "11222333000181";

    /**
     * The AutorizacaoTest instance provides the shared setup and abrirDocumentos, which opens a
     * process's Documentos tab.
     */
    private final AutorizacaoTest gate = new AutorizacaoTest();
    /** The draft's screen. */
    private IncluirSolicitacaoJuntadaActivity r;

    @Before
    public void iniciar() throws Exception {
        // one external storage, as on a device (Robolectric gives its public folders another root)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The authorization test's setup runs only after the storage root has been set.
        gate.iniciar();
        // Makes Uris under MediaStore.AUTHORITY resolve to DocumentosProcessoTest.Midia in this
        // test.
        Robolectric.setupContentProvider(DocumentosProcessoTest.Midia.class, MediaStore.AUTHORITY);
    }

    @Test
    public void rascunhoMostraOsDocumentosSemOTermoEBaixaUmDeles() throws Exception {
        // The arguments are the process number, NI, palavra-chave and formaAcesso, which are
        // passed on to the token and the authorization.
        abrirRascunho("10880720001202311", EMPRESA, "alfa2024", "2");
        // The count and size describe one document, yet the draft holds two, so one of them is
        // left out of both figures.
        assertEquals("1 47.08 KB", texto(R.id.tv_quantidade_documentos) + " " + texto(R.id.tv_tamanho_documentos));
        assertEquals(2, r.getSolicitacaoJuntada().getDocumentos().size());
        AppTeste.salvarTela(r, "rascunho_juntada");
        SwipeMenuListView lista = r.findViewById(R.id.lv_documentos);
        // Tapping a row asks for confirmation before opening. The positive answer opens the PDF,
        // and aberto reads it back as text.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        responder(BUTTON_POSITIVE);
        assertTrue(aberto().contains("(requerimento.pdf) Tj"));
    }

    @Test
    public void criaORascunhoComArquivoEIncluiFotoEDocumentoRedigido() throws Exception {
        abrirRascunho("10880720002202312", MARIA, "maria2024", "1");
        // A new draft starts empty: "0" documents and "0.00 KB".
        assertEquals("0 0.00 KB", texto(R.id.tv_quantidade_documentos) + " " + texto(R.id.tv_tamanho_documentos));
        novoDocumento("Comprovante de Pagamento");
        escrever(R.id.et_titulo, "Pagamento da taxa");
        escrever(R.id.et_data_documento, "10012024");
        // A sparse file of 20 bytes. The server later records it with numeroTamanho 20.
        anexar(arquivo("comprovante.pdf", 20));
        salvar();
        assertEquals(r.getString(R.string.msg_documento_solicitacao_incluido), ShadowToast.getTextOfLatestToast());
        novoDocumento("Declaração");
        // The camera writes these five bytes, so the server records size 5.
        fotografar(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 1});
        salvar();
        novoDocumento("Requerimento");
        // The line break is stored on the server as "<br/>" (see the check below).
        redigir("Requeiro a juntada.\nNestes termos.");
        salvar();
        assertEquals("3", texto(R.id.tv_quantidade_documentos));

        // Index 0 holds a document of origin SISTEMA, so the three documents added here are at
        // indexes 1 to 3.
        JsonArray documentos = rascunhoNoServidor("1002").getAsJsonArray("documentos");
        assertEquals("SISTEMA", campo(documentos, 0, "origem"));
        assertEquals("comprovante.pdf 20", campo(documentos, 1, "nomeArquivo") + " " + campo(documentos, 1, "numeroTamanho"));
        // The photo's name is generated, so only its pattern is matched: "JPEG_", anything,
        // ".jpg", then size 5.
        assertTrue((campo(documentos, 2, "nomeArquivo") + " " + campo(documentos, 2, "numeroTamanho")).matches("JPEG_.*\\.jpg 5"));
        assertEquals("Requeiro a juntada.<br/>Nestes termos.", campo(documentos, 3, "conteudoTexto"));
    }

    @Test
    public void editaORedigidoExcluiUmDocumentoEORascunho() throws Exception {
        abrirRascunho("10880720002202312", MARIA, "maria2024", "1");
        // Three documents: two typed and one attached. Row 0 is the first typed one.
        novoDocumento("Requerimento");
        redigir("Texto antigo");
        salvar();
        novoDocumento("Declaração");
        redigir("Outra declaração");
        salvar();
        novoDocumento("Declaração");
        anexar(arquivo("declaracao.pdf", 3));
        salvar();

        // Opens row 0's swipe menu; item 0 edits the document in the new-document fragment.
        deslizar(0, 0);
        AppTeste.esperar(() -> fragmento() instanceof SolicitacaoJuntadaNovoDocumentoFragment);
        fecharAjuda();
        assertEquals("Texto antigo", texto(R.id.et_conteudo_documento));
        // When a typed document is edited, its title field is hidden.
        assertFalse(r.findViewById(R.id.layout_titulo).isShown());
        escrever(R.id.et_conteudo_documento, "Texto novo");
        salvar();
        assertEquals(r.getString(R.string.msg_documento_solicitacao_alterado), ShadowToast.getTextOfLatestToast());

        // Item 2 of row 1's menu deletes the document, after the confirmation answered below.
        deslizar(1, 2);
        responder(BUTTON_POSITIVE);
        AppTeste.esperar(() -> "2".equals(texto(R.id.tv_quantidade_documentos)));
        // The server still holds 3 entries: the SISTEMA one plus the two documents left. The
        // edited text is at index 1.
        JsonArray documentos = rascunhoNoServidor("1002").getAsJsonArray("documentos");
        assertEquals(3, documentos.size());
        assertEquals("Texto novo", campo(documentos, 1, "conteudoTexto"));

        // Deleting the whole draft empties the list and removes it from the server.
        menu(R.id.fab_excluir_rascunho);
        responder(BUTTON_POSITIVE);
        AppTeste.esperar(() -> "0".equals(texto(R.id.tv_quantidade_documentos)));
        assertEquals(r.getString(R.string.msg_solicitacao_rascunho_excluida), ShadowToast.getTextOfLatestToast());
        assertNull(rascunhoNoServidor("1002"));
        // the draft's file went with it
        assertEquals(0, AppTeste.servidor().dados().getAsJsonObject("rascunhos").getAsJsonObject("arquivos").size());
    }

    @Test
    public void dialogoEscolheOTipoPorClassificacaoESubclassificacao() throws Exception {
        abrirRascunho("10880720002202312", MARIA, "maria2024", "1");
        // No type is given, so the type dialog is opened by hand.
        novoDocumento(null);
        AlertDialog dialogo = dialogoTipos();
        Spinner classificacao = dialogo.findViewById(R.id.sp_classificacao);
        Spinner subclassificacao = dialogo.findViewById(R.id.sp_subclassificacao);
        Spinner tipo = dialogo.findViewById(R.id.sp_tipo_documento);
        // the most used first: no type of the third classification is
        assertEquals(3, classificacao.getCount());
        // The switch lists all document types, which adds the fourth classification.
        dialogo.findViewById(R.id.sw_todos_documentos).performClick();
        AppTeste.esperar(() -> classificacao.getCount() == 4);
        // a single subclassification and type are chosen by themselves, and so are those marked padrao
        classificacao.setSelection(3);
        // Selecting classification 3 fills in both lower spinners without further input.
        AppTeste.esperar(() -> "Arquivos Arquivo Não Paginável".equals(selecionado(subclassificacao) + " " + selecionado(tipo)));
        classificacao.setSelection(1);
        AppTeste.esperar(() -> "Petições e Requerimentos Requerimento".equals(selecionado(subclassificacao) + " " + selecionado(tipo)));
        // Position 2 of the subclassification spinner leads to the type "Recurso Voluntário".
        subclassificacao.setSelection(2);
        AppTeste.esperar(() -> "Recurso Voluntário".equals(selecionado(tipo)));

        // Confirming the dialog sets the activity's type; this type requires allegations, so the
        // allegations row appears.
        responder(BUTTON_POSITIVE);
        AppTeste.esperar(() -> r.getTipoDocumento() != null && r.getTipoDocumento().isExigeAlegacao());
        assertEquals("Recurso Voluntário", texto(R.id.ac_tipo_documento));
        assertTrue(r.findViewById(R.id.rl_selecionar_alegacoes).isShown());
    }

    @Test
    public void alegacoesDaArvoreFiltradaVaoParaODocumento() throws Exception {
        abrirRascunho("10880720002202312", MARIA, "maria2024", "1");
        // A type that requires allegations, so the allegations button leads to their tree.
        novoDocumento("Recurso Voluntário");
        abrirAlegacoes();
        ExpandableListView arvore = r.findViewById(R.id.elv_alegacoes);
        // the process is of ITR: only its allegations are suggested
        assertEquals(1, arvore.getExpandableListAdapter().getGroupCount());
        // Turning on all allegations asks for confirmation; after it, four tributo groups are
        // shown.
        r.findViewById(R.id.sw_todas_alegacoes).performClick();
        responder(BUTTON_POSITIVE);
        assertEquals(4, arvore.getExpandableListAdapter().getGroupCount());
        // The filter "laudo" leaves a single group.
        escrever(R.id.et_filtro_alegacoes, "laudo");
        assertEquals(1, arvore.getExpandableListAdapter().getGroupCount());
        // The tema is checked while the filter is on. It is still selected after the filter is
        // cleared, as the text checked below shows.
        tema("ITR", "Laudo técnico").findViewById(R.id.cb_tema).performClick();
        escrever(R.id.et_filtro_alegacoes, "");
        View outros = tema("ITR", "Outros");
        outros.findViewById(R.id.cb_tema).performClick();
        ((TextView) outros.findViewById(R.id.et_especificar)).setText("Reserva legal");
        // 500 ms so the screenshot shows the rows settled.
        AppTeste.passar(500);
        AppTeste.salvarTela(r, "alegacoes");
        // Confirming the selection returns to the new-document fragment, whose alegações text
        // lists the chosen temas.
        r.findViewById(R.id.bt_selecionar_alegacao).performClick();

        AppTeste.esperar(() -> fragmento() instanceof SolicitacaoJuntadaNovoDocumentoFragment && r.findViewById(R.id.tv_alegacoes) != null);
        fecharAjuda();
        // Each tema is shown as " - name" on its own line; an Outros tema adds " - " and the text
        // typed for it.
        assertEquals(" - Laudo técnico\n - Outros - Reserva legal", texto(R.id.tv_alegacoes));
        redigir("Razões do recurso.");
        salvar();
        // Index 1 is the document saved here, after the SISTEMA one.
        JsonArray alegacoes = rascunhoNoServidor("1002").getAsJsonArray("documentos").get(1).getAsJsonObject().getAsJsonArray("alegacoes");
        // The first allegation is stored by its id.
        assertEquals("ALG-212", campo(alegacoes, 0, "id"));
        // The text typed for Outros is stored in temaAlegacao.nomeOutros.
        assertEquals("Reserva legal", alegacoes.get(1).getAsJsonObject().getAsJsonObject("temaAlegacao").get("nomeOutros").getAsString());
    }

    @Test
    public void textosDosTemasOutrosFicamComOsSeusAoRecolherEExpandir() throws Exception {
        abrirRascunho("10880720002202312", MARIA, "maria2024", "1");
        novoDocumento("Recurso Voluntário");
        abrirAlegacoes();
        r.findViewById(R.id.sw_todas_alegacoes).performClick();
        responder(BUTTON_POSITIVE);
        // The row's parent is the inner list of matérias for IRPF, not the outer tree.
        View deducoes = tema("IRPF", "Outros");
        ExpandableListView materias = (ExpandableListView) deducoes.getParent();
        // The last row laid out in that inner list is the second Outros row to fill in.
        View omissao = materias.getChildAt(materias.getChildCount() - 1);
        deducoes.findViewById(R.id.cb_tema).performClick();
        ((TextView) deducoes.findViewById(R.id.et_especificar)).setText("Juros");
        omissao.findViewById(R.id.cb_tema).performClick();
        ((TextView) omissao.findViewById(R.id.et_especificar)).setText("Multa");
        // the rows' views are bound again, to other temas
        materias.collapseGroup(0);
        // Each collapse and expand gets 100 ms of looper time, so the rows are rebound before the
        // selection is read.
        AppTeste.passar(100);
        materias.expandGroup(0);
        AppTeste.passar(100);
        r.findViewById(R.id.bt_selecionar_alegacao).performClick();
        AppTeste.esperar(() -> fragmento() instanceof SolicitacaoJuntadaNovoDocumentoFragment && r.findViewById(R.id.tv_alegacoes) != null);
        // Each typed text stays with its own tema after the rows are rebound.
        assertEquals(" - Outros - Juros\n - Outros - Multa", texto(R.id.tv_alegacoes));
    }

    @Test
    public void filtroEInterruptorSemAsAlegacoesCarregadas() throws Exception {
        abrirRascunho("10880720002202312", MARIA, "maria2024", "1");
        novoDocumento("Recurso Voluntário");
        // meanwhile, the type stopped demanding allegations: their load fails
        AppTeste.servidor().alterar(dados -> dados.getAsJsonObject("tiposDocumentos").getAsJsonArray("tipos").get(2).getAsJsonObject()
                .addProperty("exigeAlegacao", false));
        // The screen asks for the allegations and gets the server's refusal as a message.
        r.findViewById(R.id.ib_selecionar_alegacoes).performClick();
        AppTeste.esperar(() -> "O tipo de documento não admite alegações.".equals(AutorizacaoTest.mensagem()));
        // The help tour is closed and the message is dismissed, which leaves the allegations
        // fragment without loaded data.
        fecharAjuda();
        responder(BUTTON_POSITIVE);
        // The filter and the switch still work on the empty tree, and the select button stays
        // disabled.
        escrever(R.id.et_filtro_alegacoes, "laudo");
        r.findViewById(R.id.sw_todas_alegacoes).performClick();
        responder(BUTTON_POSITIVE);
        assertFalse(r.findViewById(R.id.bt_selecionar_alegacao).isEnabled());
    }

    @Test
    public void enviaSemAssinaturaEPeloRetornoDoPsc() throws Exception {
        // no draft yet: the first visit's tour is walked through by its buttons, the empty list's step too
        abrirRascunhoComAjuda("15504720003202201", EMPRESA, "alfa2024", "2");
        // percorrerAjuda walks the tour through its own buttons and returns each step's text in
        // order.
        List<String> passos = SolicitacoesJuntadaTest.percorrerAjuda(r);
        assertEquals(Arrays.asList(r.getString(R.string.info_incluir_sjd), r.getString(R.string.info_qtd_doc),
                r.getString(R.string.info_lista_doc_sjd)), passos.subList(0, 3));
        // The last step is the one about the send button.
        assertEquals(r.getString(R.string.info_fab_enviar_sjd), passos.get(passos.size() - 1));
        // a cópia simples needs no signature: it is sent at once
        novoDocumento("Contrato Social");
        // the type's label has the room the title's has
        assertEquals(r.findViewById(R.id.et_titulo).getPaddingTop(), r.findViewById(R.id.ac_tipo_documento).getPaddingTop());
        // Latin-1 keeps these bytes one to one, so they can be compared exactly with the
        // downloaded file.
        byte[] contrato = "%PDF-1.4 contrato social".getBytes(StandardCharsets.ISO_8859_1);
        // The file is created empty, then its real content is written.
        File arquivoContrato = arquivo("contrato.pdf", 0);
        Files.write(arquivoContrato.toPath(), contrato);
        anexar(arquivoContrato);
        // Marks the document as a cópia simples before saving.
        r.findViewById(R.id.sw_copia_simples).performClick();
        salvar();
        menu(R.id.fab_enviar_sjd);
        AppTeste.esperar(() -> r.getString(R.string.alertDialogSolicitacaoEnviadaComSucesso).equals(AutorizacaoTest.mensagem()));
        JsonObject enviada = solicitacaoNoServidor("1003");
        // The sent request has codigoSituacaoAtual 3 instead of 9, so rascunhoNoServidor would no
        // longer return it.
        assertEquals(3, enviada.get("codigoSituacaoAtual").getAsInt());
        responder(BUTTON_POSITIVE);
        // The positive answer opens a receipt PDF that contains the protocol number returned by
        // the server.
        assertTrue(aberto().contains("(Protocolo: " + enviada.get("numeroProtocoloEnvio").getAsString() + ") Tj"));
        AppTeste.esperar(() -> "0".equals(texto(R.id.tv_quantidade_documentos)));
        // the sent document, downloaded from the request's detail, is the file uploaded
        DetalharProcessoActivity processo = (DetalharProcessoActivity) AppTeste.voltar();
        ((TabLayout) processo.findViewById(R.id.tabbar)).getTabAt(3).select();
        // Opens the detail of the first request in the list; the true is passed on to
        // SolicitacoesJuntadaTest.abrirDetalhe.
        DetalharSolicitacaoJuntadaActivity detalhe = SolicitacoesJuntadaTest.abrirDetalhe(SolicitacoesJuntadaTest.lista(processo), 0, true);
        ListView documentosEnviados = detalhe.findViewById(R.id.lv_documentos_sjd);
        // Taps row 1 of the sent documents, then confirms the download.
        SolicitacoesJuntadaTest.tocar(documentosEnviados, 1);
        SolicitacoesJuntadaTest.confirmar(detalhe.getString(R.string.msg_dialog_confirmacao_download_documento));
        // Consumes the next started intent before reading the downloaded file.
        AppTeste.proximaIntent();
        assertArrayEquals(contrato, Files.readAllBytes(SolicitacoesJuntadaTest.baixado(detalhe, "contrato.pdf").toPath()));
        AppTeste.voltar();
        ((TabLayout) processo.findViewById(R.id.tabbar)).getTabAt(2).select();
        // Lets the tab switch settle, then opens a new draft from the same process.
        AppTeste.passar(300);
        incluir(processo);
        fecharAjuda();

        // otherwise the CNPJ chooses how it signs; several PSCs: the person picks one
        novoDocumento("Declaração");
        redigir("Declaramos.");
        salvar();
        menu(R.id.fab_enviar_sjd);
        // The negative answer to the first dialog leads to the PSC choice, which appears only
        // after a wait.
        responder(BUTTON_NEGATIVE);
        AppTeste.esperar(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.sp_psc) != null);
        AlertDialog escolha = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Spinner pscs = escolha.findViewById(R.id.sp_psc);
        // The spinner has three entries.
        assertEquals(3, pscs.getCount());
        // Confirming with the spinner still at its first entry gives the select-certificate error
        // and keeps the dialog open.
        responder(BUTTON_POSITIVE);
        assertEquals(r.getString(R.string.msg_erro_selecione_certificado), AutorizacaoTest.mensagem());
        // Entry 2 opens the WebView at that PSC's path, with the space encoded as %20 and the CNPJ
        // as ni.
        pscs.setSelection(2);
        escolha.getButton(BUTTON_POSITIVE).performClick();
        WebView pagina = r.findViewById(R.id.webview);
        assertTrue(pagina.isShown() && shadowOf(pagina).getLastLoadedUrl().contains("/psc/PSC%20Beta%20Certifica?ni=" + EMPRESA));
        // Back hides the WebView while staying on the draft's screen.
        r.onBackPressed();
        assertFalse(pagina.isShown());

        // one PSC opens by itself; its page returns to the app, which sends
        menu(R.id.fab_enviar_sjd);
        // This time the positive answer opens the PSC page without a choice.
        responder(BUTTON_POSITIVE);
        AppTeste.esperar(pagina::isShown);
        String url = shadowOf(pagina).getLastLoadedUrl();
        // navegar fetches the loaded page, which must show the signer's name.
        assertTrue(AutorizacaoTest.navegar(url, null).contains("MARIA DA SILVA"));
        // Calls the page's address without its query, sending ni and responsavelLegal=true, and
        // gets back the return URL.
        String retorno = AutorizacaoTest.navegar(url.substring(0, url.indexOf('?')), "ni=" + EMPRESA + "&responsavelLegal=true");
        // Hands the return URL to the WebViewClient as if the page had navigated there.
        shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, retorno);
        // The return starts a new IncluirSolicitacaoJuntadaActivity, so r must be replaced before
        // any helper reads it.
        r = AppTeste.seguir(IncluirSolicitacaoJuntadaActivity.class);
        AppTeste.esperar(() -> r.getString(R.string.alertDialogSolicitacaoEnviadaComSucesso).equals(AutorizacaoTest.mensagem()));
        responder(BUTTON_NEGATIVE);
        AppTeste.esperar(() -> "0".equals(texto(R.id.tv_quantidade_documentos)));
        JsonObject assinada = solicitacaoNoServidor("1003");
        // The request is signed by the person's CPF in the role "Interessado Principal".
        assertEquals(MARIA + " Interessado Principal", assinada.get("cpfRepresentanteEnvio").getAsString() + " " + assinada.get("papelResponsavelEnvio").getAsString());
    }

    @Test
    public void novoDocumentoMostraAMensagemDeCadaVerificacao() throws Exception {
        abrirRascunho("10880720002202312", MARIA, "maria2024", "1");
        novoDocumento(null);
        // Each step fixes the previous error and saves again, so each check sees the next
        // validation in order.
        assertEquals(r.getString(R.string.msg_erro_tipo_documento_obrigatorio), erroAoSalvar(R.id.layout_tipo_documento));
        escolherTipo("Petição");
        assertEquals(r.getString(R.string.msg_erro_titulo_documento_obrigatorio), erroAoSalvar(R.id.layout_titulo));
        // A title of 101 "a" characters: the char array starts as '\0' characters, which are then
        // replaced.
        escrever(R.id.et_titulo, new String(new char[101]).replace('\0', 'a'));
        assertEquals(r.getString(R.string.msg_erro_titulo_documento_tamanho_invalido), erroAoSalvar(R.id.layout_titulo));
        escrever(R.id.et_titulo, "Taxa #1");
        // "#" is refused, and the message lists the forbidden characters.
        assertTrue(erroAoSalvar(R.id.layout_titulo).startsWith("O título não pode conter os caracteres: @, %, '"));
        escrever(R.id.et_titulo, "Pedido de revisão");
        // Dates are typed as ddMMyyyy, so "31022024" asks for 31 February.
        escrever(R.id.et_data_documento, "31022024");
        assertEquals(r.getString(R.string.msg_erro_data_documento_invalido), erroAoSalvar(R.id.layout_dataDocumento));
        escrever(R.id.et_data_documento, "01012099");
        assertEquals(r.getString(R.string.msg_erro_data_maior_data_atual), erroAoSalvar(R.id.layout_dataDocumento));
        escrever(R.id.et_data_documento, "10012024");
        // With valid fields and no file, the error comes as a message, not on a field.
        assertEquals(r.getString(R.string.msg_erro_selecione_documento), mensagemAoSalvar());

        // A name with an accented letter is refused.
        anexar(arquivo("relatório.pdf", 1));
        assertEquals(r.getString(R.string.msg_erro_nome_arquivo_invalido), mensagemAoSalvar());
        // 57 "a" characters plus ".pdf" make a 61-character name, which is too long.
        anexar(arquivo(new String(new char[57]).replace('\0', 'a') + ".pdf", 1));
        assertEquals(r.getString(R.string.msg_erro_nome_arquivo_tamanho_invalido), mensagemAoSalvar());
        anexar(arquivo("planilha.xlsx", 1));
        assertEquals(r.getString(R.string.msg_erro_extensao_arquivo_invalida, "\".pdf\", \".txt\", \".jpg\", \".jpeg\", \".bmp\", \".png\""), mensagemAoSalvar());
        // A file without an extension is refused as soon as it is attached, so the message is read
        // without saving.
        anexar(arquivo("semextensao", 1));
        assertEquals(r.getString(R.string.msg_erro_extensao_arquivo_inexistente), AutorizacaoTest.mensagem());
        // 15 MB plus one byte, 15728641 bytes, is over the 15 MB limit.
        anexar(arquivo("grande.pdf", 15 * 1024 * 1024 + 1));
        assertEquals(r.getString(R.string.msg_erro_tamanho_arquivo_invalido, 15), mensagemAoSalvar());
        // a ZIP turns the type into the non-paginable one, whose limit is 150 MB
        anexar(arquivo("grande.zip", 150 * 1024 * 1024 + 1));
        // After the ZIP, the type becomes "Arquivo Não Paginável" and a description field appears.
        AppTeste.esperar(() -> r.findViewById(R.id.layout_descricao).isShown());
        assertEquals("Arquivo Não Paginável", texto(R.id.ac_tipo_documento));
        // "|" is refused in the description.
        escrever(R.id.et_descricao_nao_paginavel, "Planilhas | extratos");
        assertTrue(erroAoSalvar(R.id.layout_descricao).startsWith("A descrição não pode conter os caracteres: @"));
        escrever(R.id.et_descricao_nao_paginavel, "Planilhas");
        // 150 MB plus one byte, 157286401 bytes, still fits in an int and is over the 150 MB
        // limit.
        assertEquals(r.getString(R.string.msg_erro_tamanho_arquivo_invalido, 150), mensagemAoSalvar());
        // Deletes the large files both under escolhidos/ and at the cache root.
        for (String nome : new String[]{"escolhidos/grande.zip", "escolhidos/grande.pdf", "grande.zip", "grande.pdf"}) {
            new File(r.getCacheDir(), nome).delete();
        }

        // Switches to typed content and leaves it empty.
        redigir("");
        assertEquals(r.getString(R.string.msg_erro_conteudo_documento_obrigatorio), erroAoSalvar(R.id.layout_conteudo_documento));
        escrever(R.id.et_conteudo_documento, "Conteúdo");
        // With content, the current type "Petição" is refused for typed documents.
        assertEquals(r.getString(R.string.msg_erro_tipo_documento_extensao_invalida), mensagemAoSalvar());
        escolherTipo("Recurso Voluntário");
        // A type that requires allegations refuses to save without any.
        assertEquals(r.getString(R.string.msg_erro_selecione_alegacao), mensagemAoSalvar());
    }

    @Test
    public void limitesTipoAlegacoesEEnvioSemDocumentoOuPscMostramAMensagem() throws Exception {
        // a draft of 16 documents, one with 40 allegations, of a CNPJ without cloud certificates
        AppTeste.servidor().alterar(dados -> {
            // A draft for process 1003 with 16 documents, ids "6110" to "6125". Only the first one
            // gets 40 allegations, because i == 0 is part of the inner loop's condition.
            JsonObject rascunho = json("{id: '6001', idProcesso: 1003, codigoSituacaoAtual: 9, documentos: []}");
            for (int i = 0; i < 16; i++) {
                JsonObject documento = json("{id: '61" + (10 + i) + "', nomeArquivo: 'doc.pdf', origem: 'LOCAL', numeroTamanho: 1,"
                        + " tipoDocumento: {id: 'MTItMDAxLTY0LTA3', nome: 'Declaração'}, alegacoes: []}");
                for (int j = 0; i == 0 && j < 40; j++) {
                    documento.getAsJsonArray("alegacoes").add(json("{id: 'ALG-311'}"));
                }
                rascunho.getAsJsonArray("documentos").add(documento);
            }
            dados.getAsJsonObject("juntadas").getAsJsonArray("solicitacoes").add(rascunho);
            // An empty certificate list leaves the CNPJ with no PSC to sign with.
            dados.getAsJsonObject("sicdin").add("certificados", new JsonArray());
        });
        abrirRascunho("15504720003202201", EMPRESA, "alfa2024", "2");
        // With 16 documents, both adding and sending report the limit of 15.
        menu(R.id.fab_incluir_documento_sjd);
        assertEquals(r.getString(R.string.msg_erro_qtd_documentos_sjd_invalida, 15), AutorizacaoTest.mensagem());
        menu(R.id.fab_enviar_sjd);
        responder(BUTTON_NEGATIVE);
        assertEquals(r.getString(R.string.msg_erro_qtd_documentos_sjd_invalida, 15), AutorizacaoTest.mensagem());
        // Deletes row 1 twice, keeping row 0 with its 40 allegations. The count drops to "15",
        // then "14".
        for (String quantidade : new String[]{"15", "14"}) {
            deslizar(1, 0);
            responder(BUTTON_POSITIVE);
            AppTeste.esperar(() -> quantidade.equals(texto(R.id.tv_quantidade_documentos)));
        }

        // Confirming the type dialog without choosing gives the required-type message.
        novoDocumento(null);
        dialogoTipos();
        responder(BUTTON_POSITIVE);
        assertEquals(r.getString(R.string.msg_erro_tipo_documento_obrigatorio), AutorizacaoTest.mensagem());
        escolherTipo("Recurso Voluntário");
        abrirAlegacoes();
        // Confirming with nothing checked gives the select-an-allegation error.
        assertEquals(r.getString(R.string.msg_erro_selecione_alegacao), selecionarAlegacoes());
        View outros = tema("IRPJ", "Outros");
        outros.findViewById(R.id.cb_tema).performClick();
        assertEquals(r.getString(R.string.msg_erro_tema_outros_nao_especificado), selecionarAlegacoes());
        ((TextView) outros.findViewById(R.id.et_especificar)).setText("Juros");
        // Once the Outros text is filled in, the next check is the limit of 40: the draft's first
        // document already holds 40 allegations.
        assertEquals(r.getString(R.string.msg_erro_quantidade_alegacao_maxima_invalida, 40), selecionarAlegacoes());

        // Two backs leave the allegations fragment and the new-document fragment, returning to the
        // list.
        r.onBackPressed();
        r.onBackPressed();
        AppTeste.esperar(() -> fragmento() instanceof SolicitacaoJuntadaListaDocumentosFragment && r.findViewById(R.id.fab_mais).isShown());
        menu(R.id.fab_enviar_sjd);
        responder(BUTTON_NEGATIVE);
        // With no certificates, sending ends in the no-PSC message.
        AppTeste.esperar(() -> r.getString(R.string.msg_erro_usuario_sem_psc).equals(AutorizacaoTest.mensagem()));
        responder(BUTTON_POSITIVE);
        // Its positive answer opens the portal address stored in the configuration.
        assertEquals(ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_PORTAL_SERVICO_RFB), AppTeste.proximaIntent().getDataString());

        // After the draft is deleted, sending asks for at least one document.
        menu(R.id.fab_excluir_rascunho);
        responder(BUTTON_POSITIVE);
        AppTeste.esperar(() -> "0".equals(texto(R.id.tv_quantidade_documentos)));
        menu(R.id.fab_enviar_sjd);
        assertEquals(r.getString(R.string.msg_erro_sjd_ao_menos_um_documento), AutorizacaoTest.mensagem());
    }

    // ---

    /** A device authorization of the NI (as the activation leaves it), the process's Documentos tab, then its draft. */
    private void abrirRascunho(String numero, String ni, String palavraChave, String formaAcesso) {
        // Same as abrirRascunhoComAjuda, but the tour is closed.
        abrirRascunhoComAjuda(numero, ni, palavraChave, formaAcesso);
        fecharAjuda();
    }

    /** The draft's screen, its first visit's tour showing. */
    private void abrirRascunhoComAjuda(String numero, String ni, String palavraChave, String formaAcesso) {
        // Adds an active token for the NI, valid until 2099, so that the server accepts the stored
        // authorization.
        AppTeste.servidor().alterar(dados -> dados.getAsJsonObject("acessoProtegido").getAsJsonArray("tokens").add(json("{token: 'token-"
                + ni + "', ni: '" + ni + "', apelido: 'celular', formaAcesso: '" + formaAcesso + "', validade: '31/12/2099', desativado: false}")));
        AutorizacaoTest.guardar(AutorizacaoTest.autorizacao(ni, palavraChave, formaAcesso));
        // The Documentos tab opened by the gate is the starting point for incluir.
        incluir(gate.abrirDocumentos(numero));
    }

    /** From the process's Documentos tab, the draft's screen. */
    private void incluir(DetalharProcessoActivity detalhe) {
        // The FAB is used only after the detail screen's authorization is released.
        AppTeste.esperar(detalhe::isAutorizacaoLiberada);
        detalhe.findViewById(R.id.fab_mais1).performClick();
        detalhe.findViewById(R.id.fab_incluir_sjd1).performClick();
        // Sets r; the wait then covers both the loaded draft and the visible FAB.
        r = AppTeste.seguir(IncluirSolicitacaoJuntadaActivity.class);
        AppTeste.esperar(() -> r.getSolicitacaoJuntada() != null && r.findViewById(R.id.fab_mais).isShown());
    }

    /** The help tour of a screen's first visit, closed. */
    private void fecharAjuda() {
        // Waits 300 ms so that any tour has been added, then hides every ShowcaseView in the
        // content view.
        AppTeste.passar(300);
        ViewGroup conteudo = r.findViewById(android.R.id.content);
        for (int i = 0; i < conteudo.getChildCount(); i++) {
            if (conteudo.getChildAt(i) instanceof ShowcaseView) {
                ((ShowcaseView) conteudo.getChildAt(i)).hide();
            }
        }
    }

    private androidx.fragment.app.Fragment fragmento() {
        // Every screen of the draft is a fragment with the tag "sjd", so instanceof tells which
        // screen is showing.
        return r.getSupportFragmentManager().findFragmentByTag("sjd");
    }

    /** The FAB menu's item. */
    private void menu(int item) {
        // Opens the FAB menu before tapping its item, then waits 50 ms.
        r.findViewById(R.id.fab_mais).performClick();
        r.findViewById(item).performClick();
        AppTeste.passar(50);
    }

    /** The new document's screen, with the type when given. */
    private void novoDocumento(String tipo) {
        menu(R.id.fab_incluir_documento_sjd);
        // Waits until the save button is enabled, which marks the new-document fragment as ready.
        AppTeste.esperar(() -> fragmento() instanceof SolicitacaoJuntadaNovoDocumentoFragment && r.findViewById(R.id.bt_salvar_documento).isEnabled());
        fecharAjuda();
        if (tipo != null) {
            escolherTipo(tipo);
        }
    }

    /** Types the name in the autocomplete and taps the first suggestion. */
    private void escolherTipo(String nome) {
        AutoCompleteTextView tipo = r.findViewById(R.id.ac_tipo_documento);
        tipo.requestFocus();
        escrever(R.id.ac_tipo_documento, nome);
        tipo.showDropDown();
        AppTeste.passar(100);
        ((ListPopupWindow) ReflectionHelpers.getField(tipo, "mPopup")).performItemClick(0);
        // Returns only when the chosen type's name equals the requested one.
        AppTeste.esperar(() -> r.getTipoDocumento() != null && nome.equals(r.getTipoDocumento().getNome()));
    }

    private void redigir(String texto) {
        // The switch toggles between attaching a file and typing, so each new document calls this
        // once.
        r.findViewById(R.id.sw_selecionar_redigir_arquivo).performClick();
        escrever(R.id.et_conteudo_documento, texto);
    }

    /** A file of that size, sparse, in a folder of the cache the FileProvider serves. */
    private File arquivo(String nome, long tamanho) throws Exception {
        // Files go in the cache's escolhidos folder, which the FileProvider serves.
        File arquivo = new File(r.getCacheDir(), "escolhidos/" + nome);
        arquivo.getParentFile().mkdirs();
        try (RandomAccessFile acesso = new RandomAccessFile(arquivo, "rw")) {
            // setLength gives the size without writing data, so 150 MB costs no disk. A size of 0
            // gives an empty file.
            acesso.setLength(tamanho);
        }
        return arquivo;
    }

    /** The file chooser: the person picks the file, handed to the app by a content Uri. */
    private void anexar(File arquivo) {
        r.findViewById(R.id.ib_selecionar_arquivo).performClick();
        Intent pedido = shadowOf(r).getNextStartedActivityForResult().intent;
        // The app wraps an ACTION_GET_CONTENT in a chooser, so the inner intent is checked.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pedido.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers with a FileProvider content Uri, as a picker would.
        shadowOf(r).receiveResult(pedido, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(r, "br.gov.miterio.receita.eprocesso.provider", arquivo)));
        AppTeste.passar(50);
    }

    /** The camera: it writes the photo where the app asked (the FileProvider's Uri) and answers OK. */
    private void fotografar(byte[] foto) throws Exception {
        // Registers a camera activity and its filter, so that the capture intent resolves, and
        // grants CAMERA.
        ShadowPackageManager pacotes = shadowOf(r.getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Captura");
        pacotes.addActivityIfNotPresent(camera);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        pacotes.addIntentFilterForActivity(camera, filtro);
        shadowOf(r.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        r.findViewById(R.id.ib_abrir_camera).performClick();
        Intent pedido = shadowOf(r).getNextStartedActivityForResult().intent;
        // Writes the photo to the EXTRA_OUTPUT Uri that the app passed.
        try (OutputStream saida = r.getContentResolver().openOutputStream(pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            saida.write(foto);
        }
        // Answers without data, since the photo is already at the app's Uri.
        shadowOf(r).receiveResult(pedido, Activity.RESULT_OK, null);
        AppTeste.passar(50);
    }

    /** Saves the document and waits for the list, reloaded. */
    private void salvar() {
        r.findViewById(R.id.bt_salvar_documento).performClick();
        // A save ends back on the list fragment with the FAB shown.
        AppTeste.esperar(() -> fragmento() instanceof SolicitacaoJuntadaListaDocumentosFragment && r.findViewById(R.id.fab_mais).isShown());
    }

    private String erroAoSalvar(int layout) {
        r.findViewById(R.id.bt_salvar_documento).performClick();
        // String.valueOf turns a missing error into "null" rather than throwing.
        return String.valueOf(((TextInputLayout) r.findViewById(layout)).getError());
    }

    private String mensagemAoSalvar() {
        r.findViewById(R.id.bt_salvar_documento).performClick();
        return AutorizacaoTest.mensagem();
    }

    /** Swipes the row open and taps the menu's item. */
    private void deslizar(int linha, int item) {
        SwipeMenuListView lista = r.findViewById(R.id.lv_documentos);
        // smoothOpenMenu skips the touch gesture. getChildAt(linha) assumes the list is not
        // scrolled.
        lista.smoothOpenMenu(linha);
        AppTeste.passar(300);
        ((SwipeMenuLayout) lista.getChildAt(linha)).getMenuView().getChildAt(item).performClick();
        AppTeste.passar(50);
    }

    private AlertDialog dialogoTipos() {
        r.findViewById(R.id.ib_selecionar_tipo_documento).performClick();
        AppTeste.passar(100);
        // The type dialog is the dialog of the fragment tagged "selecionartipodocumento".
        AlertDialog dialogo = (AlertDialog) ((DialogFragment) r.getSupportFragmentManager().findFragmentByTag("selecionartipodocumento")).getDialog();
        // Waits until the classifications are loaded, meaning more than one entry.
        AppTeste.esperar(() -> ((Spinner) dialogo.findViewById(R.id.sp_classificacao)).getCount() > 1);
        return dialogo;
    }

    private static String selecionado(Spinner spinner) {
        return ((SelectableModel) spinner.getSelectedItem()).getNome();
    }

    private void abrirAlegacoes() {
        r.findViewById(R.id.ib_selecionar_alegacoes).performClick();
        // The allegations screen is ready once its select button is enabled.
        AppTeste.esperar(() -> fragmento() instanceof SolicitacaoJuntadaAlegacoesFragment && r.findViewById(R.id.bt_selecionar_alegacao).isEnabled());
        fecharAjuda();
    }

    private String selecionarAlegacoes() {
        r.findViewById(R.id.bt_selecionar_alegacao).performClick();
        return AutorizacaoTest.mensagem();
    }

    /** The tema's row, its tributo's group (the only one open) and matérias expanded. */
    private View tema(String tributo, String tema) {
        ExpandableListView arvore = r.findViewById(R.id.elv_alegacoes);
        ExpandableListAdapter grupos = arvore.getExpandableListAdapter();
        for (int i = 0; i < grupos.getGroupCount(); i++) {
            // Groups of other tributos are collapsed, leaving only the matching one open.
            if (!tributo.equals(((TextView) grupos.getGroupView(i, false, null, arvore).findViewById(R.id.tv_tributo)).getText().toString())) {
                arvore.collapseGroup(i);
                continue;
            }
            arvore.expandGroup(i);
            AppTeste.passar(100);
            // Child 0 of the tributo group is the nested ExpandableListView of matérias; all of
            // its groups are expanded.
            ExpandableListView materias = (ExpandableListView) grupos.getChildView(i, 0, true, null, arvore);
            for (int j = 0; j < materias.getExpandableListAdapter().getGroupCount(); j++) {
                materias.expandGroup(j);
            }
            AppTeste.passar(100);
            for (int j = 0; j < materias.getChildCount(); j++) {
                TextView nome = materias.getChildAt(j).findViewById(R.id.tv_tema);
                TextView outros = materias.getChildAt(j).findViewById(R.id.et_especificar);
                // Matches a row by its tema text, or by the et_especificar hint when the text is
                // hidden. Rows without tv_tema are skipped.
                if (nome != null && (nome.isShown() ? nome.getText().toString() : outros.getHint().toString()).startsWith(tema)) {
                    return materias.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no tema " + tema);
    }

    private void escrever(int id, String texto) {
        ((TextView) r.findViewById(id)).setText(texto);
        AppTeste.passar(100);
    }

    private String texto(int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    private static void responder(int botao) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(botao).performClick();
        AppTeste.passar(50);
    }

    /** The PDF the app opens (by a chooser), as Latin-1 text. */
    private String aberto() throws Exception {
        // The app opens the file through a chooser, so the inner intent carries the type and the
        // Uri.
        Intent ver = AppTeste.proximaIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", ver.getType());
        try (InputStream entrada = r.getContentResolver().openInputStream(ver.getData())) {
            // Latin-1 maps each byte to one char, so PDF operators such as "(name) Tj" can be
            // searched for.
            return new String(entrada.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static JsonObject json(String json) {
        // Parses with the server's own Gson, which accepts the unquoted keys and single quotes
        // used above.
        return Servidor.GSON.fromJson(json, JsonObject.class);
    }

    private static String campo(JsonArray lista, int i, String nome) {
        return lista.get(i).getAsJsonObject().get(nome).getAsString();
    }

    /** The process's draft on the server, or null. */
    private static JsonObject rascunhoNoServidor(String idProcesso) {
        JsonObject solicitacao = solicitacaoNoServidor(idProcesso);
        // Status 9 marks a draft, so a request that has been sent gives null.
        return solicitacao != null && solicitacao.get("codigoSituacaoAtual").getAsInt() == 9 ? solicitacao : null;
    }

    /** The process's last request on the server, or null. */
    private static JsonObject solicitacaoNoServidor(String idProcesso) {
        JsonObject ultima = null;
        for (JsonElement solicitacao : AppTeste.servidor().dados().getAsJsonObject("juntadas").getAsJsonArray("solicitacoes")) {
            // Keeps the last entry whose idProcesso matches, so a newer request replaces an older
            // one.
            ultima = solicitacao.getAsJsonObject().get("idProcesso").getAsString().equals(idProcesso) ? solicitacao.getAsJsonObject() : ultima;
        }
        return ultima;
    }
}
