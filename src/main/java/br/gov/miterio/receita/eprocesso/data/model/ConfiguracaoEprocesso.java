/*
 * Holds one configuration entry as a pair of a type id and a text value, with public static
 * Integer codes naming the known types. The codes are Integer while the id field is Long, so
 * comparing the two needs a numeric conversion: Integer.equals on a Long is false even for the
 * same number.
 */
package br.gov.miterio.receita.eprocesso.data.model;

/**
 * Classe que representa uma configuração
 */
public class ConfiguracaoEprocesso {

    //CONSTANTES
    public static Integer CONFIGURACAO_MENSAGEM_ABERTURA_APP = 1;
    public static Integer CONFIGURACAO_ENDERECO_ORIENTACOES_GERAIS = 60;
    public static Integer CONFIGURACAO_ENDERECO_ORIENTACOES_AUTORIZACAO_DISPOSITIVO = 61;
    public static Integer CONFIGURACAO_ENDERECO_RFB = 62;
    public static Integer CONFIGURACAO_ENDERECO_ORIENTACOES_GOV_BR_BRONZE = 63;
    public static Integer CONFIGURACAO_ENDERECO_PORTAL_SERVICO_RFB = 64;

    //CAMPOS
    private Long idTipoConfiguracao;
    private String valor;

    //CONSTRUTOR
    public ConfiguracaoEprocesso() {
    }

    /**
     * Stores both arguments exactly as given, null included, with no check against the declared
     * codes.
     */
    public ConfiguracaoEprocesso(Long idTipoConfiguracao, String valor) {
        this.idTipoConfiguracao = idTipoConfiguracao;
        this.valor = valor;
    }

    //MÉTODOS
    public Long getIdTipoConfiguracao() {
        return idTipoConfiguracao;
    }

    public void setIdTipoConfiguracao(Long idTipoConfiguracao) {
        this.idTipoConfiguracao = idTipoConfiguracao;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }


}
