/*
 * Declares a POST to tokens; with a Void result only the status code matters.
 */
package br.gov.miterio.receita.eprocesso.service;

import retrofit2.Call;
import retrofit2.http.POST;

public interface TokenService {

    String RESOURCE = "tokens";

    @POST(RESOURCE)
    Call<Void> gerarToken();

}
