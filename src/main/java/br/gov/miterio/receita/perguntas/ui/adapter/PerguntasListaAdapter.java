package br.gov.miterio.receita.perguntas.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.perguntas.R;
import br.gov.miterio.receita.perguntas.model.Perguntas;

import java.text.Normalizer;
import java.util.List;

/**
 * Linhas da lista de perguntas. Com o termo da busca, as palavras buscadas aparecem em negrito no
 * texto da pergunta.
 */
public class PerguntasListaAdapter extends BaseAdapter {

	private final Context context;

	private final String search;

	private List<Perguntas> listaPerguntas;

	public PerguntasListaAdapter(Context context) {
		this(context, null);
	}

	public PerguntasListaAdapter(Context context, String search) {
		this.context = context;
		this.search = search;
	}

	public void setListaPerguntas(List<Perguntas> listaPerguntas) {
		this.listaPerguntas = listaPerguntas;
	}

	@Override
	public int getCount() {
		return listaPerguntas == null ? 0 : listaPerguntas.size();
	}

	@Override
	public Object getItem(int position) {
		return listaPerguntas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listaPerguntas.get(position)._id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_perguntas_lista, parent, false);
		}

		TextView textviewPergunta = convertView.findViewById(R.id.perguntas_textview_lista_pergunta);
		textviewPergunta.setText(destacar(listaPerguntas.get(position).pergunta));

		return convertView;
	}

	/**
	 * Põe em negrito cada palavra da busca onde ela ocorre no texto, sem distinguir maiúsculas nem
	 * acentos, como a busca.
	 */
	private CharSequence destacar(String texto) {
		if (search == null) {
			return texto;
		}

		SpannableString destacado = new SpannableString(texto);
		String textoSemAcento = semAcento(texto);
		for (String palavra : semAcento(search.replace("\"", " ")).trim().split("\\s+")) {
			if (palavra.length() == 0) {
				continue;
			}
			for (int i = textoSemAcento.indexOf(palavra); i >= 0; i = textoSemAcento.indexOf(palavra, i + palavra.length())) {
				destacado.setSpan(new StyleSpan(Typeface.BOLD), i, i + palavra.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return destacado;
	}

	/**
	 * Minúsculas sem acento, letra a letra, para que as posições sigam as do texto original.
	 */
	private static String semAcento(String texto) {
		StringBuilder resultado = new StringBuilder(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			String letra = Normalizer.normalize(String.valueOf(texto.charAt(i)), Normalizer.Form.NFD);
			resultado.append(Character.toLowerCase(letra.charAt(0)));
		}
		return resultado.toString();
	}
}
