package br.gov.miterio.receita.rfb.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.rfb.R;

/**
 * Tela "Sobre" comum aos aplicativos. A subclasse preenche os campos depois de super.onCreate e
 * então chama {@link #preencherTela()}.
 */
public abstract class RFBAboutActivity extends AppCompatActivity {

    protected Context context;
    protected int icon;
    protected String name;
    protected String version;
    protected String versionSO;
    protected String packageApp;

    /**
     * Abre o endereço da forma que o aplicativo preferir.
     */
    public abstract void openLink(String link);

    /**
     * Define {@link #context}.
     */
    public abstract void setContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setContext();

        // A barra de ferramentas faz as vezes de action bar, com a seta de voltar.
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Mostra ícone, nome, versão do aplicativo, versão do Android e pacote.
     */
    protected void preencherTela() {
        ((ImageView) findViewById(R.id.iv_icone_app)).setImageResource(icon);
        ((TextView) findViewById(R.id.tv_nome_app)).setText(name);
        ((TextView) findViewById(R.id.tv_versao_app)).setText(getString(R.string.label_versao) + " " + version);
        ((TextView) findViewById(R.id.tv_versao_so)).setText(getString(R.string.label_versao_so) + " " + versionSO);
        ((TextView) findViewById(R.id.tv_pacote_app)).setText(packageApp);
    }
}
