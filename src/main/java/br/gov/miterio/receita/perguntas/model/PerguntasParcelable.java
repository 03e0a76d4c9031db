package br.gov.miterio.receita.perguntas.model;

/**
 * Uma pergunta na forma que as telas de perguntas declaram para levá-la entre si. Nenhuma tela a
 * cria nem lê seus campos: só o tipo é usado (nos campos e em setActionsBeforeShow).
 */
public class PerguntasParcelable {
}
