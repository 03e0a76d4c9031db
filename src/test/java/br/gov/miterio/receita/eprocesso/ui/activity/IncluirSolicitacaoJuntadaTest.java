package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaListaDocumentosFragment;

import androidx.core.content.FileProvider;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IncluirSolicitacaoJuntadaTest {

    private static final String RESTITUICAO = "10880720001202311";
    private static final String RECURSO_CARF = "10880720002202312";
    private static final String MARIA = "12345678909";
    private static final String EMPRESA = "11222333000181";

    private final AutorizacaoTest gate = new AutorizacaoTest();

    @Before
    public void iniciar() throws Exception {
        gate.iniciar();
    }

    @Test
    public void explorar() throws Exception {
        IncluirSolicitacaoJuntadaActivity rascunho = abrirRascunho(RECURSO_CARF, MARIA, "maria2024", "1");
        System.out.println("TEXTOS " + AppTeste.textos(rascunho));
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Comprovante de Pagamento");
        escrever(rascunho, R.id.et_titulo, "Pagamento da taxa");
        escrever(rascunho, R.id.et_data_documento, "10/01/2024");
        anexar(rascunho, "comprovante.pdf", "%PDF-1.4 comprovante".getBytes(StandardCharsets.ISO_8859_1));
        System.out.println("TEXTOS " + AppTeste.textos(rascunho));
        AppTeste.salvarTela(rascunho, "i9_novo");
        salvar(rascunho);
        System.out.println("TEXTOS " + AppTeste.textos(rascunho));
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Declaração");
        fotografar(rascunho, new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        System.out.println("TEXTOS " + AppTeste.textos(rascunho));
        salvar(rascunho);
        System.out.println("TEXTOS " + AppTeste.textos(rascunho));
        System.out.println("DADOS " + AppTeste.servidor().dados().getAsJsonObject("juntadas"));
        AppTeste.salvarTela(rascunho, "i9_lista");
    }

    private static void novoDocumento(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.fab_mais).performClick();
        rascunho.findViewById(R.id.fab_incluir_documento_sjd).performClick();
        AppTeste.esperar(() -> rascunho.findViewById(R.id.bt_salvar_documento) != null
                && rascunho.findViewById(R.id.bt_salvar_documento).isEnabled());
        fecharAjuda(rascunho);
    }

    /** Types part of the name in the autocomplete and picks the first suggestion. */
    private static void escolherTipo(IncluirSolicitacaoJuntadaActivity rascunho, String nome) {
        AutoCompleteTextView tipo = rascunho.findViewById(R.id.ac_tipo_documento);
        tipo.requestFocus();
        tipo.setText(nome);
        AppTeste.passar(200);
        tipo.showDropDown();
        AppTeste.passar(200);
        ListPopupWindow sugestoes = ReflectionHelpers.getField(tipo, "mPopup");
        sugestoes.performItemClick(0);
        AppTeste.esperar(() -> rascunho.getTipoDocumento() != null && nome.equals(rascunho.getTipoDocumento().getNome()));
    }

    private static void escrever(Activity activity, int id, String texto) {
        ((TextView) activity.findViewById(id)).setText(texto);
    }

    /** The file chooser: the person picks a file, which the test writes, by a content Uri. */
    private static void anexar(IncluirSolicitacaoJuntadaActivity rascunho, String nome, byte[] conteudo) throws Exception {
        File arquivo = new File(rascunho.getFilesDir(), nome);
        Files.write(arquivo.toPath(), conteudo);
        rascunho.findViewById(R.id.ib_selecionar_arquivo).performClick();
        Intent pedido = shadowOf(rascunho).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pedido.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent resultado = new Intent().setData(FileProvider.getUriForFile(rascunho, "br.gov.miterio.receita.eprocesso.provider", arquivo));
        shadowOf(rascunho).receiveResult(pedido, Activity.RESULT_OK, resultado);
        AppTeste.passar(50);
    }

    /** The camera: it writes the photo where the app asked and answers OK. */
    private static void fotografar(IncluirSolicitacaoJuntadaActivity rascunho, byte[] foto) throws Exception {
        ShadowPackageManager pacotes = shadowOf(rascunho.getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Captura");
        pacotes.addActivityIfNotPresent(camera);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        pacotes.addIntentFilterForActivity(camera, filtro);
        shadowOf(rascunho.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        rascunho.findViewById(R.id.ib_abrir_camera).performClick();
        Intent pedido = shadowOf(rascunho).getNextStartedActivityForResult().intent;
        try (OutputStream saida = rascunho.getContentResolver().openOutputStream(pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            saida.write(foto);
        }
        shadowOf(rascunho).receiveResult(pedido, Activity.RESULT_OK, null);
        AppTeste.passar(50);
    }

    private static void salvar(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.bt_salvar_documento).performClick();
        AppTeste.esperar(() -> rascunho.getSupportFragmentManager().findFragmentByTag("sjd") instanceof SolicitacaoJuntadaListaDocumentosFragment
                && rascunho.findViewById(R.id.fab_mais).isShown());
    }

    private IncluirSolicitacaoJuntadaActivity abrirRascunho(String numero, String ni, String palavraChave, String formaAcesso) {
        AppTeste.servidor().alterar(dados -> {
            JsonObject token = new JsonObject();
            token.addProperty("token", "token-" + ni);
            token.addProperty("ni", ni);
            token.addProperty("apelido", "celular");
            token.addProperty("formaAcesso", formaAcesso);
            token.addProperty("validade", "31/12/2099");
            token.addProperty("desativado", false);
            dados.getAsJsonObject("acessoProtegido").getAsJsonArray("tokens").add(token);
        });
        AutorizacaoTest.guardar(AutorizacaoTest.autorizacao(ni, palavraChave, formaAcesso));
        DetalharProcessoActivity detalhe = gate.abrirDocumentos(numero);
        AppTeste.esperar(detalhe::isAutorizacaoLiberada);
        detalhe.findViewById(R.id.fab_mais1).performClick();
        detalhe.findViewById(R.id.fab_incluir_sjd1).performClick();
        IncluirSolicitacaoJuntadaActivity rascunho = AppTeste.seguir(IncluirSolicitacaoJuntadaActivity.class);
        AppTeste.esperar(() -> rascunho.getSolicitacaoJuntada() != null);
        fecharAjuda(rascunho);
        return rascunho;
    }

    private static void fecharAjuda(Activity activity) {
        AppTeste.passar(300);
        ViewGroup conteudo = activity.findViewById(android.R.id.content);
        for (int i = 0; i < conteudo.getChildCount(); i++) {
            if (conteudo.getChildAt(i) instanceof ShowcaseView) {
                ((ShowcaseView) conteudo.getChildAt(i)).hide();
            }
        }
    }
}
