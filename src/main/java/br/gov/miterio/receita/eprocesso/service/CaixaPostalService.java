/*
 * Declares a POST with no body to caixapostal/enviomsg/{niContribuinte} that returns the raw
 * response body.
 */
package br.gov.miterio.receita.eprocesso.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface CaixaPostalService {

    String RESOURCE = "caixapostal";

    @POST(RESOURCE + "/enviomsg/{niContribuinte}")
    Call<ResponseBody> enviarMsgTermoAutorizacaoUso(@Path("niContribuinte") String niContribuinte);

}
