package br.gov.miterio.receita.eprocesso.util;

import android.text.TextWatcher;
import android.widget.EditText;

import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.Mask;

/**
 * Máscara de digitação de CPF ou CNPJ: até 11 dígitos o campo segue a máscara de CPF, acima
 * disso a de CNPJ.
 */
public final class CpfCnpjMask {

    private CpfCnpjMask() {
    }

    /**
     * Só os dígitos, como "123.456.789-09" vira "12345678909".
     */
    public static String unmask(String texto) {
        return Mask.somenteDigitos(texto);
    }

    /**
     * O TextWatcher devolvido deve ser adicionado ao campo por quem chama.
     */
    public static TextWatcher insert(final EditText editText) {
        return new Mask.Mascara(editText) {
            @Override
            protected String mascara(String numeros) {
                return numeros.length() <= CpfCnpjUtil.TAMANHO_CPF ? CPF.MASCARA : CNPJ.MASCARA;
            }
        };
    }
}
