package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor respondeu com um código de retorno que o aplicativo não conhece.
 */
public class CodigoRetornoDesconhecidoException extends ErroGenericoServidorException {
}
