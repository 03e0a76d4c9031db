package br.gov.miterio.receita.eprocesso.data.model;

import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.rfb.util.Strings;

/**
 * Classe que representa a autorização do dispositivo móvel
 */
public class Autorizacao  {

    //CAMPOS
    private String ni;//Número de inscrição
    private String nomeDispositivo;//Nome único para o dispositivo
    private String palavraChave;//Palavra chave definida pelo usuário
    private String token;//Chave gerada após o último cadastro bem sucedido
    private String formaAcesso;//Tipo de acesso utilizado pelo usuario

    //CONSTRUTOR
    public Autorizacao() {
    }

    //MÉTODOS
    public String getNi() {
        return ni;
    }

    public void setNi(String ni) {
        this.ni = ni;
    }

    public String getNomeDispositivo() {
        return nomeDispositivo;
    }

    public void setNomeDispositivo(String nomeDispositivo) {
        this.nomeDispositivo = nomeDispositivo;
    }

    public String getPalavraChave() {
        return palavraChave;
    }

    public void setPalavraChave(String palavraChave) {
        this.palavraChave = palavraChave;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Delegates the emptiness check to Strings.isNotEmpty, so what counts as empty is decided
     * there.
     */
    public boolean contemPalavraChave() {
        return Strings.isNotEmpty(palavraChave);
    }

    public String getFormaAcesso() {
        return formaAcesso;
    }

    public void setFormaAcesso(String formaAcesso) {
        this.formaAcesso = formaAcesso;
    }

    /**
     * formaAcesso is matched as an exact string: "1" code, "2" certificate, "3" gov.br. A null
     * value makes all three checks return false, and "01" or " 1" match none.
     */
    public boolean ehDispositivoCadastradoComCodigoAcesso() {
        return formaAcesso != null && formaAcesso.equals(Constantes.LOGADO_COM_CODIGO_ACESSO);
    }

    public boolean ehDispositivoCadastradoComCertificadoDigital() {
        return formaAcesso != null && formaAcesso.equals(Constantes.LOGADO_COM_CERTIFICADO);
    }

    public boolean ehGovBr() {
        return formaAcesso != null && formaAcesso.equals(Constantes.LOGADO_COM_GOV_BR);
    }
}
