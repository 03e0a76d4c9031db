package br.gov.miterio.receita.eprocesso.data.model;

/**
 * Tokens do e-Processo obtidos a partir do token gov.br recebido por deeplink.
 */
public class TokenEprocesso {

    //CAMPOS
    private String accessToken;
    private String idToken;

    //MÉTODOS
    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
