package br.gov.miterio.receita.eprocesso.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe que representa a entidade de cadastro de credenciais do dispositivo móvel
 */
public class CredenciaisAtivacaoDispositivo implements Serializable {

    //CAMPOS
    @SerializedName("cpf")
    private String ni;//Número de inscrição do cpf
    /**
     * The JSON keys differ from the field names: ni is sent as "cpf", nomeDispositivo as "apelido"
     * and palavraChave as "senha". Renaming a field is harmless, but changing a SerializedName
     * value changes the payload.
     */
    @SerializedName("apelido")
    private String nomeDispositivo;//Nome único para o dispositivo
    @SerializedName("senha")
    private String palavraChave;//Palavra chave definida pelo usuário
    /**
     * Kept as free text; no set of service values is enforced here.
     */
    @SerializedName("servico")
    private String servico;//Tipo do servico

    //MÉTODOS
    public String getNi() {
        return ni;
    }

    public void setNi(String ni) {
        this.ni = ni;
    }

    public String getNomeDispositivo() {
        return nomeDispositivo;
    }

    public void setNomeDispositivo(String nomeDispositivo) {
        this.nomeDispositivo = nomeDispositivo;
    }

    public String getPalavraChave() {
        return palavraChave;
    }

    public void setPalavraChave(String palavraChave) {
        this.palavraChave = palavraChave;
    }

    public String getServico() {
        return servico;
    }

    public void setServico(String servico) {
        this.servico = servico;
    }
}
