/*
 * Robolectric tests of the tab that lists a process's document-joining requests and of a request's
 * detail screen. Before each test an AutorizacaoTest instance runs its setup, and a MediaStore
 * provider taken from DocumentosProcessoTest is registered. abrirJuntadas then stores a device
 * authorization for MARIA and opens the process on tab index 3. The tests act through taps,
 * synthetic swipes and confirmation dialogs. They check the rows shown, toasts, files written
 * under the app's Downloads folder, and the server's JSON data read back through
 * AppTeste.servidor().dados(). Several helpers are static with package access.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;

import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A process's Solicitações de juntada tab and a request's detail screen (issue 8), from the app's
 * start against the stand-in server, access granted by a certificate device authorization the
 * server issued: the list and its switch, opening a request, the swipe actions, the detail
 * screen's downloads and cancelling, and the help tours.
 * Saves telas/juntadas.png and telas/detalhe_juntada.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SolicitacoesJuntadaTest {

    /**
     * This process has requests in several situations. The other number used below has none.
     */
    private static final String RESTITUICAO = "10880720001202311";
    /**
     * The NI whose authorization is stored, and who is then recorded as the one who cancels.
     */
    private static final String MARIA = "12345678909";

    /**
     * A fresh instance per test. Its iniciar prepares the run and its abrirDocumentos opens a
     * process's detail screen.
     */
    private final AutorizacaoTest gate = new AutorizacaoTest();

    @Before
    public void iniciar() throws Exception {
        gate.iniciar();
        // Content resolver calls to the MediaStore authority go to the Midia provider during the
        // test.
        Robolectric.setupContentProvider(DocumentosProcessoTest.Midia.class, MediaStore.AUTHORITY);
    }

    @Test
    public void listaAsSolicitacoesEmAndamentoEOInterruptorIncluiAsCanceladas() throws Exception {
        DetalharProcessoActivity detalhe = abrirJuntadas(RESTITUICAO);
        ListView lista = lista(detalhe);
        // Without the switch only in-progress requests appear, in this order. Row 1 is the one
        // awaiting joining.
        assertEquals(Arrays.asList("Rascunho", "Aguardando Juntada ao Processo", "Documentos não Juntados ao Processo"), situacoes(lista));
        assertEquals("20240410000123", ((TextView) lista.getChildAt(1).findViewById(R.id.tv_protocolo)).getText().toString());
        AppTeste.salvarTela(detalhe, "juntadas");
        // With the switch on, the cancelled request joins the list as a fourth row at index 2.
        detalhe.findViewById(R.id.sw_todas_sjd).performClick();
        AppTeste.esperar(() -> lista.getAdapter().getCount() == 4);
        assertEquals("Cancelada", situacoes(lista).get(2));

        AppTeste.voltar();
        // Going back first, then opening the process that has no requests.
        DetalharProcessoActivity recurso = abrirJuntadas("10880720002202312");
        TextView vazia = recurso.findViewById(R.id.tv_lista_vazia);
        AppTeste.esperar(vazia::isShown);
        assertEquals(recurso.getString(R.string.msg_lista_sjd_vazia), vazia.getText().toString());
        // With the switch on, the empty list gets its own message while the ListView stays hidden.
        recurso.findViewById(R.id.sw_todas_sjd).performClick();
        AppTeste.esperar(() -> recurso.getString(R.string.msg_lista_todas_sjd_vazia).equals(vazia.getText().toString()));
        assertFalse(recurso.findViewById(R.id.lv_sjd).isShown());
    }

    @Test
    public void rascunhoAbreAInclusaoEAsDemaisODetalhe() throws Exception {
        DetalharProcessoActivity detalhe = abrirJuntadas(RESTITUICAO);
        ListView lista = lista(detalhe);
        // Row 0 is the draft, which starts the inclusion screen instead of the detail.
        tocar(lista, 0);
        assertEquals(IncluirSolicitacaoJuntadaActivity.class.getName(), AppTeste.proximaIntent().getComponent().getClassName());

        detalhe.findViewById(R.id.sw_todas_sjd).performClick();
        AppTeste.esperar(() -> lista.getAdapter().getCount() == 4);
        // Index 2 is the cancelled request, visible only once the switch is on.
        DetalharSolicitacaoJuntadaActivity cancelada = abrirDetalhe(lista, 2, true);
        assertEquals(Arrays.asList("02/04/2024", "20240402000045", "Cancelada", "Resposta à intimação para apresentar o contrato social.",
                "123.456.789-09", "MARIA DA SILVA", "11.222.333/0001-81", "EMPRESA ALFA LTDA", "12345678909", "MARIA DA SILVA",
                "05/04/2024", "EMPRESA ALFA LTDA", "Responsável Solidário", "MARIA DA SILVA"),
                valores(cancelada, R.id.tv_data_envio, R.id.tv_protocolo, R.id.tv_situacao, R.id.tv_justificativa,
                        R.id.tv_ni_solicitante, R.id.tv_nome_solicitante, R.id.tv_ni_resp_envio, R.id.tv_nome_resp_envio,
                        R.id.tv_cpf_resp_legal_envio, R.id.tv_nome_resp_legal_envio, R.id.tv_data_cancelamento,
                        R.id.tv_nome_resp_cancelamento, R.id.tv_papel_resp_cancelamento, R.id.tv_nome_resp_legal_cancelamento));
        assertEquals("Contrato Social", ((ListView) cancelada.findViewById(R.id.lv_documentos_sjd)).getItemAtPosition(0));
        // A cancelled request shows only the extended receipt button. The button that opens more
        // actions is hidden.
        assertTrue(cancelada.findViewById(R.id.fab_download_protocolo_ext).isShown());
        assertFalse(cancelada.findViewById(R.id.fab_mais).isShown());
        AppTeste.salvarTela(cancelada, "detalhe_juntada");
    }

    @Test
    public void deslizarExcluiORascunhoBaixaOReciboECancelaAAguardandoJuntada() throws Exception {
        DetalharProcessoActivity detalhe = abrirJuntadas(RESTITUICAO);
        ListView lista = lista(detalhe);
        // Each call to menu closes the menu again, so every check swipes the row anew. Row 2
        // offers only the receipt, and the draft offers only deletion.
        assertEquals(Arrays.asList("Protocolo"), menu(deslizar(lista, 2)));
        assertEquals(Arrays.asList("Excluir"), menu(deslizar(lista, 0)));
        escolher(deslizar(lista, 0), 0, detalhe.getString(R.string.alertDialogConfirmacaoExcluirRascunhoSolicitacao));
        // With the draft deleted, two rows remain, and the request awaiting joining moves up to
        // row 0.
        AppTeste.esperar(() -> lista.getAdapter().getCount() == 2);
        assertEquals(detalhe.getString(R.string.msg_solicitacao_rascunho_excluida), ShadowToast.getTextOfLatestToast());
        // The draft's id is gone from the server data too, not only from the list.
        assertNull(juntada(AppTeste.servidor().dados(), "5002"));

        SwipeMenuLayout aguardando = deslizar(lista, 0);
        assertEquals(Arrays.asList("Protocolo", "Cancelar"), menu(aguardando));
        escolher(aguardando, 0, detalhe.getString(R.string.alertDialogConfirmacaoDownloadProtocolo));
        assertRecibo(detalhe, "Protocolo: 20240410000123");

        // Item 2 is Cancelar, because index 1 is the untitled separator that menu skips when
        // listing titles.
        escolher(deslizar(lista, 0), 2, detalhe.getString(R.string.alertDialogConfirmacaoCancelarSolicitacao));
        AppTeste.esperar(() -> lista.getAdapter().getCount() == 1);
        assertEquals(detalhe.getString(R.string.msg_solicitacao_cancelada), ShadowToast.getTextOfLatestToast());
        JsonObject cancelada = juntada(AppTeste.servidor().dados(), "5001");
        // The server record now holds the new situation code and the NI and role of the person who
        // cancelled.
        assertEquals(4, cancelada.get("codigoSituacaoAtual").getAsInt());
        assertEquals(MARIA, cancelada.get("niResponsavelCancelamento").getAsString());
        assertEquals("Interessado Principal", cancelada.get("papelResponsavelCancelamento").getAsString());
    }

    @Test
    public void menuAbertoNaListaRoladaSeguraAAba() throws Exception {
        // enough requests for the list to scroll
        AppTeste.servidor().alterar(dados -> {
            // Eight copies of request 5004, with ids 5900 to 5907.
            for (int i = 0; i < 8; i++) {
                JsonObject copia = juntada(dados, "5004").deepCopy();
                copia.addProperty("id", "590" + i);
                dados.getAsJsonObject("juntadas").getAsJsonArray("solicitacoes").add(copia);
            }
        });
        DetalharProcessoActivity detalhe = abrirJuntadas(RESTITUICAO);
        ListView lista = lista(detalhe);
        // Scrolling to position 6 makes child 0 a row other than the first item, which is the case
        // being tested.
        lista.setSelection(6);
        AppTeste.passar(100);
        assertTrue(lista.getFirstVisiblePosition() > 0);
        deslizar(lista, 0);
        // a drag to the right while the menu is open does not go to the Documentos tab
        ViewGroup pager = detalhe.getViewPager();
        // From x = 100, ten moves of 50 px drag 500 px to the right across the pager, which would
        // otherwise change tab.
        arrastar(pager, 100, pager.getHeight() / 2f, 50);
        AppTeste.passar(500);
        // Tab index 3 remains selected.
        assertEquals(3, detalhe.getViewPager().getCurrentItem());
    }

    @Test
    public void cancelarOQueNaoAguardaMaisJuntadaMostraARecusaDoServidor() throws Exception {
        DetalharProcessoActivity detalhe = abrirJuntadas(RESTITUICAO);
        ListView lista = lista(detalhe);
        // meanwhile, the documents were joined to the process
        AppTeste.servidor().alterar(dados -> juntada(dados, "5001").addProperty("codigoSituacaoAtual", 5));
        escolher(deslizar(lista, 1), 2, detalhe.getString(R.string.alertDialogConfirmacaoCancelarSolicitacao));
        AppTeste.esperar(() -> "Somente a solicitação aguardando juntada ao processo pode ser cancelada.".equals(AutorizacaoTest.mensagem()));
        // The refused cancel leaves the server record as it was.
        assertEquals(5, juntada(AppTeste.servidor().dados(), "5001").get("codigoSituacaoAtual").getAsInt());
    }

    @Test
    public void detalheBaixaOsDocumentosEOReciboECancela() throws Exception {
        // Row 1 is the request awaiting joining. Its first-visit tour is closed so the buttons can
        // be tapped.
        DetalharSolicitacaoJuntadaActivity detalhe = abrirDetalhe(lista(abrirJuntadas(RESTITUICAO)), 1, true);
        ListView documentos = detalhe.findViewById(R.id.lv_documentos_sjd);
        assertEquals(3, documentos.getCount());
        tocar(documentos, 0);
        confirmar(detalhe.getString(R.string.msg_dialog_confirmacao_download_documento));
        // The PDF is handed to a chooser whose wrapped intent has the PDF type.
        assertEquals("application/pdf", ((Intent) AppTeste.proximaIntent().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The file is read as text, and the PDF text operator shows the document's name.
        assertTrue(texto(baixado(detalhe, "comprovantes_pagamento.pdf")).contains("(Comprovante de Pagamento) Tj"));

        // the non-paginable file comes as a zip and is kept, not opened
        tocar(documentos, 1);
        confirmar(detalhe.getString(R.string.msg_dialog_confirmacao_download_documento));
        AppTeste.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detalhe.getString(R.string.msg_download_concluido), ShadowToast.getTextOfLatestToast());
        // The zip is kept on disk and checked by the name of its first entry.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(baixado(detalhe, "Arquivo_Nao_Paginavel.zip")))) {
            assertEquals("extrato.csv", zip.getNextEntry().getName());
        }

        // The more-actions button must be pressed first so the receipt and cancel buttons can be
        // clicked.
        detalhe.findViewById(R.id.fab_mais).performClick();
        detalhe.findViewById(R.id.fab_download_protocolo).performClick();
        confirmar(detalhe.getString(R.string.alertDialogConfirmacaoDownloadProtocolo));
        assertRecibo(detalhe, "Situação: Aguardando Juntada ao Processo em 10/04/2024");

        detalhe.findViewById(R.id.fab_mais).performClick();
        detalhe.findViewById(R.id.fab_cancelar).performClick();
        confirmar(detalhe.getString(R.string.alertDialogConfirmacaoCancelarSolicitacao));
        // After the cancel the screen changes in place: it shows the cancelled block and swaps the
        // buttons, as the cancelled detail does.
        AppTeste.esperar(() -> detalhe.findViewById(R.id.ll_cancelada).isShown());
        assertEquals(Arrays.asList("Cancelada", "MARIA DA SILVA"), valores(detalhe, R.id.tv_situacao, R.id.tv_nome_resp_cancelamento));
        assertTrue(detalhe.findViewById(R.id.fab_download_protocolo_ext).isShown());
        assertFalse(detalhe.findViewById(R.id.fab_mais).isShown());
    }

    @Test
    public void ajudaDaAbaEDoDetalhe() throws Exception {
        DetalharProcessoActivity processo = abrirJuntadas(RESTITUICAO);
        ListView lista = lista(processo);
        ((Toolbar) processo.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        AppTeste.passar(100);
        List<String> passos = percorrerAjuda(processo);
        // Only the last four steps are checked; they are the ones for this tab.
        assertEquals(Arrays.asList(processo.getString(R.string.info_sjd), processo.getString(R.string.info_mostrar_todas_sjd),
                processo.getString(R.string.info_lista_sjd), processo.getString(R.string.info_nova_sjd_aba_sjd)),
                passos.subList(passos.size() - 4, passos.size()));
        // Once the tour ends, fab_incluir_sjd2 is not shown.
        assertFalse(processo.findViewById(R.id.fab_incluir_sjd2).isShown());

        // Passing false keeps the first-visit tour running so it can be walked below.
        DetalharSolicitacaoJuntadaActivity detalhe = abrirDetalhe(lista, 1, false);
        assertEquals(Arrays.asList(detalhe.getString(R.string.info_detalhes_sjd), detalhe.getString(R.string.info_detalhes_doc_sjd),
                detalhe.getString(R.string.info_cancelar_sjd), detalhe.getString(R.string.info_download_protocolo_sjd)),
                percorrerAjuda(detalhe));
        // After the detail tour, fab_cancelar is not shown.
        assertFalse(detalhe.findViewById(R.id.fab_cancelar).isShown());
    }

    // ---

    /** MARIA's certificate device authorization, as the activation leaves it; then the process's tab. */
    private DetalharProcessoActivity abrirJuntadas(String numero) {
        // The authorization must be stored before the gate opens the process. The assertion
        // afterwards confirms the screen accepted it.
        AutorizacaoTest.guardar(AutorizacaoTest.autorizacao(MARIA, "maria2024", "2"));
        DetalharProcessoActivity detalhe = gate.abrirDocumentos(numero);
        ((TabLayout) detalhe.findViewById(R.id.tabbar)).getTabAt(3).select();
        AppTeste.passar(300);
        assertTrue(detalhe.isAutorizacaoLiberada());
        return detalhe;
    }

    /** The list, once the requests arrived. */
    static ListView lista(DetalharProcessoActivity detalhe) {
        ListView lista = detalhe.findViewById(R.id.lv_sjd);
        // The rows arrive after loading, so the test waits until at least one child view exists.
        // An empty list would keep it waiting.
        AppTeste.esperar(() -> lista.getChildCount() > 0);
        return lista;
    }

    private static List<String> situacoes(ListView lista) {
        // Advancing 100 ms lets the list lay out its rows before their situations are read. Only
        // laid-out rows are read.
        AppTeste.passar(100);
        List<String> situacoes = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            situacoes.add(((TextView) lista.getChildAt(i).findViewById(R.id.tv_situacao)).getText().toString());
        }
        return situacoes;
    }

    static void tocar(ListView lista, int posicao) {
        // The row's adapter id is passed along, so listeners that use the id get the real one.
        lista.performItemClick(lista.getChildAt(posicao), posicao, lista.getItemIdAtPosition(posicao));
        AppTeste.passar(50);
    }

    /** Taps the request and opens its detail screen, loaded (its first-visit tour closed, or not). */
    static DetalharSolicitacaoJuntadaActivity abrirDetalhe(ListView lista, int posicao, boolean fecharAjuda) {
        tocar(lista, posicao);
        DetalharSolicitacaoJuntadaActivity detalhe = AppTeste.seguir(DetalharSolicitacaoJuntadaActivity.class);
        // The test waits for the details view to show. Then 300 ms passes so the tour, if any, has
        // started before the loop below.
        AppTeste.esperar(() -> detalhe.findViewById(R.id.sv_detalhes).isShown());
        AppTeste.passar(300);
        // Each pass hides the current ShowcaseView until AppTeste.ajuda finds none.
        while (fecharAjuda && AppTeste.ajuda(detalhe) != null) {
            AppTeste.ajuda(detalhe).hide();
        }
        return detalhe;
    }

    /**
     * Values are returned in the order of the ids given.
     */
    private static List<String> valores(Activity activity, int... ids) {
        List<String> valores = new ArrayList<>();
        for (int id : ids) {
            valores.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return valores;
    }

    /** Swipes the row left, as a finger does, and returns it with its menu open. */
    private static SwipeMenuLayout deslizar(ListView lista, int posicao) {
        SwipeMenuLayout linha = (SwipeMenuLayout) lista.getChildAt(posicao);
        // The swipe runs through the row's vertical middle. It starts 20 px from the list's right
        // edge and moves 500 px left in ten steps.
        float y = linha.getTop() + linha.getHeight() / 2f;
        arrastar(lista, lista.getWidth() - 20, y, -50);
        AppTeste.passar(300);
        // The row must report its menu open, or the swipe did not count as one.
        assertTrue(linha.isOpen());
        return linha;
    }

    /** A finger put down on the view at (x, y) and moved sideways, passo pixels in each of ten steps. */
    private static void arrastar(View view, float x, float y, float passo) {
        // Events are 10 ms apart. The up event comes at 120 ms at the last x.
        long inicio = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + i * 10, MotionEvent.ACTION_MOVE, x + i * passo, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 120, MotionEvent.ACTION_UP, x + 10 * passo, y, 0));
    }

    /** The titles of the open menu's items (the separator has none); the menu is closed again. */
    private static List<String> menu(SwipeMenuLayout linha) {
        List<String> titulos = new ArrayList<>();
        for (SwipeMenuItem item : linha.getMenu().getMenuItems()) {
            if (item.getTitle() != null) {
                titulos.add(item.getTitle());
            }
        }
        // The menu is closed and the clock advanced, so the next swipe starts from a closed row.
        linha.smoothCloseMenu();
        AppTeste.passar(300);
        return titulos;
    }

    /** Taps the menu's item and says "Sim" to the confirmation it asks. */
    private static void escolher(SwipeMenuLayout linha, int item, String confirmacao) {
        // The index counts the menu view's children, the separator included.
        linha.getMenuView().getChildAt(item).performClick();
        AppTeste.passar(50);
        confirmar(confirmacao);
    }

    static void confirmar(String confirmacao) {
        // The dialog's message must match before the positive button is pressed, so a wrong dialog
        // fails here.
        assertEquals(confirmacao, AutorizacaoTest.mensagem());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.passar(50);
    }

    /** The receipt, saved as recibo.pdf and opened as a PDF, made from the request's data. */
    private static void assertRecibo(Activity activity, String linha) throws Exception {
        // The receipt is offered through a chooser whose wrapped intent has the PDF type.
        assertEquals("application/pdf", ((Intent) AppTeste.proximaIntent().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        String recibo = texto(baixado(activity, "recibo.pdf"));
        // The file must begin with the PDF 1.4 header and end with %%EOF and a newline. The title
        // and the given line must each appear as a Tj text operator.
        assertTrue(recibo.startsWith("%PDF-1.4") && recibo.endsWith("%%EOF\n"));
        assertTrue(recibo, recibo.contains("(Recibo de Solicitação de Juntada de Documentos) Tj") && recibo.contains("(" + linha + ") Tj"));
    }

    static File baixado(Activity activity, String nome) {
        // The clock is advanced first, giving the download time to be written before the path is
        // used.
        AppTeste.passar(300);
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "e-Processo/" + nome);
    }

    private static String texto(File arquivo) throws Exception {
        // ISO-8859-1 maps each byte to one char, so binary PDF and zip bytes decode without error
        // and text operators read as written.
        return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static JsonObject juntada(JsonObject dados, String id) {
        // The search is linear over the requests array. It returns null when no id matches, which
        // the deletion check relies on.
        for (JsonElement juntada : dados.getAsJsonObject("juntadas").getAsJsonArray("solicitacoes")) {
            if (juntada.getAsJsonObject().get("id").getAsString().equals(id)) {
                return juntada.getAsJsonObject();
            }
        }
        return null;
    }

    /** Steps through the tour by its buttons, returning the texts of the steps shown. */
    static List<String> percorrerAjuda(Activity activity) {
        List<String> passos = new ArrayList<>();
        // the tour starts 100 ms after the screen's layout
        AppTeste.passar(300);
        for (ShowcaseView passo; (passo = AppTeste.ajuda(activity)) != null; AppTeste.passar(100)) {
            // Here a step's text is the first child of its first child, and its button is child 1.
            // This layout differs from the tour on the search screen.
            passos.add(((TextView) ((ViewGroup) passo.getChildAt(0)).getChildAt(0)).getText().toString());
            passo.getChildAt(1).performClick();
        }
        AppTeste.passar(300);
        return passos;
    }
}
