/*
 * Shows one question in a pager page: the question text in a TextView and, in a WebView, HTML
 * built from the answer, the related-question numbers and the legal basis. newInstance stores the
 * four texts as fragment arguments, onCreateView reads them, and montarHtml turns them into the
 * page. Link taps are routed by the WebViewClient to the host activity, which must be a
 * PerguntasPerguntaBaseActivity.
 */
package br.gov.miterio.receita.perguntas.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.ui.activity.PerguntasPerguntaBaseActivity;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

/**
 * Uma página do pager de perguntas: a pergunta, a resposta, os links para as perguntas
 * relacionadas e o enquadramento legal. Os links são abertos pela activity.
 */
public class PerguntasPerguntaFragment extends Fragment {

	/**
	 * Keeping the texts in the arguments Bundle, instead of in fields, lets the framework restore
	 * them when it recreates the fragment.
	 */
	public static PerguntasPerguntaFragment newInstance(Perguntas perguntas) {
		Bundle args = new Bundle();
		args.putString("pergunta", perguntas.pergunta);
		args.putString("resposta", perguntas.resposta);
		args.putString("relacoes", perguntas.relacoes);
		args.putString("enquadramento", perguntas.enquadramento);

		PerguntasPerguntaFragment fragment = new PerguntasPerguntaFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_perguntas_pergunta, container, false);

		TextView textviewPergunta = view.findViewById(R.id.perguntas_textview_pergunta);
		WebView webviewResposta = view.findViewById(R.id.perguntas_webview_resposta);

		textviewPergunta.setText(getArguments().getString("pergunta"));

		// A transparent WebView lets the fragment's own background show behind the answer.
		webviewResposta.setBackgroundColor(Color.TRANSPARENT);
		// As in the related-question screen: http links go to a PDF viewer or to openLink, and the
		// rest are related-question links ("?<numero>").
		webviewResposta.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				PerguntasPerguntaBaseActivity activity = (PerguntasPerguntaBaseActivity) getActivity();
				if (url.startsWith("http")) {
					if (url.endsWith(".pdf")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						activity.openLink(url);
					}
				} else if (Perguntas.obterPerguntaPorNumero(activity.locale, url.replace("file:///android_asset/?", "")) != null) {
					startActivity(activity.getPerguntasRelacionadasIntent(url));
				} else {
					Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), activity, getString(R.string.pergunta_inexistente));
				}
				// Returning true for every URL keeps the WebView from navigating away from the
				// answer page itself.
				return true;
			}
		});

		// The asset base URL lets the relative stylesheet path "style/textos_internos.css" resolve
		// from the app's assets.
		webviewResposta.loadDataWithBaseURL("file:///android_asset/", Strings.converterParaElementosHTMLEspeciais(montarHtml()), "text/html", "iso-8859-1", null);

		return view;
	}

	private String montarHtml() {
		String relacoes = getArguments().getString("relacoes");
		String enquadramento = getArguments().getString("enquadramento");

		StringBuilder html = new StringBuilder("<html><head>")
				.append("<link href=\"style/textos_internos.css\" type=\"text/css\" rel=\"stylesheet\"/>")
				.append("</head><body>")
				.append("<div class=\"perguntas\">").append(getArguments().getString("resposta")).append("</div> <br /> ");

		// Numbers separated by ";", ",", " e " or spaces; each one becomes a "?<numero>" link.
		if (relacoes != null && relacoes.trim().length() > 0) {
			html.append("<u>").append(getString(R.string.pergunta_relacionada)).append(":</u><br />");
			// Trimming first avoids an empty first element; for example "12 e 15; 20,21" becomes
			// "12;15; 20,21" and splits into 12, 15, 20 and 21.
			String[] numeros = relacoes.replace(" e ", ";").trim().split("[;,\\s]+");
			for (int i = 0; i < numeros.length; i++) {
				if (i != 0) {
					// The separator goes only between links, never before the first one.
					html.append(",&nbsp;&nbsp;&nbsp;");
				}
				html.append("<a href='?").append(numeros[i]).append("'>").append(numeros[i]).append("</a>");
			}
			html.append("<br /><br />");
		}

		if (enquadramento != null && enquadramento.length() > 0) {
			// The legal basis is appended as it comes, so any markup in it is rendered as HTML.
			html.append("<u>").append(getString(R.string.enquadramento_legal)).append(":</u><br />").append(enquadramento);
		}

		return html.append(" </body></html>").toString();
	}
}
