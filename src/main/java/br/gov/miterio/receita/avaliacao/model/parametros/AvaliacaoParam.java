/*
 * Request body posted for a rating: app, OS, email, comment and one Funcionalidade per rated
 * service.
 */
package br.gov.miterio.receita.avaliacao.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;
import java.util.ArrayList;

public class AvaliacaoParam extends ParametroPadrao implements Serializable{

    public String aplicativo;

    public String so;

    public String email;

    public String comentario;

    public ArrayList<Funcionalidade> listFuncionalidade;

}
