/*
 * Stores one service's two ratings and its position in a local table, with raw SQL for dropping,
 * creating and inserting into it. getServicos reads all rows sorted by ordem, and
 * enviarAvaliacaoRest sends them in the order of its list.
 */
package br.gov.miterio.receita.avaliacao.model;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.util.List;

public class AvaliacaoServico extends Model {

	private static final String 				TAG 								= AvaliacaoServico.class.getSimpleName();


	public String								servico;

	public Float 								ratingClarezaInformacoes;

	public Float 								ratingFacilidadeNavegacao;

	public int 									ordem;


	@Transient
	public static final String 					DROP_SERVICO_AVALIACAO 				= "DROP TABLE IF EXISTS AvaliacaoServico";

	@Transient
	public static final String 					CREATE_SERVICO_AVALIACAO 			= "CREATE TABLE AvaliacaoServico(_id INTEGER PRIMARY KEY,servico TEXT collate nocase,ratingClarezaInformacoes REAL collate nocase,ratingFacilidadeNavegacao REAL collate nocase,ordem INTEGER)";


	/**
	 * Holds only the column list, so a VALUES or SELECT clause must follow before it can run.
	 */
	@Transient
	public static final String 					INSERT_SERVICO_AVALIACAO 			= "INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem)";



	public static List<AvaliacaoServico> getServicos() {

		// The always-true "1=1" lets the ORDER BY be passed as the where argument.
		return AvaliacaoServico.where(AvaliacaoServico.class, "1=1 ORDER BY ordem ASC");
		
	}
	
}
