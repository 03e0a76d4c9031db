package br.gov.miterio.receita.rfb.util;

/**
 * Base das constantes de cada aplicativo, que a estende com as suas.
 */
public class Constantes {
}
