package br.gov.miterio.receita.eprocesso.data.model.v4;

import java.io.Serializable;

/**
 * Palavra-chave que um tipo de documento pede, pelo código de TipoPalavraChaveDocumentoEnum, e se
 * o seu preenchimento é obrigatório.
 */
public class TipoPalavraChaveDocumento implements Serializable {

	private Integer codigo;
	private boolean obrigatorio;

	public Integer getCodigo() {
		return codigo;
	}

	public boolean getObrigatorio() {
		return obrigatorio;
	}
}
