/*
 * Holds the outcome of a send: a message and a protocol number, the latter a Long that stays null
 * when unset.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

public class ResultadoEnvio {

	private String mensagem;
	private Long numeroProtocoloEnvio;

    public Long getNumeroProtocoloEnvio() {
        return numeroProtocoloEnvio;
    }

    public void setNumeroProtocoloEnvio(Long numeroProtocoloEnvio) {
        this.numeroProtocoloEnvio = numeroProtocoloEnvio;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
