/*
 * Holds one allegation attached to an appeal document: process number, legal-basis and hint texts,
 * a suggested-by-process flag, and links to a theme, a subject and a tax. Apart from plain
 * accessors, its one derived value is getDescricaoFormatada, which builds a dash-separated label
 * from the linked theme.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

import br.gov.miterio.receita.eprocesso.util.Constantes;

import java.io.Serializable;

public class AlegacaoRecurso implements Serializable {

    private String id;
    private String numeroProcesso;
    private String textoBaseLegal;
    private String textoHint;
    private String nomeOutros;
    private boolean sugeridaPorProcesso;
    /**
     * Must be set before getDescricaoFormatada is called, because that method dereferences it and
     * parses its code with no null check.
     */
    private Tema temaAlegacao;
    private Materia materiaAlegacao;
    private Tributo tributo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumeroProcesso() {
        return numeroProcesso;
    }

    public void setNumeroProcesso(String numeroProcesso) {
        this.numeroProcesso = numeroProcesso;
    }

    public String getTextoBaseLegal() {
        return textoBaseLegal;
    }

    public void setTextoBaseLegal(String textoBaseLegal) {
        this.textoBaseLegal = textoBaseLegal;
    }

    public String getTextoHint() {
        return textoHint;
    }

    public void setTextoHint(String textoHint) {
        this.textoHint = textoHint;
    }

    public String getNomeOutros() {
        return nomeOutros;
    }

    public void setNomeOutros(String nomeOutros) {
        this.nomeOutros = nomeOutros;
    }

    public boolean isSugeridaPorProcesso() {
        return sugeridaPorProcesso;
    }

    public void setSugeridaPorProcesso(boolean sugeridaPorProcesso) {
        this.sugeridaPorProcesso = sugeridaPorProcesso;
    }

    public Tema getTemaAlegacao() {
        return temaAlegacao;
    }

    public void setTemaAlegacao(Tema temaAlegacao) {
        this.temaAlegacao = temaAlegacao;
    }

    public Materia getMateriaAlegacao() {
        return materiaAlegacao;
    }

    public void setMateriaAlegacao(Materia materiaAlegacao) {
        this.materiaAlegacao = materiaAlegacao;
    }

    public Tributo getTributo() {
        return tributo;
    }

    public void setTributo(Tributo tributo) {
        this.tributo = tributo;
    }

    /**
     * Builds the label from the theme alone. A theme named "Outros" with code "9999" and free-text
     * name "Multa" gives " - Outros - Multa", and any other code gives just " - " plus the theme
     * name. The code must be a decimal integer string, or Integer.parseInt throws
     * NumberFormatException.
     */
    public String getDescricaoFormatada() {
        String descricaoAlegacao = " - " + this.temaAlegacao.getNome();

        // 9999 identifies the "outros" theme, which carries a free-text name
        if (Integer.parseInt(this.temaAlegacao.getCodigo()) == Constantes.CODIGO_TEMA_OUTROS_9999) {
            // The appended text is read from the theme object, not from this class's own
            // nomeOutros field.
            descricaoAlegacao += " - " + this.temaAlegacao.getNomeOutros();
        }

        return descricaoAlegacao;
    }
}
