/*
 * Declares Retrofit calls for SolicitacaoJuntada records and their documents under sjd, used
 * through EProcessoClient so each request also carries its credential headers. Drafts and
 * documents are uploaded as multipart requests, and draft document downloads with download=true
 * get five-minute timeouts from that client.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.ResultadoEnvio;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SolicitacaoJuntadaDocumentoService {

    String RESOURCE = "sjd";

    /**
     * The lookup by process is a PUT carrying all filters in the query string; RESOURCE + "" is
     * just sjd, and null parameters are left out.
     */
    @PUT(RESOURCE + "")
    Call<List<SolicitacaoJuntada>> obterSolicitacoesJuntadaPorProcesso(@Query("idProcesso") Long idProcesso, @Query("numeroProcesso") String numeroProcesso,
                                                                       @Query("situacoes") String situacoes, @Query("resumido") boolean resumido);

    @GET(RESOURCE)
    Call<SolicitacaoJuntada> obterRascunho(@Query("idProcesso") Long idProcesso);

    @GET(RESOURCE + "/{id}")
    Call<SolicitacaoJuntada> obterPorId(@Path("id") String idSolicitacaoJuntada);

    @DELETE(RESOURCE + "/{id}")
    Call<ResponseBody> excluirRascunho(@Path("id") String idSolicitacaoJuntada);

    @GET(RESOURCE + "/{id}/recibo")
    Call<ResponseBody> gerarRecibo(@Path("id") String idSolicitacaoJuntada);

    @Multipart
    @POST(RESOURCE + "")
    Call<SolicitacaoJuntada> incluirRascunho(@Query("idProcesso") Long idProcesso, @Part("solicitacao") RequestBody solicitacao, @Part MultipartBody.Part filePart);

    /**
     * device_id is added on top of the interceptor's headers, the Object body is serialized by the
     * Gson converter, and apenasSocio goes out as responsavelLegal.
     */
    @PATCH(RESOURCE + "/{id}")
    @Headers("Content-Type: application/json")
    Call<ResultadoEnvio> enviar(@Header("device_id") String deviceId, @Path("id") String id, @Query("responsavelLegal") boolean apenasSocio, @Body Object solicitacao);

    @PATCH(RESOURCE + "/{id}/cancelamento")
    Call<ResponseBody> cancelar(@Path("id") String idSolicitacaoJuntada);

    /**
     * download=true produces the ?download=true suffix that EProcessoClient matches to allow
     * five-minute timeouts.
     */
    @GET(RESOURCE + "/{id}/rascunhos/documentos/{idDocumento}")
    Call<ResponseBody> downloadDocumentoRascunho(@Path("id") String idSolicitacaoJuntada, @Path("idDocumento") String idDocumento,
                                                 @Query("download") boolean download);

    /**
     * The RequestBody is sent as given, so its content type is set by the caller.
     */
    @PATCH(RESOURCE + "/{id}/documentos/{idDocumento}")
    Call<DocumentoSolicitacaoJuntada> alterarDocumento(@Path("id") String id, @Path("idDocumento") String idDocumento, @Body RequestBody documento);

    @DELETE(RESOURCE + "/{id}/documentos/{idDocumento}")
    Call<ResponseBody> excluirDocumento(@Path("id") String id, @Path("idDocumento") String idDocumento);

    @Multipart
    @POST(RESOURCE + "/{id}/documentos")
    Call<DocumentoSolicitacaoJuntada> incluirDocumento(@Path("id") String idSolicitacaoJuntada, @Part("documento") RequestBody documento, @Part MultipartBody.Part filePart);

}
