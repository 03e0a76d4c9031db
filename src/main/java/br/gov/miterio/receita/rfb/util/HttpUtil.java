/*
 * Checks network connectivity through ConnectivityManager's active network.
 */
package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utilitário de rede.
 */
public final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * Há uma rede ativa e conectada.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which gives false.
        return rede != null && rede.isConnected();
    }
}
