/*
 * Declares the Retrofit calls for processes under processos: filtered search, lookup by number,
 * listing and downloading documents, and marking a process as a favorite.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.Documento;
import br.gov.miterio.receita.eprocesso.data.model.FiltroProcesso;
import br.gov.miterio.receita.eprocesso.data.model.Processo;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ProcessoService {

    String RESOURCE = "processos";

    @POST(RESOURCE)
    @Headers("Content-Type: application/json")
    Call<List<Processo>> obterProcessosPorFiltro(@Body FiltroProcesso filtro);

    @GET(RESOURCE + "/{idProcesso}/documentos")
    Call<List<Documento>> obterDocumentos(@Path("idProcesso") String idProcesso);

    @GET(RESOURCE + "/{numeroProcesso}")
    Call<Processo> obterProcessoPorNumero(@Path("numeroProcesso") String numeroProcesso);

    /**
     * Retrofit URL-encodes path values, and this download URL never matches the five-minute rule
     * in EProcessoClient, so it keeps the 60-second timeouts.
     */
    @GET(RESOURCE + "/{idProcesso}/documentos/{numeroDocumento}/download")
    Call<ResponseBody> downloadDocumento(@Path("idProcesso") String idProcesso, @Path("numeroDocumento") String numeroDocumento);

    /**
     * favoritar and desfavoritar share one path and differ only by POST versus DELETE; the Long id
     * appears in the path as its decimal text.
     */
    @POST(RESOURCE + "/{id}/favorito")
    Call<ResponseBody> favoritar(@Path("id") Long id);

    @DELETE(RESOURCE + "/{id}/favorito")
    Call<ResponseBody> desfavoritar(@Path("id") Long id);

}
