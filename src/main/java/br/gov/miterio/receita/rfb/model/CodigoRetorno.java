package br.gov.miterio.receita.rfb.model;

/**
 * Códigos de retorno de erro dos serviços; qualquer outro código é de sucesso.
 */
public enum CodigoRetorno {

    /** Operação inválida: o serviço recusou os parâmetros. */
    ERRO_01("01"),

    /** Sistema indisponível. */
    ERRO_99("99");

    private final String value;

    CodigoRetorno(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
