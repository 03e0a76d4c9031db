/*
 * Declares one GET to controlemobilidade/forma-acesso whose body is converted to a String.
 */
package br.gov.miterio.receita.eprocesso.service;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ControleMobilidadeService {

    String RESOURCE = "controlemobilidade";

    @GET(ControleMobilidadeService.RESOURCE + "/forma-acesso")
    Call<String> obterFormaAcesso();

}
