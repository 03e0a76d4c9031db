/*
 * Declares the Retrofit call that lists Psc records from the sicdin path.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.v4.Psc;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SicdinService {

    String RESOURCE = "sicdin";

    /**
     * The apenasSocio flag is sent as responsavelLegal=true or false.
     */
    @GET(SicdinService.RESOURCE + "/pscs")
    Call<List<Psc>> obterPSCs(@Query("responsavelLegal") boolean apenasSocio);

}
