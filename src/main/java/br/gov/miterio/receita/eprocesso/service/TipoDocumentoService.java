/*
 * Declares Retrofit calls that list TipoDocumento records by subclassification, optionally
 * filtered on maisUsado, or fetch one by id.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TipoDocumentoService {

    String RESOURCE = "tipos-documentos";

    /**
     * A null idSubClassificacao or maisUsado is omitted from the query string.
     */
    @GET(RESOURCE)
    Call<List<TipoDocumento>> findAll(@Query("idSubClassificacao") String idSubClassificacao, @Query("maisUsado") Boolean maisUsado);

    @GET(RESOURCE + "/{id}")
    Call<TipoDocumento> findById(@Path("id") String idTipoDocumento);

}
