package br.gov.miterio.receita.eprocesso.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Classe que representa a entidade de processo
 */
public class Processo implements Serializable {

    //CAMPOS
    private Long id; //id do processo
    private String numeroProcesso; //numero do processo
    /**
     * Nothing here derives one number from the other, so setting numeroProcesso leaves
     * numeroProcessoFormatado unchanged.
     */
    private String numeroProcessoFormatado; //numero do processo formatado da forma que deve ser exibido
    private String niInteressado; //número de inscrição da pessoa do interessado
    private String nomeInteressado; //nome do interessado
    private String tributo; //descrição do tributo
    private Date dataProtocolo; //data de protocolo do processo
    private String tipo; //nome do tipo ou grupo de usuário
    private String subtipo; //nome do sub-grupo de usuário
    private String localizacao; //sigla de localização do processo
    private String atividadeAtual; //nome da atividade/etapa do fluxo em que se encontra
    private String situacao; //situação processo
    /**
     * Primitive flags default to false and tipoUnidade to 0 until set, so an unset value cannot be
     * told apart from a real false or 0.
     */
    private boolean notificado; //indica se o interessado foi notificado
    private boolean ativo; //indica se o processo está ativo ou inativo
    private boolean ddaValido; //indica se o processo possui documento de arrecadação vencido ou a vencer
    /**
     * Held as a String code here, while Responsavel holds a TipoResponsabilidade. Convert with
     * TipoResponsabilidade.getTipoResponsabilidadePorCodigo.
     */
    private String indicadorTipoResponsabilidade; //descrição do tipo de responsabilidade
    private boolean favorito; //indica se o processo é favorito
    /**
     * Both lists stay null until set. Java serialization of Processo also needs the list instance
     * in use to be Serializable.
     */
    private List<HistoricoProcesso> historicos;//HISTÓRICO DE MOVIMENTAÇÕES
    private List<Responsavel> solidariosSubsidiarios; //lista dos solidarios e subsidiarios
    private String grupo; //nome do grupo de usuário
    private int tipoUnidade; //indica o tipo da unidade do processo
    /**
     * Stored as text; no boolean parsing happens here.
     */
    private String pendencia;//indica se o processo possui pendencia

    //CONSTRUTOR
    public Processo() {
    }

    //MÉTODOS
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumeroProcesso() {
        return numeroProcesso;
    }

    public void setNumeroProcesso(String numeroProcesso) {
        this.numeroProcesso = numeroProcesso;
    }

    public String getNumeroProcessoFormatado() { return numeroProcessoFormatado; }

    public void setNumeroProcessoFormatado(String numeroProcessoFormatado) { this.numeroProcessoFormatado = numeroProcessoFormatado; }

    public String getNiInteressado() {
        return niInteressado;
    }

    public void setNiInteressado(String niInteressado) {
        this.niInteressado = niInteressado;
    }

    public String getNomeInteressado() {
        return nomeInteressado;
    }

    public void setNomeInteressado(String nomeInteressado) {
        this.nomeInteressado = nomeInteressado;
    }

    public Date getDataProtocolo() {
        return dataProtocolo;
    }

    public void setDataProtocolo(Date dataProtocolo) {
        this.dataProtocolo = dataProtocolo;
    }

    public String getGrupo() {
        return this.grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getSubtipo() {
        return subtipo;
    }

    public void setSubtipo(String subtipo) {
        this.subtipo = subtipo;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public void setLocalizacao(String localizacao) {
        this.localizacao = localizacao;
    }

    public String getTributo() {
        return tributo;
    }

    public void setTributo(String tributo) {
        this.tributo = tributo;
    }

    public String getAtividadeAtual() {
        return atividadeAtual;
    }

    public void setAtividadeAtual(String atividadeAtual) {
        this.atividadeAtual = atividadeAtual;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public int getTipoUnidade() {
        return tipoUnidade;
    }

    public void setTipoUnidade(int tipoUnidade){
        this.tipoUnidade = tipoUnidade;
    }

    public String getIndicadorTipoResponsabilidade() {
        return indicadorTipoResponsabilidade;
    }

    public void setIndicadorTipoResponsabilidade(String indicadorTipoResponsabilidade) {
        this.indicadorTipoResponsabilidade = indicadorTipoResponsabilidade;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public boolean isNotificado() {
        return notificado;
    }

    public void setNotificado(boolean notificado){
        this.notificado = notificado;
    }

    public List<HistoricoProcesso> getHistoricos() {
        return historicos;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here.
     */
    public void setHistoricos(List<HistoricoProcesso> historicos) {
        this.historicos = historicos;
    }

    public List<Responsavel> getSolidariosSubsidiarios() {
        return solidariosSubsidiarios;
    }

    public void setSolidariosSubsidiarios(List<Responsavel> solidariosSubsidiarios) {
        this.solidariosSubsidiarios = solidariosSubsidiarios;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public boolean isDdaValido() {
        return ddaValido;
    }

    public void setDdaValido(boolean ddaValido) {
        this.ddaValido = ddaValido;
    }

    public String getPendencia() {
        return pendencia;
    }

    public void setPendencia(String pendencia) {
        this.pendencia = pendencia;
    }

    /**
     * Returns the interested party's ni first, then each solidario/subsidiario ni in list order.
     * Example: niInteressado "A" with responsaveis "B" and "C" gives ["A","B","C"]; an empty list
     * gives ["A"].
     */
    public List<String> getListaNisInteressados() {
        // A new list is built on every call, so editing it never touches this Processo.
        List<String> listaNis = new ArrayList<>();
        // Null nis are added as they are and duplicates are kept.
        listaNis.add(this.getNiInteressado());
        // solidariosSubsidiarios is only set through its setter. If it is still null, this loop
        // throws NullPointerException.
        for (Responsavel responsavel : this.getSolidariosSubsidiarios()) {
            listaNis.add(responsavel.getNi());
        }
        return listaNis;
    }
}
