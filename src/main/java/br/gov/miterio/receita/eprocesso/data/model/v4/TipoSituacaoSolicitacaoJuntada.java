/*
 * Lists the states a document-attachment request can be in, each with a numeric code and a
 * Portuguese label, along with lookup by code and fixed subsets of states for the request tab.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

import java.util.Arrays;
import java.util.List;

public enum TipoSituacaoSolicitacaoJuntada {

    PENDENTE_AUTENTICACAO_ASSINATURA(1, "Pendente Autenticação ou Assinatura"),
    PENDENTE_DIGITALIZACAO(2, "Pendente Digitalização"),
    AGUARDANDO_JUNTADA_PROCESSO(3, "Aguardando Juntada ao Processo"),
    CANCELADA(4, "Cancelada"),
    DOCUMENTOS_JUNTADOS_PROCESSO(5, "Documentos Juntados ao Processo"),
    DOCUMENTOS_NAO_JUNTADOS_PROCESSO(6, "Documentos não Juntados ao Processo"),
    ALGUNS_DOCUMENTOS_JUNTADOS_PROCESSO(7, "Alguns Documentos Juntados ao Processo"),
    /**
     * Code 8 is not assigned, so obterPorCodigo(8) returns null.
     */
    RASCUNHO(9, "Rascunho"),
    EM_PROCESSAMENTO(10, "Em Processamento"),
    REJEITADA(11, "Rejeitada");

    private final Integer codigo;
    private final String descricao;

    TipoSituacaoSolicitacaoJuntada(Integer codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Scans the constants in declaration order and returns null when nothing matches.
     */
    public static TipoSituacaoSolicitacaoJuntada obterPorCodigo(Integer codigo) {
        for (TipoSituacaoSolicitacaoJuntada juntada : TipoSituacaoSolicitacaoJuntada.values()) {
            if (juntada.getCodigo() == codigo) {
                return juntada;
            }
        }
        return null;
    }

    /**
     * true yields four states, adding CANCELADA; false yields three, with RASCUNHO second. Each
     * call builds a new fixed-size list with Arrays.asList, so add or remove throws
     * UnsupportedOperationException while set works.
     */
    public static List<TipoSituacaoSolicitacaoJuntada> obterTodosTiposParaAbaSolicitacao(boolean todos) {
        if (todos) {
            return Arrays.asList(AGUARDANDO_JUNTADA_PROCESSO, CANCELADA, DOCUMENTOS_NAO_JUNTADOS_PROCESSO, RASCUNHO);
        } else {
            return Arrays.asList(AGUARDANDO_JUNTADA_PROCESSO, RASCUNHO, DOCUMENTOS_NAO_JUNTADOS_PROCESSO);
        }
    }
}
