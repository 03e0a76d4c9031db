/*
 * Lists question topics, or the subtopics of one topic, loaded once in the background during
 * onCreate. The intent's "subTopico" extra chooses the query: when it is present, the subtopics of
 * the "topico" extra are loaded, and otherwise all topics are. Tapping a row opens one of three
 * screens: the topic screen again when the topic has subtopics, the question list when there is
 * more than one question, or the single-question pager. Each of them gets the topico, subTopico,
 * tela and pos extras. An empty result shows an alert and leaves the list blank.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.adapter.PerguntasTopicoAdapter;
import br.gov.miterio.receita.rfb.util.FragmentUtil;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;

public abstract class PerguntasTopicoBaseActivity extends PerguntasDefaultActivity {
    private PerguntasTopicoAdapter adapter;
    private Button buttonIniciar;
    private RelativeLayout layoutApresentacao;
    private List<Perguntas> listaPerguntas;
    private List<PerguntasParcelable> listaPerguntasParcelable;
    private ListView listviewTopicos;
    protected FragmentUtil managerFragment;
    private Perguntas perguntas;
    private PerguntasParcelable perguntasParcelable;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perguntas_topico);
        initToolBar();
        loadScreenObjects();

        managerFragment = new FragmentUtil(getSupportFragmentManager());
        managerFragment.show(R.id.perguntas_topico_fragment, true);
        layoutApresentacao.setVisibility(View.GONE);
        buttonIniciar.setVisibility(View.GONE);

        listviewTopicos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are Perguntas rows, so the tapped row carries both topico
                // and subTopico.
                perguntas = (Perguntas) listviewTopicos.getAdapter().getItem(position);

                String topico = perguntas.topico;
                String subTopico = perguntas.subTopico;

                Intent intent = null;

                // A topic named literally "topico" (in any case) skips the subtopic check and goes
                // straight to the question count.
                if (!topico.equalsIgnoreCase("topico") &&
                        Perguntas.temSubTopico(locale, topico)) {
                    intent = getPerguntasTopicoIntent();
                } else if (Perguntas.temMaisDeUmaPergunta(locale, topico, subTopico)) {
                    intent = getPerguntasListaIntent();
                } else {
                    intent = getPerguntasPerguntaIntent();
                    // A single question makes the pager's list hold one item, so 0 is the only
                    // valid index.
                    position = 0;
                }

                intent.putExtra("topico", topico);
                intent.putExtra("subTopico", subTopico);
                // An empty tela matches neither "favoritos" nor "busca", so the pager loads by
                // subTopico or topico.
                intent.putExtra("tela", new String());
                intent.putExtra("pos", position);

                startActivity(intent);
            }
        });

        // Unlike the pager screen, this load runs only in onCreate, not on every resume.
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Only a non-null "subTopico" string extra selects subtopics; a missing or null
                // one falls back to all topics.
                if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("subTopico") != null) {
                    listaPerguntas = Perguntas.obterSubtopicos(locale, getIntent().getExtras().getString("topico"));
                } else {
                    listaPerguntas = Perguntas.obterTopicos(locale);
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                // With a null or empty result the adapter is never built, so the ListView is given
                // null and shows no rows.
                if (listaPerguntas != null && listaPerguntas.size() > 0) {
                    adapter = new PerguntasTopicoAdapter(context);
                    adapter.setListaPerguntas(listaPerguntas);
                    adapter.notifyDataSetChanged();
                } else {
                    msgListaVazia();
                }
                listviewTopicos.setAdapter(adapter);
                // The progress bar is hidden in both cases, after the alert for an empty list.
                progressBar.setVisibility(View.GONE);
            };

        }.execute();
    }

    private void msgListaVazia() {
        Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, getString(R.string.PR002));
    }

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
        buttonIniciar = findViewById(R.id.perguntas_button_iniciar);
        layoutApresentacao = findViewById(R.id.perguntas_apresentacao_layout);
        progressBar = findViewById(R.id.progress);
        listviewTopicos = findViewById(R.id.perguntas_listview_topico);
    }
}
