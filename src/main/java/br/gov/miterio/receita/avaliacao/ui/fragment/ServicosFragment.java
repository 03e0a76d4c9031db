/*
 * Services page of an AvaliacaoBaseActivity: it hands its card list to the activity and asks the
 * activity to refresh it, and on becoming visible it hides the keyboard, calls animateFab(0) and
 * calls fill(false).
 */
package br.gov.miterio.receita.avaliacao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.avaliacao.R;
import br.gov.miterio.receita.avaliacao.ui.activity.AvaliacaoBaseActivity;
import br.gov.miterio.receita.rfb.util.KeyboardUtils;

public class ServicosFragment extends Fragment {

	private AvaliacaoBaseActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		activity = (AvaliacaoBaseActivity) getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// editTextEmail is only set once the comments page view exists; until then this whole step
		// is skipped.
		if (isVisibleToUser && activity != null && activity.editTextEmail != null) {
			KeyboardUtils.esconderTeclado(activity, activity.editTextEmail.getWindowToken());

			activity.animateFab(0);

			activity.fill(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater
				.inflate(R.layout.fragment_servicos, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Assigned first, so the activity's cardList already points at this view when
		// updateRecyclerView is called.
		activity.cardList = getView().findViewById(R.id.cardList);

		activity.updateRecyclerView();
	}
	
}
