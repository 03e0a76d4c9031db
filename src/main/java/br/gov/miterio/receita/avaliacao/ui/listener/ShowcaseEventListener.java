/*
 * Implements all four showcase-view callbacks with empty bodies, so a subclass can override just
 * the events it needs and leave the rest as no-ops.
 */
package br.gov.miterio.receita.avaliacao.ui.listener;

import android.view.MotionEvent;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;

public class ShowcaseEventListener implements OnShowcaseEventListener {
	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
	}

	@Override
	public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {
	}

	@Override
	public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
	}
}
