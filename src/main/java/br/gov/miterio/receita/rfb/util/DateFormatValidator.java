package br.gov.miterio.receita.rfb.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Valida datas digitadas no formato dd/MM/yyyy.
 */
public class DateFormatValidator {

    private static final Pattern PADRAO = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");

    /**
     * Verdadeiro só para uma data que existe no calendário, como "29/02/2020"; "29/02/2021" e
     * "1/2/2020" são recusados.
     */
    public boolean validate(String data) {
        if (data == null || !PADRAO.matcher(data).matches()) {
            return false;
        }
        SimpleDateFormat formato = new SimpleDateFormat(DataUtil.FORMATO_DATA, DataUtil.LOC_PtBr);
        formato.setLenient(false);
        try {
            formato.parse(data);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
