/*
 * Declares a Retrofit call that fetches the message list with a GET on the relative RESOURCE path.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.Mensagem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MensagemService {

    String RESOURCE = "mensagens";

    @GET(RESOURCE)
    Call<List<Mensagem>> obterMensagens();
}
