/*
 * Drives sign-in and sign-out with the government single sign-on through AppAuth. The
 * authorization state lives in AuthStateManager, and a copy of the user's identity claims lives in
 * the app's shared preferences. login starts the authorization flow for an activity result with
 * REQUEST_CODE_AUTH_GOVBR, and logout starts an end-session flow with
 * REQUEST_CODE_END_SESSION_GOVBR. The update methods and performTokenRequest let the caller store
 * responses and exchange the code. saveLoginInfo then copies claims from the access token, and
 * reset clears both the auth state and those claims.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.rfb.util.PlayStoreUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import com.auth0.android.jwt.JWT;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public class GovBR {
    private static final String TAG = GovBR.class.getSimpleName();
    public static final int REQUEST_CODE_AUTH_GOVBR = 1005;
    public static final int REQUEST_CODE_END_SESSION_GOVBR = 9005;
    /**
     * The constructor casts the given context, so it must be an Activity; flow results return to
     * that activity's onActivityResult.
     */
    private final Activity activity;
    private final AuthorizationService authService;

    private final AuthStateManager authStateManager;

    public GovBR(Context context) {
        this.activity = (Activity) context;
        this.authService = new AuthorizationService(context);
        this.authStateManager = AuthStateManager.getInstance(context);
    }

    public String getAccessToken() {
        return authStateManager.getCurrent().getAccessToken();
    }

    public boolean isAuthorized() {
        return authStateManager.getCurrent().isAuthorized();
    }

    /**
     * True when the selos set written by saveLoginInfo holds the gold or silver level value from
     * Constantes; with no stored set it is false.
     */
    public boolean isNivelOuroPrata() {
        return ProcessoApplication.getPreferences().getStringSet("selos", new HashSet<>()).contains(Constantes.NIVEL_OURO.toString()) ||
                ProcessoApplication.getPreferences().getStringSet("selos", new HashSet<>()).contains(Constantes.NIVEL_PRATA.toString());
    }

    public void login() {

        try {
            AuthorizationRequest authRequest = createAuthorizationRequest();
            Intent authIntent = authService.getAuthorizationRequestIntent(authRequest);
            activity.startActivityForResult(authIntent, REQUEST_CODE_AUTH_GOVBR);

        } catch (ActivityNotFoundException error) {
            Log.e(TAG, String.valueOf(error.getMessage()));

            // No activity could handle the authorization intent, so the activity and a browser
            // package name are passed to PlayStoreUtil.chamarPlayStore.
            PlayStoreUtil.chamarPlayStore(activity, "com.android.chrome");
        }
    }

    /**
     * Both endpoints pass through Utils.servidor, so the servicos.rfb.url property can move them
     * to another host. The redirect URI uses the app's own eprocesso scheme, and prompt "login"
     * asks the provider to show its login screen even when a session exists.
     */
    public AuthorizationRequest createAuthorizationRequest() {
        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                Uri.parse(Utils.servidor("https://sso.acesso.gov.br/authorize")),
                Uri.parse(Utils.servidor("https://mobile.example/servicos/v2/eprocesso/sso-return-url")));
        return new AuthorizationRequest.Builder(
                serviceConfig,
                "YOUR_CLIENT_ID",
                ResponseTypeValues.CODE,
                Uri.parse("eprocesso://sso-return-url"))
                .setScope("openid email profile phone govbr_empresa govbr_confiabilidades")
                .setPrompt("login")
                .build();
    }

    /**
     * Builds its own configuration because the end-session endpoint is needed here and
     * createAuthorizationRequest sets none.
     */
    public void logout() {
        AuthorizationServiceConfiguration authServiceConfig =
                new AuthorizationServiceConfiguration(
                        Uri.parse(Utils.servidor("https://sso.acesso.gov.br/authorize")),
                        Uri.parse(Utils.servidor("https://mobile.example/servicos/v2/eprocesso/sso-return-url")),
                        null,
                        Uri.parse(Utils.servidor("https://sso.acesso.gov.br/logout")));

        // requireNonNull makes logout throw NullPointerException when there is no access token,
        // before any intent starts. The id token hint is taken from the access token's govBr_token
        // claim.
        JWT jwt = new JWT(Objects.requireNonNull(getAccessToken()));


        EndSessionRequest endSessionRequest = new EndSessionRequest.Builder(authServiceConfig)
                .setIdTokenHint(jwt.getClaim("govBr_token").asString())
                .setPostLogoutRedirectUri(Uri.parse("eprocesso://sso-return-url"))
                .build();

        Intent endSessionIntent = this.authService.getEndSessionRequestIntent(endSessionRequest);
        activity.startActivityForResult(endSessionIntent, REQUEST_CODE_END_SESSION_GOVBR);
    }

    /**
     * Replacing the state drops tokens locally only; the provider is not contacted.
     */
    public void reset() {
        authStateManager.replace(new AuthState());
        removeLoginInfo();
    }

    /**
     * AppAuth refreshes an expired access token first, then calls the action with the current
     * tokens or an exception.
     */
    public void performActionWithFreshTokens(AuthState.AuthStateAction action) {
        authStateManager.getCurrent().performActionWithFreshTokens(this.authService, action);
    }

    public AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        return authStateManager.updateAfterAuthorization(response, ex);
    }

    public AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        return authStateManager.updateAfterTokenResponse(response, ex);
    }

    public void performTokenRequest(TokenRequest request, AuthorizationService.TokenResponseCallback callback) {
        this.authService.performTokenRequest(request, callback);
    }

    /**
     * Requires a non-null access token and copies its subject, nome and selos claims. When a
     * different subject was stored before, the earlier user's entries are removed first, so
     * tipoLogin, which is not rewritten here, does not carry over to the new user.
     */
    public void saveLoginInfo() {
        Objects.requireNonNull(getAccessToken());
        JWT jwt = new JWT(getAccessToken());

        SharedPreferences preferences = ProcessoApplication.getPreferences();
        String subjectAnterior = preferences.getString("subject", "");

        if (Strings.isNotEmpty(subjectAnterior) && !subjectAnterior.equals(jwt.getSubject())) {
            removeLoginInfo();
        }

        preferences.edit()
                .putString("token_gov_br", getAccessToken())
                .putString("subject", jwt.getSubject())
                .putString("nome", jwt.getClaim("nome").asString())
                .putStringSet("selos", new HashSet<>(Arrays.asList(jwt.getClaim("selos").asArray(String.class))))
                .apply();
    }

    /**
     * Also removes tipoLogin, which this class never writes, so a value stored elsewhere is
     * cleared along with the claims.
     */
    public void removeLoginInfo() {
        ProcessoApplication.getPreferences().edit()
                .remove("token_gov_br")
                .remove("subject")
                .remove("nome")
                .remove("tipoLogin")
                .remove("selos")
                .apply();
    }
}
