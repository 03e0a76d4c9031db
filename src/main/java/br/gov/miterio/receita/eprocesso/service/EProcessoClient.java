/*
 * Builds one shared Retrofit instance for the e-Processo service interfaces, with an interceptor
 * that adds device, push-registration and user credential headers to every request. After a 401
 * the interceptor waits for TokenStore to report a new token id and then retries once. It also
 * extends timeouts for draft document downloads. The getters hand out proxies for each service
 * interface, while tratarErro and tratarErroApi convert error responses into Erro and
 * ErroEProcessoApi objects.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.data.model.Erro;
import br.gov.miterio.receita.eprocesso.data.model.v4.ErroEProcessoApi;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.FCMStore;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.eprocesso.util.TokenStore;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.Strings;

import com.auth0.android.jwt.JWT;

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
 * Singleton que inicializa uma implementação do cliente Retrofit para acesso ao Serviço e-Processo.
 */
public class EProcessoClient {
    private static EProcessoClient eprocessoClient;

    private Retrofit retrofit;

    private EProcessoClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Every call gets 60-second connect and read limits unless customTimeout raises them.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(getInterceptor())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Relative service paths such as processos or sjd/{id} resolve against the base URL
        // returned by Utils.servidor.
        retrofit = new Retrofit.Builder()
                .baseUrl(Utils.servidor("https://movel02.receita.miterio.gov.br:443/servicos-rfb/v2/eprocesso/"))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(Gson.getInstance()))
                .build();

    }

    private Interceptor getInterceptor() {
        return new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                // The interceptor never renews the token itself; reading the id before proceeding
                // lets the 401 branch detect a renewal stored elsewhere in the meantime.
                String tokenId = TokenStore.getTokenId(); //captura o id de referência antes da requisição
                Request request = chain.request();
                Request newRequest = getRequest(request);

                Response response = customTimeout(chain).proceed(newRequest);

                // The loop waits at most 5 × 2000 ms = 10 seconds and stops early once TokenStore
                // holds a different id. The request is then retried exactly once whether or not
                // the id changed, and a second 401 reaches the caller unchanged.
                if (response.code() == 401) {//token_id expirado
                    int retryCount = 0; //execuções de teste para a renovação do token_id
                    //verifica o id de referência, que foi alterado apenas após a renovação do token_id
                    while (retryCount < 5 && tokenId.equals(TokenStore.getTokenId())) {
                        try {
                            Thread.sleep(2000);//aguarda a renovação
                        } catch (InterruptedException ignored) {
                        }
                        retryCount++;
                    }

                    //refaz a requisição com o token_id renovado
                    response.close();
                    // The first response is closed to release it before the chain proceeds again;
                    // getRequest runs afresh so the retry carries the current token id and
                    // credentials.
                    return customTimeout(chain).proceed(getRequest(request));
                }

                return response;
            }

            // Reads stored state on every call, so a changed token or login affects the next
            // request without rebuilding the client. A saved autorizacao wins over a gov.br token;
            // with neither, no niUsuario, token or tipo_autenticacao header is sent.
            private Request getRequest(Request original) {
                Request.Builder requestBuilder = original.newBuilder()
                        //obtém o identificador do dispositivo para validação do usuário
                        .header("token_id", Strings.isEmpty(TokenStore.getTokenId()) ? "-1" : TokenStore.getTokenId())
                        //obtém o id do dispositivo cadastrado no Firebase (push notification)
                        .header("registration_id", !Strings.isEmpty(FCMStore.getRegistrationId()) ? FCMStore.getRegistrationId() : "-1")
                        .header("aplicativo", "e-Processo")
                        .header("dispositivo", Constantes.DISPOSITIVO)
                        .header("plataforma", "Android")
                        .header("versao", Constantes.VERSAO)
                        .header("versao_app", Constantes.VERSAO_APP)
                        .method(original.method(), original.body());

                //obtém a autorização em uso salva no dispositivo
                // A missing key gives null, which Gson turns into a null Autorizacao, sending
                // control to the gov.br branch.
                String autorizacaoJson = ProcessoApplication.getPreferences().getString("autorizacao_em_uso", null);
                Autorizacao autorizacao = Gson.getInstance().fromJson(autorizacaoJson, Autorizacao.class);

                //envia o identificador, níUsuario e senha do usuário ao servidor para validação
                if (autorizacao != null) {
                    // senha is sent as an empty string when Strings.isEmpty reports the stored
                    // palavra-chave empty, so the header is present in this branch.
                    requestBuilder.header("niUsuario", autorizacao.getNi())
                            .header("senha", Strings.isEmpty(autorizacao.getPalavraChave()) ? "" : autorizacao.getPalavraChave())
                            .header("token", autorizacao.getToken())
                            .header("tipo_autenticacao", "1");
                } else {//não encontrou uma autorização válida
                    //verifica se o usuário está autenticado com gov.br
                    String token = ProcessoApplication.getPreferences().getString("token_gov_br", null);
                    if(Strings.isNotEmpty(token)) {
                        //extrai o niUsuario do token
                        JWT jwt = new JWT(token);
                        // Only the subject claim is read from the JWT payload; the raw token
                        // itself is sent unchanged in the token header.
                        String niUsuario = jwt.getSubject();

                        //envia o identificador, níUsuario e token do usuário ao servidor para validação
                        requestBuilder.header("niUsuario", niUsuario)
                                .header("token", token)
                                .header("tipo_autenticacao", "2");
                    }
                }

                requestBuilder.method(original.method(), original.body());

                return requestBuilder.build();
            }

            // Five-minute timeouts apply only when the URL contains both /rascunhos/documentos and
            // ?download=true, so download must be the first query parameter. For example
            // sjd/7/rascunhos/documentos/3?download=true from downloadDocumentoRascunho("7", "3",
            // true) matches, while download=false or processos/1/documentos/2/download keeps 60
            // seconds.
            private Chain customTimeout(Chain chain) {
                String timeoutURL = chain.request().url().toString();

                if (timeoutURL.contains("/rascunhos/documentos") && timeoutURL.contains("?download=true")) {
                    return chain
                            .withConnectTimeout(5, TimeUnit.MINUTES)
                            .withReadTimeout(5, TimeUnit.MINUTES);
                }

                return chain;
            }

        };
    }

    /**
     * Creates the client on the first call; later calls return the same instance.
     */
    public static EProcessoClient getInstance() {
        if (eprocessoClient == null) {
            eprocessoClient = new EProcessoClient();
        }
        return eprocessoClient;
    }

    /**
     * Each getter makes a new Retrofit proxy, but all share this instance's OkHttp client,
     * interceptor and Gson converter.
     */
    public ProcessoService getProcessoService() {
        return retrofit.create(ProcessoService.class);
    }

    public TokenService getTokenService() {
        return retrofit.create(TokenService.class);
    }

    public ConfiguracaoEprocessoService getConfiguracaoEprocessoService() {
        return retrofit.create(ConfiguracaoEprocessoService.class);
    }

    public ClassificacaoTipoDocumentoService getClassificacaoTipoDocumentoService() {
        return retrofit.create(ClassificacaoTipoDocumentoService.class);
    }

    public SubClassificacaoTipoDocumentoService getSubClassificacaoTipoDocumentoService() {
        return retrofit.create(SubClassificacaoTipoDocumentoService.class);
    }

    public TipoDocumentoService getTipoDocumentoService() {
        return retrofit.create(TipoDocumentoService.class);
    }

    public SolicitacaoJuntadaDocumentoService getSolicitacaoJuntadaDocumentoService() {
        return retrofit.create(SolicitacaoJuntadaDocumentoService.class);
    }

    public AlegacaoService getAlegacaoService() {
        return retrofit.create(AlegacaoService.class);
    }

    public SicdinService getSicdinService() {
        return retrofit.create(SicdinService.class);
    }

    public CaixaPostalService getCaixaPostalService() {
        return retrofit.create(CaixaPostalService.class);
    }

    public ControleMobilidadeService getControleMobilidadeService() {
        return retrofit.create(ControleMobilidadeService.class);
    }

    public UsuarioService getUsuarioService() {
        return retrofit.create(UsuarioService.class);
    }

    public GovBrService getGovBrService() {
        return retrofit.create(GovBrService.class);
    }

    /**
     * Returns a non-null Erro. A 422 body is read as a JSON array whose first element is mapped to
     * Erro, and a 401 gets a fixed invalid-token message. Other codes, an empty array or an
     * unreadable body fall back to new Erro().
     */
    public static Erro tratarErro(retrofit2.Response response) {
        Erro erro = null;
        if (response.code() == 422) {
            try {
                // string() consumes the error body, so it cannot be read again after this method.
                JSONArray array = new JSONArray(response.errorBody().string());
                JSONObject jsonObject = array.getJSONObject(0);

                erro = Gson.getInstance().fromJson(jsonObject.toString(), Erro.class);
            } catch (IOException | JSONException ignored) {
            }
        } else if (response.code() == 401) {
            erro = new Erro("Token de segurança inválido.");
        }

        return erro != null ? erro : new Erro();
    }

    /**
     * Same rules as tratarErro, except that a 422 body is parsed as one JSON object, so a body
     * that starts with [ throws JSONException and yields an empty ErroEProcessoApi.
     */
    public static ErroEProcessoApi tratarErroApi(retrofit2.Response response) {
        ErroEProcessoApi errorReceita = null;
        if (response.code() == 422) {
            try {
                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                errorReceita = Gson.getInstance().fromJson(jsonObject.toString(), ErroEProcessoApi.class);
            } catch (IOException | JSONException ignored) {
            }
        } else if (response.code() == 401) {
            errorReceita = new ErroEProcessoApi("Token de segurança inválido.");
        }

        return errorReceita != null ? errorReceita : new ErroEProcessoApi();
    }

}
