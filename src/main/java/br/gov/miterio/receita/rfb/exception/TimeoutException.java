package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor não respondeu a tempo.
 */
public class TimeoutException extends RuntimeException {
}
