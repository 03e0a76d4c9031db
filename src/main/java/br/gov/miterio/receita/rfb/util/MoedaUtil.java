/*
 * Converts between Brazilian-real text and numbers. The String overload parses a pt-BR amount into
 * a BigDecimal, and the other overloads format with pt-BR grouping and a decimal comma, stripping
 * the currency symbol and spaces.
 */
package br.gov.miterio.receita.rfb.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Utilitários de moeda
 */
public class MoedaUtil {

    public static final BigDecimal converterMoney(String valor) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        // Removes each character of the locale's currency symbol, the dots used as thousand
        // separators, and ordinary or non-breaking spaces, then turns the decimal comma into a
        // dot, so "R$ 1.234,56" becomes "1234.56"; any other leftover text makes the BigDecimal
        // constructor throw.
        String valorLimpo = valor.trim().replaceAll(String.format("[%s.\\s\\u00A0]", nf.getCurrency().getSymbol()), "").trim().replace(",", ".");
        if (valorLimpo != null && !valorLimpo.equals("")) {
            return new BigDecimal(valorLimpo);
        }
        // Blank input yields zero rather than an exception.
        return BigDecimal.ZERO;
    }

    public static final String converterMoney(double valor) {
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        format.setCurrency(Currency.getInstance("BRL"));
        // Stripping the symbol and spaces and then prefixing "R$ " fixes the separator to one
        // ordinary space, e.g. 1234.5 gives "R$ 1.234,50".
        return "R$ " + format.format(valor).replaceAll(String.format("[%s\\s\\u00A0]", format.getCurrency().getSymbol()), "");
    }

    public static final String converterMoney(BigDecimal bigDecimal){
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        format.setCurrency(Currency.getInstance("BRL"));
        return "R$ " + format.format(bigDecimal).replaceAll(String.format("[%s\\s\\u00A0]", format.getCurrency().getSymbol()), "");
    }

    public static final String converterMoneySemCifrao(BigDecimal bigDecimal){
        NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
        format.setCurrency(Currency.getInstance("BRL"));
        return format.format(bigDecimal).replaceAll(String.format("[%s\\s\\u00A0]", format.getCurrency().getSymbol()), "");
    }
}
