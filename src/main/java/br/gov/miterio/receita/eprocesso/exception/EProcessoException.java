/*
 * Unchecked application exception that carries either a message or an int resource id.
 */
package br.gov.miterio.receita.eprocesso.exception;

public class EProcessoException extends RuntimeException {

    /**
     * Stays 0 unless the int constructor was used.
     */
    private int resId;

    public EProcessoException() {

    }

    public EProcessoException(int resId) {
        this.resId = resId;
    }

    public EProcessoException(String msg) {
        super(msg);
    }

    public int getResId() {
        return resId;
    }
}
