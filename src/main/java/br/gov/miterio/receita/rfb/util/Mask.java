package br.gov.miterio.receita.rfb.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Máscaras de digitação em que cada '#' recebe um dígito e os demais caracteres são fixos, como
 * "##/##/####".
 */
public final class Mask {

    private Mask() {
    }

    /**
     * O TextWatcher devolvido ainda não está no campo: quem chama o adiciona (e pode removê-lo
     * para escrever no campo sem a máscara).
     */
    public static TextWatcher insert(final String mascara, final EditText editText) {
        return new Mascara(editText) {
            @Override
            protected String mascara(String digitos) {
                return mascara;
            }
        };
    }

    /**
     * A cada alteração o texto do campo é reduzido aos dígitos e remontado na máscara que
     * {@link #mascara(String)} dá para eles, com o cursor no fim.
     */
    public abstract static class Mascara implements TextWatcher {
        private final EditText editText;
        private boolean atualizando;

        protected Mascara(EditText editText) {
            this.editText = editText;
        }

        protected abstract String mascara(String digitos);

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
            String digitos = somenteDigitos(s.toString());
            String formatado = aplicar(mascara(digitos), digitos);
            if (formatado.equals(s.toString())) {
                return;
            }
            atualizando = true;
            editText.setText(formatado);
            editText.setSelection(formatado.length());
            atualizando = false;
        }
    }

    /**
     * Põe os caracteres na máscara. Um caractere fixo só entra se ainda houver caractere a seguir,
     * de modo que "123" em "##/##/####" dá "12/3" e "12" dá "12". Os que sobram além da máscara
     * são descartados.
     */
    public static String aplicar(String mascara, String texto) {
        StringBuilder resultado = new StringBuilder();
        int i = 0;
        for (char m : mascara.toCharArray()) {
            if (i >= texto.length()) {
                break;
            }
            if (m == '#') {
                resultado.append(texto.charAt(i++));
            } else {
                resultado.append(m);
            }
        }
        return resultado.toString();
    }

    public static String somenteDigitos(String texto) {
        return texto.replaceAll("[^0-9]", "");
    }
}
