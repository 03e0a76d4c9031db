/*
 * Base activity for the question screens. onCreate stores the context the subclass supplies, hands
 * it to Perguntas for its queries, reads the navigation extras and captures the locale used by
 * every FTS query. The options menu is shaped by the "tela" extra. Searching and the favourites
 * item each run a query first and open the list screen, built by the subclass's intent factory,
 * only when rows come back; otherwise an alert is shown. Subclasses must assign context in
 * setContext, because onCreate passes it on right away.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.rfb.util.KeyboardUtils;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;
import java.util.Locale;

public abstract class PerguntasDefaultActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

	public Context context;

	public Locale locale = null;

	protected Menu mainMenu;

	protected SubMenu subMenu;

	protected SearchView mSearchView;

	protected String topico;

	protected String subTopico;

	protected String tela;

	protected int pos;

	protected Toolbar toolBar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Define o contexto da tela
		setContext();

		//Contexto com o qual as consultas de Perguntas abrem o banco
		Perguntas.setContext(context);

		// Extras are read here, before the menu exists, because onCreateOptionsMenu branches on
		// tela; with no extras tela stays null and the full menu with search is built.
		setExtras();
		
		//Captura o Locale do dispositivo
		locale = getResources().getConfiguration().locale;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a non-null locale replaces the one captured in onCreate, so later queries keep the
		// last known locale.
		if(newConfig.locale != null) {
			locale  = newConfig.locale;
		}
	}

	/**
	 * Define o Contexto da Aplicação
	 */
	public abstract void setContext();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_perguntas, menu);

		// "favoritos" drops both the search item and actionbar_menu, "busca" drops only search,
		// and any other value, null included, keeps search and makes this activity its query
		// listener.
		if(tela != null && tela.equals("favoritos")) {
			menu.removeItem(R.id.menuitem_pesquisar);
			menu.removeItem(R.id.actionbar_menu);
		} else if(tela != null && tela.equals("busca")) {
		    menu.removeItem(R.id.menuitem_pesquisar);
        } else {
			mSearchView = (SearchView)menu.findItem(R.id.menuitem_pesquisar).getActionView();
			mSearchView.setOnQueryTextListener(this);
			mSearchView.setQueryHint(getString(R.string.search_hint));
		}


		mainMenu = menu;
		// The item at index 1 is taken as the submenu holder only when more than one item is left
		// after the removals; otherwise subMenu keeps its earlier value, which may be null.
		if(menu.size() > 1) {
			subMenu = menu.getItem(1).getSubMenu();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if(item.getItemId() == R.id.menuitem_sobre) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getString(R.string.alertDialogTitle))
			.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

			builder.setMessage(Html.fromHtml(getString(R.string.textview_perguntas_mensagem_inicial)));

			AlertDialog alert = builder.create();
			alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			WindowManager.LayoutParams params = alert.getWindow().getAttributes();
			// The dim flag is set but with amount 0, so the screen behind the dialog is not
			// darkened.
			params.dimAmount = 0;
			alert.getWindow().setAttributes(params);
			alert.show();

			// The message view is looked up after show(), which builds the dialog's views; the
			// link movement method makes links in the HTML text clickable.
			TextView tv = alert.findViewById(android.R.id.message);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		} else if(item.getItemId() == R.id.menuitem_favoritos) {
			// The favourites query runs on the calling thread only to check for rows; the list
			// opens at position 0 or alert PR003 is shown.
			if(Perguntas.obterPerguntasFavoritosFTS(locale).size() > 0) {
				Intent i = getPerguntasListaIntent();
				i.putExtra("pos", 0);
				i.putExtra("tela", "favoritos");
				startActivity(i);
			} else
				Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, getString(R.string.PR003));
		}
		return true;
	}

	/**
	 * Seta os extras que chegaram nessa Activity
	 */
	protected void setExtras() {
		// Without extras the fields keep their defaults: null strings and pos 0, which getInt also
		// returns for a missing key.
		if(getIntent().getExtras() != null ) {
			tela = getIntent().getExtras().getString("tela");
			topico = getIntent().getExtras().getString("topico");
			subTopico = getIntent().getExtras().getString("subTopico");
			pos = getIntent().getExtras().getInt("pos");
		}
	}
	/* ****************************************************************************************************************************************
	 * PESQUISAR
	 * ************************************************************************************************************************************* */
	protected boolean pesquisar(String query) {
		// Needs mSearchView, which is assigned only on screens other than favoritos and busca, and
		// a context that is an Activity.
		KeyboardUtils.esconderTeclado((Activity)context, mSearchView.getWindowToken());

		//Faz a pesquisa
		if(!query.trim().equals("")) {
			List<Perguntas> lista = Perguntas.obterPerguntasPorPalavraFTS(locale, query.trim());

			if(lista.size() > 0) {
				Intent i = getPerguntasListaIntent();
				i.putExtra("tela", "busca");
				i.putExtra("search", query.trim());
				i.putExtra("pos", 0);

				startActivity(i);

				return true;
			} else
				Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, getString(R.string.PR002));
		} else 
			Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, getString(R.string.PR001));

		return false;
	}
	
	/**
	 * Subclasses supply the concrete activities these intents start, so this base class never
	 * names them.
	 */
	public abstract Intent getPerguntasTopicoIntent();
	public abstract Intent getPerguntasListaIntent();
	public abstract Intent getPerguntasPerguntaIntent();
	public abstract Intent getPerguntasRelacionadasIntent(String relacao);
	
}
