package br.gov.miterio.receita.eprocesso.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe que representa a entidade de histórico de um processo
 */
public class HistoricoProcesso implements Serializable {

    //CAMPOS
    @SerializedName("siglaUnidade")
    private String siglaUnidade;//sigla da unidade do processo
    /**
     * Gson parses this Date with the date format of the Gson instance in use. A text it cannot
     * parse fails the whole deserialization.
     */
    @SerializedName("dataEntrada")
    private Date dataEntrada;//data de entrada do processo
    @SerializedName("equipeOuOperacao")
    private String equipeOuOperacao;//sigla da equipe
    @SerializedName("nomeAtividade")
    private String nomeAtividade;//nome da atividade/etapa do fluxo em que se encontra
    /**
     * tempoAtividade and tempoMedioAtividade are Integer, so they stay null when the key is
     * absent. Check for null before unboxing or comparing them.
     */
    @SerializedName("tempoAtividade")
    private Integer tempoAtividade;//tempo da atividade
    @SerializedName("tempoMedioAtividade")
    private Integer tempoMedioAtividade;//tempo médio de realização da atividade naquela determinada unidade

    //CONSTRUTOR
    public HistoricoProcesso() {
    }

    //MÉTODOS
    public Date getDataEntrada() {
        // Getters and setters pass the Date reference as is, so changing the returned Date changes
        // this object.
        return dataEntrada;
    }

    public void setDataEntrada(Date dataEntrada) {
        this.dataEntrada = dataEntrada;
    }

    public String getSiglaUnidade() {
        return siglaUnidade;
    }

    public void setSiglaUnidade(String siglaUnidade) {
        this.siglaUnidade = siglaUnidade;
    }

    public String getEquipeOuOperacao() {
        return equipeOuOperacao;
    }

    public void setEquipeOuOperacao(String equipeOuOperacao) {
        this.equipeOuOperacao = equipeOuOperacao;
    }

    public String getNomeAtividade() {
        return nomeAtividade;
    }

    public void setNomeAtividade(String nomeAtividade) {
        this.nomeAtividade = nomeAtividade;
    }

    public Integer getTempoAtividade() {
        return tempoAtividade;
    }

    public void setTempoAtividade(Integer tempoAtividade) {
        this.tempoAtividade = tempoAtividade;
    }

    public Integer getTempoMedioAtividade() {
        return tempoMedioAtividade;
    }

    public void setTempoMedioAtividade(Integer tempoMedioAtividade) {
        this.tempoMedioAtividade = tempoMedioAtividade;
    }
}
