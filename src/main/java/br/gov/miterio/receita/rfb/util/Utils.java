package br.gov.miterio.receita.rfb.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;

/**
 * Utilitários de tela comuns aos aplicativos.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Alerta com título, mensagem e um único botão que apenas o fecha.
     */
    public static void mensagemDeAlerta(String titulo, String textoBotao, Context context, String mensagem) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton(textoBotao, null)
                .create()
                .show();
    }

    /**
     * Altura da barra de ferramentas em pixels, segundo o atributo actionBarSize do tema do
     * contexto; 0 se o tema não o define.
     */
    public static int getToolbarHeight(Context context) {
        TypedValue valor = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, valor, true)) {
            return TypedValue.complexToDimensionPixelSize(valor.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Altura da barra de status em pixels, pela dimensão que o sistema declara; 0 se não houver.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Altura em pixels da barra de abas (TabLayout) com a altura padrão do Material, 48dp.
     */
    public static int getTabsHeight(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
    }
}
