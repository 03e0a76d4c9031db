/*
 * Sets up the process-wide state every screen relies on. onCreate initialises AlienDroid and the
 * database, stores the application as a static context, turns on crash collection and fixes the
 * default time zone. The locale is applied in attachBaseContext and applied again on each
 * configuration change. The static helpers read the context that onCreate stores, so they only
 * work after onCreate has run. An observer drops two tables when the database goes from version 1
 * to 2.
 */
package br.gov.miterio.receita.eprocesso.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.rfb.util.LocaleManager;

import com.alienlabz.AlienDroid;
import com.alienlabz.activerecord.event.DatabaseUpgrade;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.TimeZone;

import roboguice.event.Observes;

public class ProcessoApplication extends Application {

    /**
     * Created in attachBaseContext, which runs before onCreate, so activities that call it from
     * their own attachBaseContext find it already set.
     */
    public static LocaleManager localeManager;
    private static final String TAG = "ProcessoApplication";

    /**
     * Assigned in onCreate; getPreferences and getContext depend on it.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        AlienDroid.init(this);
        EProcessoDataBase.init(this);
        context = this;

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Changes the JVM default time zone for the whole process, so every date formatted or
        // parsed afterwards uses it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can bring back the system locale, so the chosen one is applied
        // again.
        localeManager.setLocale(this);
    }

    static public SharedPreferences getPreferences() {
        // The preferences file is named after TAG, so every caller shares one private file.
        return context.getSharedPreferences(TAG, MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Only an event going from exactly version 1 to version 2 drops the tables; any other version
     * pair leaves the database untouched.
     */
    public void databaseUpgrade(@Observes final DatabaseUpgrade event){
        if (event.getOldVersion() == 1 && event.getNewVersion() == 2) {
            event.getDatabase().execSQL("DROP TABLE IF EXISTS AvaliacaoServico");
            event.getDatabase().execSQL("DROP TABLE IF EXISTS Avaliacao");
        }
    }

    public static void updateAcompanhado(String topicoId) {
        // Long.parseLong throws NumberFormatException when topicoId is not numeric; the constant 1
        // is passed as the first argument.
        EProcessoDataBase.getInstance().processoDAO().atualizarNotificacao(1, Long.parseLong(topicoId));
    }

    public static void atualizaQtdFavoritosNotificados(){
        int qtdFavoritos = EProcessoDataBase.getInstance().processoDAO().obterQuantidadeProcessosFavoritosNotificados();
        SharedPreferences.Editor editor = getPreferences().edit();
        // Zero is stored as an empty string and any other count as its digits, for example 3
        // becomes "3".
        editor.putString("badge_favoritos_count", qtdFavoritos == 0 ? "" : String.valueOf(qtdFavoritos));
        editor.apply();
    }
}
