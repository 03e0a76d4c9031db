package br.gov.miterio.receita.perguntas.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.adapter.PerguntasListaAdapter;

import java.util.List;

/**
 * Lists questions for the favorites, a search, or a topic or subtopic, depending on "tela".
 */
public abstract class PerguntasListaBaseActivity extends PerguntasDefaultActivity {

	private PerguntasListaAdapter adapter; 
	
	private List<Perguntas> listaPerguntas;
	private List<PerguntasParcelable> listaPerguntasParcelable;
	private List<PerguntasParcelable> listaSubTopicos;
	
	private ProgressBar progressBar;
	private ListView listviewPerguntas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perguntas_lista);

		// Must follow setContentView, because findViewById needs the inflated layout.
		initToolBar();

		// Must come before the click listener is set, because it assigns listviewPerguntas.
		loadScreenObjects();

		//Registrando um callback para tratamento de onclick no item da lista.
		listviewPerguntas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent perguntasPerguntaIntent = getPerguntasPerguntaIntent();
				perguntasPerguntaIntent.putExtra("tela", tela);
				// position is the row index in the adapter, not a database id.
				perguntasPerguntaIntent.putExtra("pos", position);
				Perguntas pergunta = (Perguntas)adapter.getItem(position);
				perguntasPerguntaIntent.putExtra("topico", pergunta.topico);
				perguntasPerguntaIntent.putExtra("subTopico", pergunta.subTopico);
				setActionsBeforeShow(pergunta);
				if (tela.equals("busca")) {
					// The search term is forwarded only from the busca screen.
					perguntasPerguntaIntent.putExtra("search", getIntent().getExtras().getString("search"));
				}
				// Request code 0 is the one onActivityResult checks.
				PerguntasListaBaseActivity.this.startActivityForResult(perguntasPerguntaIntent, 0);
			}
		});


	} 

	protected void initToolBar() {
		toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if(tela != null && tela.equals("favoritos")) {
			toolBar.setSubtitle(getString(R.string.menuitem_favoritos));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so changes made on the detail screen show up when the user
		// returns. The queries run off the UI thread, between showing and hiding the progress bar.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				if(tela.equals("favoritos")) {
					listaPerguntas = Perguntas.obterPerguntasFavoritosFTS(locale);
				}
				else if(tela.equals("busca")) {
					listaPerguntas = Perguntas.obterPerguntasPorPalavraFTS(locale, getIntent().getExtras().getString("search"));					
				} else {
					// A null subtopic, or the literal "subTopico" in any case, falls back to the
					// whole-topic query.
					if(subTopico != null && !subTopico.equalsIgnoreCase("subTopico")) {
						listaPerguntas = Perguntas.obterPerguntasFTS(locale, subTopico);
					} else {
						listaPerguntas = Perguntas.obterPerguntasTopicoFTS(locale, topico);
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// With a null or empty result the adapter is not replaced. On a first load it
				// stays null and the list shows nothing.
				if(listaPerguntas != null && listaPerguntas.size() > 0) {
					if(tela.equals("busca")) {
						// Only the search adapter receives the search term.
						adapter = new PerguntasListaAdapter(context, getIntent().getExtras().getString("search"));
						adapter.setListaPerguntas(listaPerguntas);
					} else {
						adapter = new PerguntasListaAdapter(context);
						adapter.setListaPerguntas(listaPerguntas);
					}
					
					adapter.notifyDataSetChanged();
				}

				//Associando o adapter com a ListView
				listviewPerguntas.setAdapter(adapter);

				//Parando o progressbar
				progressBar.setVisibility(View.GONE);
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from a question opened on the favorites screen closes this screen when no
		// favorites remain. This runs before onResume, which would otherwise show an empty list.
		if(requestCode == 0 && tela.equals("favoritos")) {
			listaPerguntas = Perguntas.obterPerguntasFavoritosFTS(locale);
			if(listaPerguntas.size() == 0) {
				finish();
			}
		}
	}
	
	private void loadScreenObjects() {
		//Barra de progresso
		progressBar = findViewById(R.id.progress);
		
		//Lista de perguntas
		listviewPerguntas = findViewById(R.id.perguntas_listview_lista);
	}
	
	/**
	 * Método responsável por executar as funções necessárias antes da pergunta ser exibida na tela.
	 * Esta função relaciona tudo que está relacionado com a Lista de Perguntas em si
	 * @param pergunta pergunta selecionada
	 */
	public abstract void setActionsBeforeShow(Perguntas pergunta);
	
	/**
	 * Método responsável por executar as funções necessárias antes da pergunta ser exibida na tela.
	 * Esta função relaciona tudo que está relacionado com a Lista de Perguntas Relacionadas a pergunta selecionada
	 * @param pergunta pergunta selecionada
	 */
	public abstract void setActionsBeforeShow(PerguntasParcelable pergunta);
}
