package br.gov.miterio.receita.rfb.exception;

/**
 * Operação recusada pelo servidor com o código de retorno 01; tratada como os parâmetros
 * recusados.
 */
public class OperacaoInvalidaException extends ParametrosInformadosNaoInformadosException {
}
