/*
 * Pages through a list of questions, building one PerguntasPerguntaFragment per position from the
 * list given to setListaPerguntas; as a FragmentStatePagerAdapter it may drop pages that leave
 * view and keep only their saved state.
 */
package br.gov.miterio.receita.perguntas.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import br.gov.miterio.receita.perguntas.model.Perguntas;
import br.gov.miterio.receita.perguntas.ui.fragment.PerguntasPerguntaFragment;

import java.util.List;

/**
 * Uma página por pergunta da lista, com a pergunta e a sua resposta.
 */
public class PerguntasPerguntaAdapter extends FragmentStatePagerAdapter {

	private List<Perguntas> listaPerguntas;

	public PerguntasPerguntaAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setListaPerguntas(List<Perguntas> listaPerguntas) {
		this.listaPerguntas = listaPerguntas;
	}

	@Override
	public Fragment getItem(int position) {
		return PerguntasPerguntaFragment.newInstance(listaPerguntas.get(position));
	}

	@Override
	public int getCount() {
		// Until setListaPerguntas is called the pager has zero pages, so getItem is not asked for
		// any position.
		return listaPerguntas == null ? 0 : listaPerguntas.size();
	}
}
