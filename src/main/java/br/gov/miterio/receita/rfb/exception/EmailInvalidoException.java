package br.gov.miterio.receita.rfb.exception;

/**
 * O e-mail informado não tem formato válido.
 */
public class EmailInvalidoException extends RuntimeException {
}
