package br.gov.miterio.receita.rfb.model;

/**
 * Identificação do aplicativo e do aparelho enviada no cabeçalho de cada chamada aos serviços.
 */
public class HeaderPadrao {

    public String aplicativo;

    /** Versão do sistema operacional. */
    public String versao;

    public String dispositivo;

    public String versaoApp;

    public String token;

    public HeaderPadrao(String aplicativo, String versao, String dispositivo, String versaoApp, String token) {
        this.aplicativo = aplicativo;
        this.versao = versao;
        this.dispositivo = dispositivo;
        this.versaoApp = versaoApp;
        this.token = token;
    }
}
