/*
 * Formats and validates NI strings as CPF or CNPJ. The choice depends on length alone: 11
 * characters is treated as a CPF and 14 as a CNPJ. Both methods branch the same way on length.
 */
package br.gov.miterio.receita.eprocesso.util;

import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Validador;

/**
 * Classe Utilitária de CPF / CNPJ
 */
public final class CpfCnpjUtil {
    public static int TAMANHO_CPF = 11;
    public static int TAMANHO_CNPJ = 14;

    private CpfCnpjUtil() {
    }

    public static String formatar(String cpfOuCnpj) {
        // verifica se é um CNPJ ou CPF e formata.
        if (Strings.isNotEmpty(cpfOuCnpj)) {
            if (cpfOuCnpj.length() == TAMANHO_CPF) {
                cpfOuCnpj = CPF.formatar(cpfOuCnpj);
            } else if (cpfOuCnpj.length() == TAMANHO_CNPJ) {
                cpfOuCnpj = CNPJ.formatar(cpfOuCnpj);
            }
        }
        // Lengths other than 11 and 14 come back unchanged; a 12-character string, for example, is
        // returned as given.
        return cpfOuCnpj;
    }

    /**
     * Valida CPF ou CNPJ
     *
     * @param cpfOuCnpj String
     * @return boolean
     */
    public static boolean isValido(String cpfOuCnpj) {
        if (Strings.isEmpty(cpfOuCnpj)) {
            return false;
        } else if (cpfOuCnpj.length() == TAMANHO_CPF) {
            return Validador.isCPFValido(cpfOuCnpj);
        } else if (cpfOuCnpj.length() == TAMANHO_CNPJ) {
            return Validador.isCNPJValido(cpfOuCnpj);
        }
        // Any length other than 11 or 14 counts as invalid without further checks.
        return false;
    }
}
