package br.gov.miterio.receita.rfb.model;

/**
 * Base dos corpos enviados aos serviços.
 */
public class ParametroPadrao {
}
