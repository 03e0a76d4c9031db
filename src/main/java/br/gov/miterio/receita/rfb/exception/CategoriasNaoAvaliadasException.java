package br.gov.miterio.receita.rfb.exception;

/**
 * Nenhuma categoria recebeu nota.
 */
public class CategoriasNaoAvaliadasException extends RuntimeException {
}
