package br.gov.miterio.receita.eprocesso.data.model.v4;

import java.io.Serializable;

/**
 * Valor de uma palavra-chave de um documento, pelo código de TipoPalavraChaveDocumentoEnum.
 */
public class PalavraChaveDocumento implements Serializable {

	private Integer codigo;
	private String valor;

	public PalavraChaveDocumento(Integer codigo, String valor) {
		this.codigo = codigo;
		this.valor = valor;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
