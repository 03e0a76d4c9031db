package br.gov.miterio.receita.rfb.model;

/**
 * Resposta dos serviços: o código de retorno (veja CodigoRetorno).
 */
public class RetornoPadrao {

    public String codigoRetorno;

}
