/*
 * Supplies the four tabs of a process screen to a ViewPager: details, history, documents and
 * joining requests, each with a fixed title. The fragments and titles are built once in the
 * constructor and then served by position.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.fragment.DetalhesProcessoFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.DocumentosProcessoFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.HistoricoProcessoFragment;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacoesJuntadaFragment;

import java.util.ArrayList;

/**
 * Criado para abstrair o gerencimamento das tabs dos processo.
 */
public class ProcessoTabsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Key under which the tab to show is passed.
     */
    public static final String PAGE_TO_SHOW_KEY = "aba";
    /**
     * Each PAGE_ constant must equal the index at which its fragment and title are added in the
     * constructor.
     */
    public static final int PAGE_DETALHES = 0;
    public static final int PAGE_HISTORICO = 1;
    public static final int PAGE_DOCUMENTOS = 2;
    public static final int PAGE_SJD = 3;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titulos = new ArrayList<String>();

    public ProcessoTabsPagerAdapter(FragmentManager fm, Processo processo) {
        super(fm);

        // fragments
        fragments.add(new DetalhesProcessoFragment());
        fragments.add(new HistoricoProcessoFragment());
        fragments.add(new DocumentosProcessoFragment());
        fragments.add(new SolicitacoesJuntadaFragment());

        // títulos
        titulos.add("Detalhe");
        titulos.add("Histórico");
        titulos.add("Documentos");
        titulos.add("Solicitações de Juntada");
    }

    @Override
    public Fragment getItem(int posicao) {
        // Returns the instances created in the constructor, so a position always maps to the same
        // fragment object.
        return fragments.get(posicao);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list runs parallel to the fragments list, and both have four entries, so
        // every position below getCount has a title.
        return titulos.get(position);
    }

}
