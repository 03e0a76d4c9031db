package br.gov.miterio.receita.eprocesso.data.model;

/**
 * Erro devolvido pelo serviço de cadastro de dispositivos. O código diz se o token do dispositivo
 * foi desativado ou expirou.
 */
public class ErroCadastroDispositivos {

    //CONSTANTES
    public static final String CODIGO_TOKEN_DESATIVADO = "TOKEN_DESATIVADO";
    public static final String CODIGO_TOKEN_EXPIRADO = "TOKEN_EXPIRADO";

    //CAMPOS
    private String code; //código do erro
    private String message; //mensagem para o usuário

    //MÉTODOS
    public String getMessage() {
        return message;
    }

    public boolean isTokenDesativado() {
        return CODIGO_TOKEN_DESATIVADO.equals(code);
    }

    public boolean isTokenExpirado() {
        return CODIGO_TOKEN_EXPIRADO.equals(code);
    }
}
