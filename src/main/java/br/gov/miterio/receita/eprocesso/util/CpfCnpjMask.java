package br.gov.miterio.receita.eprocesso.util;

import android.text.Editable;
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
        return new TextWatcher() {
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String numeros = unmask(s.toString());
                String mascara = numeros.length() <= CpfCnpjUtil.TAMANHO_CPF ? CPF.MASCARA : CNPJ.MASCARA;
                String formatado = Mask.aplicar(mascara, numeros);
                if (formatado.equals(s.toString())) {
                    return;
                }
                atualizando = true;
                editText.setText(formatado);
                editText.setSelection(formatado.length());
                atualizando = false;
            }
        };
    }
}
