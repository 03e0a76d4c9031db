/*
 * Shows a swipeable pager of questions that is reloaded in the background on every resume, picking
 * favourites, search results, a subtopic or a topic from the screen state. After each load,
 * onPostExecute keeps pos inside the list, updates the page counter and favourite checkbox through
 * atualizaIndicador, rebuilds the pager through atualizaTela, and then hands the current question
 * to the subclass hook setActionsBeforeShow. Swiping calls atualizaIndicador again, so the shared
 * fields perguntas and pos always follow the page on screen. Tapping the checkbox flips the
 * favourite flag of that question, both in memory and in the Perguntas table.
 */
package br.gov.miterio.receita.perguntas.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.model.PerguntasParcelable;
import br.gov.miterio.receita.perguntas.ui.adapter.PerguntasPerguntaAdapter;

import com.alienlabz.activerecord.Model;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

public abstract class PerguntasPerguntaBaseActivity extends PerguntasDefaultActivity {
    /**
     * Its checked state is set from the current question's favorito value by atualizaIndicador;
     * clicks go to verificaCheck.
     */
    protected CheckBox chkFavorito;
    private List<Perguntas> listaPerguntas;
    private List<PerguntasParcelable> listaPerguntasParcelable;
    private PerguntasPerguntaAdapter pagerAdapter;
    private TextView paginacao;
    /**
     * The question at pos; atualizaIndicador and verificaCheck reassign it, and onPostExecute
     * passes it to setActionsBeforeShow.
     */
    protected Perguntas perguntas;
    protected PerguntasParcelable perguntasParcelable;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private UnderlinePageIndicator viewPagerIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initToolBar and loadScreenObjects, because both look up
        // views with findViewById, which returns null without it.
        setContentView(R.layout.activity_perguntas_pergunta);
        initToolBar();
        loadScreenObjects();

        // The toggle is decided by the stored favorito value of the question at pos, not by the
        // checkbox's own checked state.
        chkFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificaCheck(false);
            }
        });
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

        // The subtitle is set only when tela equals "favoritos"; a null tela leaves the toolbar
        // without one.
        if (tela != null && tela.equals("favoritos")) {
            toolBar.setSubtitle(getString(R.string.menuitem_favoritos));
        }
    }

    private void loadScreenObjects() {
        viewPager = findViewById(R.id.perguntas_pager);
        viewPagerIndicator = findViewById(R.id.perguntas_indicator);
        chkFavorito = findViewById(R.id.perguntas_checkbox_favorito);
        paginacao = findViewById(R.id.perguntas_textview_pagina);
        progressBar = findViewById(R.id.progress);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the list is queried again each time the screen comes back; only
        // onPreExecute and onPostExecute touch views, on the main thread.
        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The branches are checked in order: favourites, then search using the "search"
                // extra, then subTopico unless it is null or the literal "subTopico" in any case,
                // and otherwise topico.
                if (tela != null && tela.equals("favoritos")) {
                    listaPerguntas = Perguntas.obterPerguntasFavoritosFTS(locale);
                } else if (tela != null && tela.equals("busca")) {
                    listaPerguntas = Perguntas.obterPerguntasPorPalavraFTS(locale, getIntent().getExtras().getString("search"));
                } else if (subTopico != null && !subTopico.equalsIgnoreCase("subTopico")) {
                    listaPerguntas = Perguntas.obterPerguntasFTS(locale, subTopico);
                } else {
                    listaPerguntas = Perguntas.obterPerguntasTopicoFTS(locale, topico);
                }
                return null;
            }

            // atualizaIndicador must run first because it sets perguntas, which is then passed to
            // setActionsBeforeShow. pos has to index into the list: a favourite unmarked here
            // leaves the reloaded list shorter, so pos is kept inside it, and with none left the
            // screen closes.
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(View.GONE);
                if (listaPerguntas.isEmpty()) {
                    finish();
                    return;
                }
                // Example: pos 5 with 3 questions reloaded gives min(5, 2) = 2, the last page.
                pos = Math.min(pos, listaPerguntas.size() - 1);
                atualizaIndicador(pos);
                atualizaTela(pos);
                setActionsBeforeShow(perguntas);
            };

        }.execute();
    }

    /**
     * True only when a current question exists and its favorito is exactly 1.
     */
    private boolean isFavorito(){
        if (perguntas != null && perguntas.favorito == 1)
            return true;

        return false;
    }

    /**
     * Reads the question at pos and flips favorito 0 to 1 or 1 to 0; any other value is left as it
     * is but is still written back.
     */
    private void verificaCheck (boolean isChecked) {

        perguntas = listaPerguntas.get(pos);

        if (perguntas.favorito == 0)
            perguntas.favorito = 1;

        else if (perguntas.favorito == 1)
            perguntas.favorito = 0;

        // Updating both the in-memory object and the row matched by docid keeps the checkbox and
        // the next reload in agreement.
        Model.executeSQL("UPDATE Perguntas SET favorito = ? WHERE docid = ?", perguntas.favorito, perguntas._id);
    }

    /**
     * The pos parameter shadows the field of the same name.
     */
    private void atualizaIndicador (final int pos) {
        int tamanhoListaPerguntas = listaPerguntas.size();

        // The counter is 1-based: pos 0 in a list of 12 shows "1/12".
        paginacao.setText((pos + 1) + "/" + tamanhoListaPerguntas);

        perguntas = listaPerguntas.get(pos);

        if (isFavorito()) {
            chkFavorito.setChecked(true);
        } else {
            chkFavorito.setChecked(false);
        }
        // Storing pos keeps verificaCheck and the clamp in the next onResume pointed at the page
        // on screen.
        this.pos = pos;
    }

    public void atualizaTela (final int pos) {
        // A new adapter is built on each call, over the same list reference.
        pagerAdapter = new PerguntasPerguntaAdapter(getSupportFragmentManager());
        pagerAdapter.setListaPerguntas(listaPerguntas);
        viewPager.setAdapter(pagerAdapter);
        // The pager is moved to pos before the indicator is bound, so both start on the same page.
        viewPager.setCurrentItem(pos);
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setCurrentItem(pos);
        viewPagerIndicator.setFades(false);
        viewPagerIndicator.setSelectedColor(getResources().getColor(R.color.ColorAccent));
        // Registered through the indicator after setViewPager, so each page selection updates the
        // counter, checkbox, perguntas and pos.
        viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                atualizaIndicador(pos);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public abstract void openLink(String link);

    /**
     * Called after each load with the current question; the PerguntasParcelable overload is never
     * called in this class.
     */
    public abstract void setActionsBeforeShow(Perguntas perguntas);
    public abstract void setActionsBeforeShow(PerguntasParcelable perguntas);
}
