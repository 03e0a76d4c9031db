package br.gov.miterio.receita.rfb.exception;

/**
 * Erro informado pelo servidor. As exceções mais específicas do servidor a estendem, por isso é
 * testada depois delas.
 */
public class ErroGenericoServidorException extends RuntimeException {
}
