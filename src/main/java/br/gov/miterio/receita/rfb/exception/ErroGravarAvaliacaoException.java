package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor não conseguiu gravar a avaliação.
 */
public class ErroGravarAvaliacaoException extends ErroGenericoServidorException {
}
