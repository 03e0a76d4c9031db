package br.gov.miterio.receita.eprocesso.data.model.v4;

import java.io.Serializable;

/**
 * Tema de uma alegação. O código 9999 é o tema "outros", cujo nome o usuário escreve em
 * nomeOutros.
 */
public class Tema implements Serializable {

    private String codigo;
    private String nome;
    private String nomeOutros;

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }

    public String getNomeOutros() {
        return nomeOutros;
    }

    public void setNomeOutros(String nomeOutros) {
        this.nomeOutros = nomeOutros;
    }
}
