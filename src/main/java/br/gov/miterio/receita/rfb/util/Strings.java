package br.gov.miterio.receita.rfb.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Utilitário de textos.
 */
public final class Strings {

    /**
     * Palavras ofensivas mascaradas nos comentários, em maiúsculas (o texto é comparado em
     * maiúsculas). Uma palavra que costuma aparecer dentro de outras mascararia também essas.
     */
    private static final List<String> BAD_WORDS = Collections.unmodifiableList(Arrays.asList(
            "BABACA", "BOSTA", "CACETE", "CARALHO", "CRETINO", "IDIOTA", "IMBECIL", "MERDA", "OTÁRIO",
            "PORRA", "VAGABUNDO"));

    private Strings() {
    }

    public static List<String> getBadWordsList() {
        return BAD_WORDS;
    }

    /**
     * O caractere repetido a quantidade de vezes informada.
     */
    public static String echo(char caractere, int quantidade) {
        char[] texto = new char[quantidade];
        Arrays.fill(texto, caractere);
        return new String(texto);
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
