package br.gov.miterio.receita.eprocesso.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * SwipeMenuListView para uso dentro de um ViewPager: o arrasto para a esquerda, que abre o menu
 * da linha, fica com a lista em vez de trocar a página; o arrasto para a direita segue para o
 * ViewPager enquanto nenhum menu estiver aberto.
 */
public class CustomSwipeMenuListView extends SwipeMenuListView {

    public CustomSwipeMenuListView(Context context) {
        super(context);
    }

    public CustomSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * O ViewPager não toma um arrasto que a view sob o dedo diz poder rolar; direction positiva é
     * o dedo indo para a esquerda.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction > 0 || super.canScrollHorizontally(direction);
    }
}
