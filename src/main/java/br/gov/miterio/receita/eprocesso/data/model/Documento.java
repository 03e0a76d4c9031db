/*
 * Carries one document of a process as read from JSON by Gson, with no checks between its fields.
 * The page numbers are boxed Integer and stay null when their key is absent, while permiteDownload
 * is a primitive that falls back to false.
 */
package br.gov.miterio.receita.eprocesso.data.model;

import com.google.gson.annotations.SerializedName;

public class Documento {

    /**
     * The annotation fixes the JSON key, so renaming a field here does not change the key Gson
     * reads or writes.
     */
    @SerializedName("nome")
    private String nome;

    @SerializedName("numero")
    private String numero;

    @SerializedName("idProcesso")
    private String idProcesso;

    @SerializedName("idDocumentoNaoPaginavel")
    private String idDocumentoNaoPaginavel;

    @SerializedName("numeroProcesso")
    private String numeroProcesso;

    /**
     * Null rather than zero when the JSON lacks the key, so unboxing it into an int throws
     * NullPointerException.
     */
    @SerializedName("paginaInicial")
    private Integer paginaInicial;

    @SerializedName("paginaFinal")
    private Integer paginaFinal;

    /**
     * A missing key leaves this false, so downloading stays off unless the JSON sends true.
     */
    @SerializedName("permiteDownload")
    private boolean permiteDownload;

    public boolean isPermiteDownload() {
        return permiteDownload;
    }

    public String getNome() {
        return nome;
    }

    public String getNumero() {
        return numero;
    }

    public String getIdProcesso() {
        return idProcesso;
    }

    public String getIdDocumentoNaoPaginavel() {
        return idDocumentoNaoPaginavel;
    }

    public String getNumeroProcesso() {
        return numeroProcesso;
    }

    public Integer getPaginaInicial() {
        return paginaInicial;
    }

    public Integer getPaginaFinal() {
        return paginaFinal;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setIdProcesso(String idProcesso) {
        this.idProcesso = idProcesso;
    }

    public void setNumeroProcesso(String numeroProcesso) {
        this.numeroProcesso = numeroProcesso;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPaginaInicial(Integer paginaInicial) {
        this.paginaInicial = paginaInicial;
    }

    public void setPaginaFinal(Integer paginaFinal) {
        this.paginaFinal = paginaFinal;
    }

    public void setPermiteDownload(boolean permiteDownload) {
        this.permiteDownload = permiteDownload;
    }

    public void setIdDocumentoNaoPaginavel(String idDocumentoNaoPaginavel) {
        this.idDocumentoNaoPaginavel = idDocumentoNaoPaginavel;
    }
}
