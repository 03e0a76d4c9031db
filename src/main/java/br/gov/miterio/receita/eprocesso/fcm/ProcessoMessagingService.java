/*
 * Receives Firebase Cloud Messaging callbacks. New registration tokens go to FCMStore, data
 * messages carrying "token_id" go to TokenStore, and other messages with a notification part
 * become a system notification. sendNotification first copies routing data (a topic, or a process
 * plus an acceptance flag) into extras, updating the followed topic as a side effect. It then
 * builds a PendingIntent that relaunches SplashActivity with those extras. On Android O and later
 * it registers the notification channel before posting, because the builder targets that channel
 * id.
 */
package br.gov.miterio.receita.eprocesso.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.ui.activity.SplashActivity;
import br.gov.miterio.receita.eprocesso.util.FCMStore;
import br.gov.miterio.receita.eprocesso.util.TokenStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ProcessoMessagingService extends FirebaseMessagingService {

    private static final String TAG = ProcessoApplication.class.getSimpleName();
    private static final String CHANNEL_NAME = "FCM";
    private static final String CHANNEL_DESC = "Firebase Cloud Messaging";
    /**
     * Keys of the FCM data map that are reused as the Intent extra keys passed to SplashActivity.
     */
    public static final String TOPICO_ID = "topico";
    public static final String PROCESSO = "processo";
    public static final String SOLICITACAO_ACEITA = "solicitacaoAceita";
    private static final String SOLICITACAO = "solicitacao";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        FCMStore.storeRegistrationId(refreshedToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        // A message with "token_id" only stores that token and shows nothing. Every other message
        // with a notification part becomes a visible notification.
        String tokenId = data.get("token_id");
        if (tokenId != null) {
            TokenStore.storeTokenId(data.get("token_id"));
        } else if (notification != null) {
            sendNotification(notification, data);
        }
    }

    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {

        Bundle extras = new Bundle();
        // Only the presence of the "solicitacao" key matters; its value is never read.
        boolean isSolicitacao = data.get(SOLICITACAO) != null;

        // A topic takes precedence: a message with both keys is handled as a topic and its process
        // fields are dropped. The topic update runs synchronously, before the notification is
        // shown.
        if (data.get(TOPICO_ID) != null) {
            String topicoId = data.get(TOPICO_ID);
            ProcessoApplication.updateAcompanhado(topicoId);
            ProcessoApplication.atualizaQtdFavoritosNotificados();
            extras.putString(TOPICO_ID, topicoId);
        } else if (isSolicitacao){
            // Either value may be absent from the map, in which case a null extra is stored.
            extras.putString(PROCESSO, data.get(PROCESSO));
            extras.putString(SOLICITACAO_ACEITA, data.get(SOLICITACAO_ACEITA));
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, SplashActivity.class));
        // Tapping the notification starts SplashActivity in a new task and clears any existing
        // one, so the app restarts from the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(extras);

        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is added only from API 23, where it exists. Because the request code is 0
        // and FLAG_UPDATE_CURRENT is set, each new notification overwrites the extras of the
        // shared PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel id comes from a string resource and must match the channel registered below,
        // or the notification will not appear on Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                    getString(R.string.notification_channel_id))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notification.getBody()));

        // On API 23 and later the code uses getColor with a theme argument and the dedicated
        // status icon; older versions fall back to the launcher icon as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder.setColor(getResources().getColor(R.color.ColorAccent, getTheme()));
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // The channel is registered on every notification; creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getString(
                    R.string.notification_channel_id), CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 makes each new notification replace the one already shown instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
