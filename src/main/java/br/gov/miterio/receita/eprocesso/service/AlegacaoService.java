/*
 * Declares the Retrofit call that fetches the list of AlegacaoRecurso records for a document type
 * and process number.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.v4.AlegacaoRecurso;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AlegacaoService {

    String RESOURCE = "alegacoes";

    /**
     * Retrofit leaves either query parameter out of the URL when its value is null.
     */
    @GET(AlegacaoService.RESOURCE)
    Call<List<AlegacaoRecurso>> findByTipoDocumentoProcesso(@Query("idTipoDocumento") String idTipoDocumento, @Query("numeroProcesso") String numeroProcesso);

}
