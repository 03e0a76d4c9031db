package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor recusou os parâmetros enviados (código de retorno 01).
 */
public class ParametrosInformadosNaoInformadosException extends ErroGenericoServidorException {
}
