package br.gov.miterio.receita.perguntas.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.gov.miterio.receita.perguntas.persistence.DBHelper;
import br.gov.miterio.receita.perguntas.persistence.PerguntasContract;
import br.gov.miterio.receita.perguntas.persistence.PerguntasContract.PerguntasColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Uma pergunta do banco de perguntas (tabela FTS Perguntas, cujo docid é o número da pergunta) e
 * as consultas que as telas fazem nele.
 *
 * Nas listas de tópicos e subtópicos, o texto literal "topico" no lugar do tópico e "subTopico" no
 * lugar do subtópico quer dizer "qualquer um", como as telas esperam. O banco tem um só idioma: o
 * locale que as telas passam não muda as consultas.
 */
public class Perguntas {

	private static final String TOPICO_QUALQUER = "topico";
	private static final String SUBTOPICO_QUALQUER = "subTopico";

	private static final String COLUNAS = "docid AS " + PerguntasColumns.ID + ", "
			+ PerguntasColumns.TOPICO + ", " + PerguntasColumns.SUBTOPICO + ", "
			+ PerguntasColumns.PERGUNTA + ", " + PerguntasColumns.RESPOSTA + ", "
			+ PerguntasColumns.RELACOES + ", " + PerguntasColumns.ENQUADRAMENTO + ", "
			+ PerguntasColumns.FAVORITO;

	private static final String SELECT_PERGUNTAS = "SELECT " + COLUNAS + " FROM " + PerguntasContract.TABLE_PERGUNTAS;

	private static final String ORDEM = " ORDER BY docid";

	private static Context context;

	public long _id;

	public String topico;

	public String subTopico;

	public String pergunta;

	public String resposta;

	public String relacoes;

	public String enquadramento;

	public int favorito;

	/**
	 * Guarda o contexto da aplicação, com o qual as consultas abrem o banco.
	 */
	public static void setContext(Context contexto) {
		context = contexto.getApplicationContext();
	}

	/**
	 * Os tópicos na ordem de ordemTopico. O subtópico de cada um é "subTopico" (qualquer).
	 */
	public static List<Perguntas> obterTopicos(Locale locale) {
		return consultar("SELECT " + PerguntasColumns.TOPICO + ", '" + SUBTOPICO_QUALQUER + "' AS " + PerguntasColumns.SUBTOPICO
				+ " FROM " + PerguntasContract.TABLE_PERGUNTAS
				+ " GROUP BY " + PerguntasColumns.TOPICO
				+ " ORDER BY MIN(" + PerguntasColumns.ORDEMTOPICO + ")");
	}

	/**
	 * Os subtópicos de um tópico na ordem de ordemSubtopico. O tópico de cada um é "topico"
	 * (qualquer), para que o toque nele não volte à lista de subtópicos.
	 */
	public static List<Perguntas> obterSubtopicos(Locale locale, String topico) {
		return consultar("SELECT '" + TOPICO_QUALQUER + "' AS " + PerguntasColumns.TOPICO + ", " + PerguntasColumns.SUBTOPICO
				+ " FROM " + PerguntasContract.TABLE_PERGUNTAS
				+ " WHERE " + PerguntasColumns.TOPICO + " = ? AND " + PerguntasColumns.SUBTOPICO + " IS NOT NULL"
				+ " GROUP BY " + PerguntasColumns.SUBTOPICO
				+ " ORDER BY MIN(" + PerguntasColumns.ORDEMSUBTOPICO + ")", topico);
	}

	public static boolean temSubTopico(Locale locale, String topico) {
		return contar(PerguntasColumns.TOPICO + " = ? AND " + PerguntasColumns.SUBTOPICO + " IS NOT NULL", topico) > 0;
	}

	/**
	 * Conta as perguntas do tópico e do subtópico; "topico" e "subTopico" (ou nulo) não filtram.
	 */
	public static boolean temMaisDeUmaPergunta(Locale locale, String topico, String subTopico) {
		List<String> parametros = new ArrayList<String>();
		String where = "1 = 1";
		if (!topico.equalsIgnoreCase(TOPICO_QUALQUER)) {
			where += " AND " + PerguntasColumns.TOPICO + " = ?";
			parametros.add(topico);
		}
		if (subTopico != null && !subTopico.equalsIgnoreCase(SUBTOPICO_QUALQUER)) {
			where += " AND " + PerguntasColumns.SUBTOPICO + " = ?";
			parametros.add(subTopico);
		}
		return contar(where, parametros.toArray(new String[0])) > 1;
	}

	public static List<Perguntas> obterPerguntasTopicoFTS(Locale locale, String topico) {
		return consultar(SELECT_PERGUNTAS + " WHERE " + PerguntasColumns.TOPICO + " = ?" + ORDEM, topico);
	}

	public static List<Perguntas> obterPerguntasFTS(Locale locale, String subTopico) {
		return consultar(SELECT_PERGUNTAS + " WHERE " + PerguntasColumns.SUBTOPICO + " = ?" + ORDEM, subTopico);
	}

	/**
	 * Perguntas cuja pergunta ou resposta tem todas as palavras buscadas (sem distinguir
	 * maiúsculas nem acentos). Cada palavra vai entre aspas, para que nenhuma seja lida como
	 * operador da busca.
	 */
	public static List<Perguntas> obterPerguntasPorPalavraFTS(Locale locale, String palavra) {
		StringBuilder busca = new StringBuilder();
		for (String termo : palavra.replace("\"", " ").trim().split("\\s+")) {
			busca.append('"').append(termo).append("\" ");
		}
		return consultar(SELECT_PERGUNTAS + " WHERE " + PerguntasContract.TABLE_PERGUNTAS + " MATCH ?" + ORDEM, busca.toString().trim());
	}

	public static List<Perguntas> obterPerguntasFavoritosFTS(Locale locale) {
		return consultar(SELECT_PERGUNTAS + " WHERE " + PerguntasColumns.FAVORITO + " = 1" + ORDEM);
	}

	/**
	 * A pergunta de número (docid) informado, ou null se não existir.
	 */
	public static Perguntas obterPerguntaPorNumero(Locale locale, String numero) {
		List<Perguntas> lista = consultar(SELECT_PERGUNTAS + " WHERE docid = ?", numero);
		return lista.isEmpty() ? null : lista.get(0);
	}

	private static int contar(String where, String... parametros) {
		DBHelper dbHelper = new DBHelper(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);
		try {
			Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + PerguntasContract.TABLE_PERGUNTAS + " WHERE " + where, parametros);
			try {
				cursor.moveToFirst();
				return cursor.getInt(0);
			} finally {
				cursor.close();
			}
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Lê as colunas que a consulta trouxer; as demais ficam com o valor padrão.
	 */
	private static List<Perguntas> consultar(String sql, String... parametros) {
		List<Perguntas> lista = new ArrayList<Perguntas>();
		DBHelper dbHelper = new DBHelper(context, DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, parametros);
			try {
				while (cursor.moveToNext()) {
					Perguntas perguntas = new Perguntas();
					perguntas._id = getLong(cursor, PerguntasColumns.ID);
					perguntas.topico = getString(cursor, PerguntasColumns.TOPICO);
					perguntas.subTopico = getString(cursor, PerguntasColumns.SUBTOPICO);
					perguntas.pergunta = getString(cursor, PerguntasColumns.PERGUNTA);
					perguntas.resposta = getString(cursor, PerguntasColumns.RESPOSTA);
					perguntas.relacoes = getString(cursor, PerguntasColumns.RELACOES);
					perguntas.enquadramento = getString(cursor, PerguntasColumns.ENQUADRAMENTO);
					perguntas.favorito = (int) getLong(cursor, PerguntasColumns.FAVORITO);
					lista.add(perguntas);
				}
			} finally {
				cursor.close();
			}
		} finally {
			dbHelper.close();
		}
		return lista;
	}

	private static String getString(Cursor cursor, String coluna) {
		int indice = cursor.getColumnIndex(coluna);
		return indice < 0 ? null : cursor.getString(indice);
	}

	private static long getLong(Cursor cursor, String coluna) {
		int indice = cursor.getColumnIndex(coluna);
		return indice < 0 ? 0 : cursor.getLong(indice);
	}
}
