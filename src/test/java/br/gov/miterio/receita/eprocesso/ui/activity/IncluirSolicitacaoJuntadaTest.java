package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListPopupWindow;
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
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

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
 * typed), editing and removing them, the type dialog, the allegations, and sending without a
 * signature and through a PSC. The test plays the file chooser, the camera and the browser.
 * Saves telas/rascunho_juntada.png, telas/novo_documento.png and telas/alegacoes.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IncluirSolicitacaoJuntadaTest {

    private static final String RESTITUICAO = "10880720001202311";
    private static final String RECURSO_CARF = "10880720002202312";
    private static final String COBRANCA = "15504720003202201";
    private static final String MARIA = "12345678909";
    private static final String EMPRESA = "11222333000181";

    private final AutorizacaoTest gate = new AutorizacaoTest();

    @Before
    public void iniciar() throws Exception {
        // one external storage, as on a device (Robolectric gives its public folders another
        // root), and FileProvider's roots found again for this test's folders
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        gate.iniciar();
        Robolectric.setupContentProvider(DocumentosProcessoTest.Midia.class, MediaStore.AUTHORITY);
    }

    @Test
    public void rascunhoMostraOsDocumentosSemOTermoEBaixaUmDeles() throws Exception {
        IncluirSolicitacaoJuntadaActivity rascunho = abrirRascunho(RESTITUICAO, EMPRESA, "alfa2024", "2");
        assertEquals("1", texto(rascunho, R.id.tv_quantidade_documentos));
        assertEquals("47.08 KB", texto(rascunho, R.id.tv_tamanho_documentos));
        assertEquals(2, rascunho.getSolicitacaoJuntada().getDocumentos().size());
        AppTeste.salvarTela(rascunho, "rascunho_juntada");

        SwipeMenuListView lista = rascunho.findViewById(R.id.lv_documentos);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        responder(DialogInterface.BUTTON_POSITIVE);
        Intent ver = AppTeste.proximaIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", ver.getType());
        assertTrue(ler(rascunho, ver).contains("(requerimento.pdf) Tj"));
    }

    @Test
    public void criaORascunhoComArquivoEIncluiFotoEDocumentoRedigido() throws Exception {
        IncluirSolicitacaoJuntadaActivity rascunho = abrirRascunho(RECURSO_CARF, MARIA, "maria2024", "1");
        assertEquals("0", texto(rascunho, R.id.tv_quantidade_documentos));
        assertEquals("0.00 KB", texto(rascunho, R.id.tv_tamanho_documentos));

        novoDocumento(rascunho);
        escolherTipo(rascunho, "Comprovante de Pagamento");
        escrever(rascunho, R.id.et_titulo, "Pagamento da taxa");
        escrever(rascunho, R.id.et_data_documento, "10012024");
        byte[] pdf = "%PDF-1.4 comprovante".getBytes(StandardCharsets.ISO_8859_1);
        anexar(rascunho, arquivo(rascunho, "comprovante.pdf", pdf));
        assertEquals("comprovante.pdf", texto(rascunho, R.id.tv_nome_arquivo_selecionado));
        AppTeste.salvarTela(rascunho, "novo_documento");
        salvar(rascunho);
        assertEquals(rascunho.getString(R.string.msg_documento_solicitacao_incluido), ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(rascunho, R.id.tv_quantidade_documentos));

        novoDocumento(rascunho);
        escolherTipo(rascunho, "Declaração");
        fotografar(rascunho, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 1});
        salvar(rascunho);
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Requerimento");
        redigir(rascunho, "Requeiro a juntada.\nNestes termos.");
        salvar(rascunho);
        assertEquals("3", texto(rascunho, R.id.tv_quantidade_documentos));

        JsonArray documentos = rascunhoNoServidor("1002").getAsJsonArray("documentos");
        assertEquals("SISTEMA", documentos.get(0).getAsJsonObject().get("origem").getAsString());
        JsonObject anexado = documentos.get(1).getAsJsonObject();
        assertEquals(pdf.length, anexado.get("numeroTamanho").getAsInt());
        assertEquals("10/01/2024", anexado.getAsJsonArray("palavrasChaveDocumento").get(1).getAsJsonObject().get("valor").getAsString());
        assertTrue(documentos.get(2).getAsJsonObject().get("nomeArquivo").getAsString().matches("JPEG_.*\\.jpg"));
        assertEquals(5, documentos.get(2).getAsJsonObject().get("numeroTamanho").getAsInt());
        assertEquals("Requeiro a juntada.<br/>Nestes termos.", documentos.get(3).getAsJsonObject().get("conteudoTexto").getAsString());
    }

    @Test
    public void editaORedigidoExcluiUmDocumentoEORascunho() throws Exception {
        IncluirSolicitacaoJuntadaActivity rascunho = abrirRascunho(RECURSO_CARF, MARIA, "maria2024", "1");
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Requerimento");
        redigir(rascunho, "Texto antigo");
        salvar(rascunho);
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Declaração");
        redigir(rascunho, "Outra declaração");
        salvar(rascunho);

        deslizar(rascunho, 0, 0);
        AppTeste.esperar(() -> fragmento(rascunho) instanceof SolicitacaoJuntadaNovoDocumentoFragment);
        fecharAjuda(rascunho);
        assertEquals("Texto antigo", texto(rascunho, R.id.et_conteudo_documento));
        assertFalse(rascunho.findViewById(R.id.et_titulo).isEnabled());
        escrever(rascunho, R.id.et_conteudo_documento, "Texto novo");
        salvar(rascunho);
        assertEquals(rascunho.getString(R.string.msg_documento_solicitacao_alterado), ShadowToast.getTextOfLatestToast());

        deslizar(rascunho, 1, 2);
        responder(DialogInterface.BUTTON_POSITIVE);
        AppTeste.esperar(() -> "1".equals(texto(rascunho, R.id.tv_quantidade_documentos)));
        JsonArray documentos = rascunhoNoServidor("1002").getAsJsonArray("documentos");
        assertEquals(2, documentos.size());
        assertEquals("Texto novo", documentos.get(1).getAsJsonObject().get("conteudoTexto").getAsString());

        rascunho.findViewById(R.id.fab_mais).performClick();
        rascunho.findViewById(R.id.fab_excluir_rascunho).performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
        AppTeste.esperar(() -> "0".equals(texto(rascunho, R.id.tv_quantidade_documentos)));
        assertEquals(rascunho.getString(R.string.msg_solicitacao_rascunho_excluida), ShadowToast.getTextOfLatestToast());
        assertNull(rascunhoNoServidor("1002"));
    }

    @Test
    public void dialogoEscolheOTipoPorClassificacaoESubclassificacao() throws Exception {
        IncluirSolicitacaoJuntadaActivity rascunho = abrirRascunho(RECURSO_CARF, MARIA, "maria2024", "1");
        novoDocumento(rascunho);
        AlertDialog dialogo = dialogoTipos(rascunho);
        Spinner classificacao = dialogo.findViewById(R.id.sp_classificacao);
        Spinner subclassificacao = dialogo.findViewById(R.id.sp_subclassificacao);
        Spinner tipo = dialogo.findViewById(R.id.sp_tipo_documento);
        // the most used first: no type of the third classification is
        assertEquals(3, classificacao.getCount());
        dialogo.findViewById(R.id.sw_todos_documentos).performClick();
        AppTeste.esperar(() -> classificacao.getCount() == 4);

        // a single subclassification and type are chosen by themselves
        classificacao.setSelection(3);
        AppTeste.esperar(() -> "Arquivo Não Paginável".equals(selecionado(tipo)));
        assertEquals("Arquivos", selecionado(subclassificacao));
        // and so are the ones marked padrao
        classificacao.setSelection(1);
        AppTeste.esperar(() -> "Requerimento".equals(selecionado(tipo)));
        assertEquals("Petições e Requerimentos", selecionado(subclassificacao));
        subclassificacao.setSelection(2);
        AppTeste.esperar(() -> "Recurso Voluntário".equals(selecionado(tipo)));
        assertEquals(3, tipo.getCount());

        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.esperar(() -> rascunho.getTipoDocumento() != null && rascunho.getTipoDocumento().isExigeAlegacao());
        assertEquals("Recurso Voluntário", texto(rascunho, R.id.ac_tipo_documento));
        assertTrue(rascunho.findViewById(R.id.rl_selecionar_alegacoes).isShown());
    }

    @Test
    public void alegacoesDaArvoreFiltradaVaoParaODocumento() throws Exception {
        IncluirSolicitacaoJuntadaActivity rascunho = abrirRascunho(RECURSO_CARF, MARIA, "maria2024", "1");
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Recurso Voluntário");
        abrirAlegacoes(rascunho);
        ExpandableListView arvore = rascunho.findViewById(R.id.elv_alegacoes);
        // the process is of ITR: only its allegations are suggested
        assertEquals(1, arvore.getExpandableListAdapter().getGroupCount());
        rascunho.findViewById(R.id.sw_todas_alegacoes).performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, arvore.getExpandableListAdapter().getGroupCount());

        escrever(rascunho, R.id.et_filtro_alegacoes, "laudo");
        assertEquals(1, arvore.getExpandableListAdapter().getGroupCount());
        tema(rascunho, "ITR", "Laudo técnico").findViewById(R.id.cb_tema).performClick();
        escrever(rascunho, R.id.et_filtro_alegacoes, "");
        View outros = tema(rascunho, "ITR", "Outros");
        outros.findViewById(R.id.cb_tema).performClick();
        escrever(outros, R.id.et_especificar, "Reserva legal");
        assertTrue(((CheckBox) tema(rascunho, "ITR", "Laudo técnico").findViewById(R.id.cb_tema)).isChecked());
        AppTeste.salvarTela(rascunho, "alegacoes");
        rascunho.findViewById(R.id.bt_selecionar_alegacao).performClick();

        AppTeste.esperar(() -> fragmento(rascunho) instanceof SolicitacaoJuntadaNovoDocumentoFragment && rascunho.findViewById(R.id.tv_alegacoes) != null);
        fecharAjuda(rascunho);
        assertEquals(" - Laudo técnico\n - Outros - Reserva legal", texto(rascunho, R.id.tv_alegacoes));
        redigir(rascunho, "Razões do recurso.");
        salvar(rascunho);
        JsonArray alegacoes = rascunhoNoServidor("1002").getAsJsonArray("documentos").get(1).getAsJsonObject().getAsJsonArray("alegacoes");
        assertEquals("ALG-212", alegacoes.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("Reserva legal", alegacoes.get(1).getAsJsonObject().getAsJsonObject("temaAlegacao").get("nomeOutros").getAsString());
    }

    @Test
    public void enviaSemAssinaturaEPeloRetornoDoPsc() throws Exception {
        IncluirSolicitacaoJuntadaActivity rascunho = abrirRascunho(COBRANCA, EMPRESA, "alfa2024", "2");
        // a cópia simples needs no signature: it is sent at once
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Contrato Social");
        anexar(rascunho, arquivo(rascunho, "contrato.pdf", "%PDF-1.4".getBytes(StandardCharsets.ISO_8859_1)));
        rascunho.findViewById(R.id.sw_copia_simples).performClick();
        salvar(rascunho);
        enviar(rascunho);
        AppTeste.esperar(() -> rascunho.getString(R.string.alertDialogSolicitacaoEnviadaComSucesso).equals(AutorizacaoTest.mensagem()));
        JsonObject enviada = solicitacaoNoServidor("1003");
        assertEquals(3, enviada.get("codigoSituacaoAtual").getAsInt());
        responder(DialogInterface.BUTTON_POSITIVE);
        Intent recibo = AppTeste.proximaIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(ler(rascunho, recibo).contains("(Protocolo: " + enviada.get("numeroProtocoloEnvio").getAsString() + ") Tj"));
        AppTeste.esperar(() -> "0".equals(texto(rascunho, R.id.tv_quantidade_documentos)));

        // otherwise the CNPJ chooses how it signs; several PSCs: the person picks one
        novoDocumento(rascunho);
        escolherTipo(rascunho, "Declaração");
        redigir(rascunho, "Declaramos.");
        salvar(rascunho);
        enviar(rascunho);
        responder(DialogInterface.BUTTON_NEGATIVE);
        AppTeste.esperar(() -> ShadowAlertDialog.getLatestDialog().findViewById(R.id.sp_psc) != null);
        Spinner pscs = ShadowAlertDialog.getLatestDialog().findViewById(R.id.sp_psc);
        assertEquals(3, pscs.getCount());
        pscs.setSelection(2);
        responder(DialogInterface.BUTTON_POSITIVE);
        WebView pagina = rascunho.findViewById(R.id.webview);
        assertTrue(pagina.isShown());
        assertTrue(shadowOf(pagina).getLastLoadedUrl().contains("/psc/PSC%20Beta%20Certifica?ni=" + EMPRESA));
        rascunho.onBackPressed();
        assertFalse(pagina.isShown());

        // one PSC opens by itself; its page returns to the app, which sends
        enviar(rascunho);
        responder(DialogInterface.BUTTON_POSITIVE);
        AppTeste.esperar(pagina::isShown);
        String url = shadowOf(pagina).getLastLoadedUrl();
        assertTrue(navegar(url, null).contains("MARIA DA SILVA"));
        String retorno = navegar(url.substring(0, url.indexOf('?')), "ni=" + EMPRESA + "&responsavelLegal=true");
        assertTrue(retorno.startsWith("app://eprocesso/assinatura?code="));
        shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, retorno);
        IncluirSolicitacaoJuntadaActivity retornada = AppTeste.seguir(IncluirSolicitacaoJuntadaActivity.class);
        AppTeste.esperar(() -> rascunho.getString(R.string.alertDialogSolicitacaoEnviadaComSucesso).equals(AutorizacaoTest.mensagem()));
        responder(DialogInterface.BUTTON_NEGATIVE);
        AppTeste.esperar(() -> "0".equals(texto(retornada, R.id.tv_quantidade_documentos)));
        JsonObject assinada = solicitacaoNoServidor("1003");
        assertEquals(MARIA, assinada.get("cpfRepresentanteEnvio").getAsString());
        assertEquals("Interessado Principal", assinada.get("papelResponsavelEnvio").getAsString());
    }

    @Test
    public void novoDocumentoMostraAMensagemDeCadaVerificacao() throws Exception {
        IncluirSolicitacaoJuntadaActivity r = abrirRascunho(RECURSO_CARF, MARIA, "maria2024", "1");
        novoDocumento(r);
        assertEquals(r.getString(R.string.msg_erro_tipo_documento_obrigatorio), erroAoSalvar(r, R.id.layout_tipo_documento));
        escolherTipo(r, "Petição");
        assertEquals(r.getString(R.string.msg_erro_titulo_documento_obrigatorio), erroAoSalvar(r, R.id.layout_titulo));
        escrever(r, R.id.et_titulo, new String(new char[101]).replace('\0', 'a'));
        assertEquals(r.getString(R.string.msg_erro_titulo_documento_tamanho_invalido), erroAoSalvar(r, R.id.layout_titulo));
        escrever(r, R.id.et_titulo, "Taxa #1");
        assertTrue(erroAoSalvar(r, R.id.layout_titulo).startsWith("O título não pode conter os caracteres: @, %, '"));
        escrever(r, R.id.et_titulo, "Pedido de revisão");
        escrever(r, R.id.et_data_documento, "31022024");
        assertEquals(r.getString(R.string.msg_erro_data_documento_invalido), erroAoSalvar(r, R.id.layout_dataDocumento));
        escrever(r, R.id.et_data_documento, "01012099");
        assertEquals(r.getString(R.string.msg_erro_data_maior_data_atual), erroAoSalvar(r, R.id.layout_dataDocumento));
        escrever(r, R.id.et_data_documento, "10012024");
        assertEquals(r.getString(R.string.msg_erro_selecione_documento), mensagemAoSalvar(r));

        anexar(r, arquivo(r, "relatório.pdf", new byte[1]));
        assertEquals(r.getString(R.string.msg_erro_nome_arquivo_invalido), mensagemAoSalvar(r));
        anexar(r, arquivo(r, new String(new char[57]).replace('\0', 'a') + ".pdf", new byte[1]));
        assertEquals(r.getString(R.string.msg_erro_nome_arquivo_tamanho_invalido), mensagemAoSalvar(r));
        anexar(r, arquivo(r, "planilha.xlsx", new byte[1]));
        assertEquals(r.getString(R.string.msg_erro_extensao_arquivo_invalida, "\".pdf\", \".txt\", \".jpg\", \".jpeg\", \".bmp\", \".png\""), mensagemAoSalvar(r));
        anexar(r, arquivo(r, "semextensao", new byte[1]));
        assertEquals(r.getString(R.string.msg_erro_extensao_arquivo_inexistente), AutorizacaoTest.mensagem());
        anexar(r, grande(r, "grande.pdf", 15));
        assertEquals(r.getString(R.string.msg_erro_tamanho_arquivo_invalido, 15), mensagemAoSalvar(r));
        // a ZIP turns the type into the non-paginable one, whose limit is 150 MB
        anexar(r, grande(r, "grande.zip", 150));
        assertEquals("Arquivo Não Paginável", texto(r, R.id.ac_tipo_documento));
        assertEquals(r.getString(R.string.msg_erro_tamanho_arquivo_invalido, 150), mensagemAoSalvar(r));
        for (File pasta : new File[]{r.getFilesDir(), r.getCacheDir()}) {
            new File(pasta, "grande.zip").delete();
            new File(pasta, "grande.pdf").delete();
        }

        redigir(r, "");
        assertEquals(r.getString(R.string.msg_erro_conteudo_documento_obrigatorio), erroAoSalvar(r, R.id.layout_conteudo_documento));
        escrever(r, R.id.et_conteudo_documento, "Conteúdo");
        assertEquals(r.getString(R.string.msg_erro_tipo_documento_extensao_invalida), mensagemAoSalvar(r));
        escolherTipo(r, "Recurso Voluntário");
        assertEquals(r.getString(R.string.msg_erro_selecione_alegacao), mensagemAoSalvar(r));
    }

    @Test
    public void limitesTipoAlegacoesEEnvioSemDocumentoOuPscMostramAMensagem() throws Exception {
        // a draft of 15 documents, one with 40 allegations, of a CNPJ without cloud certificates
        AppTeste.servidor().alterar(dados -> {
            JsonObject rascunho = new JsonObject();
            rascunho.addProperty("id", "6001");
            rascunho.addProperty("idProcesso", 1003);
            rascunho.addProperty("codigoSituacaoAtual", 9);
            JsonArray documentos = new JsonArray();
            for (int i = 0; i < 15; i++) {
                JsonObject documento = Servidor.GSON.fromJson("{id: '61" + (10 + i) + "', nomeArquivo: 'doc" + i + ".pdf', origem: 'LOCAL',"
                        + " numeroTamanho: 1024, tipoDocumento: {id: 'MTItMDAxLTY0LTA3', nome: 'Declaração'}, alegacoes: []}", JsonObject.class);
                for (int j = 0; i == 0 && j < 40; j++) {
                    documento.getAsJsonArray("alegacoes").add(Servidor.GSON.fromJson("{id: 'ALG-311'}", JsonObject.class));
                }
                documentos.add(documento);
            }
            rascunho.add("documentos", documentos);
            dados.getAsJsonObject("juntadas").getAsJsonArray("solicitacoes").add(rascunho);
            dados.getAsJsonObject("sicdin").getAsJsonArray("certificados").remove(0);
            dados.getAsJsonObject("sicdin").getAsJsonArray("certificados").remove(0);
        });
        IncluirSolicitacaoJuntadaActivity r = abrirRascunho(COBRANCA, EMPRESA, "alfa2024", "2");
        r.findViewById(R.id.fab_mais).performClick();
        r.findViewById(R.id.fab_incluir_documento_sjd).performClick();
        assertEquals(r.getString(R.string.msg_erro_qtd_documentos_sjd_invalida, 15), AutorizacaoTest.mensagem());
        deslizar(r, 1, 0);
        responder(DialogInterface.BUTTON_POSITIVE);
        AppTeste.esperar(() -> "14".equals(texto(r, R.id.tv_quantidade_documentos)));

        novoDocumento(r);
        dialogoTipos(r).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(r.getString(R.string.msg_erro_tipo_documento_obrigatorio), AutorizacaoTest.mensagem());
        escolherTipo(r, "Recurso Voluntário");
        abrirAlegacoes(r);
        r.findViewById(R.id.bt_selecionar_alegacao).performClick();
        assertEquals(r.getString(R.string.msg_erro_selecione_alegacao), AutorizacaoTest.mensagem());
        View outros = tema(r, "IRPJ", "Outros");
        outros.findViewById(R.id.cb_tema).performClick();
        r.findViewById(R.id.bt_selecionar_alegacao).performClick();
        assertEquals(r.getString(R.string.msg_erro_tema_outros_nao_especificado), AutorizacaoTest.mensagem());
        escrever(outros, R.id.et_especificar, "Juros");
        r.findViewById(R.id.bt_selecionar_alegacao).performClick();
        assertEquals(r.getString(R.string.msg_erro_quantidade_alegacao_maxima_invalida, 40), AutorizacaoTest.mensagem());

        r.onBackPressed();
        r.onBackPressed();
        AppTeste.esperar(() -> fragmento(r) instanceof SolicitacaoJuntadaListaDocumentosFragment && r.findViewById(R.id.fab_mais).isShown());
        enviar(r);
        responder(DialogInterface.BUTTON_NEGATIVE);
        AppTeste.esperar(() -> r.getString(R.string.msg_erro_usuario_sem_psc).equals(AutorizacaoTest.mensagem()));
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_PORTAL_SERVICO_RFB), AppTeste.proximaIntent().getDataString());

        r.findViewById(R.id.fab_mais).performClick();
        r.findViewById(R.id.fab_excluir_rascunho).performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
        AppTeste.esperar(() -> "0".equals(texto(r, R.id.tv_quantidade_documentos)));
        enviar(r);
        assertEquals(r.getString(R.string.msg_erro_sjd_ao_menos_um_documento), AutorizacaoTest.mensagem());
    }

    // ---

    /** A device authorization of the NI (as the activation leaves it), the process's Documentos tab, then its draft. */
    private IncluirSolicitacaoJuntadaActivity abrirRascunho(String numero, String ni, String palavraChave, String formaAcesso) {
        AppTeste.servidor().alterar(dados -> {
            JsonObject token = Servidor.GSON.fromJson("{token: 'token-" + ni + "', ni: '" + ni + "', apelido: 'celular', formaAcesso: '"
                    + formaAcesso + "', validade: '31/12/2099', desativado: false}", JsonObject.class);
            dados.getAsJsonObject("acessoProtegido").getAsJsonArray("tokens").add(token);
        });
        AutorizacaoTest.guardar(AutorizacaoTest.autorizacao(ni, palavraChave, formaAcesso));
        DetalharProcessoActivity detalhe = gate.abrirDocumentos(numero);
        AppTeste.esperar(detalhe::isAutorizacaoLiberada);
        detalhe.findViewById(R.id.fab_mais1).performClick();
        detalhe.findViewById(R.id.fab_incluir_sjd1).performClick();
        IncluirSolicitacaoJuntadaActivity rascunho = AppTeste.seguir(IncluirSolicitacaoJuntadaActivity.class);
        AppTeste.esperar(() -> rascunho.getSolicitacaoJuntada() != null && rascunho.findViewById(R.id.fab_mais).isShown());
        fecharAjuda(rascunho);
        return rascunho;
    }

    /** The help tour of a screen's first visit, closed. */
    private static void fecharAjuda(Activity activity) {
        AppTeste.passar(300);
        ViewGroup conteudo = activity.findViewById(android.R.id.content);
        for (int i = 0; i < conteudo.getChildCount(); i++) {
            if (conteudo.getChildAt(i) instanceof ShowcaseView) {
                ((ShowcaseView) conteudo.getChildAt(i)).hide();
            }
        }
    }

    private static androidx.fragment.app.Fragment fragmento(IncluirSolicitacaoJuntadaActivity rascunho) {
        return rascunho.getSupportFragmentManager().findFragmentByTag("sjd");
    }

    private static void novoDocumento(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.fab_mais).performClick();
        rascunho.findViewById(R.id.fab_incluir_documento_sjd).performClick();
        AppTeste.esperar(() -> fragmento(rascunho) instanceof SolicitacaoJuntadaNovoDocumentoFragment
                && rascunho.findViewById(R.id.bt_salvar_documento).isEnabled());
        fecharAjuda(rascunho);
    }

    /** Types the name in the autocomplete and taps the first suggestion. */
    private static void escolherTipo(IncluirSolicitacaoJuntadaActivity rascunho, String nome) {
        AutoCompleteTextView tipo = rascunho.findViewById(R.id.ac_tipo_documento);
        tipo.requestFocus();
        tipo.setText(nome);
        AppTeste.passar(100);
        tipo.showDropDown();
        AppTeste.passar(100);
        ListPopupWindow sugestoes = ReflectionHelpers.getField(tipo, "mPopup");
        sugestoes.performItemClick(0);
        AppTeste.esperar(() -> rascunho.getTipoDocumento() != null && nome.equals(rascunho.getTipoDocumento().getNome()));
    }

    private static void redigir(IncluirSolicitacaoJuntadaActivity rascunho, String texto) {
        rascunho.findViewById(R.id.sw_selecionar_redigir_arquivo).performClick();
        escrever(rascunho, R.id.et_conteudo_documento, texto);
    }

    private static File arquivo(Activity activity, String nome, byte[] conteudo) throws Exception {
        File arquivo = new File(activity.getFilesDir(), nome);
        Files.write(arquivo.toPath(), conteudo);
        return arquivo;
    }

    /** A file of the size in MB and one byte more, sparse. */
    private static File grande(Activity activity, String nome, int megabytes) throws Exception {
        File arquivo = new File(activity.getFilesDir(), nome);
        try (RandomAccessFile acesso = new RandomAccessFile(arquivo, "rw")) {
            acesso.setLength(megabytes * 1024L * 1024L + 1);
        }
        return arquivo;
    }

    /** The file chooser: the person picks the file, handed to the app by a content Uri. */
    private static void anexar(IncluirSolicitacaoJuntadaActivity rascunho, File arquivo) {
        rascunho.findViewById(R.id.ib_selecionar_arquivo).performClick();
        Intent pedido = shadowOf(rascunho).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pedido.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent resultado = new Intent().setData(FileProvider.getUriForFile(rascunho, "br.gov.miterio.receita.eprocesso.provider", arquivo));
        shadowOf(rascunho).receiveResult(pedido, Activity.RESULT_OK, resultado);
        AppTeste.passar(50);
    }

    /** The camera: it writes the photo where the app asked (the FileProvider's Uri) and answers OK. */
    private static void fotografar(IncluirSolicitacaoJuntadaActivity rascunho, byte[] foto) throws Exception {
        ShadowPackageManager pacotes = shadowOf(rascunho.getPackageManager());
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Captura");
        pacotes.addActivityIfNotPresent(camera);
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        pacotes.addIntentFilterForActivity(camera, filtro);
        shadowOf(rascunho.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        rascunho.findViewById(R.id.ib_abrir_camera).performClick();
        Intent pedido = shadowOf(rascunho).getNextStartedActivityForResult().intent;
        try (OutputStream saida = rascunho.getContentResolver().openOutputStream(pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            saida.write(foto);
        }
        shadowOf(rascunho).receiveResult(pedido, Activity.RESULT_OK, null);
        AppTeste.passar(50);
    }

    /** Saves the document and waits for the list, reloaded. */
    private static void salvar(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.bt_salvar_documento).performClick();
        AppTeste.esperar(() -> fragmento(rascunho) instanceof SolicitacaoJuntadaListaDocumentosFragment
                && rascunho.findViewById(R.id.fab_mais).isShown());
    }

    private static String erroAoSalvar(IncluirSolicitacaoJuntadaActivity rascunho, int layout) {
        rascunho.findViewById(R.id.bt_salvar_documento).performClick();
        return String.valueOf(((TextInputLayout) rascunho.findViewById(layout)).getError());
    }

    private static String mensagemAoSalvar(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.bt_salvar_documento).performClick();
        return AutorizacaoTest.mensagem();
    }

    /** Swipes the row open and taps the menu's item. */
    private static void deslizar(IncluirSolicitacaoJuntadaActivity rascunho, int linha, int item) {
        SwipeMenuListView lista = rascunho.findViewById(R.id.lv_documentos);
        lista.smoothOpenMenu(linha);
        AppTeste.passar(300);
        ((SwipeMenuLayout) lista.getChildAt(linha - lista.getFirstVisiblePosition())).getMenuView().getChildAt(item).performClick();
        AppTeste.passar(50);
    }

    private static void enviar(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.fab_mais).performClick();
        rascunho.findViewById(R.id.fab_enviar_sjd).performClick();
        AppTeste.passar(50);
    }

    private static AlertDialog dialogoTipos(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.ib_selecionar_tipo_documento).performClick();
        AppTeste.passar(100);
        AlertDialog dialogo = (AlertDialog) ((DialogFragment) rascunho.getSupportFragmentManager()
                .findFragmentByTag("selecionartipodocumento")).getDialog();
        Spinner classificacao = dialogo.findViewById(R.id.sp_classificacao);
        AppTeste.esperar(() -> classificacao.getCount() > 1);
        return dialogo;
    }

    private static String selecionado(Spinner spinner) {
        return ((SelectableModel) spinner.getSelectedItem()).getNome();
    }

    private static void abrirAlegacoes(IncluirSolicitacaoJuntadaActivity rascunho) {
        rascunho.findViewById(R.id.ib_selecionar_alegacoes).performClick();
        AppTeste.esperar(() -> fragmento(rascunho) instanceof SolicitacaoJuntadaAlegacoesFragment
                && rascunho.findViewById(R.id.bt_selecionar_alegacao).isEnabled());
        fecharAjuda(rascunho);
    }

    /** The tema's row, its tributo's group and matérias expanded. */
    private static View tema(IncluirSolicitacaoJuntadaActivity rascunho, String tributo, String tema) {
        ExpandableListView arvore = rascunho.findViewById(R.id.elv_alegacoes);
        for (int i = 0; i < arvore.getExpandableListAdapter().getGroupCount(); i++) {
            View grupo = arvore.getExpandableListAdapter().getGroupView(i, false, null, arvore);
            if (tributo.equals(((TextView) grupo.findViewById(R.id.tv_tributo)).getText().toString())) {
                arvore.expandGroup(i);
                AppTeste.passar(100);
                ExpandableListView materias = (ExpandableListView) arvore.getExpandableListAdapter().getChildView(i, 0, true, null, arvore);
                for (int j = 0; j < materias.getExpandableListAdapter().getGroupCount(); j++) {
                    materias.expandGroup(j);
                }
                AppTeste.passar(100);
                for (int j = 0; j < materias.getChildCount(); j++) {
                    View linha = materias.getChildAt(j);
                    TextView nome = linha.findViewById(R.id.tv_tema);
                    TextView especificar = linha.findViewById(R.id.et_especificar);
                    if (nome != null && (nome.isShown() ? tema.equals(nome.getText().toString())
                            : (tema + " -> Especificar").equals(String.valueOf(especificar.getHint())))) {
                        return linha;
                    }
                }
            } else {
                arvore.collapseGroup(i);
            }
        }
        throw new AssertionError("no tema " + tema);
    }

    private static void escrever(View raiz, int id, String texto) {
        ((TextView) raiz.findViewById(id)).setText(texto);
        AppTeste.passar(50);
    }

    private static void escrever(Activity activity, int id, String texto) {
        escrever(activity.getWindow().getDecorView(), id, texto);
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void responder(int botao) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(botao).performClick();
        AppTeste.passar(50);
    }

    /** The content the intent opens, as Latin-1 text (a PDF's). */
    private static String ler(Activity activity, Intent intent) throws Exception {
        try (InputStream entrada = activity.getContentResolver().openInputStream(intent.getData())) {
            return new String(entrada.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** The process's draft on the server, or null. */
    private static JsonObject rascunhoNoServidor(String idProcesso) {
        JsonObject solicitacao = solicitacaoNoServidor(idProcesso);
        return solicitacao != null && solicitacao.get("codigoSituacaoAtual").getAsInt() == 9 ? solicitacao : null;
    }

    /** The process's last request on the server, or null. */
    private static JsonObject solicitacaoNoServidor(String idProcesso) {
        JsonObject ultima = null;
        for (JsonElement solicitacao : AppTeste.servidor().dados().getAsJsonObject("juntadas").getAsJsonArray("solicitacoes")) {
            if (solicitacao.getAsJsonObject().get("idProcesso").getAsString().equals(idProcesso)) {
                ultima = solicitacao.getAsJsonObject();
            }
        }
        return ultima;
    }

    /** The browser: the page, or where a form's post leads. */
    private static String navegar(String url, String formulario) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> {
            HttpsURLConnection conexao = (HttpsURLConnection) new URL(url).openConnection();
            conexao.setInstanceFollowRedirects(false);
            if (formulario != null) {
                conexao.setRequestMethod("POST");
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
        }).get();
    }
}
