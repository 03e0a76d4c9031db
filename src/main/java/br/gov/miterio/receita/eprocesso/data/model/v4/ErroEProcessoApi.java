/*
 * Carries the message of an error returned by the e-Processo API.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

/**
 * Erro devolvido pela API do e-Processo.
 */
public class ErroEProcessoApi {

    private String message;

    /**
     * With this constructor getMessage returns null unless the field is filled some other way.
     */
    public ErroEProcessoApi() {
    }

    public ErroEProcessoApi(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
