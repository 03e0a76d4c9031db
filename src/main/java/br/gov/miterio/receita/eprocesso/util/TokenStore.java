/*
 * Stores one token id string in the same private preferences file FCMStore uses, since both name
 * it after ProcessoApplication. Reads never return null; a missing entry gives an empty string.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;

public class TokenStore {

    public static final String PROPERTY_TOKEN_ID = "token_id";
    static final String TAG = ProcessoApplication.class.getSimpleName();

    @NonNull
    public static String getTokenId() {
        return getTokenId(ProcessoApplication.getContext());
    }

    @NonNull
    public static String getTokenId(Context context) {
        final SharedPreferences prefs = getPreferences(context);
        String tokenId = prefs.getString(PROPERTY_TOKEN_ID, "");

        if (tokenId.isEmpty()) {
            return "";
        }

        return tokenId;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static void storeTokenId(String tokenID) {
        storeTokenId(ProcessoApplication.getContext(), tokenID);
    }

    /**
     * Writes asynchronously with apply. Passing null to putString removes the key, after which
     * getTokenId returns an empty string.
     */
    public static void storeTokenId(Context context, String tokenID) {
        final SharedPreferences prefs = getPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_TOKEN_ID, tokenID);
        editor.apply();
    }

}
