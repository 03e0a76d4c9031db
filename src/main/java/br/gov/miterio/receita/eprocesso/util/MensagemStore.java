/*
 * Persists a single message string in a private SharedPreferences file and reads it back,
 * returning an empty string when none is stored. The overloads without a Context delegate to the
 * ones that take a Context, passing ProcessoApplication's context.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;

/**
 * Stores and loads the message using SharedPreferences.
 */
public class MensagemStore {
    public static final String PROPERTY_MESSAGE = "message";
    /**
     * Used as the preferences file name, so renaming it or the application class leaves stored
     * messages in the old file.
     */
    static final String TAG = ProcessoApplication.class.getSimpleName();


    public static String getMessage(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        // A missing key yields the empty default, which the check below returns unchanged.
        String msg = prefs.getString(PROPERTY_MESSAGE, "");
        if (msg.isEmpty()) {
            return "";
        }
        return msg;
    }

    public static String getMessage() {
        return getMessage(ProcessoApplication.getContext());
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static void storeMessage(Context context, String message) {
        final SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_MESSAGE, message);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // getMessage call right afterwards already sees the new value.
        editor.apply();
    }

    public static void storeMessage(String message) {
        storeMessage(ProcessoApplication.getContext(), message);
    }
}
