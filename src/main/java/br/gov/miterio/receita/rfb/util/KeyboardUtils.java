package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 * Utilitário do teclado virtual.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Esconde o teclado aberto para a janela do token informado.
     */
    public static void esconderTeclado(Activity activity, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
}
