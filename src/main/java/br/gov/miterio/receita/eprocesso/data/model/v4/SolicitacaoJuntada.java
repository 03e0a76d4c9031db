/*
 * Models a request to attach documents to a process: who asked and their relation to the process,
 * current status, protocol, who sent it and who cancelled it, a justification and the list of
 * documents. Most members are plain accessors. getDocumentosSemTermos is the one that computes a
 * result: it returns the documents minus the two term types that TipoDocumento recognizes by id.
 * Gson annotations rename two fields on the wire.
 */
package br.gov.miterio.receita.eprocesso.data.model.v4;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SolicitacaoJuntada implements Serializable {

  private String id;
  private String processo;
  private String solicitante;
  private String nomeSolicitante;
  /**
   * This is a primitive int, so it reads 0 when never set or absent from JSON, and that cannot be
   * told apart from a real code 0.
   */
  private int codigoSituacaoAtual;
  /**
   * Dates are kept as raw strings, and no parsing or format checking happens here.
   */
  private String dataSituacaoAtual;
  /**
   * Serialized under the JSON key dataSolicitacaoJuntada.
   */
  @SerializedName("dataSolicitacaoJuntada")
  private String dataSolicitacao;
  private String situacaoAtual;
  /**
   * Serialized as numeroProtocoloEnvio but held as a String, while ResultadoEnvio holds a field of
   * the same name as a Long.
   */
  @SerializedName("numeroProtocoloEnvio")
  private String protocolo;
  /**
   * This group and the cancelamento group below describe the sending party and the cancelling
   * party with parallel fields: name, representative name and CPF, identifier and role.
   */
  private String nomeResponsavelEnvio;
  private String nomeRepresentanteEnvio;
  private String niResponsavelEnvio;
  private String papelResponsavelEnvio;
  private String justificativa;
  private List<DocumentoSolicitacaoJuntada> documentos;
  private String relacaoSolicitanteProcesso;
  /**
   * A Long rather than a long, so null means no representative CPF was given.
   */
  private Long cpfRepresentanteEnvio;
  /**
   * With no SerializedName, Gson uses the field name ehRespostaIntimacao as the JSON key.
   */
  private boolean ehRespostaIntimacao;
  private Long cpfRepresentanteCancelamento;
  private String nomeRepresentanteCancelamento;
  private String niResponsavelCancelamento;
  private String nomeResponsavelCancelamento;
  private String papelResponsavelCancelamento;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getProcesso() {
    return processo;
  }

  public void setProcesso(String processo) {
    this.processo = processo;
  }

  public String getSolicitante() {
    return solicitante;
  }

  public void setSolicitante(String solicitante) {
    this.solicitante = solicitante;
  }

  public int getCodigoSituacaoAtual() {
    return codigoSituacaoAtual;
  }

  public void setCodigoSituacaoAtual(int codigoSituacaoAtual) {
    this.codigoSituacaoAtual = codigoSituacaoAtual;
  }

  public String getDataSituacaoAtual() {
    return dataSituacaoAtual;
  }

  public void setDataSituacaoAtual(String dataSituacaoAtual) {
    this.dataSituacaoAtual = dataSituacaoAtual;
  }

  public String getDataSolicitacao() {
    return dataSolicitacao;
  }

  public void setDataSolicitacao(String dataSolicitacao) {
    this.dataSolicitacao = dataSolicitacao;
  }

  public String getSituacaoAtual() {
    return situacaoAtual;
  }

  public void setSituacaoAtual(String situacaoAtual) {
    this.situacaoAtual = situacaoAtual;
  }

  public String getProtocolo() {
    return protocolo;
  }

  public void setProtocolo(String protocolo) {
    this.protocolo = protocolo;
  }

  /**
   * Returns the stored list itself, term documents included, or null if none was set.
   */
  public List<DocumentoSolicitacaoJuntada> getDocumentos() {
    return documentos;
  }

  /**
   * Builds a new list on every call, keeps the original order and drops documents whose type is
   * the request term or the non-paginable-file term. A null list gives an empty list rather than
   * null. Documents with a null type are kept, since both checks return false for null. Example: A
   * typed as the request term, B with an ordinary type and C with no type give the list B, C.
   */
  public List<DocumentoSolicitacaoJuntada> getDocumentosSemTermos() {
    if (documentos == null) return new ArrayList<>();

    List<DocumentoSolicitacaoJuntada> documentosSemTermos = new ArrayList<>();

    for (DocumentoSolicitacaoJuntada documentoSolicitacaoJuntada : documentos) {
      // Both checks compare ids, so a type object here must have a non-null id or getId().equals
      // throws NullPointerException.
      if (!TipoDocumento.ehTermoSolicitacaoJuntada(documentoSolicitacaoJuntada.getTipoDocumento())
          && !TipoDocumento.ehTermoArquivoNaoPaginavel(
              documentoSolicitacaoJuntada.getTipoDocumento())) {
        documentosSemTermos.add(documentoSolicitacaoJuntada);
      }
    }

    return documentosSemTermos;
  }

  public void setDocumentos(List<DocumentoSolicitacaoJuntada> documentos) {
    this.documentos = documentos;
  }

  public String getNiResponsavelEnvio() {
    return niResponsavelEnvio;
  }

  public void setNiResponsavelEnvio(String niResponsavelEnvio) {
    this.niResponsavelEnvio = niResponsavelEnvio;
  }

  public String getNomeResponsavelEnvio() {
    return nomeResponsavelEnvio;
  }

  public void setNomeResponsavelEnvio(String nomeResponsavelEnvio) {
    this.nomeResponsavelEnvio = nomeResponsavelEnvio;
  }

  public String getPapelResponsavelEnvio() {
    return papelResponsavelEnvio;
  }

  public String getJustificativa() {
    return justificativa;
  }

  public void setJustificativa(String justificativa) {
    this.justificativa = justificativa;
  }

  public void setPapelResponsavelEnvio(String papelResponsavelEnvio) {
    this.papelResponsavelEnvio = papelResponsavelEnvio;
  }

  public String getNomeSolicitante() {
    return nomeSolicitante;
  }

  public void setNomeSolicitante(String nomeSolicitante) {
    this.nomeSolicitante = nomeSolicitante;
  }

  public String getRelacaoSolicitanteProcesso() {
    return relacaoSolicitanteProcesso;
  }

  /**
   * The parameter is named relacao but sets relacaoSolicitanteProcesso.
   */
  public void setRelacaoSolicitanteProcesso(String relacao) {
    this.relacaoSolicitanteProcesso = relacao;
  }

  public Long getCpfRepresentanteEnvio() {
    return cpfRepresentanteEnvio;
  }

  public void setCpfRepresentanteEnvio(Long cpfRepresentanteEnvio) {
    this.cpfRepresentanteEnvio = cpfRepresentanteEnvio;
  }

  public String getNomeRepresentanteEnvio() {
    return nomeRepresentanteEnvio;
  }

  public void setNomeRepresentanteEnvio(String nomeRepresentanteEnvio) {
    this.nomeRepresentanteEnvio = nomeRepresentanteEnvio;
  }

  public String getNiResponsavelCancelamento() {
    return niResponsavelCancelamento;
  }

  public void setNiResponsavelCancelamento(String niResponsavelCancelamento) {
    this.niResponsavelCancelamento = niResponsavelCancelamento;
  }

  public String getNomeResponsavelCancelamento() {
    return nomeResponsavelCancelamento;
  }

  public void setNomeResponsavelCancelamento(String nomeResponsavelCancelamento) {
    this.nomeResponsavelCancelamento = nomeResponsavelCancelamento;
  }

  public Long getCpfRepresentanteCancelamento() {
    return cpfRepresentanteCancelamento;
  }

  public void setCpfRepresentanteCancelamento(Long cpfRepresentanteCancelamento) {
    this.cpfRepresentanteCancelamento = cpfRepresentanteCancelamento;
  }

  public String getPapelResponsavelCancelamento() {
    return papelResponsavelCancelamento;
  }

  public void setPapelResponsavelCancelamento(String papelResponsavelCancelamento) {
    this.papelResponsavelCancelamento = papelResponsavelCancelamento;
  }

  public String getNomeRepresentanteCancelamento() {
    return nomeRepresentanteCancelamento;
  }

  public void setNomeRepresentanteCancelamento(String nomeRepresentanteCancelamento) {
    this.nomeRepresentanteCancelamento = nomeRepresentanteCancelamento;
  }

  public boolean isEhRespostaIntimacao() {
    return ehRespostaIntimacao;
  }

  public void setEhRespostaIntimacao(boolean ehRespostaIntimacao) {
    this.ehRespostaIntimacao = ehRespostaIntimacao;
  }
}
