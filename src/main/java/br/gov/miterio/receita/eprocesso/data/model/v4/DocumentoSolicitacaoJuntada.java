/*
 * Carries one document of an attachment request: file name and text content, size, origin, type, a
 * local File, its allegations and its keyword values. The keyword list works as a small map keyed
 * by code. obterValorPalavraChaveDocumento reads a value and adicionarPalavraChaveDocumento
 * inserts or overwrites one, and both match entries to TipoPalavraChaveDocumentoEnum through
 * getCodigo.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentoSolicitacaoJuntada implements Serializable {

	private String id;
	private String nomeArquivo;
	private String conteudoTexto;
	private boolean copiaSimples;
	/**
	 * Gson reads and writes this field under the JSON key numeroTamanho. As an Integer, it stays
	 * null when that key is absent.
	 */
	@SerializedName("numeroTamanho")
	private Integer tamanhoArquivo;
	private String origem;
	private TipoDocumento tipoDocumento;
	private File arquivo;
	private List<AlegacaoRecurso> alegacoes;
	private List<PalavraChaveDocumento> palavrasChaveDocumento;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public String getConteudoTexto() {
		return conteudoTexto;
	}

	public void setConteudoTexto(String conteudoTexto) {
		this.conteudoTexto = conteudoTexto;
	}

	public boolean isCopiaSimples() {
		return copiaSimples;
	}

	public void setCopiaSimples(boolean copiaSimples) {
		this.copiaSimples = copiaSimples;
	}

	public Integer getTamanhoArquivo() {
		return tamanhoArquivo;
	}

	public void setTamanhoArquivo(Integer tamanhoArquivo) {
		this.tamanhoArquivo = tamanhoArquivo;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public TipoDocumento getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(TipoDocumento tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public File getArquivo() {
		return arquivo;
	}

	public void setArquivo(File arquivo) {
		this.arquivo = arquivo;
	}

	public List<AlegacaoRecurso> getAlegacoes() {
		return alegacoes;
	}

	public void setAlegacoes(List<AlegacaoRecurso> alegacoes) {
		this.alegacoes = alegacoes;
	}

	public List<PalavraChaveDocumento> getPalavrasChaveDocumento() {
		return palavrasChaveDocumento;
	}

	public void setPalavrasChaveDocumento(List<PalavraChaveDocumento> palavrasChaveDocumento) {
		this.palavrasChaveDocumento = palavrasChaveDocumento;
	}

	/**
	 * Scans the list in order and returns the value of the first entry whose code equals the
	 * enum's code under Objects.equals. It returns null when the list is null or nothing matches,
	 * and a null tpc throws NullPointerException.
	 */
	public String obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum tpc) {
		if (palavrasChaveDocumento == null) {
			return null;
		}
		for (PalavraChaveDocumento palavraChave : palavrasChaveDocumento) {
			if (Objects.equals(palavraChave.getCodigo(), tpc.getCodigo())) {
				return palavraChave.getValor();
			}
		}
		return null;
	}

	public void adicionarPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum tpc, String valor) {
		// The list is created on first use, so the first insert works on a document whose list was
		// never set or came back absent from JSON.
		if (palavrasChaveDocumento == null) {
			palavrasChaveDocumento = new ArrayList<>();
		}
		for (PalavraChaveDocumento palavraChave : palavrasChaveDocumento) {
			// Updating in place keeps at most one entry per code when the list was built only
			// through this method. For example, adding code X with "a" and then with "b" leaves a
			// single X entry holding "b".
			if (Objects.equals(palavraChave.getCodigo(), tpc.getCodigo())) {
				palavraChave.setValor(valor);
				return;
			}
		}
		palavrasChaveDocumento.add(new PalavraChaveDocumento(tpc.getCodigo(), valor));
	}
}
