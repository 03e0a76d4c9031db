/*
 * Declares the parameterless GET that returns the list of ConfiguracaoEprocesso entries from
 * configuracoes.
 */
package br.gov.miterio.receita.eprocesso.service;

import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfiguracaoEprocessoService {

    String RESOURCE = "configuracoes";

    @GET(RESOURCE)
    Call<List<ConfiguracaoEprocesso>> obterConfiguracoes();

}
