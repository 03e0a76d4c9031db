/*
 * Declares the Retrofit call that lists ClassificacaoTipoDocumento records, optionally filtered by
 * maisUsado.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.v4.ClassificacaoTipoDocumento;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ClassificacaoTipoDocumentoService {

    String RESOURCE = "classificacoes-tipos-documentos";

    /**
     * Passing null for maisUsado leaves the parameter out of the URL.
     */
    @GET(RESOURCE)
    Call<List<ClassificacaoTipoDocumento>> findAll(@Query("maisUsado") Boolean maisUsado);

}
