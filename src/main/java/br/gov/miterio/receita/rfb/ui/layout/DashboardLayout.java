/*
 * Lays out visible children in a grid of equal cells, each child centred in its own cell.
 * onMeasure measures every visible child, picks the column count from how many of the widest child
 * fit, and stores columns and rows in fields. onLayout then reads those fields, so it relies on
 * the measure pass having run first. GONE children take no cell.
 */
package br.gov.miterio.receita.rfb.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grade do painel inicial: os filhos visíveis são distribuídos em células iguais, cada um
 * centralizado na sua, em tantas colunas quantas couberem na largura (ao menos o mínimo pedido).
 */
public class DashboardLayout extends ViewGroup {

    /**
     * minColunas is the caller's floor; colunas and linhas hold the grid found by the latest
     * onMeasure.
     */
    private int minColunas = 1;
    private int colunas = 1;
    private int linhas = 1;

    public DashboardLayout(Context context) {
        super(context);
    }

    public DashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMinColumns(int minColunas) {
        this.minColunas = minColunas;
        // A new minimum changes the grid, so a fresh measure and layout pass is requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int larguraDisponivel = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int alturaDisponivel = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // Math.max keeps the size non-negative when the padding exceeds the parent's size; an
        // UNSPECIFIED parent stays unspecified, and any other mode becomes an upper bound.
        int specLargura = MeasureSpec.makeMeasureSpec(Math.max(larguraDisponivel, 0),
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int specAltura = MeasureSpec.makeMeasureSpec(Math.max(alturaDisponivel, 0),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);

        int visiveis = 0;
        int maiorLargura = 0;
        int maiorAltura = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            if (filho.getVisibility() == GONE) {
                continue;
            }
            filho.measure(specLargura, specAltura);
            maiorLargura = Math.max(maiorLargura, filho.getMeasuredWidth());
            maiorAltura = Math.max(maiorAltura, filho.getMeasuredHeight());
            visiveis++;
        }

        // With 300 px available and a widest child of 70, 4 fit; with no width limit every visible
        // child goes in a single row.
        int cabem = maiorLargura > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                ? larguraDisponivel / maiorLargura : visiveis;
        // For example, 7 visible, 4 fitting and a minimum of 2 give 4 columns, then (7+3)/4 = 2
        // rows.
        colunas = Math.max(minColunas, Math.min(visiveis, cabem));
        // With no visible children and a minimum below 1, this keeps colunas at 1, so the
        // divisions here and in onLayout never divide by zero.
        colunas = Math.max(colunas, 1);
        linhas = Math.max((visiveis + colunas - 1) / colunas, 1);

        // Quando o mínimo de colunas passa do que cabe, cada filho é medido de novo na largura da célula.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && colunas * maiorLargura > larguraDisponivel) {
            // With a minimum of 3 columns, 180 px available and a widest child of 70, 210 > 180,
            // so each child is remeasured with at most 60 px.
            int specCelula = MeasureSpec.makeMeasureSpec(Math.max(larguraDisponivel / colunas, 0), MeasureSpec.AT_MOST);
            maiorLargura = 0;
            maiorAltura = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View filho = getChildAt(i);
                if (filho.getVisibility() == GONE) {
                    continue;
                }
                filho.measure(specCelula, specAltura);
                maiorLargura = Math.max(maiorLargura, filho.getMeasuredWidth());
                maiorAltura = Math.max(maiorAltura, filho.getMeasuredHeight());
            }
        }

        // resolveSize clamps the grid's wanted size to what the parent's spec allows.
        int largura = resolveSize(colunas * maiorLargura + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int altura = resolveSize(linhas * maiorAltura + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(largura, altura);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells are sized from the final bounds, not from the widest child, so extra space is
        // shared equally among the cells.
        int larguraCelula = (r - l - getPaddingLeft() - getPaddingRight()) / colunas;
        int alturaCelula = (b - t - getPaddingTop() - getPaddingBottom()) / linhas;
        int posicao = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View filho = getChildAt(i);
            if (filho.getVisibility() == GONE) {
                continue;
            }
            // A child wider than its cell gets a negative offset and spills over both sides of the
            // cell equally.
            int esquerda = getPaddingLeft() + (posicao % colunas) * larguraCelula
                    + (larguraCelula - filho.getMeasuredWidth()) / 2;
            int topo = getPaddingTop() + (posicao / colunas) * alturaCelula
                    + (alturaCelula - filho.getMeasuredHeight()) / 2;
            filho.layout(esquerda, topo, esquerda + filho.getMeasuredWidth(), topo + filho.getMeasuredHeight());
            posicao++;
        }
    }
}
