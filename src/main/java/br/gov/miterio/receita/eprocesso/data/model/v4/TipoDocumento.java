/*
 * Describes a document type with a name, default and principal flags, whether it requires an
 * allegation, a subclassification and the keyword types it accepts. Three static instances carry
 * only an id and serve as reference values. The static eh* methods identify a type by comparing
 * its id with theirs, which is how SolicitacaoJuntada filters out term documents.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class TipoDocumento implements SelectableModel {

	/**
	 * These are public static but not final, so reassigning one changes what the matching eh*
	 * method compares against.
	 */
	public static TipoDocumento TIPO_DOCUMENTO_TERMO_SOLICITACAO_JUNTADA = new TipoDocumento("NjY5LTQwNy02Mi0wNw==");
	public static TipoDocumento TIPO_DOCUMENTO_TERMO_ARQUIVO_NAO_PAGINAVEL = new TipoDocumento("MS00MDktNjItMDc=");
	public static TipoDocumento TIPO_DOCUMENTO_ARQUIVO_NAO_PAGINAVEL = new TipoDocumento("MS0wMDEtNjQtMDc=");

	private String id;
	private String nome;

	/**
	 * Gson maps padrao to indicadorPadraoInternet and principal to indicadorPrincipalInternet.
	 */
	@SerializedName("indicadorPadraoInternet")
	private boolean padrao;
	@SerializedName("indicadorPrincipalInternet")
	private boolean principal;
	private boolean exigeAlegacao;

	@SerializedName("subClassificacaoTipoDocumento")
	private SubClassificacaoTipoDocumento subClassificacao;
	private List<TipoPalavraChaveDocumento> tiposPalavraChaveDocumento;

	public TipoDocumento() {
	}

	/**
	 * Sets only the id, as the three reference instances do. The name, flags and lists stay null
	 * or false.
	 */
	public TipoDocumento(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public boolean isPrincipal() {
		return principal;
	}

	public void setPrincipal(boolean principal) {
		this.principal = principal;
	}

	public boolean isPadrao() {
		return padrao;
	}

	public void setPadrao(boolean padrao) {
		this.padrao = padrao;
	}

	public boolean isExigeAlegacao() {
		return exigeAlegacao;
	}

	public void setExigeAlegacao(boolean exigeAlegacao) {
		this.exigeAlegacao = exigeAlegacao;
	}

	public SubClassificacaoTipoDocumento getSubClassificacao() {
		return subClassificacao;
	}

	public void setSubClassificacao(SubClassificacaoTipoDocumento subClassificacao) {
		this.subClassificacao = subClassificacao;
	}

	public List<TipoPalavraChaveDocumento> getTiposPalavraChaveDocumento() {
		return tiposPalavraChaveDocumento;
	}

	public void setTiposPalavraChaveDocumento(List<TipoPalavraChaveDocumento> tiposPalavraChaveDocumento) {
		this.tiposPalavraChaveDocumento = tiposPalavraChaveDocumento;
	}

	/**
	 * Returns the first keyword type whose code equals the enum's code, or null if none does. The
	 * list must be non-null, because the loop calls getTiposPalavraChaveDocumento without a guard.
	 */
	public TipoPalavraChaveDocumento getTipoPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum tpcdEnum) {
		for (TipoPalavraChaveDocumento tpcd : getTiposPalavraChaveDocumento()) {
			if (Objects.equals(tpcd.getCodigo(), tpcdEnum.getCodigo())) {
				return tpcd;
			}
		}
		return null;
	}

	/**
	 * Returns the name, which is null until set.
	 */
	@Override
	public String toString() {
		return nome;
	}

	/**
	 * Safe for a null argument, but a non-null argument must have a non-null id. Equality is by
	 * id, so any instance with the same id matches, not only the static one.
	 */
	public static boolean ehTermoSolicitacaoJuntada(TipoDocumento tipoDocumento) {
		return tipoDocumento != null && tipoDocumento.getId().equals(TIPO_DOCUMENTO_TERMO_SOLICITACAO_JUNTADA.getId());
	}

	public static boolean ehTermoArquivoNaoPaginavel(TipoDocumento tipoDocumento) {
		return tipoDocumento != null && tipoDocumento.getId().equals(TIPO_DOCUMENTO_TERMO_ARQUIVO_NAO_PAGINAVEL.getId());
	}

	public static boolean ehArquivoNaoPaginavel(TipoDocumento tipoDocumento) {
		return tipoDocumento != null && tipoDocumento.getId().equals(TIPO_DOCUMENTO_ARQUIVO_NAO_PAGINAVEL.getId());
	}
}
