package br.gov.miterio.receita.perguntas.persistence;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A classe {@code PerguntasContract} contém os contratos necessários para acessar
 * o ContentResolver.
 * Aqui é possível ter acesso a Identificação dos Campos, a Uri dos dados e a
 * <i>authority</i> da aplicação.
 */
public class PerguntasContract {
	
	/**
	 * Construtor privado para impedir a instanciação da classe
	 */
	private PerguntasContract() {
		super();
	}
	
	/**
	 * Contrato para as colunas da tabela de Perguntas
	 */
	public static final class PerguntasColumns {
		
		/**
		 * Construtor privado para impedir a instanciação da classe
		 */
		private PerguntasColumns() {
			// These names must match the columns of the perguntas table and the provider's
			// projections. ID has to stay "_id", because Android cursor adapters look up a column
			// with exactly that name.
			super();
		}
		
		/**
		 * Identificação da primary key no banco de dados
		 */
		public static final String ID = "_id";
		
		/**
		 * Identificação da coluna do Tópico 
		 */
		public static final String TOPICO = "topico";
		
		/**
		 * Identificação da coluna do Subtópico
		 */
		public static final String SUBTOPICO = "subTopico";
		
		/**
		 * Identificação da coluna do Título da Pergunta
		 */
		public static final String PERGUNTA = "pergunta";
		
		/**
		 * Identificação da coluna da Resposta à Pergunta
		 */
		public static final String RESPOSTA = "resposta";
		
		/**
		 * Identificação da coluna do Enquadramento Legal que embasa a Resposta
		 */
		public static final String ENQUADRAMENTO = "enquadramento";

		/**
		 * Identificação dos relacionamentos entre perguntas
		 */
		public static final String RELACOES = "relacoes";
		
		/**
		 * Identificação da coluna de Perguntas Favoritas
		 */
		public static final String FAVORITO = "favorito";
		
		/**
		 * Identificação da coluna do ordem do Tópico
		 */
		public static final String ORDEMTOPICO = "ordemTopico";

		/**
		 * Identificação da coluna do ordem do SubTópico
		 */
		public static final String ORDEMSUBTOPICO  = "ordemSubtopico";
	}
	
	/**
	 * <i>Authority</i> da aplicação que será utilizada para acessar o 
	 * ContentResolver
	 */
	public static final String AUTHORITY = "br.gov.miterio.receita.eprocesso.perguntas.provider";
	
	/**
	 * Nome da tabela de Perguntas utilizada dentro do banco de dados
	 */
	public static final String TABLE_PERGUNTAS = "perguntas";
	
	/**
	 * Mime-type usado para acessar uma única pergunta
	 */
	public static final String UMA_PERGUNTA = "vnd.android.cursor.item/vnd.perguntas";
	
	/**
	 * Mime-type utilizado para acessar todas as perguntas
	 */
	public static final String TODAS_PERGUNTAS = "vnd.android.cursor.dir/vnd.perguntas";
	
	/**
	 * Uri base usada para representar todos os dados da aplicação
	 */
	private static final Uri URI_BASE = new Uri.Builder()
											.scheme(ContentResolver.SCHEME_CONTENT)
											.authority(AUTHORITY)
											.build();
	
	/**
	 * Uri da tabela de Perguntas
	 */
	public static final Uri URI_PERGUNTAS = URI_BASE.buildUpon()
													.appendPath(TABLE_PERGUNTAS)
													.build();
}
