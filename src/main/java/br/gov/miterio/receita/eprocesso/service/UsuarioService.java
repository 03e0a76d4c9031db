/*
 * Declares the Retrofit call that fetches a Usuario by the ni given in the usuarios path.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.Usuario;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface UsuarioService {

    String RESOURCE = "usuarios";

    @GET(RESOURCE + "/{ni}")
    Call<Usuario> obterNomeUsuario(@Path("ni") String ni);
}
