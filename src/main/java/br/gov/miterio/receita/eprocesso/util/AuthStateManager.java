package br.gov.miterio.receita.eprocesso.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Guarda o AuthState do login gov.br nas preferências, para que a sessão sobreviva ao fechamento
 * do aplicativo. Uma única instância por aplicação.
 */
public class AuthStateManager {

    private static final String PREFERENCIAS = "AuthState";
    private static final String CHAVE_ESTADO = "estado";

    private static AuthStateManager instance;

    private final Context aplicacao;
    private final SharedPreferences preferences;
    private AuthState atual;

    private AuthStateManager(Context context) {
        this.aplicacao = context.getApplicationContext();
        this.preferences = aplicacao.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null || instance.aplicacao != context.getApplicationContext()) {
            instance = new AuthStateManager(context);
        }
        return instance;
    }

    /**
     * O estado em uso; um AuthState vazio (não autorizado) se nada foi gravado ou o gravado não
     * pôde ser lido.
     */
    public synchronized AuthState getCurrent() {
        if (atual == null) {
            atual = ler();
        }
        return atual;
    }

    /**
     * Passa a usar e grava o estado informado.
     */
    public synchronized AuthState replace(AuthState estado) {
        preferences.edit().putString(CHAVE_ESTADO, estado.jsonSerializeString()).apply();
        atual = estado;
        return estado;
    }

    public synchronized AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState estado = getCurrent();
        estado.update(response, ex);
        return replace(estado);
    }

    public synchronized AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState estado = getCurrent();
        estado.update(response, ex);
        return replace(estado);
    }

    private AuthState ler() {
        String json = preferences.getString(CHAVE_ESTADO, null);
        if (json == null) {
            return new AuthState();
        }
        try {
            return AuthState.jsonDeserialize(json);
        } catch (JSONException e) {
            return new AuthState();
        }
    }
}
