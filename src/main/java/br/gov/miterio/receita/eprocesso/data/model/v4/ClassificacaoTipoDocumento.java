/*
 * Describes a document-type classification with its source id, name, default flag and list of
 * subclassifications, and satisfies SelectableModel through getNome, setNome and isPadrao.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

import java.util.List;

public class ClassificacaoTipoDocumento implements SelectableModel {
	private String id;
	private String idOrigem;
	private String nome;
	/**
	 * No setter is declared, so code that builds instances only through setters leaves this false.
	 */
	private boolean padrao;
	/**
	 * The getter and setter pass this list by reference, so changes made through the returned list
	 * show up here.
	 */
	private List<SubClassificacaoTipoDocumento> subclassificacoes;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIdOrigem() {
		return idOrigem;
	}
	public void setIdOrigem(String idOrigem) {
		this.idOrigem = idOrigem;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public List<SubClassificacaoTipoDocumento> getSubclassificacoes() {
		return subclassificacoes;
	}
	public void setSubclassificacoes(List<SubClassificacaoTipoDocumento> subclassificacoes) {
		this.subclassificacoes = subclassificacoes;
	}
	public boolean isPadrao() {
		return padrao;
	}
}
