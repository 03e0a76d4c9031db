/*
 * Hands push messages to the service the manifest registers for the messaging event, then checks
 * what the app does with them: the favourite flagged in Room, the badge count, the posted
 * notification and the screens its tap opens through the splash, and the new tokens reaching the
 * server. mensagem builds an intent with a notification title and body plus data pairs, and
 * entregar resolves and starts the service with it. favoritar stores a process from the server
 * data through the app's own task, and notificacoes reads what was posted from the Robolectric
 * shadow of the notification manager. Each test begins with AppTeste.iniciar, so the server data
 * and the activity stack start anew.
 */
package br.gov.miterio.receita.eprocesso.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.FavoritosTest;
import br.gov.miterio.receita.eprocesso.ui.activity.PesquisarProcessosActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.SplashActivity;
import br.gov.miterio.receita.eprocesso.ui.task.FavoritarProcessoTask;
import br.gov.miterio.receita.eprocesso.util.FCMStore;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.eprocesso.util.TokenStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Push notifications (issue 10) from the app's start: messages handed to the service the manifest
 * names for MESSAGING_EVENT, the c2dm broadcast, the notification and its tap, and the tokens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificacoesTest {

    @Test
    public void mensagemDoFavoritoMarcaMostraBadgeENotificacaoQueAbreOProcesso() throws Exception {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        // The process has to be in Room before the message arrives, because the flag checked
        // afterwards is read from Room by process number.
        favoritar(pesquisa, 1001);

        entregar(mensagem("topico", "1001"));
        AppTeste.esperar(() -> !notificacoes().isEmpty());
        assertTrue(AppTeste.noBanco(dao -> dao.obterPorNumeroProcesso("10880720001202311")).isNotificado());
        BadgeView badge = FavoritosTest.badge(pesquisa.findViewById(R.id.dashboard_favoritos));
        // contentEquals is used because getText returns a CharSequence, not a String.
        AppTeste.esperar(() -> badge.isShown() && "1".contentEquals(badge.getText()));
        AppTeste.salvarTela(pesquisa, "notificacao_badge");
        Notification notificacao = notificacoes().get(0);
        assertEquals(pesquisa.getString(R.string.notification_channel_id), notificacao.getChannelId());
        assertEquals("Movimentação", notificacao.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the content intent acts as the tap. The app first asks for the splash with the
        // "topico" extra, and the splash then asks for the detail screen carrying the Processo and
        // the notification flag.
        notificacao.contentIntent.send();
        assertEquals("1001", AppTeste.seguir(SplashActivity.class).getIntent().getStringExtra("topico"));
        DetalharProcessoActivity detalhe = AppTeste.seguir(DetalharProcessoActivity.class);
        assertTrue(detalhe.getIntent().getBooleanExtra("notification", false));
        assertEquals(1001L, (long) ((Processo) detalhe.getIntent().getSerializableExtra("processo")).getId());
        AppTeste.salvarTela(detalhe, "notificacao_detalhe");
    }

    @Test
    public void solicitacaoAbreOProcessoPeloNumeroComOAceite() throws Exception {
        AppTeste.iniciar();

        // The data is read in key, value pairs: solicitacao=1, processo=10880720002202312 and
        // solicitacaoAceita=true. Each pair becomes a string extra.
        entregar(mensagem("solicitacao", "1", "processo", "10880720002202312", "solicitacaoAceita", "true"));
        AppTeste.esperar(() -> !notificacoes().isEmpty());
        notificacoes().get(0).contentIntent.send();
        AppTeste.seguir(SplashActivity.class);
        DetalharProcessoActivity detalhe = AppTeste.seguir(DetalharProcessoActivity.class);

        assertTrue(detalhe.getIntent().getBooleanExtra("notification", false));
        assertEquals("true", detalhe.getIntent().getStringExtra("solicitacaoAceita"));
        // The plain number 10880720002202312 comes back formatted as 10880.720002/2023-12, which
        // shows the detail screen got a Processo built from the server's record for that number.
        assertEquals("10880.720002/2023-12", ((Processo) detalhe.getIntent().getSerializableExtra("processo")).getNumeroProcessoFormatado());
    }

    @Test
    public void semOProcessoANotificacaoAbreAPesquisa() throws Exception {
        AppTeste.iniciar();
        // the process can't be read
        AppTeste.servidor().alterar(dados -> dados.getAsJsonArray("processos").get(1).getAsJsonObject().addProperty("id", "mil"));
        // This message names the same number whose record was just broken, so after the tap the
        // splash goes to the search screen instead of the detail screen.
        entregar(mensagem("solicitacao", "1", "processo", "10880720002202312"));
        AppTeste.esperar(() -> !notificacoes().isEmpty());
        notificacoes().get(0).contentIntent.send();
        AppTeste.seguir(SplashActivity.class);
        AppTeste.seguir(PesquisarProcessosActivity.class);

        // the process is no longer a favourite
        entregar(mensagem("topico", "1001").putExtra("gcm.notification.title", "Favorito"));
        // The wait tells this notification from the first one by its title, "Favorito" instead of
        // "Movimentação".
        AppTeste.esperar(() -> "Favorito".equals(notificacoes().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()));
        notificacoes().get(0).contentIntent.send();
        AppTeste.seguir(SplashActivity.class);
        AppTeste.seguir(PesquisarProcessosActivity.class);
    }

    @Test
    public void broadcastEmSegundoPlanoMarcaOFavoritoNotificado() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        favoritar(pesquisa, 1002);

        // The message is sent as the c2dm broadcast instead of going through the service. The test
        // then waits on the badge count kept in preferences, checks the Room flag, and expects no
        // notification on this path.
        pesquisa.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("topico", "1002"));
        AppTeste.esperar(() -> "1".equals(ProcessoApplication.getPreferences().getString("badge_favoritos_count", "")));
        assertTrue(AppTeste.noBanco(dao -> dao.obterPorNumeroProcesso("10880720002202312")).isNotificado());
        assertTrue(notificacoes().isEmpty());
    }

    @Test
    public void tokensSeguemNosCabecalhosDaProximaChamada() {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();

        // a message with data alone, no notification part, shows nothing
        Bundle soDados = new Bundle();
        soDados.putString("solicitacao", "1");
        // onMessageReceived is called directly with a RemoteMessage built from a Bundle that has
        // no gcm.notification keys, so it carries only data.
        Robolectric.buildService(ProcessoMessagingService.class).create().get().onMessageReceived(new RemoteMessage(soDados));
        // A "token_id" data message is expected to update TokenStore, and a new-token event with
        // EXTRA_TOKEN to update FCMStore. Both go through the same service as the other messages.
        entregar(mensagem("token_id", "token-renovado"));
        entregar(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "registro-novo"));
        AppTeste.esperar(() -> "token-renovado".equals(TokenStore.getTokenId()) && "registro-novo".equals(FCMStore.getRegistrationId()));
        assertTrue(notificacoes().isEmpty());

        // Opening the launcher activity again runs the splash once more, and its call sends the
        // new token and registration id to the server.
        AppTeste.abrir(pesquisa.getPackageManager().getLaunchIntentForPackage(pesquisa.getPackageName()));
        AppTeste.esperar(() -> {
            for (JsonElement token : AppTeste.servidor().dados().getAsJsonArray("tokens")) {
                JsonObject registro = token.getAsJsonObject();
                if ("registro-novo".equals(registro.get("registration_id").getAsString())) {
                    // The wait stops checking at the first entry with the new registration_id.
                    // While that entry's token_id is not the renewed one, the wait goes on.
                    return "token-renovado".equals(registro.get("token_id").getAsString());
                }
            }
            return false;
        });
    }

    /** A message with a notification part and the given data. */
    private static Intent mensagem(String... dados) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("gcm.notification.title", "Movimentação")
                .putExtra("gcm.notification.body", "O processo teve movimentação.");
        // Arguments are taken two at a time as key and value. An odd count throws
        // ArrayIndexOutOfBoundsException at dados[i + 1].
        for (int i = 0; i < dados.length; i += 2) {
            intent.putExtra(dados[i], dados[i + 1]);
        }
        return intent;
    }

    /** Starts the service the manifest names for MESSAGING_EVENT with the intent, as the library does. */
    private static void entregar(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // evento is used only to find the service, limited to this app's package. The service
        // itself receives the intent passed in.
        Intent evento = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        ResolveInfo servico = app.getPackageManager().resolveService(evento, 0);
        try {
            Class<? extends Service> tipo = Class.forName(servico.serviceInfo.name).asSubclass(Service.class);
            // The service is created and onStartCommand is called once, with flags 0 and start id
            // 1.
            Robolectric.buildService(tipo, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Favourites the process of dados.json through the app's own task and waits until Room has it. */
    private static void favoritar(PesquisarProcessosActivity pesquisa, long id) {
        for (JsonElement elemento : AppTeste.servidor().dados().getAsJsonArray("processos")) {
            // Every entry with that id is favourited. If there is none, no task runs and the wait
            // below fails after LIMITE.
            if (elemento.getAsJsonObject().get("id").getAsLong() == id) {
                new FavoritarProcessoTask(pesquisa, Gson.getInstance().fromJson(elemento, Processo.class)).execute();
            }
        }
        // The Room lookup runs off the main thread through noBanco on each poll, until the task's
        // insert can be seen.
        AppTeste.esperar(() -> AppTeste.noBanco(dao -> dao.obterNumeroDoProcesso(id)) != null);
    }

    private static List<Notification> notificacoes() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
