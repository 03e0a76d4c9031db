/*
 * Persists configuration values in a private SharedPreferences file, one string per configuration
 * type, under the key "config_" followed by the type id. storeConfiguracao writes that key and
 * getValor reads it. The overloads without a Context use ProcessoApplication's context.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;

public class ConfiguracaoEprocessoStore {
    /**
     * The file name is ProcessoApplication's simple name, not this class's name, so renaming that
     * class points reads and writes at a different file.
     */
    static final String TAG = ProcessoApplication.class.getSimpleName();

    public static final String PROPERTY_CONFIG = "config_";

    public static String getValor(Context context, Integer tipoConfiguracao) {
        final SharedPreferences prefs = getPreferences(context);
        // For example, type 3 reads key "config_3"; a missing key comes back as an empty string.
        String valor = prefs.getString(PROPERTY_CONFIG + tipoConfiguracao, "");
        if (valor.isEmpty()) {
            return "";
        }
        return valor;
    }

    public static String getValor(Integer tipoConfiguracao) {
        return getValor(ProcessoApplication.getContext(), tipoConfiguracao);
    }

    public static SharedPreferences getPreferences(Context context) {

        return context.getSharedPreferences(
                ConfiguracaoEprocessoStore.TAG, Context.MODE_PRIVATE);
    }

    public static void storeConfiguracao(Context context, ConfiguracaoEprocesso configuracaoEprocesso) {
        final SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_CONFIG + configuracaoEprocesso.getIdTipoConfiguracao(), configuracaoEprocesso.getValor());
        // apply writes to disk asynchronously, but getValor sees the new value at once.
        editor.apply();
    }

    public static void storeConfiguracao(ConfiguracaoEprocesso configuracaoEprocesso) {
        storeConfiguracao(ProcessoApplication.getContext(), configuracaoEprocesso);
    }

}
