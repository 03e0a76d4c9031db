/*
 * Holds one app rating stored through the active-record Model base, and sends per-service ratings
 * to a remote REST endpoint. enviarAvaliacaoRest joins the host and port fields to the fixed path
 * and puts device and app identity in a header. It turns each AvaliacaoServico into a
 * Funcionalidade with two scored items, posts the result and maps the response code to an
 * exception or a return value. SERVICO_AVALIACAO_URL and SERVICO_AVALIACAO_PORTA must be set
 * before calling it.
 */
package br.gov.miterio.receita.avaliacao.model;

import br.gov.miterio.receita.avaliacao.model.parametros.AvaliacaoParam;
import br.gov.miterio.receita.avaliacao.model.parametros.Funcionalidade;
import br.gov.miterio.receita.avaliacao.model.parametros.Item;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CategoriasNaoAvaliadasException;
import br.gov.miterio.receita.rfb.exception.EmailInvalidoException;
import br.gov.miterio.receita.rfb.exception.OperacaoInvalidaException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;
import br.gov.miterio.receita.rfb.util.Validador;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Avaliacao extends Model {

	private static final String 					TAG 								= Avaliacao.class.getSimpleName();

	public String 									aplicativo;

	public String 									modeloDispositivo;

	public String 									versao;

	public String 									versao_app;

	public int    									versao_code;

	public Float 									ratingAplicativo;

	public Float 									ratingServicosDisponibilizados;

	public Float 									ratingFacilidadeNavegacao;

	public Float 									ratingClarezaInformacoes;

	public String 									comentario;

	public String 									email;

	public Date 									dataAvaliacao;

	/**
	 * These ALTER statements add the versao_app and versao_code columns to an existing Avaliacao
	 * table; existing rows get versao_code 0.
	 */
	@Transient
	public static final String 						ALTER_VERSION_APP_AVALIACAO 		= "ALTER TABLE Avaliacao ADD COLUMN versao_app TEXT";

	@Transient
	public static final String 						ALTER_VERSION_CODE_AVALIACAO 		= "ALTER TABLE Avaliacao ADD COLUMN versao_code INTEGER NOT NULL DEFAULT (0)";

	@Transient
	public static final String						SERVICO_AVALIACAO_PATH 				= "/servicos-rfb/Avaliacao";

	@Transient
	public static final String 						SERVICO_AVALIACAO_REST_PATH 		= "/servicos-rfb/v2/Util/avaliar";

	@Transient
	public String									SERVICO_AVALIACAO_URL;

	@Transient
	public int 										SERVICO_AVALIACAO_PORTA;

	/**
	 * Returns the server's codigoRetorno unless it is ERRO_99 or ERRO_01. An empty list sends an
	 * empty listFuncionalidade; a null list fails inside the try block and surfaces as
	 * AmbienteIndisponivelException.
	 */
	public String enviarAvaliacaoRest(List<AvaliacaoServico> servicos) {

		String strURL = SERVICO_AVALIACAO_URL + ":" + SERVICO_AVALIACAO_PORTA + SERVICO_AVALIACAO_REST_PATH;

		HeaderPadrao hp = new HeaderPadrao(aplicativo, versao, modeloDispositivo, versao_app, "");

		RetornoPadrao retornoPadrao;

		try {

			AvaliacaoParam avaliacaoParam = new AvaliacaoParam();

			avaliacaoParam.aplicativo = this.aplicativo;
			// The OS value is fixed, not read from the device.
			avaliacaoParam.so = "Android";
			avaliacaoParam.email = this.email;
			avaliacaoParam.comentario = this.comentario;
			avaliacaoParam.listFuncionalidade = new ArrayList<Funcionalidade>();


			for (AvaliacaoServico avaliacaoServico : servicos) {

				Funcionalidade funcionalidade = new Funcionalidade();
				funcionalidade.funcionalidade = avaliacaoServico.servico;
				funcionalidade.listItem = new ArrayList<Item>();

				//Adiciando itens a lista
				Item item1 = new Item();
				item1.item = "Facilidade de Navegação";
				// Item.nota is a primitive float, so a null rating is sent as 0 rather than being
				// unboxed, which would throw.
				item1.nota = avaliacaoServico.ratingFacilidadeNavegacao != null ? avaliacaoServico.ratingFacilidadeNavegacao : 0;

				funcionalidade.listItem.add(item1);

				Item item2 = new Item();
				item2.item = "Clareza das Informações";
				item2.nota = avaliacaoServico.ratingClarezaInformacoes != null ? avaliacaoServico.ratingClarezaInformacoes : 0;

				funcionalidade.listItem.add(item2);

				avaliacaoParam.listFuncionalidade.add(funcionalidade);

			}

			// Any failure in building or posting, network or serialization alike, is only printed
			// and rethrown as AmbienteIndisponivelException, so callers cannot tell the causes
			// apart.
			retornoPadrao = URLConnectionUtil.doPost(strURL, hp, avaliacaoParam, RetornoPadrao.class);

			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AmbienteIndisponivelException();
		}

		// se retornar nulo.
		if (retornoPadrao == null){
			throw new AmbienteIndisponivelException();
		} else{

			// Sistema Indisponivel - ambiente indisponivel.
			if (CodigoRetorno.ERRO_99.getValue().equals(retornoPadrao.codigoRetorno)) {
				throw new AmbienteIndisponivelException();
			}

			if (CodigoRetorno.ERRO_01.getValue().equals(retornoPadrao.codigoRetorno)) {
				throw new OperacaoInvalidaException();
			}

			return retornoPadrao.codigoRetorno;

		}

	}

	/**
	 * Rejects any of the four ratings equal to 0, and checks the email only when it is non-null
	 * and not blank.
	 */
	private void validar() {

		if (ratingAplicativo.equals(0F) || ratingServicosDisponibilizados.equals(0F) || ratingFacilidadeNavegacao.equals(0F)
				|| ratingClarezaInformacoes.equals(0F)) {

			throw new CategoriasNaoAvaliadasException();

		}

		if (email != null && !email.trim().equals("") && !Validador.isEmailValido(email)) {
			throw new EmailInvalidoException();
		}

	}

}
