/*
 * Logs a Firebase Analytics event named after a screen and tags it with the app name, device
 * model, OS version, app version and platform.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private Activity context;
    private FirebaseAnalytics mFirebaseAnalytics;

    public Analytics(Activity context) {
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void setScreenHint(String screenName) {
        Bundle extras = new Bundle();
        extras.putString("appName", Constantes.NOME_APP);
        extras.putString("dispositivo", Constantes.DISPOSITIVO);
        extras.putString("versao", Constantes.VERSAO);
        extras.putString("versaoApp", Constantes.VERSAO_APP);
        extras.putString("plataforma", "Android");

        // Spaces become underscores because Firebase event names allow only letters, digits and
        // underscores, so "Detalhar Processo" is logged as "Detalhar_Processo".
        mFirebaseAnalytics.logEvent(screenName.replace(" ", "_"), extras);
    }

}
