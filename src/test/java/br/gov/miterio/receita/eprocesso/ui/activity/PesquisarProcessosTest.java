/*
 * Robolectric tests that start the search screen through AppTeste and use it as a person would:
 * they type into its fields, press the search button, then follow the started intent to the list
 * or detail screen. Results are read back from widgets, alert dialogs, intents and stored
 * preferences. The private helpers at the bottom cover the repeated steps: typing and searching,
 * picking a date in the dialog, waiting for and dismissing an alert, reading field errors and list
 * rows, and walking the help tour. Time moves only through AppTeste.passar and AppTeste.esperar.
 * One test alters the server data before the screen starts.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.FiltroProcesso;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.DataUtil;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The search screen from the app's start (and from the RFB app's deep link) against the stand-in
 * server: by number, by CPF/CNPJ with its checks, the result list, its sharing and the help tour.
 * Saves telas/lista_processos.png, telas/lista_compartilhada.png and telas/ajuda_pesquisa.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PesquisarProcessosTest {

    /**
     * A number that exists opens the detail screen, and one that does not shows an alert. The same
     * activity instance is reused across the three searches.
     */
    @Test
    public void numeroAbreODetalheOuAvisaQueNaoAchou() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        // The number is typed as 17 bare digits; the Processo extra gives it back grouped as
        // 10880.720001/2023-11, that is 5, 6, 4 and 2 digits with separators.
        pesquisar(pesquisa, R.id.et_numero_processo, "10880720001202311");
        // Only the intent is checked here; the detail activity itself is never created.
        Intent detalhe = AppTeste.proximaIntent();
        assertEquals(DetalharProcessoActivity.class.getName(), detalhe.getComponent().getClassName());
        Processo processo = (Processo) detalhe.getSerializableExtra("processo");
        assertEquals("10880.720001/2023-11", processo.getNumeroProcessoFormatado());

        // Same shape as the first number but absent from the server data, so no intent is started
        // and the not-found alert is expected instead.
        pesquisar(pesquisa, R.id.et_numero_processo, "10880720009202399");
        esperarAlerta(pesquisa, R.string.msg_processo_nao_encontrado_por_numero);

        // the person leaves before the answer: nothing opens over what they went back to
        pesquisar(pesquisa, R.id.et_numero_processo, "10880720001202311");
        AppTeste.voltar();
        // Moving the clock 1000 ms lets a pending answer arrive. If the screen still acted on it
        // after going back, an intent would be queued and the assertion below would fail.
        AppTeste.passar(1000);
        assertNull(shadowOf(pesquisa.getApplication()).getNextStartedActivity());
    }

    /**
     * The method-level hdpi qualifier overrides the class one. Its density is 1.5, so 100 dp
     * becomes 150 px.
     */
    @Test
    @Config(qualifiers = "hdpi")
    public void dpViramPixelsPelaDensidadeDaTela() {
        assertEquals(150, Utils.convertDpToPixel(100, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cpfLevaALista() throws Exception {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        EditText ni = pesquisa.findViewById(R.id.et_ni);
        // A watcher on the field masks the digits as they are set, giving 123.456.789-09. The
        // extras below still carry bare digits, so the mask is stripped before searching.
        ni.setText("12345678909");
        assertEquals("123.456.789-09", ni.getText().toString());
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();

        // AppTeste.seguir creates the activity that the last started intent names and returns it.
        ListarProcessosActivity lista = AppTeste.seguir(ListarProcessosActivity.class);
        assertEquals("12345678909", lista.getIntent().getStringExtra("niPesquisa"));
        assertEquals("12345678909", ((FiltroProcesso) lista.getIntent().getSerializableExtra("filtro")).getNiInteressado());
        // most recent first; principal interested party, then the solidary one
        assertEquals(Arrays.asList("10880.720002/2023-12", "Prin", "10880.720001/2023-11", "Prin", "15504.720003/2022-01", "Sol"),
                linhas(lista));
        // The header fills in after the list, so the test polls for the NI and name before taking
        // the screenshot; otherwise the PNG could show an empty header.
        AppTeste.esperar(() -> AppTeste.textos(lista).containsAll(Arrays.asList("123.456.789-09", "MARIA DA SILVA")));
        AppTeste.salvarTela(lista, "lista_processos");
    }

    /**
     * Each validation path is checked in turn, using one screen instance with fields that keep
     * their text between presses.
     */
    @Test
    public void cpfComDatasDoCalendarioEChecagens() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        EditText numero = pesquisa.findViewById(R.id.et_numero_processo);
        EditText ni = pesquisa.findViewById(R.id.et_ni);
        EditText inicial = pesquisa.findViewById(R.id.et_data_inicial);
        EditText fim = pesquisa.findViewById(R.id.et_data_final);
        TextView erroData = pesquisa.findViewById(R.id.text_error);

        // With no filter at all the screen shows an alert. A rejected NI instead shows an error on
        // the field's TextInputLayout.
        pesquisar(pesquisa, R.id.et_ni, "");
        esperarAlerta(pesquisa, R.string.msg_erro_filtro_invalido);
        pesquisar(pesquisa, R.id.et_ni, "12345678900");
        assertEquals(pesquisa.getString(R.string.msg_erro_ni_invalido), erro(pesquisa, R.id.layout_ni));

        // typing in one group clears the other
        numero.setText("10880720001202311");
        ni.setText("98765432100");
        assertEquals("", numero.getText().toString());
        numero.setText("10880720001202311");
        assertEquals("", ni.getText().toString());

        // a date alone asks for the NI
        inicial.setText("01012022");
        assertEquals("01/01/2022", inicial.getText().toString());
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        assertEquals(pesquisa.getString(R.string.msg_erro_ni_vazio), erro(pesquisa, R.id.layout_ni));

        ni.setText("98765432100");
        // 31/02/2022 is not a real date. Both date errors share the text_error view, not a field
        // layout.
        fim.setText("31/02/2022");
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        assertEquals(pesquisa.getString(R.string.msg_erro_data_final_invalido), erroData.getText().toString());

        // DatePickerDialog months are zero-based, so 11 is December. The end date 31/12/2021 is
        // then earlier than the start date 01/01/2022.
        escolherData(pesquisa, R.id.bt_data_final, 2021, 11, 31);
        assertEquals("31/12/2021", fim.getText().toString());
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        assertEquals(pesquisa.getString(R.string.msg_erro_data_inicial_maior_data_final), erroData.getText().toString());

        // With the end date at 31/12/2022 the range is valid. The filter carries both ends as
        // dates, which are formatted back for the comparison.
        escolherData(pesquisa, R.id.bt_data_final, 2022, 11, 31);
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
        ListarProcessosActivity lista = AppTeste.seguir(ListarProcessosActivity.class);
        FiltroProcesso filtro = (FiltroProcesso) lista.getIntent().getSerializableExtra("filtro");
        assertEquals("01/01/2022 31/12/2022", DataUtil.formatDate(filtro.getDataInicio()) + " " + DataUtil.formatDate(filtro.getDataFim()));
        assertEquals(Arrays.asList("15504.720003/2022-01", "Sub"), linhas(lista));
        // Going back returns to the same search screen, which the last search below uses.
        AppTeste.voltar();

        // a valid CPF with no processes
        pesquisar(pesquisa, R.id.et_ni, "52998224725");
        esperarAlerta(pesquisa, R.string.msg_processo_nao_encontrado_por_ni);
    }

    @Test
    public void listaComNomeDoServicoELinhaAbreODetalhe() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        ((EditText) pesquisa.findViewById(R.id.et_data_inicial)).setText("01/01/2022");
        ((EditText) pesquisa.findViewById(R.id.et_data_final)).setText("31/12/2022");
        pesquisar(pesquisa, R.id.et_ni, "12345678909");
        ListarProcessosActivity lista = AppTeste.seguir(ListarProcessosActivity.class);
        // the only process is another party's: the name comes from usuarios/{ni}
        AppTeste.esperar(() -> "MARIA DA SILVA".equals(texto(lista, R.id.tv_nome_interessado)));

        ListView processos = lista.findViewById(R.id.lv_processos);
        // Position 0 is the first laid-out row, which here is the only process.
        processos.performItemClick(processos.getChildAt(0), 0, 0);
        Intent detalhe = AppTeste.proximaIntent();
        assertEquals(DetalharProcessoActivity.class.getName(), detalhe.getComponent().getClassName());
        // The detail intent carries the bare number, and the NI searched is passed on from the
        // list.
        assertEquals("15504720003202201", ((Processo) detalhe.getSerializableExtra("processo")).getNumeroProcesso());
        assertEquals("12345678909", detalhe.getStringExtra("niPesquisa"));
    }

    @Test
    public void quarentaOuMaisAvisamDoMaximo() {
        // The server data is changed before the screen starts, so the first search already sees
        // the added processes.
        AppTeste.servidor().alterar(dados -> {
            JsonArray processos = dados.getAsJsonArray("processos");
            // The element at index 3 is the template. Each deep copy gets its own number, NI and
            // date, built from i.
            JsonObject modelo = processos.get(3).getAsJsonObject();
            for (int i = 1; i <= 45; i++) {
                JsonObject processo = modelo.deepCopy();
                // With four-digit padding, i = 45 gives 10166720045202105, formatted as
                // 10166.720045/2021-05.
                processo.addProperty("numeroProcesso", String.format("1016672%04d202105", i));
                processo.addProperty("numeroProcessoFormatado", String.format("10166.72%04d/2021-05", i));
                processo.addProperty("niInteressado", "11444777000161");
                // The day is 1 + i % 28 and the month is 1 + i / 28. So i = 1 gives 02/01/2021, i
                // = 28 gives 01/02/2021 and i = 45 gives 18/02/2021. Dates rise with i and never
                // repeat.
                processo.addProperty("dataProtocolo", String.format("%02d/%02d/2021", 1 + i % 28, 1 + i / 28));
                processos.add(processo);
            }
        });
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        pesquisar(pesquisa, R.id.et_ni, "11444777000161");
        ListarProcessosActivity lista = AppTeste.seguir(ListarProcessosActivity.class);
        // the server answers the 40 most recent
        assertEquals(40, ((ListView) lista.findViewById(R.id.lv_processos)).getCount());
        // From the dates above, copy 45 has the latest protocol date, so it heads the list.
        assertEquals("10166.720045/2021-05", linhas(lista).get(0));
        // The maximum-records alert appears on the list screen, not on the search screen.
        esperarAlerta(lista, R.string.msg_pesquisa_retornou_numero_maximo_registros);
    }

    @Test
    public void compartilharDesenhaAListaNumPng() throws Exception {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        pesquisar(pesquisa, R.id.et_ni, "12345678909");
        ListarProcessosActivity lista = AppTeste.seguir(ListarProcessosActivity.class);
        AppTeste.esperar(() -> "MARIA DA SILVA".equals(texto(lista, R.id.tv_nome_interessado)));

        // The share item opens a chooser that wraps an ACTION_SEND intent. The PNG travels as a
        // content URI under the app's provider authority.
        shadowOf(lista).clickMenuItem(R.id.action_share);
        Intent escolha = AppTeste.proximaIntent();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("image/png", envio.getType());
        Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("br.gov.miterio.receita.eprocesso.provider", uri.getAuthority());

        // The PNG the share wrote is read back from the cache subfolder to check its size against
        // the views it was drawn from.
        File png = new File(lista.getCacheDir(), "compartilhamento/compartilhamento.png");
        BufferedImage imagem = ImageIO.read(png);
        View cabecalho = lista.findViewById(R.id.layout_ni_nome_interessado);
        ListView processos = lista.findViewById(R.id.lv_processos);
        assertEquals(processos.getWidth(), imagem.getWidth());
        // The image must fit the header and at least three rows, one for each process of this NI.
        assertTrue(imagem.getHeight() >= cabecalho.getHeight() + 3 * processos.getChildAt(0).getHeight());
        // REPLACE_EXISTING lets repeated runs overwrite the copy in the telas.dir directory.
        Files.copy(png.toPath(), new File(System.getProperty("telas.dir"), "lista_compartilhada.png").toPath(), REPLACE_EXISTING);
    }

    @Test
    public void deepLinkEntraComGovBrEPesquisaOCpf() {
        AppTeste.servidor();
        // The link carries the CPF and a sign-in token as query parameters. The screen signs in,
        // searches and hands over to the list without any tap.
        PesquisarProcessosActivity pesquisa = AppTeste.abrir(new Intent(Intent.ACTION_VIEW,
                Uri.parse("eprocesso://consulta?cpf=12345678909&token=govbr-maria-0001")));
        ListarProcessosActivity lista = AppTeste.seguir(ListarProcessosActivity.class);
        assertEquals("12345678909", lista.getIntent().getStringExtra("niPesquisa"));
        assertEquals(3, ((ListView) lista.findViewById(R.id.lv_processos)).getCount());
        assertTrue("the search screen closes", pesquisa.isFinishing());

        // After sign-in, the subject, name, seals set and token are kept in the application's
        // shared preferences.
        SharedPreferences preferencias = ProcessoApplication.getPreferences();
        assertEquals("12345678909", preferencias.getString("subject", null));
        assertEquals("MARIA DA SILVA", preferencias.getString("nome", null));
        assertEquals(Collections.singleton("3"), preferencias.getStringSet("selos", null));
        assertTrue(preferencias.getString("token_gov_br", "").contains("."));

        // a token the sign-in does not know
        PesquisarProcessosActivity outra = AppTeste.abrir(new Intent(Intent.ACTION_VIEW,
                Uri.parse("eprocesso://consulta?cpf=98765432100&token=vencido")));
        // The refused token produces the login error alert on the new screen instance.
        esperarAlerta(outra, R.string.msg_erro_login);

        // a link without the CPF is refused once, not again on each return to the screen
        PesquisarProcessosActivity semCpf = AppTeste.abrir(new Intent(Intent.ACTION_VIEW,
                Uri.parse("eprocesso://consulta?token=govbr-maria-0001")));
        esperarAlerta(semCpf, R.string.msg_nao_pode_pesquisar);
        // Opening About and coming back resumes the search screen. The latest alert must stay
        // closed, which it would not if the missing CPF were rejected on every resume.
        AppTeste.abrir(new Intent(semCpf, AboutActivity.class));
        AppTeste.voltar();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void ajudaPassaPorCadaPassoEFechaNoUltimo() throws Exception {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        // The screenshot is taken as the screen first appears, before the tour is walked.
        AppTeste.salvarTela(pesquisa, "ajuda_pesquisa");
        List<String> passos = percorrerAjuda(pesquisa);
        assertEquals(7, passos.size());
        assertEquals("Próximo|Aqui você pode pesquisar pelo número do processo digital.", passos.get(1));
        // The part before '|' is the last step's button label, which must read as the close label.
        assertEquals(pesquisa.getString(R.string.label_fechar), passos.get(6).substring(0, passos.get(6).indexOf('|')));
        assertFalse(pesquisa.ajudaEmExibicao());

        // The info menu replays the tour. Equality with the first run shows the same seven steps
        // in the same order.
        shadowOf(pesquisa).clickMenuItem(R.id.action_info);
        assertEquals(passos, percorrerAjuda(pesquisa));
    }

    /** Each step as "button|text", pressing its button until none shows. */
    private static List<String> percorrerAjuda(PesquisarProcessosActivity pesquisa) {
        List<String> passos = new ArrayList<>();
        ShowcaseView passo;
        while ((passo = AppTeste.ajuda(pesquisa)) != null) {
            // the step is the last view of the content: its text, then its button
            List<String> textos = AppTeste.textos(pesquisa);
            passos.add(textos.get(textos.size() - 1) + "|" + textos.get(textos.size() - 2));
            // The step's button is its last child. Pressing it moves to the next step or closes
            // the tour.
            passo.getChildAt(passo.getChildCount() - 1).performClick();
            // The clock is advanced so the next step is in place before the loop looks for it.
            AppTeste.passar(50);
        }
        return passos;
    }

    /**
     * setText fires the field's watchers, so masking and the clearing of the other group happen
     * just as they would when typing.
     */
    private static void pesquisar(PesquisarProcessosActivity pesquisa, int campo, String texto) {
        ((EditText) pesquisa.findViewById(campo)).setText(texto);
        pesquisa.findViewById(R.id.bt_pesquisar).performClick();
    }

    private static void escolherData(PesquisarProcessosActivity pesquisa, int botao, int ano, int mes, int dia) {
        pesquisa.findViewById(botao).performClick();
        // Tapping the date button opened the picker, so the latest dialog is assumed to be a
        // DatePickerDialog.
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialogo.updateDate(ano, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // passar(0) runs the main-looper tasks already due, so the date is written into the field
        // before the caller reads it.
        AppTeste.passar(0);
    }

    /** Waits for the alert with the message, then closes it. */
    private static void esperarAlerta(android.app.Activity activity, int mensagem) {
        String esperada = activity.getString(mensagem);
        // String.valueOf turns a null message into "null" instead of throwing. The wait keeps
        // polling until a showing alert has the expected text.
        AppTeste.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && esperada.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the alert means a later wait cannot match this one again, since a closed
        // alert no longer counts as showing.
        alerta.dismiss();
    }

    private static String erro(PesquisarProcessosActivity pesquisa, int layout) {
        CharSequence erro = ((TextInputLayout) pesquisa.findViewById(layout)).getError();
        // Null means the layout currently shows no error.
        return erro == null ? null : erro.toString();
    }

    private static String texto(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Number and type badge of each row shown. */
    private static List<String> linhas(ListarProcessosActivity lista) {
        ListView processos = lista.findViewById(R.id.lv_processos);
        List<String> linhas = new ArrayList<>();
        // Only child views that are laid out are read, not the adapter's items, so a long list
        // yields just its visible rows.
        for (int i = 0; i < processos.getChildCount(); i++) {
            View linha = processos.getChildAt(i);
            linhas.add(((TextView) linha.findViewById(R.id.tv_numero_processo)).getText().toString());
            linhas.add(((TextView) linha.findViewById(R.id.tv_tipo_interessado)).getText().toString());
        }
        return linhas;
    }
}
