/*
 * Builds one shared Retrofit instance whose OkHttp client stamps each request with fixed app,
 * device, platform and version headers and logs how long each response took. Callers obtain it
 * through getInstance and get CadastroDispositivosService from it. They pass failed responses to
 * tratarErro, which turns a 401 or 404 error body into an ErroCadastroDispositivos.
 */
package br.gov.miterio.receita.eprocesso.service;

import android.util.Log;

import br.gov.miterio.receita.eprocesso.data.model.ErroCadastroDispositivos;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.eprocesso.util.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton que inicializa uma implementação do cliente Retrofit para acesso ao Serviço de Cadastro de Dispositivos.
 */
public class CadastroDispositivosClient {

    private static final String TAG = CadastroDispositivosClient.class.getCanonicalName();

    /**
     * Created by getInstance on its first call and reused afterwards.
     */
    private static CadastroDispositivosClient cadastroDispositivosClient;

    private Retrofit retrofit;

    private CadastroDispositivosClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Connect and read each time out after 30 seconds, and the only interceptor added is the
        // one from getInterceptor.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(getInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Retrofit resolves relative service paths such as obter/tokenEcac against this base URL,
        // so the URL must end with a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(Utils.servidor("https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/Util/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(Gson.getInstance()))
                .build();

    }

    private Interceptor getInterceptor() {
        return new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = getRequest(chain.request());

                // Only chain.proceed is timed; for example t2 - t1 = 2,345,678 ns is divided by
                // 1e6 and logged as 2.3ms.
                long t1 = System.nanoTime();
                Response response = chain.proceed(newRequest);
                long t2 = System.nanoTime();

                Log.d(TAG, String.format(
                        "Received response for %s in %.1fms%n%s",
                        response.request().url(),
                        (t2 - t1) / 1e6d,
                        response.headers()
                ));

                return response;

            }

            // header() replaces any value already set under the same name, so these five headers
            // always override the caller's; method and body are copied unchanged.
            private Request getRequest(Request original) {
                return original.newBuilder()
                        .header("aplicativo", "e-Processo")
                        .header("dispositivo", Constantes.DISPOSITIVO)
                        .header("plataforma", "Android")
                        .header("versao", Constantes.VERSAO)
                        .header("versao_app", Constantes.VERSAO_APP)
                        .method(original.method(), original.body())
                        .build();
            }

        };
    }

    public static CadastroDispositivosClient getInstance() {
        if (cadastroDispositivosClient == null) {
            cadastroDispositivosClient = new CadastroDispositivosClient();
        }
        return cadastroDispositivosClient;
    }

    public CadastroDispositivosService getCadastroDispositivoService() {
        return retrofit.create(CadastroDispositivosService.class);
    }

    /**
     * Only 401 and 404 bodies are parsed, as a JSON array whose first element becomes the error.
     * An empty array, a non-array body or a read failure is logged with the status code. Every
     * path returns a non-null object, falling back to an empty ErroCadastroDispositivos.
     */
    public static ErroCadastroDispositivos tratarErro(retrofit2.Response response) {
        ErroCadastroDispositivos erro = null;
        if (response.code() == 401 || response.code() == 404) {
            try {
                JSONArray array = new JSONArray(response.errorBody().string());
                JSONObject jsonObject = array.getJSONObject(0);

                erro = Gson.getInstance().fromJson(jsonObject.toString(), ErroCadastroDispositivos.class);
            } catch (IOException | JSONException e) {
                Log.e(TAG, "Erro ao processar corpo da reposta de erro " + response.code());
            }

        }

        return erro != null ? erro : new ErroCadastroDispositivos();
    }

}
