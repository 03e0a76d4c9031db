/*
 * Formats a 15- or 17-character process number as 5 characters, dot, 6, slash, the rest but the
 * last 2, hyphen, last 2. For example, "12345123456202312" gives "12345.123456/2023-12"; null,
 * empty and other lengths come back unchanged.
 */
package br.gov.miterio.receita.eprocesso.util;

public final class ProcessoUtil {

    private ProcessoUtil() {

    }

    public static String formatar(String processo) {

        if (processo == null || processo.isEmpty()) {

            return processo;
        }

        if (processo.length() == 15 || processo.length() == 17) {
            return processo.substring(0, 5)+"."+processo.substring(5,11)+"/"+processo.substring(11, processo.length()-2)+"-"+processo.substring(processo.length()-2, processo.length());
        }

        return processo;
    }
}
