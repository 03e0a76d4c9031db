package br.gov.miterio.receita.rfb.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Utilitário dos componentes de tela.
 */
public final class WidgetUtil {

    private WidgetUtil() {
    }

    /**
     * Desabilita todas as views dentro do grupo, em qualquer nível.
     */
    public static void disabledViews(ViewGroup grupo) {
        for (int i = 0; i < grupo.getChildCount(); i++) {
            View view = grupo.getChildAt(i);
            view.setEnabled(false);
            if (view instanceof ViewGroup) {
                disabledViews((ViewGroup) view);
            }
        }
    }
}
