/*
 * These tests drive the FAQ screens under Robolectric and check them against the bundled question
 * data. They cover which rows each list shows, where a tap leads, the pager's page counter,
 * favourites that outlast a fresh start, search, and links between answers. Each test opens a new
 * topics screen through abrirTopicos and then works through the private helpers. The helpers wait
 * for list adapters, click rows, read view texts, fire toolbar menu items and read the latest
 * alert's message. They poll through AppTeste.esperar because lists and pages fill in after the
 * activity starts.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The FAQ on the shipped questions database, from the topics screen as the host starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PerguntasTest {

    @Test
    public void topicoLevaAosSubtopicosALista() {
        PerguntasTopicoActivity topicos = abrirTopicos();
        // The tests below tap rows by position: 0 is access to the app, 1 is Processos, 2 is
        // document filing and 3 is about these questions.
        assertEquals(Arrays.asList("Acesso ao aplicativo", "Processos", "Solicitação de juntada de documentos", "Sobre estas perguntas"),
                linhas(topicos, R.id.perguntas_listview_topico));

        // a topic with subtopics opens them; a subtopic with one question opens it
        tocar(topicos, R.id.perguntas_listview_topico, 1);
        // Processos has subtopics, so the tap is expected to open another topics screen rather
        // than a question list.
        PerguntasTopicoActivity subtopicos = AppTeste.seguir(PerguntasTopicoActivity.class);
        assertEquals(Arrays.asList("Consulta de processos", "Processos favoritos"), linhas(subtopicos, R.id.perguntas_listview_topico));
        tocar(subtopicos, R.id.perguntas_listview_topico, 1);
        PerguntasPerguntaActivity pergunta = AppTeste.seguir(PerguntasPerguntaActivity.class);
        // A counter of 1/1 shows the pager holds only the single question of Processos favoritos.
        esperarPagina(pergunta, "1/1");
        AppTeste.voltar();

        // a subtopic with several questions opens their list
        tocar(subtopicos, R.id.perguntas_listview_topico, 0);
        PerguntasListaActivity lista = AppTeste.seguir(PerguntasListaActivity.class);
        // Consulta de processos holds two questions, so a list screen is expected instead of a
        // question page.
        assertEquals(2, linhas(lista, R.id.perguntas_listview_lista).size());
    }

    @Test
    public void listaDoTopicoEPaginasDasPerguntas() {
        PerguntasTopicoActivity topicos = abrirTopicos();
        tocar(topicos, R.id.perguntas_listview_topico, 0);
        PerguntasListaActivity lista = AppTeste.seguir(PerguntasListaActivity.class);
        // Each row reads as the question's number, a dash and its text; the numbers are global,
        // since later lists show 7, 8 and 9.
        assertEquals(Arrays.asList("1 - Quem pode usar o aplicativo?", "2 - Como entro com a conta gov.br?",
                "3 - Posso consultar processos de uma empresa?"), linhas(lista, R.id.perguntas_listview_lista));

        tocar(lista, R.id.perguntas_listview_lista, 1);
        PerguntasPerguntaActivity pergunta = AppTeste.seguir(PerguntasPerguntaActivity.class);
        // The counter reads the tapped position plus one over the list size, so row 1 of 3 gives
        // 2/3.
        esperarPagina(pergunta, "2/3");
        // The answer is looked up by page title because the pager's fragment manager can hold
        // neighbouring pages as well as the current one.
        assertTrue(respostaDaPagina(pergunta, "2 - Como entro com a conta gov.br?").contains("Entrar com gov.br"));

        ((ViewPager) pergunta.findViewById(R.id.perguntas_pager)).setCurrentItem(2);
        // After moving to item index 2, the counter must read 3/3, that is index plus one over
        // three.
        AppTeste.passar(100);
        assertEquals("3/3", texto(pergunta, R.id.perguntas_textview_pagina));
    }

    @Test
    public void favoritaAparecemEmFavoritosDepoisDeReabrir() {
        PerguntasTopicoActivity topicos = abrirTopicos();
        menu(topicos, R.id.menuitem_favoritos);
        // With no favourite yet, the Favoritos item shows the PR003 alert instead of opening a
        // list.
        assertEquals(topicos.getString(R.string.PR003), mensagemDoUltimoAlerta());

        // the only question of the last topic, marked as favourite
        tocar(topicos, R.id.perguntas_listview_topico, 3);
        PerguntasPerguntaActivity pergunta = AppTeste.seguir(PerguntasPerguntaActivity.class);
        esperarPagina(pergunta, "1/1");
        CheckBox favorito = pergunta.findViewById(R.id.perguntas_checkbox_favorito);
        assertFalse(favorito.isChecked());
        favorito.performClick();
        AppTeste.voltar();
        // Two steps back leave the question page and then the topics screen, so the next
        // abrirTopicos starts anew.
        AppTeste.voltar();

        // a new start of the FAQ lists it under Favoritos, and its page shows it marked
        topicos = abrirTopicos();
        menu(topicos, R.id.menuitem_favoritos);
        PerguntasListaActivity favoritos = AppTeste.seguir(PerguntasListaActivity.class);
        // Only question 9 was marked, and it keeps its global number in the favourites list.
        assertEquals(Arrays.asList("9 - Como marco uma pergunta como favorita?"), linhas(favoritos, R.id.perguntas_listview_lista));
        tocar(favoritos, R.id.perguntas_listview_lista, 0);
        pergunta = AppTeste.seguir(PerguntasPerguntaActivity.class);
        esperarPagina(pergunta, "1/1");
        assertTrue(((CheckBox) pergunta.findViewById(R.id.perguntas_checkbox_favorito)).isChecked());

        // unmarked, the favourites list closes when the question is left
        pergunta.findViewById(R.id.perguntas_checkbox_favorito).performClick();
        AppTeste.voltar();
        // The question screen's result is delivered by hand as RESULT_CANCELED with no data, and
        // the list is expected to finish because its only favourite was unmarked.
        shadowOf(favoritos).receiveResult(new Intent(favoritos, PerguntasPerguntaActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(favoritos.isFinishing());
    }

    @Test
    public void desmarcarAUltimaFavoritaEGirarATela() {
        // the last two questions of the first topic, marked as favourites
        PerguntasTopicoActivity topicos = abrirTopicos();
        tocar(topicos, R.id.perguntas_listview_topico, 0);
        tocar(AppTeste.seguir(PerguntasListaActivity.class), R.id.perguntas_listview_lista, 1);
        PerguntasPerguntaActivity pergunta = AppTeste.seguir(PerguntasPerguntaActivity.class);
        esperarPagina(pergunta, "2/3");
        pergunta.findViewById(R.id.perguntas_checkbox_favorito).performClick();
        ((ViewPager) pergunta.findViewById(R.id.perguntas_pager)).setCurrentItem(2);
        esperarPagina(pergunta, "3/3");
        // Questions 2 and 3 of the first topic are now marked, giving Favoritos two rows.
        pergunta.findViewById(R.id.perguntas_checkbox_favorito).performClick();
        AppTeste.voltar();
        AppTeste.voltar();

        // on Favoritos, the last one unmarked and the screen turned: the one left is shown
        menu(topicos, R.id.menuitem_favoritos);
        tocar(AppTeste.seguir(PerguntasListaActivity.class), R.id.perguntas_listview_lista, 1);
        pergunta = AppTeste.seguir(PerguntasPerguntaActivity.class);
        // Row 1 of the two favourites is question 3, shown as page 2/2.
        esperarPagina(pergunta, "2/2");
        pergunta.findViewById(R.id.perguntas_checkbox_favorito).performClick();
        // Recreating the activity stands for turning the screen; the pager is expected to hold
        // only question 2, still marked, at 1/1.
        PerguntasPerguntaActivity girada = (PerguntasPerguntaActivity) AppTeste.recriar();
        esperarPagina(girada, "1/1");
        assertTrue(((CheckBox) girada.findViewById(R.id.perguntas_checkbox_favorito)).isChecked());

        // with none left, the screen closes
        girada.findViewById(R.id.perguntas_checkbox_favorito).performClick();
        PerguntasPerguntaActivity vazia = (PerguntasPerguntaActivity) AppTeste.recriar();
        // Unmarking the last favourite and recreating leaves nothing to show, and the activity is
        // expected to finish itself.
        AppTeste.esperar(vazia::isFinishing);
    }

    @Test
    public void buscaListaAsPerguntasComOTermo() {
        PerguntasTopicoActivity topicos = abrirTopicos();
        // The search box is the action view of the toolbar's search item, so setQuery with submit
        // true goes through its listener.
        SearchView busca = (SearchView) toolbar(topicos).getMenu().findItem(R.id.menuitem_pesquisar).getActionView();

        // the SearchView itself passes on no blank query
        topicos.onQueryTextSubmit("  ");
        // PR001 answers a blank query, and PR002 answers a term that matches nothing.
        assertEquals(topicos.getString(R.string.PR001), mensagemDoUltimoAlerta());
        busca.setQuery("xilofone", true);
        assertEquals(topicos.getString(R.string.PR002), mensagemDoUltimoAlerta());

        // without accents or capitals, as typed
        busca.setQuery("impugnacao", true);
        PerguntasListaActivity lista = AppTeste.seguir(PerguntasListaActivity.class);
        // The list learns it came from a search through the tela extra set to busca.
        assertEquals("busca", lista.getIntent().getStringExtra("tela"));
        // The unaccented, lower-case term still finds exactly question 7.
        assertEquals(Arrays.asList("7 - Como faço a juntada de documentos a um processo?"), linhas(lista, R.id.perguntas_listview_lista));
    }

    @Test
    public void perguntaRelacionadaComRespostaLinksEEnquadramento() {
        // from a question's page, its related-question link opens that question
        PerguntasTopicoActivity topicos = abrirTopicos();
        tocar(topicos, R.id.perguntas_listview_topico, 2);
        PerguntasListaActivity lista = AppTeste.seguir(PerguntasListaActivity.class);
        tocar(lista, R.id.perguntas_listview_lista, 0);
        PerguntasPerguntaActivity pergunta = AppTeste.seguir(PerguntasPerguntaActivity.class);
        esperarPagina(pergunta, "1/2");
        WebView pagina = webViewDaPagina(pergunta, "7 - Como faço a juntada de documentos a um processo?");
        // A true result means the client handles the ?8 link itself rather than letting the
        // WebView load it; the number after the question mark picks the related question.
        assertTrue(shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, "file:///android_asset/?8"));

        PerguntasPerguntaRelacionadaActivity relacionada = AppTeste.seguir(PerguntasPerguntaRelacionadaActivity.class);
        assertEquals("8 - Quais arquivos posso anexar?", texto(relacionada, R.id.perguntas_textview_pergunta_relacionada));
        // The related answer's HTML is read as last passed to loadDataWithBaseURL.
        String html = shadowOf((WebView) relacionada.findViewById(R.id.perguntas_webview_resposta_relacionada)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("arquivos PDF"));
        // The reverse link to question 7 keeps the same ?number form.
        assertTrue(html, html.contains("<a href='?7'>7</a>"));
        // The ordinal sign is expected as the numeric entity &#186;.
        assertTrue(html, html.contains("Lei n&#186; 12.682"));

        // an unknown number
        AppTeste.abrir(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///android_asset/?99"),
                RuntimeEnvironment.getApplication(), PerguntasPerguntaRelacionadaActivity.class));
        // Number 99 matches no question, so the pergunta_inexistente alert is shown.
        assertEquals(relacionada.getString(R.string.pergunta_inexistente), mensagemDoUltimoAlerta());
    }

    private static PerguntasTopicoActivity abrirTopicos() {
        // The method returns only once the topic list has an adapter, so callers can read and tap
        // rows at once.
        PerguntasTopicoActivity topicos = AppTeste.abrir(new Intent(RuntimeEnvironment.getApplication(), PerguntasTopicoActivity.class));
        AppTeste.esperar(() -> ((ListView) topicos.findViewById(R.id.perguntas_listview_topico)).getAdapter() != null);
        return topicos;
    }

    /** The row texts of the list, once it is loaded. */
    private static List<String> linhas(Activity activity, int lista) {
        ListView listView = activity.findViewById(lista);
        // The rows are read only after the adapter is set, since reading sooner could find none.
        AppTeste.esperar(() -> listView.getAdapter() != null);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row each time; the row itself is expected
            // to be a TextView.
            linhas.add(((TextView) listView.getAdapter().getView(i, null, listView)).getText().toString());
        }
        return linhas;
    }

    private static void tocar(Activity activity, int lista, int posicao) {
        ListView listView = activity.findViewById(lista);
        AppTeste.esperar(() -> listView.getAdapter() != null);
        View linha = listView.getAdapter().getView(posicao, null, listView);
        // Clicking with the row view, its position and the adapter's id runs the activity's
        // item-click listener as a real tap would.
        listView.performItemClick(linha, posicao, listView.getAdapter().getItemId(posicao));
    }

    private static void esperarPagina(PerguntasPerguntaActivity pergunta, String pagina) {
        // The method polls until the counter matches, such as 2/3, because pages are set up after
        // the activity starts.
        AppTeste.esperar(() -> pagina.equals(texto(pergunta, R.id.perguntas_textview_pagina)));
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.myToolBar);
    }

    private static void menu(Activity activity, int item) {
        MenuItem menuItem = toolbar(activity).getMenu().findItem(item);
        // The item is handed to onOptionsItemSelected directly instead of being clicked, and
        // passar(50) follows before any result is checked.
        activity.onOptionsItemSelected(menuItem);
        AppTeste.passar(50);
    }

    private static String mensagemDoUltimoAlerta() {
        // This reads whichever dialog was shown last, so each check must follow the action that
        // raised its alert.
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alerta).getMessage().toString();
    }

    /** The WebView of the pager's page showing that question. */
    private static WebView webViewDaPagina(FragmentActivity activity, String pergunta) {
        // Pages without a view are skipped; if no title matches, the AssertionError fails the test
        // and names the missing question.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && pergunta.equals(((TextView) view.findViewById(R.id.perguntas_textview_pergunta)).getText().toString())) {
                return view.findViewById(R.id.perguntas_webview_resposta);
            }
        }
        throw new AssertionError("no page for " + pergunta);
    }

    private static String respostaDaPagina(FragmentActivity activity, String pergunta) {
        // This returns the answer's HTML as the page last loaded it through loadDataWithBaseURL.
        return shadowOf(webViewDaPagina(activity, pergunta)).getLastLoadDataWithBaseURL().data;
    }
}
