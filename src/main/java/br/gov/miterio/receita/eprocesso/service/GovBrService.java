/*
 * Declares the POST that sends the given token in the token_gov header to
 * sso-return-url/tokenEProcesso and parses the reply as a TokenEprocesso.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.TokenEprocesso;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface GovBrService {

    String RESOURCE = "sso-return-url";

    @POST(RESOURCE + "/tokenEProcesso")
    Call<TokenEprocesso> obterTokenEprocesso(@Header("token_gov") String token);
}
