/*
 * Describes one person linked to a process, read from JSON by Gson with keys fixed by
 * SerializedName. The indicator is read straight into the TipoResponsabilidade enum, which matches
 * the JSON strings "0", "1" and "2" to its constants. toString builds a readable dump of all four
 * fields.
 */
package br.gov.miterio.receita.eprocesso.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe que representa a entidade de responsavel
 */
public class Responsavel implements Serializable {

    //CAMPOS
    @SerializedName("nome")
    private String nome;
    /**
     * Processo.getListaNisInteressados adds this value for each responsible party, after the
     * interested party's own ni.
     */
    @SerializedName("ni")
    private String ni;
    @SerializedName("nomeTipoResponsabilidade")
    private String nomeTipoResponsabilidade;
    /**
     * A code outside "0", "1" and "2" leaves this null under Gson, not NAO_INFORMADO; only
     * getTipoResponsabilidadePorCodigo falls back to that constant.
     */
    @SerializedName("indicadorTipoResponsabilidade")
    private TipoResponsabilidade indicadorTipoResponsabilidade;

    //CONSTRUTOR
    public Responsavel() { }

    //MÉTODOS
    public String getNi() {
        return ni;
    }

    public void setNi(String ni) {
        this.ni = ni;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNomeTipoResponsabilidade() {
        return nomeTipoResponsabilidade;
    }

    public void setNomeTipoResponsabilidade(String nomeTipoResponsabilidade) {
        this.nomeTipoResponsabilidade = nomeTipoResponsabilidade;
    }

    public TipoResponsabilidade getIndicadorTipoResponsabilidade() { return indicadorTipoResponsabilidade; }

    public void setIndicadorTipoResponsabilidade(TipoResponsabilidade indicadorTipoResponsabilidade) {
        this.indicadorTipoResponsabilidade = indicadorTipoResponsabilidade;
    }

    @Override
    public String toString() {
        // Null fields print as the word null, and the enum prints its constant name, e.g.
        // SOLIDARIO, not its code "1".
        return "Responsavel{" +
                "ni='" + ni + '\'' +
                ", nome='" + nome + '\'' +
                ", nomeTipoResponsabilidade='" + nomeTipoResponsabilidade + '\'' +
                ", indicadorTipoResponsabilidade=" + indicadorTipoResponsabilidade +
                '}';
    }
}
