package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gera imagens de telas para compartilhar.
 */
public final class ImageUtil {

    /**
     * Pasta no cache do aplicativo; o FileProvider do aplicativo deve servi-la (cache-path).
     */
    public static final String PASTA_COMPARTILHAMENTO = "compartilhamento";
    private static final String NOME_ARQUIVO = "compartilhamento.png";

    private ImageUtil() {
    }

    /**
     * Desenha o cabeçalho, se houver, e abaixo dele o conteúdo, sobre fundo branco, num PNG em
     * {@link #PASTA_COMPARTILHAMENTO} do cache, que substitui o anterior. Com conteudoCompleto, uma
     * lista sai com todos os itens do seu adapter e uma área rolável com todo o seu conteúdo, não
     * só a parte visível. Devolve null se o arquivo não puder ser gravado.
     */
    public static File gerarImagemParaCompatilhamento(ViewGroup conteudo, boolean conteudoCompleto, ViewGroup cabecalho) {
        List<Bitmap> partes = new ArrayList<>();
        if (cabecalho != null) {
            partes.add(desenhar(cabecalho));
        }
        partes.add(conteudoCompleto ? desenharCompleto(conteudo) : desenhar(conteudo));

        int largura = 1;
        int altura = 0;
        for (Bitmap parte : partes) {
            largura = Math.max(largura, parte.getWidth());
            altura += parte.getHeight();
        }
        Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imagem);
        canvas.drawColor(Color.WHITE);
        int topo = 0;
        for (Bitmap parte : partes) {
            canvas.drawBitmap(parte, 0, topo, null);
            topo += parte.getHeight();
        }

        Context context = conteudo.getContext();
        File pasta = new File(context.getCacheDir(), PASTA_COMPARTILHAMENTO);
        pasta.mkdirs();
        File arquivo = new File(pasta, NOME_ARQUIVO);
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
            return arquivo;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A view como está na tela.
     */
    private static Bitmap desenhar(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    private static Bitmap desenharCompleto(ViewGroup conteudo) {
        List<View> itens = new ArrayList<>();
        if (conteudo instanceof AbsListView && ((AbsListView) conteudo).getAdapter() != null) {
            ListAdapter adapter = ((AbsListView) conteudo).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                itens.add(adapter.getView(i, null, conteudo));
            }
            return desenharItens(conteudo, itens);
        }
        if (conteudo instanceof RecyclerView && ((RecyclerView) conteudo).getAdapter() != null) {
            RecyclerView.Adapter adapter = ((RecyclerView) conteudo).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(conteudo, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                itens.add(holder.itemView);
            }
            return desenharItens(conteudo, itens);
        }
        // O filho de uma área rolável já tem a altura de todo o conteúdo.
        if ((conteudo instanceof ScrollView || conteudo instanceof NestedScrollView) && conteudo.getChildCount() > 0) {
            return desenhar(conteudo.getChildAt(0));
        }
        return desenhar(conteudo);
    }

    /**
     * Os itens um abaixo do outro, na largura da lista e cada um na altura que pede.
     */
    private static Bitmap desenharItens(ViewGroup lista, List<View> itens) {
        int largura = Math.max(lista.getWidth(), 1);
        int altura = 0;
        for (View item : itens) {
            item.measure(View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
            altura += item.getMeasuredHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(largura, Math.max(altura, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View item : itens) {
            item.draw(canvas);
            canvas.translate(0, item.getHeight());
        }
        return bitmap;
    }
}
