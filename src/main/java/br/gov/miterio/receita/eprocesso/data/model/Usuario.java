package br.gov.miterio.receita.eprocesso.data.model;

/**
 * Usuário identificado pelo NI.
 */
public class Usuario {

    //CAMPOS
    private String nome; //nome do usuário

    //MÉTODOS
    public String getNome() {
        return nome;
    }
}
