package br.gov.miterio.receita.avaliacao.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import br.gov.miterio.receita.avaliacao.R;
import br.gov.miterio.receita.avaliacao.ui.fragment.ComentariosFragment;
import br.gov.miterio.receita.avaliacao.ui.fragment.ServicosFragment;

/**
 * The two tabs of the rating screen: the services at 0 and the comments at 1. The fragments act
 * when their page becomes visible through setUserVisibleHint, so the adapter delivers those hints.
 */
public class AvaliacaoTabsPagerAdapter extends FragmentPagerAdapter {

	private final Context context;

	public AvaliacaoTabsPagerAdapter(FragmentManager fm, Context context) {
		super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new ServicosFragment();
		}
		return new ComentariosFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return context.getString(position == 0 ? R.string.aba_servicos : R.string.aba_comentarios);
	}
}
