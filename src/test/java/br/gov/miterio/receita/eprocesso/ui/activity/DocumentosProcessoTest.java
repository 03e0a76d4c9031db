/*
 * Tests a process's documents tab with a device authorization added to the server's JSON tokens
 * and stored locally through AutorizacaoTest helpers held in gate. Before each test, gate is set
 * up, Midia is registered under MediaStore.AUTHORITY so the app's media-store inserts land in it,
 * and the record of review prompts is cleared. Tests wait for the list, tap a row or its zip
 * button and confirm the dialog. They then check the file under the external Downloads/e-Processo
 * dir, its media-store entry, DownloadManager, the chooser intents, toasts, alert messages and
 * review prompts. The review library's package is instrumented so Avaliacao can shadow its
 * factory.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A process's Documentos tab (issue 7), from the app's start against the stand-in server, access
 * granted by a device authorization the server issued (stored as the app stores it): the list,
 * the download and opening of a PDF, the zip, the document that may not be seen, the server's
 * errors, the rate-app prompt and the include-a-juntada button.
 * The device's media store is stood in for by {@link Midia}; the Play review service, absent
 * here, by the library's FakeReviewManager (the factory the app calls hands it out).
 * Saves telas/documentos.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DocumentosProcessoTest.Avaliacao.class,
        instrumentedPackages = "com.google.android.play.core.review")
public class DocumentosProcessoTest {

    /**
     * Process numbers, and NIs whose authorizations are made in abrir with the matching key words.
     */
    private static final String RESTITUICAO = "10880720001202311";
    private static final String RECURSO_CARF = "10880720002202312";
    private static final String ARQUIVADO = "10166720004202105";
    private static final String MARIA = "12345678909";
    private static final String JOAO = "98765432100";

    /**
     * gate carries AutorizacaoTest's per-test state; its iniciar must run before abrirDocumentos.
     */
    private final AutorizacaoTest gate = new AutorizacaoTest();
    private Midia midia;

    @Before
    public void iniciar() throws Exception {
        gate.iniciar();
        // The provider replaces the media store for this test, and the field keeps it for
        // assertRegistrado.
        midia = Robolectric.setupContentProvider(Midia.class, MediaStore.AUTHORITY);
        // pedidas is static, so it is cleared here or prompts from an earlier test would count.
        Avaliacao.pedidas.clear();
    }

    @Test
    public void listaOsDocumentosDoProcesso() throws Exception {
        DetalharProcessoActivity detalhe = abrir(RESTITUICAO, MARIA, "maria2024");
        RecyclerView lista = lista(detalhe);
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            nomes.add(((TextView) linha(lista, i).findViewById(R.id.tv_content)).getText().toString());
        }
        // Five rows come back, the last with an empty title.
        assertEquals(Arrays.asList("Requerimento de Restituição", "Planilha de Cálculo", "Informação Fiscal",
                "Despacho de Encaminhamento", ""), nomes);
        // Only rows with a zip file show the button. INVISIBLE still keeps the row's layout.
        assertEquals(View.INVISIBLE, linha(lista, 0).findViewById(R.id.ib_zip).getVisibility());
        assertEquals(View.VISIBLE, linha(lista, 1).findViewById(R.id.ib_zip).getVisibility());
        AppTeste.salvarTela(detalhe, "documentos");
    }

    @Test
    public void baixaEAbreOPdfEAvisaDoQueNaoPodeSerVisto() throws Exception {
        DetalharProcessoActivity detalhe = abrir(RESTITUICAO, MARIA, "maria2024");
        // Tapping a row asks for confirmation before downloading.
        tocar(linha(lista(detalhe), 0));
        assertEquals(detalhe.getString(R.string.msg_dialog_confirmacao_download_documento), AutorizacaoTest.mensagem());
        confirmar();

        // After confirming, the app wraps an ACTION_VIEW of the PDF in a chooser and grants read
        // access to the URI.
        Intent seletor = AppTeste.proximaIntent();
        assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
        Intent ver = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("application/pdf", ver.getType());
        assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file name is the title with spaces turned to underscores and accents dropped, then
        // the number: "Requerimento de Restituição" becomes
        // Requerimento_de_Restituicao_10880720001202311.pdf.
        File pdf = baixado(detalhe, "Requerimento_de_Restituicao_" + RESTITUICAO + ".pdf");
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // ISO_8859_1 maps each byte to one char, so the PDF markers are checked against the raw
        // bytes.
        String texto = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(texto.startsWith("%PDF-1.4") && texto.endsWith("%%EOF\n"));
        assertTrue(texto.contains("(Requerimento de Restituição) Tj"));
        // The viewer gets the file through the app's provider under its downloads path, not as a
        // file URI.
        assertEquals("content://br.gov.miterio.receita.eprocesso.provider/downloads/e-Processo/" + pdf.getName(), ver.getDataString());
        assertRegistrado(detalhe, pdf, "application/pdf");

        // Row 2 may not be viewed, so tapping it shows a message instead of a download.
        tocar(linha(lista(detalhe), 2));
        assertEquals(detalhe.getString(R.string.info_visualizacao_documento_nao_permitida), AutorizacaoTest.mensagem());
    }

    @Test
    public void baixaOZipDoArquivoNaoPaginavel() throws Exception {
        DetalharProcessoActivity detalhe = abrir(RESTITUICAO, MARIA, "maria2024");
        tocar(linha(lista(detalhe), 1).findViewById(R.id.ib_zip));
        // the device turns while the question is open
        detalhe = (DetalharProcessoActivity) AppTeste.recriar();
        confirmar();
        // A zip ends with a completion toast rather than a viewer.
        AppTeste.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(detalhe.getString(R.string.msg_download_concluido), ShadowToast.getTextOfLatestToast());

        File zip = baixado(detalhe, "Planilha_de_Calculo_" + RESTITUICAO + ".zip");
        Map<String, String> arquivos = new HashMap<>();
        try (ZipInputStream entrada = new ZipInputStream(new FileInputStream(zip))) {
            // Every entry is read in full into a map from name to UTF-8 text.
            for (ZipEntry item; (item = entrada.getNextEntry()) != null; ) {
                arquivos.put(item.getName(), new String(entrada.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals("Planilha de cálculo da restituição pedida.", arquivos.get("leiame.txt"));
        assertTrue(arquivos.get("calculo.csv").startsWith("competencia;valor\n"));
        assertRegistrado(detalhe, zip, "application/zip");
        // No activity is started, so the zip is saved but not opened.
        assertNull(shadowOf(detalhe).peekNextStartedActivity());
    }

    @Test
    public void pedeAvaliacaoDoAplicativoAposOPrimeiroDownloadDoDia() throws Exception {
        DetalharProcessoActivity detalhe = abrir(RESTITUICAO, MARIA, "maria2024");
        tocar(linha(lista(detalhe), 0));
        confirmar();
        AppTeste.proximaIntent();
        // The first download prompts one review flow, for this activity.
        AppTeste.esperar(() -> Avaliacao.pedidas.size() == 1);
        assertEquals(detalhe, Avaliacao.pedidas.get(0));
        // The preference stores year and day of year, so day 45 of 2024 is saved as "2024|45".
        Date hoje = new Date();
        assertEquals(new SimpleDateFormat("yyyy").format(hoje) + "|" + new SimpleDateFormat("D").format(hoje),
                ProcessoApplication.getPreferences().getString("check_date_rateapp", null));

        tocar(linha(lista(detalhe), 1).findViewById(R.id.ib_zip));
        confirmar();
        AppTeste.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        AppTeste.passar(200);
        // The second download on the same day leaves the count at 1; the pause gives any prompt
        // time to arrive.
        assertEquals(1, Avaliacao.pedidas.size());
    }

    @Test
    public void errosDoServidorMostramASuaDescricao() throws Exception {
        DetalharProcessoActivity detalhe = abrir(RESTITUICAO, MARIA, "maria2024");
        tocar(linha(lista(detalhe), 3));
        confirmar();
        // The alert shows the server's error description for row 3, and no file is written.
        AppTeste.esperar(() -> "O documento está em processamento. Tente novamente mais tarde.".equals(AutorizacaoTest.mensagem()));
        assertFalse(baixado(detalhe, "Despacho_de_Encaminhamento_" + RESTITUICAO + ".pdf").exists());

        AppTeste.voltar();
        // The archived process belongs to another NI, so abrir adds and stores that NI's
        // authorization.
        DetalharProcessoActivity arquivado = abrir(ARQUIVADO, JOAO, "joao2024");
        AppTeste.esperar(() -> "Os documentos de processos arquivados não estão disponíveis para consulta.".equals(AutorizacaoTest.mensagem()));
        assertEquals(0, ((RecyclerView) AutorizacaoTest.aba(arquivado).findViewById(R.id.rv_lista_documentos)).getAdapter().getItemCount());
    }

    @Test
    public void incluirJuntadaPedeCertificadoSemDdaValido() throws Exception {
        DetalharProcessoActivity detalhe = abrir(RESTITUICAO, MARIA, "maria2024");
        // The access-code authorization without a valid DDA gets the certificate-required message,
        // and nothing is started.
        incluirJuntada(detalhe);
        assertEquals(detalhe.getString(R.string.msg_erro_operacao_certificado_obrigatorio), AutorizacaoTest.mensagem());
        assertNull(shadowOf(detalhe).peekNextStartedActivity());

        // the same access-code device, on a process with a valid DDA
        AppTeste.voltar();
        // The stored authorization is reused; only the process changes.
        DetalharProcessoActivity recurso = gate.abrirDocumentos(RECURSO_CARF);
        // lista waits for the documents so the tab is ready before the button is pressed.
        lista(recurso);
        incluirJuntada(recurso);
        Intent intent = AppTeste.proximaIntent();
        assertEquals(IncluirSolicitacaoJuntadaActivity.class.getName(), intent.getComponent().getClassName());
        // The include screen gets the process under the same "processo" extra as a Serializable.
        assertEquals(RECURSO_CARF, ((Processo) intent.getSerializableExtra("processo")).getNumeroProcesso());
    }

    // ---

    /** The NI's device authorization as activation leaves it (token on the server, stored by the DAO), then the tab. */
    private DetalharProcessoActivity abrir(String numero, String ni, String palavraChave) {
        // The token is appended to acessoProtegido.tokens with a far validity and not disabled, so
        // the server accepts it.
        AppTeste.servidor().alterar(dados -> {
            JsonObject token = new JsonObject();
            token.addProperty("token", "token-" + ni);
            token.addProperty("ni", ni);
            token.addProperty("apelido", "celular");
            token.addProperty("formaAcesso", "1");
            token.addProperty("validade", "31/12/2099");
            token.addProperty("desativado", false);
            dados.getAsJsonObject("acessoProtegido").getAsJsonArray("tokens").add(token);
        });
        // The stored authorization uses access form "1", the same as the server token.
        AutorizacaoTest.guardar(AutorizacaoTest.autorizacao(ni, palavraChave, "1"));
        return gate.abrirDocumentos(numero);
    }

    /** The list, once the documents arrived. */
    private static RecyclerView lista(DetalharProcessoActivity detalhe) {
        RecyclerView lista = AutorizacaoTest.aba(detalhe).findViewById(R.id.rv_lista_documentos);
        // The test waits until the adapter holds more than one item.
        AppTeste.esperar(() -> lista.getAdapter().getItemCount() > 1);
        AppTeste.passar(100);
        return lista;
    }

    private static View linha(RecyclerView lista, int posicao) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, which is why lista
        // pauses first.
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static void tocar(View view) {
        view.performClick();
        AppTeste.passar(50);
    }

    /** "Sim" on the download's confirmation. */
    private static void confirmar() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pause lets the confirmed action start before the next check.
        AppTeste.passar(50);
    }

    private static void incluirJuntada(DetalharProcessoActivity detalhe) {
        // fab_mais1 opens the menu; its label must show before the include button is pressed.
        tocar(detalhe.findViewById(R.id.fab_mais1));
        assertTrue(detalhe.findViewById(R.id.tv_incluir_sjd_label1).isShown());
        tocar(detalhe.findViewById(R.id.fab_incluir_sjd1));
    }

    private static File baixado(Context context, String nome) {
        AppTeste.passar(200);
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "e-Processo/" + nome);
    }

    /** In the media store's Downloads/e-Processo, with the same bytes, and in DownloadManager. */
    private void assertRegistrado(Context context, File arquivo, String tipo) throws Exception {
        // Midia keys items by title, and the app uses the file name as the title.
        ContentValues valores = midia.itens.get(arquivo.getName());
        assertEquals(tipo, valores.getAsString(MediaStore.Downloads.MIME_TYPE));
        assertEquals("Download/e-Processo", valores.getAsString(MediaStore.Downloads.RELATIVE_PATH));
        assertArrayEquals(Files.readAllBytes(arquivo.toPath()), Files.readAllBytes(midia.arquivo(arquivo.getName()).toPath()));
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one completed download is registered with DownloadManager.
        assertEquals(1, shadowOf(downloads).getCompletedDownloadsCount());
    }

    /**
     * Stands in for the device's media store: the Downloads it is given, by title, each written
     * to a file (Robolectric hands out the output stream the app opens on the new item).
     */
    public static class Midia extends ContentProvider {

        /**
         * Entries are keyed by TITLE; a second insert with the same title replaces the first.
         */
        final Map<String, ContentValues> itens = new HashMap<>();

        File arquivo(String titulo) {
            // Each title gets its own file in the cache dir, prefixed "midia-".
            return new File(getContext().getCacheDir(), "midia-" + titulo);
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            String titulo = valores.getAsString(MediaStore.Downloads.TITLE);
            itens.put(titulo, valores);
            // The item URI is the insert URI plus the title. The supplier opens a new file stream
            // each time the app opens that URI for writing.
            Uri item = uri.buildUpon().appendPath(titulo).build();
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(arquivo(titulo));
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return item;
        }

        @Override
        public int delete(Uri uri, String selecao, String[] argumentos) {
            // The title is taken from the first selection argument; the result is 1 if an entry
            // was removed, else 0.
            return itens.remove(argumentos[0]) == null ? 0 : 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] colunas, String selecao, String[] argumentos, String ordem) {
            // Queries, types and updates have no effect here and return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String selecao, String[] argumentos) {
            return 0;
        }
    }

    /** The factory the app calls hands out the library's FakeReviewManager, noting each flow launched. */
    @Implements(ReviewManagerFactory.class)
    public static class Avaliacao {

        /**
         * Records the activity passed to each launched review flow; iniciar clears it.
         */
        static final List<Activity> pedidas = new ArrayList<>();

        @Implementation
        protected static ReviewManager create(Context context) {
            // The subclass records the activity, then defers to the library's fake for the flow's
            // result.
            return new FakeReviewManager(context) {
                @Override
                public Task<Void> launchReviewFlow(Activity activity, ReviewInfo informacao) {
                    pedidas.add(activity);
                    return super.launchReviewFlow(activity, informacao);
                }
            };
        }
    }
}
