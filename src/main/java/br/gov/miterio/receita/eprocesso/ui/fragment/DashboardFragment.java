/*
 * Dashboard of three buttons laid out in a DashboardLayout. Each tap is forwarded to the host
 * activity with the button's view id. The host must implement OnDashboardOptionClickedListener, or
 * attaching fails. The favorites button carries a badge whose text comes from the
 * "badge_favoritos_count" preference. The badge is created once per view, refreshed on every
 * resume, and kept current by a preference listener while the fragment runs. Tapping favorites
 * while the badge shows toggles it off before notifying the host.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.rfb.ui.layout.DashboardLayout;

import com.readystatesoftware.viewbadger.BadgeView;

public class DashboardFragment extends Fragment {

	private Button buttonFavoritos;
	private Button buttonPerguntas;
	private Button buttonPagRFB;
	
	private DashboardLayout dashboardLayout;
	private BadgeView badgeFavoritos;
	// The preferences hold their listeners weakly: this field keeps the badge's one alive.
	private SharedPreferences.OnSharedPreferenceChangeListener badgeFavoritosListener;

	/**
	 * Set in onAttach; the attach fails instead of leaving a host that does not implement the
	 * interface.
	 */
	private OnDashboardOptionClickedListener mOnDashboardOptionClickedListener;
	
	public interface OnDashboardOptionClickedListener {
		void onDashboardOptionClicked(int optionId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		 return inflater.inflate(R.layout.fragment_dashboard, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// getView returns the view inflated in onCreateView, the same one passed in here.
		if (getView() != null) {

			buttonFavoritos = getView().findViewById(R.id.dashboard_favoritos);
			buttonPerguntas = getView().findViewById(R.id.dashboard_perguntas);
			buttonPagRFB = getView().findViewById(R.id.dashboard_pagrfb);

			dashboardLayout = getView().findViewById(R.id.dashboard_layout);
			dashboardLayout.setMinColumns(3);
		}

		// The option passed to the host is the button's own view id, so the host compares optionId
		// with these R.id values.
		setButtonListener(buttonFavoritos, R.id.dashboard_favoritos);
		setButtonListener(buttonPerguntas, R.id.dashboard_perguntas);
		setButtonListener(buttonPagRFB, R.id.dashboard_pagrfb);
		setBadges();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Every resume resets the three button backgrounds to transparent.
		buttonFavoritos.setBackgroundResource(android.R.color.transparent);
		buttonPerguntas.setBackgroundResource(android.R.color.transparent);
		buttonPagRFB.setBackgroundResource(android.R.color.transparent);

		// The count is read again on each resume, since it may have changed while another screen
		// was shown.
		setBagdesCount();
	}

	/**
	 * Este método é chamado assim que o fragment se inicializa e está associado à activity
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		//Instanciando o atributo de interface para notificar a activity do principal
		try {
			// A host without the interface turns into a ClassCastException that carries the
			// activity's name in its message.
			mOnDashboardOptionClickedListener = (OnDashboardOptionClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar a interface DashboardFragment.OnRestituicaoClickedListener");
		}
	}

	private void setBadges() {

		badgeFavoritos = new BadgeView(getActivity(), buttonFavoritos);
		badgeFavoritos.setBadgePosition(2);
		// 4 dp is converted to pixels with the current display metrics before it is used as the
		// text size.
		badgeFavoritos.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
		// Adds 30 to the default horizontal margin and keeps the vertical margin unchanged.
		badgeFavoritos.setBadgeMargin(badgeFavoritos.getHorizontalBadgeMargin() + 30, badgeFavoritos.getVerticalBadgeMargin());
	}

	private void setBadgeFavoritos(SharedPreferences settings) {

		// A missing key gives the empty default, and an empty value leaves the badge as it was;
		// for example, a stored "3" sets the text to "3" and shows the badge.
		String badgeFavoritosCountValue = settings.getString("badge_favoritos_count", "");

		if (!badgeFavoritosCountValue.isEmpty()) {
			badgeFavoritos.setText(badgeFavoritosCountValue);
			badgeFavoritos.show();
		}
	}

	private void setBagdesCount() {

		SharedPreferences settings = ProcessoApplication.getPreferences();
		setBadgeFavoritos(settings);
		// Later changes to the stored count update the badge while the fragment is displayed. The
		// listener of an earlier resume is replaced, not kept beside the new one.
		settings.unregisterOnSharedPreferenceChangeListener(badgeFavoritosListener);
		settings.registerOnSharedPreferenceChangeListener(badgeFavoritosListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

				// Changes to any other preference key are ignored.
				if (key.equals("badge_favoritos_count")) {
					setBadgeFavoritos(sharedPreferences);
				}
			}
		});
	}
	
	private void setButtonListener(final Button button, final int option) {

		button.setTransformationMethod(null);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the favorites button touches the badge, and only while it is visible;
				// toggling a shown badge hides it.
				if (button.equals(buttonFavoritos) && badgeFavoritos.isShown()) {
					badgeFavoritos.toggle();
				}

				if (mOnDashboardOptionClickedListener != null)
					mOnDashboardOptionClickedListener.onDashboardOptionClicked(option);
			}
		});
	}
}
