/*
 * One labelled score; nota is primitive, so it cannot be null.
 */
package br.gov.miterio.receita.avaliacao.model.parametros;

import java.io.Serializable;

public class Item implements Serializable{

    public String item;

    public float nota;

}
