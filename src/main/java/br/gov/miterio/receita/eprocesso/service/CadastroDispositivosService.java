/*
 * Declares the POST to obter/tokenEcac that sends CredenciaisAtivacaoDispositivo as a JSON body
 * and parses an AtivacaoDispositivoResponse; CadastroDispositivosClient supplies the
 * implementation.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.AtivacaoDispositivoResponse;
import br.gov.miterio.receita.eprocesso.data.model.CredenciaisAtivacaoDispositivo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CadastroDispositivosService {

    String RESOURCE = "obter/tokenEcac";

    @POST(RESOURCE)
    Call<AtivacaoDispositivoResponse> obterTokenCadastroDispositivos(@Body CredenciaisAtivacaoDispositivo credenciais);
}
