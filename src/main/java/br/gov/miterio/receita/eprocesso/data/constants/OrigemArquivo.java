package br.gov.miterio.receita.eprocesso.data.constants;

/**
 * De onde vem o arquivo de um documento da solicitação de juntada.
 */
public enum OrigemArquivo {

	LOCAL("LOCAL"), //escolhido ou fotografado no aparelho
	GERADO("GERADO"), //gerado a partir do texto digitado
	SISTEMA("SISTEMA"); //criado pelo sistema, como o termo da solicitação

	private final String descricao;

	OrigemArquivo(final String descricao){
		this.descricao = descricao;
	}

	public final String getDescricao(){
		return this.descricao;
	}
}
