package br.gov.miterio.receita.eprocesso.data.model;

/**
 * Mensagem da lista do serviço de mensagens.
 */
public class Mensagem {
}
