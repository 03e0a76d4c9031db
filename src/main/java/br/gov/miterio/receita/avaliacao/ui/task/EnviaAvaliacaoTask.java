/*
 * Checks and sends an evaluation on an AsyncTask background thread, testing in order network, at
 * least one rated service and email format, then calling enviarAvaliacaoRest. Every failure is
 * returned as an exception object instead of thrown, so the result is either such an exception or
 * the value the send returns.
 */
package br.gov.miterio.receita.avaliacao.ui.task;

import android.content.Context;
import android.os.AsyncTask;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.rfb.exception.CategoriasNaoAvaliadasException;
import br.gov.miterio.receita.rfb.exception.EmailInvalidoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.util.HttpUtil;
import br.gov.miterio.receita.rfb.util.Validador;

import java.util.List;

public class EnviaAvaliacaoTask extends AsyncTask<Void, Integer, Object> {

	protected Context context;

	protected Avaliacao avaliacao;
	protected List<AvaliacaoServico> listServicos;

	public EnviaAvaliacaoTask(Context context, Avaliacao avaliacao,
			List<AvaliacaoServico> listServicos) {
		this.context = context;
		this.avaliacao = avaliacao;
		this.listServicos = listServicos;
	}

	@Override
	protected Object doInBackground(Void... params) {

		if (!HttpUtil.isOnline(context)) {
			return new NoNetworkException();
		}

		boolean encontrouAvaliada = false;
		try {
			// At least one service needs a non-zero rating in either category; a null rating counts
			// as 0. Any exception here, such as a null list, is reported as no category rated.
			for (AvaliacaoServico item : listServicos) {
				if ((item.ratingClarezaInformacoes != null && !item.ratingClarezaInformacoes.equals(0F))
						|| (item.ratingFacilidadeNavegacao != null && !item.ratingFacilidadeNavegacao.equals(0F))) {

					encontrouAvaliada = true;
					break;
				}
			}
		} catch (Exception e) {
			return new CategoriasNaoAvaliadasException();
		}

		// An empty list never enters the loop, so it ends up here.
		if (!encontrouAvaliada) {
			return new CategoriasNaoAvaliadasException();
		}

		// A null or blank email skips validation; only a non-blank one must pass Validador.
		if (avaliacao.email != null && !avaliacao.email.trim().equals("")) {
			if (!Validador.isEmailValido(avaliacao.email)) {
				return new EmailInvalidoException();
			}
		}

		Object result;
		try {
			result = avaliacao.enviarAvaliacaoRest(listServicos);
		} catch (Exception e) {
			// The exception becomes the result, so whoever reads it must check its type.
			result = e;
		}

		return result;
	}

}
