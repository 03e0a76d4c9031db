/*
 * Handles incoming FCM broadcasts. When the extras carry a "topico" value, it marks that topic
 * through ProcessoApplication.updateAcompanhado and then recounts the notified favourites. Both
 * calls run on an AsyncTask background thread, so onReceive returns without waiting for them.
 */
package br.gov.miterio.receita.eprocesso.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    private String topicoId;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle dataFcm = intent.getExtras();
        if (dataFcm != null) {
            topicoId = dataFcm.getString("topico");
            if (topicoId != null) {
                // Nothing runs when the extras or the topic are missing; when they are present,
                // the two calls run in this order within one task.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        ProcessoApplication.updateAcompanhado(topicoId);
                        ProcessoApplication.atualizaQtdFavoritosNotificados();
                        return null;
                    }
                }.execute();
            }
        }
    }
}
