/*
 * One rated service by name, with its list of scored items.
 */
package br.gov.miterio.receita.avaliacao.model.parametros;

import java.io.Serializable;
import java.util.ArrayList;

public class Funcionalidade implements Serializable{

    public String funcionalidade;

    public ArrayList<Item> listItem;

}
