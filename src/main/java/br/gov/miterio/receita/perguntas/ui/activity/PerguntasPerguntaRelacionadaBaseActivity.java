/*
 * Shows a single question, found by the number in the query of the intent's data URI, with its
 * answer rendered as HTML in a WebView. atualizaTela builds that page, adding links to related
 * questions and a legal basis section when these are present. Clicks inside the WebView are routed
 * by the custom WebViewClient: http PDFs open through an ACTION_VIEW intent, other http links go
 * to the subclass's openLink, and anything else is treated as a question number. When loading
 * fails, a dialog is shown instead, and its button closes the activity.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

public abstract class PerguntasPerguntaRelacionadaBaseActivity extends PerguntasDefaultActivity {
    private Perguntas perguntas;
    private PerguntasParcelable perguntasParcelable;
    private TextView textviewPergunta;
    private WebView webviewResposta;

    /**
     * Cached in loadScreenObjects and used as underlined headings in atualizaTela.
     */
    private String strPerguntaRelacionada;
    private String strEnquadramentoLegal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perguntas_pergunta_relacionada);
        initToolBar();
        loadScreenObjects();

        webviewResposta.setBackgroundColor(Color.TRANSPARENT);
        webviewResposta.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches https URLs.
                if (url.startsWith("http")) {
                    if (url.endsWith(".pdf")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }else{
                        openLink(url);
                    }
                } else if (Perguntas.obterPerguntaPorNumero(locale, url.replace("file:///android_asset/?", "")) != null) {
                    // The full URL, not the stripped number, is passed to
                    // getPerguntasRelacionadasIntent.
                    Intent intent = getPerguntasRelacionadasIntent(url);

                    startActivity(intent);
                } else {
                    Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, getString(R.string.pergunta_inexistente));
                }

                // Returning true for every URL stops the WebView from navigating by itself,
                // whichever branch ran.
                return true;
            };
        });

        // Any exception lands in the catch, for example a null data URI or a null question that
        // makes atualizaTela fail at perguntas.pergunta.
        try {
            String idPergunta = getIntent().getData().getQuery();
            perguntas = Perguntas.obterPerguntaPorNumero(locale, idPergunta);
            atualizaTela();
        } catch (Exception e) {
            // The activity stays open until the dialog's button calls finish.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(getString(R.string.alertDialogTitle));
            builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setMessage(getString(R.string.pergunta_inexistente));
            builder.create().show();
        }
    }

    public abstract void openLink(String link);

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);

        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (tela != null && tela.equals("favoritos")) {
            toolBar.setSubtitle(getString(R.string.menuitem_favoritos));
        }
    }

    private void loadScreenObjects() {
        textviewPergunta = findViewById(R.id.perguntas_textview_pergunta_relacionada);
        webviewResposta = findViewById(R.id.perguntas_webview_resposta_relacionada);

        strPerguntaRelacionada = getString(R.string.pergunta_relacionada);
        strEnquadramentoLegal = getString(R.string.enquadramento_legal);
    }

    /**
     * Builds the page from the current question's answer, related questions and legal basis, then
     * loads it into the WebView with the question text shown above it.
     */
    private void atualizaTela () {
        String pergunta = perguntas.pergunta;
        String resposta = perguntas.resposta;
        String relacoes = perguntas.relacoes;
        String enquadramento = perguntas.enquadramento;

        // PERGUNTAS RELACIONADAS E ENQUADRAMENTO LEGAL
        if (relacoes != null && relacoes.length() > 0) {
            // From here on relacoes holds the output HTML; the raw list is read again from
            // perguntas.relacoes.
            relacoes = "<u>" + strPerguntaRelacionada + ":</u><br />";

            // The single empty slot is used only by the last branch, the one for a single number.
            String[] relacoesPerguntas = { "" };

            // Separators are tested in the order ';', ',', " e ", space, and each letter 'e' is
            // also turned into the separator. Example: "1; 2 e 3" becomes "1; 2 ; 3" and splits
            // into "1", " 2 ", " 3".
            if (perguntas.relacoes.contains(";")) {
				relacoesPerguntas = perguntas.relacoes.replace("e", ";").split(";");
			} else if (perguntas.relacoes.contains(",")) {
				relacoesPerguntas = perguntas.relacoes.replace("e", ",").split(",");
			} else if (perguntas.relacoes.contains(" e ")){
				// Example: "4 e 5" becomes "4 5" and splits into "4" and "5".
				relacoesPerguntas = perguntas.relacoes.replace(" e ", " ").split(" ");
			} else if (perguntas.relacoes.trim().contains(" ")) {
                relacoesPerguntas = perguntas.relacoes.replace("e", "").split(" ");
            } else {
                // Example: "7 " gives the single entry "7".
                relacoesPerguntas[0] = perguntas.relacoes.trim();
            }

            StringBuilder stringBuilder = new StringBuilder(relacoes);

            // Each entry becomes a trimmed anchor, joined by a comma and three non-breaking
            // spaces; "4","5" gives "<a href='?4'>4</a>,&nbsp;&nbsp;&nbsp;<a href='?5'>5</a>".
            for (int i = 0, tamanho = relacoesPerguntas.length; i < tamanho; i++) {
                if (i != 0)
                    stringBuilder.append(",&nbsp;&nbsp;&nbsp;");

                stringBuilder.append("<a href='?" + relacoesPerguntas[i].trim() + "'>" + relacoesPerguntas[i].trim() + "</a>");
            }

            relacoes = stringBuilder.toString() + "<br /><br />";
        } else {
			relacoes = "";
		}

        // The legal basis heading is added only when there is text, so an empty value adds nothing
        // to the page.
        if (enquadramento != null && enquadramento.length() > 0){
            enquadramento = "<u>" + strEnquadramentoLegal + ":</u><br />" + enquadramento;
        } else {
			enquadramento = "";
		}

        float liFontSize = getResources().getDimension(R.dimen.font_css_ul);
        float bodyFontSize = getResources().getDimension(R.dimen.font_css_body);

        // The answer is placed as raw HTML, and the relative stylesheet path is resolved against
        // the asset base URL passed to loadDataWithBaseURL.
        String html = "<html><head>" +
                "<link href=\"style/textos_internos.css\" type=\"text/css\" rel=\"stylesheet\"/>" +
                "</head>" +
                "<body>" +
                "<div class=\"perguntas\">" + resposta + "</div> <br /> " +
                relacoes + enquadramento +
                " </body>" +
                "</html>";

        textviewPergunta.setText(pergunta);

        String elementosHTML = Strings.converterParaElementosHTMLEspeciais(html);

        webviewResposta.loadDataWithBaseURL("file:///android_asset/", elementosHTML, "text/html", "iso-8859-1", null);
    }
}
