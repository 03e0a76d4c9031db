package br.gov.miterio.receita.rfb.exception;

/**
 * Serviço indisponível (código de retorno 99) ou sem resposta válida.
 */
public class AmbienteIndisponivelException extends ErroGenericoServidorException {
}
