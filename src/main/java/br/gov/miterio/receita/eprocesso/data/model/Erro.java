package br.gov.miterio.receita.eprocesso.data.model;

/**
 * Erro devolvido pelo serviço e-Processo.
 */
public class Erro {

    //CAMPOS
    private String descricao; //mensagem para o usuário

    //CONSTRUTOR
    public Erro() {
    }

    public Erro(String descricao) {
        this.descricao = descricao;
    }

    //MÉTODOS
    public String getDescricao() {
        return descricao;
    }
}
