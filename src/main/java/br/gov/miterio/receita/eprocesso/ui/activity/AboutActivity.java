/*
 * Fills the inherited about screen with this app's icon, name, version values and package, then
 * asks the base class to render it. It also shows two underlined link texts read from string
 * resources. Tapping either text strips the underline tags and opens the text as a URL through
 * Utils.openLink.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.ui.activity.RFBAboutActivity;

public class AboutActivity extends RFBAboutActivity {

    @Override
    public void openLink(String link) {
        Utils.openLink(context, link);
    }

    @Override
    public void setContext() {
        // The base class keeps this reference, and openLink passes it to Utils.openLink.
        context = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Uses the static LocaleManager that the application creates in its own attachBaseContext.
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        icon = R.drawable.ic_launcher;
        name = getString(R.string.app_name);
        version = Constantes.VERSAO_APP;
        versionSO = Constantes.VERSAO;
        packageApp = "br.gov.miterio.receita.eprocesso";
        // All of the fields above are assigned before this call, so they are set when
        // preencherTela runs.
        preencherTela();

        final String aboutLinkCarf = getString(R.string.sobre_carf_link);
        final String aboutLinkPgfn = getString(R.string.sobre_pgfn_link);

        TextView carfLinkTextView = findViewById(R.id.textView_carfLink);
        SpannableString content = new SpannableString(aboutLinkCarf);
        // The underline covers the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        carfLinkTextView.setText(content);
        carfLinkTextView.setOnClickListener(v -> openLink("https://" + aboutLinkCarf
                .replace("<u>", "")
                .replace("</u>", "")));

        TextView pgfnLinkTextView = findViewById(R.id.textView_pgfnLink);
        content = new SpannableString(aboutLinkPgfn);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        pgfnLinkTextView.setText(content);
        pgfnLinkTextView.setOnClickListener(v -> openLink("http://" + aboutLinkPgfn
                .replace("<u>", "")
                .replace("</u>", "")));
    }

}
