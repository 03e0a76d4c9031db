/*
 * Formats a CPF through Mask.aplicar; short input yields a partial mask and extra characters are
 * dropped.
 */
package br.gov.miterio.receita.rfb.util;

/**
 * Utilitário de CPF.
 */
public final class CPF {

    public static final String MASCARA = "###.###.###-##";

    private CPF() {
    }

    /**
     * "12345678909" vira "123.456.789-09".
     */
    public static String formatar(String cpf) {
        return Mask.aplicar(MASCARA, cpf);
    }
}
