/*
 * Comments page of an AvaliacaoBaseActivity: once its view exists it stores the email field,
 * comment field, last-evaluation date label and edit-text layout in the activity's fields, and
 * each time it becomes visible it flings the activity's app bar and calls animateFab(1). The host
 * activity is cached in onAttach, so a host of any other class fails the cast.
 */
package br.gov.miterio.receita.avaliacao.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.avaliacao.R;
import br.gov.miterio.receita.avaliacao.ui.activity.AvaliacaoBaseActivity;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;

public class ComentariosFragment extends Fragment {

	private WeakReference<CoordinatorLayout> mParent;
	private AppBarLayout.Behavior mBehavior;
	private AvaliacaoBaseActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (AvaliacaoBaseActivity) getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The hint can arrive before attach, when activity is still null.
		if (isVisibleToUser && activity != null) {
			expandToolBar();
			activity.animateFab(1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_comentarios, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// onAttach has run by now, so activity is set; these fields are overwritten each time the
		// view is recreated.
		activity.editTextEmail = getView().findViewById(R.id.editTextEmail);
		activity.editTextComentarios = getView().findViewById(R.id.editTextComentarios);
		activity.textviewDataUltimaAvaliacao = getView().findViewById(R.id.lblDataUltimaAvaliacao);
		activity.layoutEdittext = getView().findViewById(R.id.layoutEdittext);
	}

	private void expandToolBar() {
		// The parent is re-read and re-wrapped on every call, while the behavior is cached after
		// the first.
		mParent = new WeakReference<>(
				(CoordinatorLayout) activity.appBarLayout.getParent());

		if (mBehavior == null) {
			mBehavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) activity.appBarLayout
					.getLayoutParams()).getBehavior();
		}

		if (mParent.get() != null) {
			// Velocity is five app-bar heights, negative on the vertical axis: a 150 px bar gives
			// -750.
			mBehavior.onNestedFling(mParent.get(), activity.appBarLayout, null, 0,
					-activity.appBarLayout.getHeight() * 5, false);
		}
	}
}
