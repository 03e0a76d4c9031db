/*
 * Tests the process detail screen under Robolectric in two ways: typing a number into the search
 * screen and following the activity it starts, or building the search's intent with a Processo
 * read from the server's JSON data and opening it directly. The tests check the header, the tabs,
 * the detail fields, the history list, the parties list, sharing as PNG, back navigation from a
 * notification and the help tour. Helpers read texts inside the detail tab's scroll view and build
 * the history adapter's group views. The help tour opens by itself on the first visit, so
 * fecharAjuda runs before menu actions. Native graphics mode lets bitmaps be decoded and compared
 * by pixel.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.Gson;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The detail screen of a process (issue 5), opened from the search screen by its number, or as the
 * search's callback and the notification open it for an NI or from a notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetalharProcessoTest {

    /**
     * Each number keys a process in the server data's "processos" array by "numeroProcesso". The
     * screen formats it, so 10880720001202311 shows as 10880.720001/2023-11.
     */
    private static final String RESTITUICAO = "10880720001202311";
    private static final String RECURSO_CARF = "10880720002202312";
    private static final String DIVIDA_PGFN = "15504720003202201";

    @Test
    public void abreDoisProcessosPelaPesquisaComCabecalhoAbasETarefas() throws Exception {
        // The search activity returned here is reused by every pesquisar call in this test,
        // including after AppTeste.voltar.
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        // a device authorization for the principal's NI, and the first process a notified favourite
        Autorizacao autorizacao = new Autorizacao();
        autorizacao.setNi("12345678909");
        autorizacao.setNomeDispositivo("celular");
        autorizacao.setToken("token");
        autorizacao.setFormaAcesso("2");
        Processo favorito = processo(RESTITUICAO);
        favorito.setNotificado(true);
        AppTeste.emSegundoPlano(() -> {
            EProcessoDataBase.getInstance().autorizacaoDAO().insert(autorizacao);
            EProcessoDataBase.getInstance().processoDAO().insertAll(favorito);
            return null;
        });
        // The badge holds "1" to match the one notified favourite. commit writes synchronously, so
        // the value is in place before the screen opens.
        ProcessoApplication.getPreferences().edit().putString("badge_favoritos_count", "1").commit();

        DetalharProcessoActivity detalhe = pesquisar(pesquisa, RESTITUICAO);
        assertEquals(Arrays.asList("10880.720001/2023-11", "15/03/2023", "Pedido de Restituição"), cabecalho(detalhe));
        TabLayout abas = detalhe.findViewById(R.id.tabbar);
        assertEquals(4, abas.getTabCount());
        assertEquals("Histórico", abas.getTabAt(1).getText().toString());
        assertEquals(0, detalhe.getCurrentTab());
        assertEquals("MARIA DA SILVA", texto(detalhe, R.id.tv_nome_interessado));

        // The authorization in use is not set at once, so the test polls for it and then checks
        // that it is the one stored for the NI.
        AppTeste.esperar(() -> detalhe.getAutorizacaoEmUso() != null);
        assertEquals("12345678909", detalhe.getAutorizacaoEmUso().getNi());
        // Opening the notified favourite clears the badge to an empty string, and the DAO's count
        // of notified favourites drops from 1 to 0.
        AppTeste.esperar(() -> "".equals(ProcessoApplication.getPreferences().getString("badge_favoritos_count", null)));
        assertEquals(0, (int) AppTeste.emSegundoPlano(() -> EProcessoDataBase.getInstance().processoDAO().obterQuantidadeProcessosFavoritosNotificados()));

        // back to the search, the second process shows its own data
        AppTeste.voltar();
        // The second search goes through the same search activity, so this checks that the header
        // and history are rebuilt for the new process.
        DetalharProcessoActivity outro = pesquisar(pesquisa, RECURSO_CARF);
        assertEquals(Arrays.asList("10880.720002/2023-12", "02/08/2023", "Recurso Voluntário"), cabecalho(outro));
        assertEquals("Aguardando Julgamento", texto(outro, R.id.tv_atividade_atual));
        selecionarAba(outro, 1);
        // datasHistorico reads the entry date of every history group, in adapter order.
        assertEquals(Arrays.asList("02/08/2023", "10/01/2024"), datasHistorico(outro));
    }

    @Test
    public void abreNaAbaPedida() {
        // the first visit's help tour starts on the first tab: seen once, the screen opens on "aba"
        DetalharProcessoActivity primeira = pesquisar(AppTeste.iniciar(), RECURSO_CARF);
        assertEquals(0, primeira.getCurrentTab());
        AppTeste.voltar();
        DetalharProcessoActivity detalhe = AppTeste.abrir(intent(RECURSO_CARF).putExtra("aba", 1));
        assertEquals(1, detalhe.getCurrentTab());
        assertEquals(Arrays.asList("02/08/2023", "10/01/2024"), datasHistorico(detalhe));
    }

    @Test
    public void abaDetalheMostraOsDadosEEscondeOsVazios() {
        DetalharProcessoActivity restituicao = pesquisar(AppTeste.iniciar(), RESTITUICAO);
        assertEquals("123.456.789-09", texto(restituicao, R.id.tv_ni_interessado));
        // The role abbreviation comes from string resources, not a literal, so the test follows
        // the app's resource text.
        assertEquals(restituicao.getString(R.string.abreviatura_interessado_principal), texto(restituicao, R.id.tv_tipo_interessado));
        assertEquals("Restituição", texto(restituicao, R.id.tv_tipo));
        assertEquals("IRPF", texto(restituicao, R.id.tv_tributos));
        assertEquals("DRF-SPO", texto(restituicao, R.id.tv_localizacao));
        assertEquals("Em andamento", texto(restituicao, R.id.tv_situacao));
        // isShown is false if the view or any ancestor is not visible, so this holds whether the
        // layout itself or a parent is hidden.
        assertFalse(restituicao.findViewById(R.id.layout_pendencia).isShown());
        assertMarca(restituicao, R.drawable.marca_rfb);

        AppTeste.voltar();
        // After voltar the current activity is the search screen again, so AppTeste.atual is cast
        // back to it.
        DetalharProcessoActivity recurso = pesquisar((PesquisarProcessosActivity) AppTeste.atual(), RECURSO_CARF);
        assertEquals("Aguardando manifestação do interessado", texto(recurso, R.id.tv_pendencia));
        assertTrue(recurso.findViewById(R.id.layout_pendencia).isShown());
        assertMarca(recurso, R.drawable.marca_carf);
    }

    @Test
    public void interessadoDaPesquisaPorNi() {
        AppTeste.iniciar();
        // the NI searched is a solidary party of the PGFN process
        DetalharProcessoActivity solidario = AppTeste.abrir(intent(DIVIDA_PGFN).putExtra("niPesquisa", "12345678909"));
        // The screen is opened directly, so the tour is closed before any text is read.
        fecharAjuda(solidario);
        assertEquals("Sol", texto(solidario, R.id.tv_tipo_interessado));
        assertEquals("123.456.789-09", texto(solidario, R.id.tv_ni_interessado));
        assertEquals("MARIA DA SILVA", texto(solidario, R.id.tv_nome_interessado));
        assertMarca(solidario, R.drawable.marca_pgfn);

        // an NI that is no party of it: the alert, and the principal instead
        DetalharProcessoActivity nenhum = AppTeste.abrir(intent(DIVIDA_PGFN).putExtra("niPesquisa", "11144477735"));
        // The latest dialog is the one this second opening raised, since the first opening matched
        // its NI.
        AlertDialog alerta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(nenhum.getString(R.string.msg_erro_recuperacao_dados_responsavel), shadowOf(alerta).getMessage().toString());
        assertEquals("EMPRESA ALFA LTDA", texto(nenhum, R.id.tv_nome_interessado));
    }

    @Test
    public void partesInteressadasPrincipalPrimeiro() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        DetalharProcessoActivity semPartes = pesquisar(pesquisa, RECURSO_CARF);
        // With no parties beyond the principal, the button is GONE, so it takes no space and
        // cannot be tapped.
        assertEquals(View.GONE, semPartes.findViewById(R.id.bt_ver_partes).getVisibility());
        AppTeste.voltar();

        DetalharProcessoActivity detalhe = pesquisar(pesquisa, DIVIDA_PGFN);
        detalhe.findViewById(R.id.bt_ver_partes).performClick();
        PartesInteressadasActivity partes = AppTeste.seguir(PartesInteressadasActivity.class);
        // The texts run as the title, then role abbreviation, NI and name for each party, with the
        // principal first.
        assertEquals(Arrays.asList(partes.getString(R.string.titulo_partes_interessadas), partes.getString(R.string.abreviatura_interessado_principal), "11.222.333/0001-81", "EMPRESA ALFA LTDA",
                "Sol", "123.456.789-09", "MARIA DA SILVA", "Sub", "987.654.321-00", "JOAO SOUZA"), AppTeste.textos(partes));
    }

    @Test
    public void historicoPorDataDeEntradaExpandindoOsDados() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        // the last entry has no times yet
        AppTeste.servidor().alterar(dados -> {
            JsonObject ultimo = dados.getAsJsonArray("processos").get(0).getAsJsonObject().getAsJsonArray("historicos").get(2).getAsJsonObject();
            ultimo.remove("tempoAtividade");
            ultimo.remove("tempoMedioAtividade");
        });
        DetalharProcessoActivity detalhe = pesquisar(pesquisa, RESTITUICAO);
        selecionarAba(detalhe, 1);
        assertEquals(detalhe.getString(R.string.titulo_historico_processo), ((Toolbar) detalhe.findViewById(R.id.toolBar)).getTitle());
        // Groups follow entry date order; two entries share 20/03/2023.
        assertEquals(Arrays.asList("15/03/2023", "20/03/2023", "20/03/2023"), datasHistorico(detalhe));

        ExpandableListView historico = detalhe.findViewById(R.id.elv_historico);
        // Child indexes count visible rows. Group headers sit at 0 and 1, so the only child of
        // expanded group 1 is at 2.
        historico.expandGroup(1);
        // The pause lets the list lay out the expanded child before getChildAt reads it.
        AppTeste.passar(50);
        View item = historico.getChildAt(2);
        assertEquals(Arrays.asList("DRF-SPO", "EQ-RESTITUICAO", "Análise de Restituição", "30", "45"),
                Arrays.asList(texto(item, R.id.tv_unidade), texto(item, R.id.tv_equipe), texto(item, R.id.tv_atividade),
                        texto(item, R.id.tv_tempo_atividade), texto(item, R.id.tv_tempo_medio_atividade)));

        historico.collapseGroup(1);
        historico.expandGroup(2);
        AppTeste.passar(50);
        // With group 1 collapsed and group 2 expanded, headers sit at 0, 1 and 2, so the child is
        // at 3.
        View semTempos = historico.getChildAt(3);
        // Missing times render as empty strings, not as zero or placeholders.
        assertEquals(Arrays.asList("Solicitação de Documentos", "", ""), Arrays.asList(texto(semTempos, R.id.tv_atividade),
                texto(semTempos, R.id.tv_tempo_atividade), texto(semTempos, R.id.tv_tempo_medio_atividade)));
    }

    @Test
    public void compartilhaCabecalhoEAbaComoPng() throws Exception {
        DetalharProcessoActivity detalhe = pesquisar(AppTeste.iniciar(), RESTITUICAO);
        // compartilhar closes the tour, triggers the share action and returns the decoded PNG from
        // the app's cache.
        Bitmap imagemDetalhe = compartilhar(detalhe);

        selecionarAba(detalhe, 1);
        Bitmap imagemHistorico = compartilhar(detalhe);
        ExpandableListView historico = detalhe.findViewById(R.id.elv_historico);
        // Sharing the history tab expands all three groups, so the image carries each entry's
        // data.
        for (int i = 0; i < 3; i++) {
            assertTrue("group " + i + " expanded", historico.isGroupExpanded(i));
        }
        // Both images are taller than the header alone, so each must include the header and the
        // tab's content.
        int cabecalho = detalhe.findViewById(R.id.layout_dados_processo).getHeight();
        assertTrue(imagemDetalhe.getHeight() > cabecalho);
        assertTrue(imagemHistorico.getHeight() > cabecalho);
    }

    @Test
    public void voltarDaNotificacaoLevaAPesquisa() {
        AppTeste.iniciar();
        // With "notification" set, back starts the search with CLEAR_TOP and finishes this screen.
        DetalharProcessoActivity notificado = AppTeste.abrir(intent(RESTITUICAO).putExtra("notification", true));
        notificado.onBackPressed();
        Intent proxima = AppTeste.proximaIntent();
        assertEquals(PesquisarProcessosActivity.class.getName(), proxima.getComponent().getClassName());
        assertTrue((proxima.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(notificado.isFinishing());

        // Without the extra, back only finishes; no other activity is started.
        DetalharProcessoActivity pesquisado = AppTeste.abrir(intent(RESTITUICAO));
        pesquisado.onBackPressed();
        assertTrue(pesquisado.isFinishing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ajudaPercorreFavoritoAbasEInteressado() {
        DetalharProcessoActivity detalhe = pesquisar(AppTeste.iniciar(), RESTITUICAO);
        // the first visit opens the tour by itself; the menu's help opens it again
        assertTrue(detalhe.ajudaEmExibicao());
        fecharAjuda(detalhe);
        ((Toolbar) detalhe.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.action_info, 0);
        AppTeste.passar(50);
        List<String> passos = new ArrayList<>();
        // Four steps are read. After each of the first three, the step's last TextView, its button
        // as textosAjuda orders them, is clicked to advance.
        for (int i = 0; i < 4; i++) {
            List<TextView> textos = textosAjuda(AppTeste.ajuda(detalhe), new ArrayList<>());
            passos.add(textos.get(0).getText().toString());
            if (i < 3) {
                textos.get(textos.size() - 1).performClick();
                AppTeste.passar(50);
            }
        }
        assertTrue(passos.get(0), passos.get(0).startsWith("Acione a estrela"));
        assertTrue(passos.get(1), passos.get(1).contains("DETALHE"));
        assertTrue(passos.get(2), passos.get(2).contains("Prin -> Interessado Principal"));
        assertTrue(passos.get(3), passos.get(3).contains("HISTÓRICO"));
        // The tour switches tabs as it goes, and its last step, about the history, leaves tab 1
        // selected.
        assertEquals(1, detalhe.getCurrentTab());
    }

    // ---

    private static DetalharProcessoActivity pesquisar(PesquisarProcessosActivity pesquisa, String numero) {
        ((TextView) pesquisa.findViewById(R.id.et_numero_processo)).setText(numero);
        // The click starts the detail activity; seguir follows it and the 300 ms pause lets its
        // data load.
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        DetalharProcessoActivity detalhe = AppTeste.seguir(DetalharProcessoActivity.class);
        AppTeste.passar(300);
        return detalhe;
    }

    /** The process of the stand-in's data, read as the app reads it. */
    private static Processo processo(String numero) {
        // The process is parsed with the app's Gson instance, so the extra matches what the app
        // builds. An unknown number fails the test with that number.
        for (JsonElement processo : AppTeste.servidor().dados().getAsJsonArray("processos")) {
            if (numero.equals(processo.getAsJsonObject().get("numeroProcesso").getAsString())) {
                return Gson.getInstance().fromJson(processo, Processo.class);
            }
        }
        throw new AssertionError(numero);
    }

    /** As the search's callback builds it. */
    private static Intent intent(String numero) {
        // The Processo goes under the "processo" extra, which the screen reads on start.
        return new Intent(RuntimeEnvironment.getApplication(), DetalharProcessoActivity.class).putExtra("processo", processo(numero));
    }

    private static List<String> cabecalho(DetalharProcessoActivity detalhe) {
        View dados = detalhe.findViewById(R.id.layout_dados_processo);
        // The header is read within layout_dados_processo as number, protocol date and subtype.
        return Arrays.asList(texto(dados, R.id.tv_numero_processo), texto(dados, R.id.tv_data_protocolo), texto(dados, R.id.tv_subtipo));
    }

    private static void selecionarAba(DetalharProcessoActivity detalhe, int aba) {
        ((TabLayout) detalhe.findViewById(R.id.tabbar)).getTabAt(aba).select();
        // The pause lets the selected tab's content and toolbar title update before they are read.
        AppTeste.passar(300);
    }

    private static List<String> datasHistorico(DetalharProcessoActivity detalhe) {
        ExpandableListView historico = detalhe.findViewById(R.id.elv_historico);
        List<String> datas = new ArrayList<>();
        for (int i = 0; i < historico.getExpandableListAdapter().getGroupCount(); i++) {
            // getGroupView with a null convertView builds a fresh row for each group, so groups
            // scrolled out of view are still counted.
            datas.add(texto(historico.getExpandableListAdapter().getGroupView(i, false, null, historico), R.id.tv_data_entrada));
        }
        return datas;
    }

    private static String texto(DetalharProcessoActivity detalhe, int id) {
        // Ids are looked up inside sv_detalhes, so every read comes from the detail tab's views.
        View aba = detalhe.findViewById(R.id.sv_detalhes);
        return texto(aba, id);
    }

    private static String texto(View pai, int id) {
        return ((TextView) pai.findViewById(id)).getText().toString();
    }

    private static void assertMarca(DetalharProcessoActivity detalhe, int marca) {
        ImageView instituicao = detalhe.findViewById(R.id.instituicao);
        Bitmap esperada = BitmapFactory.decodeResource(detalhe.getResources(), marca);
        // sameAs compares dimensions and pixels, so the logo must be the exact resource bitmap.
        assertTrue(((BitmapDrawable) instituicao.getDrawable()).getBitmap().sameAs(esperada));
    }

    /** Shares the current tab through the menu: the PNG the chooser's ACTION_SEND carries. */
    private static Bitmap compartilhar(DetalharProcessoActivity detalhe) throws Exception {
        // The tour is closed first so the toolbar menu action reaches the screen.
        fecharAjuda(detalhe);
        ((Toolbar) detalhe.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = AppTeste.proximaIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/png", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("br.gov.miterio.receita.eprocesso.provider", uri.getAuthority());
        // the provider's cache-path "cache" is the app's cache dir
        assertTrue(uri.getPath(), uri.getPath().startsWith("/cache/"));
        // substring(7) drops the "/cache/" prefix, so "/cache/x.png" becomes "x.png" under the
        // cache dir.
        File arquivo = new File(detalhe.getCacheDir(), uri.getPath().substring(7));
        byte[] png = Files.readAllBytes(arquivo.toPath());
        Bitmap imagem = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(imagem);
        return imagem;
    }

    private static void fecharAjuda(DetalharProcessoActivity detalhe) {
        // The pause lets a pending tour appear, then it is hidden until none is showing.
        AppTeste.passar(200);
        while (detalhe.ajudaEmExibicao()) {
            AppTeste.ajuda(detalhe).hide();
        }
    }

    /** The step's texts, its button's last. */
    private static List<TextView> textosAjuda(View view, List<TextView> textos) {
        // The walk is depth-first, so texts come in view-tree order and the step's button ends up
        // last.
        if (view instanceof TextView) {
            textos.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textosAjuda(((ViewGroup) view).getChildAt(i), textos);
            }
        }
        return textos;
    }
}
