package br.gov.miterio.receita.eprocesso.data.model.v4;

/**
 * Subclassificação de tipos de documento, dentro de uma ClassificacaoTipoDocumento.
 */
public class SubClassificacaoTipoDocumento implements SelectableModel {

	private String id;
	private String nome;
	private boolean padrao;

	public String getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public boolean isPadrao() {
		return padrao;
	}
}
