package br.gov.miterio.receita.rfb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilitário de datas no formato brasileiro (dd/MM/yyyy).
 */
public final class DataUtil {

    public static final Locale LOC_PtBr = new Locale("pt", "BR");

    public static final String FORMATO_DATA = "dd/MM/yyyy";

    private DataUtil() {
    }

    /**
     * Um novo SimpleDateFormat a cada chamada, pois ele não pode ser compartilhado entre threads.
     */
    public static String formatDate(Date data) {
        return new SimpleDateFormat(FORMATO_DATA, LOC_PtBr).format(data);
    }

    /**
     * A leitura é tolerante: "32/01/2020" vira 01/02/2020. Use DateFormatValidator para exigir uma
     * data real. Devolve null quando o texto não tem a forma de uma data.
     */
    public static Date parseDate(String data) {
        try {
            return new SimpleDateFormat(FORMATO_DATA, LOC_PtBr).parse(data);
        } catch (ParseException e) {
            return null;
        }
    }
}
