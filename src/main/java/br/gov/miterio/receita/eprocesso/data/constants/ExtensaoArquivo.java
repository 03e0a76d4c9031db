/*
 * Maps each supported file extension, held with its leading dot, to a constant; callers turn a
 * suffix into a constant, test it for an image, or take the list that leaves out ZIP.
 */
package br.gov.miterio.receita.eprocesso.data.constants;

import java.util.Arrays;
import java.util.List;

public enum ExtensaoArquivo {

	PDF(".pdf"),
	ZIP(".zip"),
	TXT(".txt"),
	JPG(".jpg"),
	JPEG(".jpeg"),
	BMP(".bmp"),
	PNG(".png");

	private final String descricao;

	ExtensaoArquivo(final String descricao){
		this.descricao = descricao;
	}

	public final String getDescricao(){
		return this.descricao;
	}

	/**
	 * Matching ignores case, so ".PDF" gives PDF; returns null when nothing matches, null input
	 * included.
	 */
	public static ExtensaoArquivo get(final String descricao){
		for(final ExtensaoArquivo extensao : values()){
			if(extensao.getDescricao().equalsIgnoreCase(descricao))
				return extensao;
		}
		return null;
	}

	/**
	 * Compares exactly, so ".png" is true but ".PNG" is false.
	 */
	public static boolean ehImagem(final String descricao){
		return JPG.descricao.equals(descricao) || JPEG.descricao.equals(descricao) ||
				BMP.descricao.equals(descricao) || PNG.descricao.equals(descricao);
	}

	public static List<ExtensaoArquivo> obterExtensoesPaginaveis(){
		return Arrays.asList(PDF, TXT, JPG, JPEG, BMP, PNG);
	}
}
