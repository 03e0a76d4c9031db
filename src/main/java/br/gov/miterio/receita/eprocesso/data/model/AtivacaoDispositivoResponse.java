package br.gov.miterio.receita.eprocesso.data.model;

/**
 * Resposta da ativação do dispositivo. O código de retorno "00" indica sucesso, e então o token
 * identifica o dispositivo ativado.
 */
public class AtivacaoDispositivoResponse {

    //CAMPOS
    private String codigoRetorno; //"00" para sucesso
    private String mensagemRetorno; //mensagem do servidor quando não houve sucesso
    private String token; //token do dispositivo ativado

    //MÉTODOS
    public String getCodigoRetorno() {
        return codigoRetorno;
    }

    public String getMensagemRetorno() {
        return mensagemRetorno;
    }

    public String getToken() {
        return token;
    }
}
