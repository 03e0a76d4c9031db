/*
 * Drives the app from its first screen through AppTeste and checks favourites in four places: the
 * star's drawable, the "favorito" flag in the server's JSON, the local count from ProcessoDAO, and
 * the Firebase topics. Each test starts from the server data reloaded in dadosIniciais. Static
 * helpers search the CPF's processes, pick a row's star, read the numbers the list has laid out,
 * drag a finger across a row, and find the BadgeView placed beside the dashboard button. Rows are
 * always addressed as laid-out children of a ListView, so the helpers assume the rows they need
 * are on screen.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.dao.ProcessoDAO;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The favourite processes from the app's start: the star in the search results and on the detail
 * header, the favourites screen (filter, opening, swipe-to-delete), the 40 limit and the
 * dashboard's badge. Processes 1001 and 1002 belong to the CPF 12345678909 in dados.json.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavoritosTest {

    private static final String CPF = "12345678909";

    @Before
    public void dadosIniciais() throws Exception {
        // Runs before every test; later assertions read favourite flags from servidor().dados(),
        // so each test depends on the data this call leaves.
        AppTeste.servidor().recarregar();
    }

    @Test
    public void estrelaNosResultadosFavoritaOProcesso() throws Exception {
        // resultados returns only after at least two rows are laid out, so rows 0 and 1 exist
        // below.
        ListView resultados = resultados(AppTeste.iniciar());

        // The stars are clicked one at a time, and each click waits for its star to turn marked
        // before the next.
        for (int i = 0; i < 2; i++) {
            ImageButton estrela = estrela(resultados, i);
            estrela.performClick();
            AppTeste.esperar(() -> marcada(estrela));
        }
        // The favourite must reach the server's JSON, not only the screen.
        assertTrue(favoritoNoServidor(1001) && favoritoNoServidor(1002));
        // The app subscribes to one Firebase topic per favourite, named by the process id.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("1001", "1002")));
        // The local database keeps exactly the two favourites.
        assertEquals(2, (int) AppTeste.noBanco(ProcessoDAO::obterQuantidadeProcessosFavoritos));
        AppTeste.salvarTela(AppTeste.atual(), "favoritos_resultados");
    }

    @Test
    public void estrelaDoDetalheDesfavorita() {
        // Here the search is by process number, which leads straight to DetalharProcessoActivity
        // rather than to a results list.
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        ((EditText) pesquisa.findViewById(R.id.et_numero_processo)).setText("10880720001202311");
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        DetalharProcessoActivity detalhe = AppTeste.seguir(DetalharProcessoActivity.class);
        ImageButton estrela = detalhe.findViewById(R.id.ib_favorito);

        // The first click marks the star. The second click unmarks it, and the wait also covers
        // the server flag going back to false.
        estrela.performClick();
        AppTeste.esperar(() -> marcada(estrela));
        estrela.performClick();
        AppTeste.esperar(() -> !marcada(estrela) && !favoritoNoServidor(1001));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("1001"));
        // Unfavouriting deletes the local row, so looking it up by the unformatted number returns
        // null.
        assertNull(AppTeste.noBanco(dao -> dao.obterPorNumeroProcesso("10880720001202311")));
    }

    @Test
    public void telaDeFavoritosFiltraAbreEExcluiPorDeslize() throws Exception {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        // With no favourites yet, the screen shows the empty-list text; the test then goes back to
        // the search screen.
        pesquisa.findViewById(R.id.dashboard_favoritos).performClick();
        ListarProcessosFavoritosActivity favoritos = AppTeste.seguir(ListarProcessosFavoritosActivity.class);
        AppTeste.esperar(() -> favoritos.findViewById(R.id.tv_lista_vazia).isShown());
        AppTeste.voltar();

        // The same search activity is reused after going back, so resultados runs the CPF search
        // again.
        ListView resultados = resultados(pesquisa);
        for (int i = 0; i < 2; i++) {
            ImageButton estrela = estrela(resultados, i);
            estrela.performClick();
            AppTeste.esperar(() -> marcada(estrela));
        }
        // a favourite stored before its formatted number was known
        AppTeste.noBanco(dao -> {
            // Sets the formatted number of process 1002 to null, for the case described in the
            // comment above.
            dao.atualizarNumeroProcessoFormatado(null, 1002L);
            return null;
        });
        // Goes back from the results to the search screen, whose dashboard button opens the
        // favourites screen again.
        AppTeste.voltar();
        pesquisa.findViewById(R.id.dashboard_favoritos).performClick();
        ListarProcessosFavoritosActivity tela = AppTeste.seguir(ListarProcessosFavoritosActivity.class);
        ListView lista = tela.findViewById(R.id.lv_processos_favoritos);
        // The wait lasts until both favourites are bound as rows.
        AppTeste.esperar(() -> numeros(lista).size() == 2);
        assertFalse(tela.findViewById(R.id.tv_lista_vazia).isShown());

        EditText filtro = tela.findViewById(R.id.et_filtro_processo_favorito);
        // "Recurso" is not part of any number shown, so the one row that remains must match on
        // other data of its process.
        filtro.setText("Recurso");
        AppTeste.esperar(() -> numeros(lista).equals(List.of("10880.720002/2023-12")));

        // Taps the only remaining row, at position 0.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        DetalharProcessoActivity detalhe = AppTeste.seguir(DetalharProcessoActivity.class);
        // The detail screen is told that it was opened from the favourites.
        assertTrue(detalhe.getIntent().getBooleanExtra("origemFavorito", false));
        // Opening the detail fills in the formatted number that was cleared earlier,
        // "10880.720002/2023-12" for "10880720002202312".
        AppTeste.esperar(() -> "10880.720002/2023-12".equals(
                AppTeste.noBanco(dao -> dao.obterPorNumeroProcesso("10880720002202312").getNumeroProcessoFormatado())));
        AppTeste.voltar();

        filtro.setText("");
        AppTeste.esperar(() -> numeros(lista).size() == 2);
        // A synthetic drag, not smoothOpenMenu, so the swipe is detected from touch events.
        deslizarParaEsquerda(lista, 0);
        // The menu view is taken from the row before the wait, while child 0 is still that row.
        ViewGroup menu = ((SwipeMenuLayout) lista.getChildAt(0)).getMenuView();
        AppTeste.esperar(() -> ((SwipeMenuLayout) lista.getChildAt(0)).isOpen());
        // Gives the opening animation 300 ms before the screenshot.
        AppTeste.passar(300);
        AppTeste.salvarTela(tela, "favoritos_deslize");
        assertTrue(AppTeste.textos(tela).contains("Excluir"));
        // Remembers which number was in row 0, so the check after the deletion can tell that
        // exactly that row went away.
        String excluido = numeros(lista).get(0);
        menu.getChildAt(0).performClick();
        // Tapping the menu's first item opens a confirmation, and its message must be the
        // favourite-deletion text.
        AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(tela.getString(R.string.alertDialogConfirmacaoExclusaoFavorito), shadowOf(confirmacao).getMessage().toString());
        confirmacao.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: one row remains, and it is not the deleted one.
        AppTeste.esperar(() -> numeros(lista).size() == 1 && !numeros(lista).contains(excluido));
        assertEquals(1, (int) AppTeste.noBanco(ProcessoDAO::obterQuantidadeProcessosFavoritos));
    }

    @Test
    public void quadragesimoPrimeiroFavoritoERecusado() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        // Fills the local database with 40 processes with ids 1 to 40. Each number is "1000072"
        // followed by the id padded to ten digits, so id 7 gives "10000720000000007".
        AppTeste.noBanco(dao -> {
            for (long id = 1; id <= 40; id++) {
                Processo processo = new Processo();
                processo.setId(id);
                processo.setNumeroProcesso(String.format("1000072%010d", id));
                dao.insertAll(processo);
            }
            return null;
        });
        // The star of process 1001, the first result, is tapped while 40 favourites already exist.
        ImageButton estrela = estrela(resultados(pesquisa), 0);
        estrela.performClick();

        AppTeste.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(pesquisa.getString(R.string.msg_erro_numero_maximo_processo_favorito_atingido),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal leaves the star unmarked and sets neither server flag.
        assertFalse(marcada(estrela) || favoritoNoServidor(1001) || favoritoNoServidor(1002));
        // The count stays at the limit of 40.
        assertEquals(40, (int) AppTeste.noBanco(ProcessoDAO::obterQuantidadeProcessosFavoritos));
    }

    @Test
    public void badgeDoPainelSegueOsFavoritosNotificados() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        Button botao = pesquisa.findViewById(R.id.dashboard_favoritos);
        BadgeView badge = badge(botao);
        // The badge is hidden before any favourite has been notified.
        assertFalse(badge.isShown());

        // Two notified favourites make the badge visible and show "2".
        notificar(1001L, 1002L);
        AppTeste.esperar(() -> badge.isShown() && "2".contentEquals(badge.getText()));

        // A garbage collection runs between the two notifications, and the badge must still update
        // after it.
        System.gc();
        notificar(1003L);
        // Processes 1001 and 1002 stay notified, so adding 1003 brings the count to "3".
        AppTeste.esperar(() -> "3".contentEquals(badge.getText()));

        // Tapping the dashboard button hides the badge.
        botao.performClick();
        assertFalse(badge.isShown());
    }

    /** Favourites the processes, marks them notified (as a push does) and recounts them. */
    private static void notificar(Long... ids) {
        // Runs on the DAO that AppTeste.noBanco provides, and returns null because no result is
        // needed.
        AppTeste.noBanco(dao -> {
            for (Long id : ids) {
                Processo processo = new Processo();
                processo.setId(id);
                // Only the id and the number are set: the number is the id as text, for example
                // "1001".
                processo.setNumeroProcesso(String.valueOf(id));
                dao.insertAll(processo);
                ProcessoApplication.updateAcompanhado(String.valueOf(id));
            }
            // Recounts once, after all ids have been inserted and marked.
            ProcessoApplication.atualizaQtdFavoritosNotificados();
            return null;
        });
    }

    /** The badge the app laid over the view. */
    public static BadgeView badge(View alvo) {
        // The badge is searched among the siblings in the button's parent, not inside the button.
        ViewGroup moldura = (ViewGroup) alvo.getParent();
        for (int i = 0; i < moldura.getChildCount(); i++) {
            if (moldura.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) moldura.getChildAt(i);
            }
        }
        throw new AssertionError("no badge beside the favourites button");
    }

    /** Searches the CPF's processes and returns the results list, with its rows shown. */
    private static ListView resultados(PesquisarProcessosActivity pesquisa) {
        ((EditText) pesquisa.findViewById(R.id.et_ni)).setText(CPF);
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        ListarProcessosActivity lista = AppTeste.seguir(ListarProcessosActivity.class);
        ListView resultados = lista.findViewById(R.id.lv_processos);
        AppTeste.esperar(() -> resultados.getChildCount() >= 2);
        return resultados;
    }

    private static ImageButton estrela(ListView lista, int linha) {
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition. When nothing is scrolled, row 0 is child 0.
        return lista.getChildAt(linha - lista.getFirstVisiblePosition()).findViewById(R.id.ib_favorito);
    }

    private static boolean marcada(ImageButton estrela) {
        // A star counts as marked when its drawable was created from ic_menu_star_mark.
        return shadowOf(estrela.getDrawable()).getCreatedFromResId() == R.drawable.ic_menu_star_mark;
    }

    private static List<String> numeros(ListView lista) {
        List<String> numeros = new ArrayList<>();
        // Only rows that are laid out are read, not every item in the adapter.
        for (int i = 0; i < lista.getChildCount(); i++) {
            numeros.add(((TextView) lista.getChildAt(i).findViewById(R.id.tv_numero_processo)).getText().toString());
        }
        return numeros;
    }

    /** A finger drawn leftwards across the row. */
    private static void deslizarParaEsquerda(ListView lista, int linha) {
        View row = lista.getChildAt(linha);
        // Touches at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 10 px from the list's right edge. If the list were 720 px wide, it would start at
        // x 710.
        float x = lista.getWidth() - 10;
        long inicio = SystemClock.uptimeMillis();
        lista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each 40 px further left. With x 710 they end at 310, and
        // ACTION_UP lands there at 120 ms.
        for (int passo = 1; passo <= 10; passo++) {
            lista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + passo * 10, MotionEvent.ACTION_MOVE, x - passo * 40, y, 0));
        }
        lista.dispatchTouchEvent(MotionEvent.obtain(inicio, inicio + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
    }

    private static boolean favoritoNoServidor(long id) {
        // Scans the server's "processos" array for the id, returns its "favorito" flag, and fails
        // the test if the id is absent.
        for (JsonElement elemento : AppTeste.servidor().dados().getAsJsonArray("processos")) {
            JsonObject processo = elemento.getAsJsonObject();
            if (processo.get("id").getAsLong() == id) {
                return processo.get("favorito").getAsBoolean();
            }
        }
        throw new AssertionError("no process " + id);
    }
}
