/*
 * Catalog of document keyword types, each pairing a fixed numeric code with a Portuguese display
 * label, plus a lookup from code back to constant. Codes are not contiguous (12 to 21 and 24 are
 * absent, for example). Declaration order does not follow code order either, since 116 is declared
 * after 117. Callers should therefore rely on the code value rather than ordinal() or position in
 * values().
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

public enum TipoPalavraChaveDocumentoEnum {

    /**
     * No two constants share a code, so obterPorCodigo finds at most one match; if a duplicate
     * code were added, the constant declared first would win the lookup.
     */
    NUMERO_PROCESSO(1, "Número Processo"),
    SITUACAO(2, "Situação"),
    SIGNATARIO(3, "Signatário"),
    PAGINA_INICIAL(4, "Página Inicial"),
    PAGINA_FINAL(5, "Página Final"),
    DATA_JUNTADA_DOCUMENTO_PROCESSO(6, "Data da Juntada do Documento no Processo"),
    DOCUMENTO_VINCULADO_PRINCIPAL(7, "Documento Vinculado Principal"),
    ANEXO(8, "Anexo"),
    VOLUME(9, "Volume"),
    VOLUME_DO_ANEXO(10, "Volume do Anexo"),
    TITULO(11, "Título"),
    NI_CONTRIBUINTE(22, "NI Contribuinte"),
    NI_RESPONSAVEL(23, "NI do Responsável pela Juntada"),
    ATIVIDADE_ORIGEM(25, "Atividade Origem"),
    EQUIPE_ORIGEM(26, "Equipe Origem"),
    UNIDADE_ORIGEM(27, "Unidade Origem"),
    IDENTIFICADOR_CIENCIA_REALIZACAO(41, "Identificador Ciência Realização"),
    IDENTIFICADOR_CIENCIA_MANIFESTACAO(42, "Identificador Ciência Manifestação"),
    CPF_CNPJ_DO_REPRESENTANTE(50, "CPF/CNPJ do Representante"),
    NUMERO_DA_NOTIFICACAO_DE_LANCAMENTO(51, "Número da Notificação de Lançamento"),
    NUMERO_DA_INTIMACAO(52, "Número da Intimação"),
    TRIBUTO(57, "Tributo"),
    NUMERO_DO_DESPACHO(58, "Número do Despacho"),
    SOLICITANTE_NUMERO_CPF_DO_HABILITADO(60, "Solicitante (número CPF do habilitado)"),
    DATA_DO_DESPACHO(62, "Data do Despacho"),
    DATA_DA_COPIA(63, "Data da Cópia"),
    DATA_DA_JUNTADA(64, "Data da Juntada"),
    /**
     * DATA (65) and DATA_DO_DOCUMENTO (117) have different codes, but both labels begin with "Data
     * do Documento", so the label is not a reliable lookup key.
     */
    DATA(65, "Data do Documento"),
    DATA_DO_TERMO(66, "Data do Termo"),
    DATA_DE_CIENCIA(67, "Data de Ciência"),
    DATA_DE_POSTAGEM(68, "Data de Postagem"),
    NUMERO_RPF(71, "Número RPF"),
    NUMERO_DO_LANCAMENTO(73, "Número do Lançamento"),
    NUMERO(74, "Número"),
    NUMERO_DO_PROCESSO_SOLICITADO(76, "Número do Processo Solicitado"),
    NUMERO_DO_PROCESSO_APENSADO(77, "Número do Processo Apensado"),
    NUMERO_DO_PROCESSO_PRINCIPAL(78,"Número do Processo Principal"),
    NUMERO_DO_PROCESSO_ANEXADO(79,"Número do Processo Anexado"),
    DESCRICAO(86,"Descrição"),
    JUSTIFICATIVA_DA_SOLICITACAO_OPCIONAL(87,"Justificativa da Solicitação (Opcional)"),
    TIPO_DO_DOCUMENTO_EXCLUIDO(90,"Tipo do Documento Excluído"),
    JUSTIFICATIVA_DA_EXCLUSAO(91,"Justificativa da Exclusão"),
    DOCUMENTO_PRINCIPAL_EXPEDIENTE(92,"Documento de Expediente Principal no Processo"),
    ORDEM(101,"Ordem"),
    DESCRICAO_DOS_DOCUMENTOS(102,"Descrição dos Documentos"),
    NUMERO_DO_DOCUMENTO(103,"Número do Documento"),
    NI_SOLICITANTE(104,"NI Solicitante"),
    NUMERO_DO_PROCESSO_DISJUNTADO(105,"Número do Processo Disjuntado"),
    DESCRICAO_DO_CONTEUDO_DO_ARQUIVO_NAO_PAGINAVEL(106,"Descrição do Conteúdo do Arquivo Não Paginável"),
    ORIGEM_DE_DOCUMENTO(108,"Origem de Documento"),
    DETALHE_DE_ORIGEM_DE_DOCUMENTO(109,"Detalhe de Origem de Documento"),
    ALEGACOES_CONTRIBUINTE_INTERESSADO_NO_RECURSO(110,"Alegações do Contribuinte/Interessado no Recurso"),
    NOME_SIGNATARIO_EXTERNO_EPRO(111,"Nome do Signatário PEN Externo ao e-Processo"),
    FORMA_JUNTADA_DOCUMENTO_PROCESSO(112,"Forma da Juntada do Documento no Processo"),
    FORMA_IDENTIFICACAO_RESPONSAVEL_JUNTADA_DOCUMENTO(113, "Forma como o Responsável se Identificou para Juntar o Documento"),
    NOME_RESPONSAVEL_JUNTADA(114,"Nome do Responsável pela Juntada"),
    DATA_DO_DOCUMENTO(117,"Data do Documento Informada pelo Cidadão / Procurador"),
    SIGNATARIO_SEI_ME(116, "Signatário SEI/ME"),
    UNIDADE_ORIGEM_EXTERNA(118, "Unidade Origem Externa");


    /**
     * Boxed, but set for every declared constant, which lets obterPorCodigo call equals on it
     * without a null check.
     */
    private final Integer codigo;
    private final String descricao;

    TipoPalavraChaveDocumentoEnum(Integer codigo, String descricao) {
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
     * Scans values(), a fresh array on each call, comparing with equals, so boxed codes from any
     * source match by value; obterPorCodigo(117) returns DATA_DO_DOCUMENTO. An unknown code such
     * as 12, or a null argument, falls through to null, so callers must handle a null result.
     */
    public static TipoPalavraChaveDocumentoEnum obterPorCodigo(Integer codigo) {
        for (TipoPalavraChaveDocumentoEnum tpcde : TipoPalavraChaveDocumentoEnum.values()) {
            if (tpcde.getCodigo().equals(codigo)) {
                return tpcde;
            }
        }
        return null;
    }
}
