package br.gov.miterio.receita.eprocesso.data.model.v4;

import java.io.Serializable;

/**
 * Matéria de uma alegação, que agrupa temas dentro de um tributo.
 */
public class Materia implements Serializable {

    private String id;
    private String codigo;
    private String nome;

    public String getId() {
        return id;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNome() {
        return nome;
    }
}
