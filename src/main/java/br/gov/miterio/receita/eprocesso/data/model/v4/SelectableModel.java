/*
 * Common contract for named items that can be marked as the default choice.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

import java.io.Serializable;

public interface SelectableModel extends Serializable {

    String getNome();

    void setNome(String nome);

    boolean isPadrao();

}
