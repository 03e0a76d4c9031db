package br.gov.miterio.receita.eprocesso.data.converter;

import androidx.room.TypeConverter;

import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.Date;

/**
 * Conversor de {@link String} para {@link Date} e de {@link Date} para {@link String}.
 */
public class DateConverter {

    @TypeConverter
    public static Date fromString(String value){
    	if(Strings.isEmpty(value)){ return null; }
        return DataUtil.parseDate(value);
    }

    @TypeConverter
    public static String dateToString(Date date){
    	if(date == null){ return null; }
        return DataUtil.formatDate(date);
    }
}
