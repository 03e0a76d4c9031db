/*
 * Formats a CNPJ through Mask.aplicar; short input yields a partial mask and extra characters are
 * dropped.
 */
package br.gov.miterio.receita.rfb.util;

/**
 * Utilitário de CNPJ.
 */
public final class CNPJ {

    public static final String MASCARA = "##.###.###/####-##";

    private CNPJ() {
    }

    /**
     * "11222333000181" vira "11.222.333/0001-81".
     */
    public static String formatar(String cnpj) {
        return Mask.aplicar(MASCARA, cnpj);
    }
}
