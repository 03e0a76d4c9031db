package br.gov.miterio.receita.rfb.util;

/**
 * Utilitário de textos.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Nulo ou sem nenhum caractere. Um texto só de espaços não é vazio.
     */
    public static boolean isEmpty(CharSequence texto) {
        return texto == null || texto.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence texto) {
        return !isEmpty(texto);
    }

    /**
     * Troca cada caractere fora do ASCII (acentos, cedilha, travessão...) pela sua entidade HTML
     * numérica, para que o texto apareça igual em qualquer codificação da página.
     */
    public static String converterParaElementosHTMLEspeciais(String texto) {
        StringBuilder html = new StringBuilder(texto.length());
        for (int i = 0; i < texto.length(); i = texto.offsetByCodePoints(i, 1)) {
            int codigo = texto.codePointAt(i);
            if (codigo > 127) {
                html.append("&#").append(codigo).append(';');
            } else {
                html.appendCodePoint(codigo);
            }
        }
        return html.toString();
    }
}
