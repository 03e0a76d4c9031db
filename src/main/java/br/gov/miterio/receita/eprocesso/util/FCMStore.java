/*
 * Keeps the Firebase messaging registration token in private SharedPreferences, together with the
 * app version code it was stored under. It hands back either that cached token or a fresh one from
 * FirebaseInstanceId. A stored token is reused only while the version code still matches, and
 * storeRegistrationId always writes both values together.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCMStore {

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * The preferences file is named after ProcessoApplication, not this class, so TokenStore,
     * which derives its name the same way, shares the same file.
     */
    static final String TAG = ProcessoApplication.class.getSimpleName();

    public static String getRegistrationId() {
        return getRegistrationId(ProcessoApplication.getContext());
    }

    /**
     * Falls back to FirebaseInstanceId's current token when nothing is stored or the version code
     * changed since storing; that token is returned but not saved here.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {
            return FirebaseInstanceId.getInstance().getToken();
        }

        // Integer.MIN_VALUE as the default makes a missing version differ from the real version
        // code.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            return FirebaseInstanceId.getInstance().getToken();
        }

        return registrationId;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * A NameNotFoundException for the app's own package becomes an unchecked RuntimeException.
     */
    static private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void storeRegistrationId(String regId) {
        storeRegistrationId(ProcessoApplication.getContext(), regId);
    }

    /**
     * apply writes to disk asynchronously, but later reads in the same process already see the new
     * values.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }


}
