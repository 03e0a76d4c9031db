package br.gov.miterio.receita.rfb.util;

import android.util.Patterns;

/**
 * Validação dos dígitos verificadores de CPF e CNPJ, informados só com números, e do formato de
 * e-mail.
 */
public final class Validador {

    private static final int[] PESOS_CNPJ = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};

    private Validador() {
    }

    /**
     * Onze dígitos, não todos iguais, com os dois verificadores corretos.
     */
    public static boolean isCPFValido(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        for (int tamanho = 9; tamanho <= 10; tamanho++) {
            int soma = 0;
            for (int i = 0; i < tamanho; i++) {
                soma += (cpf.charAt(i) - '0') * (tamanho + 1 - i);
            }
            int resto = (soma * 10) % 11;
            if ((resto == 10 ? 0 : resto) != cpf.charAt(tamanho) - '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Catorze dígitos, não todos iguais, com os dois verificadores corretos.
     */
    public static boolean isCNPJValido(String cnpj) {
        if (cnpj == null || !cnpj.matches("\\d{14}") || cnpj.matches("(\\d)\\1{13}")) {
            return false;
        }
        for (int tamanho = 12; tamanho <= 13; tamanho++) {
            int soma = 0;
            // O primeiro verificador usa os pesos 5,4,3,2,9..2 e o segundo 6,5,4,3,2,9..2.
            for (int i = 0; i < tamanho; i++) {
                soma += (cnpj.charAt(i) - '0') * PESOS_CNPJ[PESOS_CNPJ.length - tamanho + i];
            }
            int resto = soma % 11;
            if ((resto < 2 ? 0 : 11 - resto) != cnpj.charAt(tamanho) - '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * Endereço no formato usuario@dominio, segundo o padrão de e-mail do Android.
     */
    public static boolean isEmailValido(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
