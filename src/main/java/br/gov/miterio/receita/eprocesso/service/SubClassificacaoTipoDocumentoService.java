/*
 * Declares the Retrofit call that lists SubClassificacaoTipoDocumento records for one
 * classification id.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.v4.SubClassificacaoTipoDocumento;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubClassificacaoTipoDocumentoService {

    String RESOURCE = "subclassificacoes-tipos-documentos";

    /**
     * Either query parameter is left out of the URL when null, so a null maisUsado sends only
     * idClassificacao.
     */
    @GET(RESOURCE)
    Call<List<SubClassificacaoTipoDocumento>> findAll(@Query("idClassificacao") String idClassificacao, @Query("maisUsado") Boolean maisUsado);

}
