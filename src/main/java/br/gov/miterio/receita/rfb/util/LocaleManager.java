package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Mantém o aplicativo em português do Brasil, qualquer que seja o idioma do aparelho.
 */
public class LocaleManager {

    private final Locale locale;

    public LocaleManager(Context context) {
        this.locale = DataUtil.LOC_PtBr;
    }

    /**
     * Também torna pt-BR o Locale padrão do processo, usado pelas formatações sem Locale. Devolve
     * um contexto com a configuração ajustada, para ser passado a attachBaseContext.
     */
    public Context setLocale(Context context) {
        Locale.setDefault(locale);
        Configuration configuracao = new Configuration(context.getResources().getConfiguration());
        configuracao.setLocale(locale);
        return context.createConfigurationContext(configuracao);
    }
}
