package br.gov.miterio.receita.eprocesso.util;

import br.gov.miterio.receita.rfb.util.DataUtil;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.io.File;

/**
 * A instância de {@link com.google.gson.Gson} do aplicativo, usada nas chamadas ao servidor e no
 * que se guarda nas preferências.
 */
public final class Gson {

    private static com.google.gson.Gson instance;

    private Gson() {
    }

    /**
     * Datas no formato dd/MM/yyyy, o mesmo do DateConverter e da tela. Campos do tipo File ficam de
     * fora: o arquivo de um documento segue como parte própria do multipart, nunca no JSON.
     */
    public static synchronized com.google.gson.Gson getInstance() {
        if (instance == null) {
            instance = new GsonBuilder()
                    .setDateFormat(DataUtil.FORMATO_DATA)
                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return false;
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return File.class.equals(clazz);
                        }
                    })
                    .create();
        }
        return instance;
    }
}
