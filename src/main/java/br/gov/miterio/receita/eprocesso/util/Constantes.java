/*
 * Collects app-wide constants on top of the shared rfb Constantes: limits, login type codes,
 * Intent and header keys, service base URLs and file size caps. VERSAO and DISPOSITIVO are read
 * from Build when the class loads, so they describe the device that runs the app.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.os.Build;

/**
 * Contantes utilizadas no app
 */
public class Constantes extends br.gov.miterio.receita.rfb.util.Constantes {

    // Constantes gerais
    public static final String NOME_APP = "e-Processo";

    public static final int QUANTIDADE_CARACTERES_ATIVACAO_MIN = 6;
    public static final String VERSAO = Build.VERSION.RELEASE;
    public static final String DISPOSITIVO = Build.MODEL;
    public static final int NUMERO_MAXIMO_REGISTROS = 40;
    /**
     * FavoritarProcessoTask checks this limit before it calls the service: with 40 favorites
     * already stored, the next attempt fails with an error message and no request is sent.
     */
    public static final int NUMERO_MAXIMO_FAVORITOS = 40;
    public static final int LIMITE_MAX_ALEGACOES = 40;

    /**
     * Characters barred from user text, listed one per string; the backslash and the double quote
     * appear escaped.
     */
    public static final String[] CARACTERES_ESPECIAIS_PROIBIDOS_SEPARADOS_ESPACO = {"@", "%", "'", "[", "]", "&", "+", "|", "#", "\\", ":", "*", "?", "\"", "<", ">"};

    // Níveis de conta
    public static final Integer NIVEL_BRONZE = 1;
    public static final Integer NIVEL_PRATA = 2;
    public static final Integer NIVEL_OURO = 3;

    // Tipos Categorias Cadastro de dispositivo
    public static final String CODIGO_EPROCESSO_CADASTRO_DISPOSITIVOS = "2";

    // Tipos logado Auth
    public static final String LOGADO_COM_CERTIFICADO = "2";
    /**
     * Login types are codes held as strings: "1" is access code, "2" is certificate and "3" is
     * gov.br, so comparisons must use string equality.
     */
    public static final String LOGADO_COM_GOV_BR = "3";
    public static final String LOGADO_COM_CODIGO_ACESSO = "1";

    public static final String AUTH_TOKEN_GOV_BR = "token_gov_br";

    public static final String AUTH_TIPO = "tipoLogin";
    public static final String AUTH_SUBJECT = "subject";
    public static final String AUTH_NOME = "nome";
    public static final String AUTH_SELOS = "selos";

    // Versão do app
    public static final String VERSAO_APP = "8.1.1";

    public static final String INDICADOR_PESQUISA_TODOS_TIPOS_INTERESSADOS = "AM";
    public static final String RESPONSAVEL_LEGAL = "responsavel_legal";


    // Comunicação entre activities / fragments
    public static final String PROCESSO_KEY = "processo";
    public static final String AUTORIZACAO_EM_USO_KEY = "autorizacao_em_uso";


    // Código do tema "outros"
    public static final int CODIGO_TEMA_OUTROS_9999 = 9999;

    public static final String HEADER_PLATAFORMA = "plataforma";
    public static final String HEADER_NI_USUARIO = "niUsuario";
    public static final String HEADER_VERSAO = "versao";
    public static final String HEADER_VERSAO_APP = "versao_app";
    public static final String HEADER_APLICATIVO = "aplicativo";
    public static final String HEADER_DISPOSITIVO = "dispositivo";
    public static final String HEADER_TOKEN = "token";
    public static final String HEADER_TIPO_AUTENTICACAO = "tipo_autenticacao";

    // Scope para obter o Token OAuth para a conta google
    public static final String SCOPE_CONTA_GOOGLE = "audience:server:client_id:CLIENT_ID_PLACEHOLDER.apps.googleusercontent.com";

    /**
     * Every REST base URL shares this host; BASE_URL_REST and BASE_URL_CADASTRO_DISPOSITIVOS
     * differ only in their path.
     */
    private static final String SERVICOS_RFB_REST_BASE_URL = "https://servicos.example:443";
    public static final String BASE_URL_REST = SERVICOS_RFB_REST_BASE_URL + "/servicos-rfb/v2/eprocesso/";
    public static final String BASE_URL_CADASTRO_DISPOSITIVOS = SERVICOS_RFB_REST_BASE_URL + "/servicos-rfb/v2/Util/";

    public static final String RECIBO = "recibo";

    // Arquivos
    public static final int ARQUIVO_TAMANHO_MAXIMO_MB = 15;
    /**
     * Byte limits use binary megabytes, so 15 MB gives 15 * 1024 * 1024 = 15,728,640 bytes.
     */
    public static final int ARQUIVO_TAMANHO_MAXIMO_BYTES = ARQUIVO_TAMANHO_MAXIMO_MB * 1024 * 1024;
    public static final int ARQUIVO_SOLICITACAO_TAMANHO_MAXIMO_MB = 150;
    /**
     * 150 * 1024 * 1024 = 157,286,400, well below the int maximum of about 2.1 billion, so the
     * product does not overflow.
     */
    public static final int ARQUIVO_SOLICITACAO_TAMANHO_MAXIMO_BYTES = ARQUIVO_SOLICITACAO_TAMANHO_MAXIMO_MB * 1024 * 1024;
    public static final int ARQUIVO_NAO_PAGINAVEL_TAMANHO_MAXIMO_MB = 150;
    public static final int ARQUIVO_NAO_PAGINAVEL_TAMANHO_MAXIMO_BYTES = ARQUIVO_NAO_PAGINAVEL_TAMANHO_MAXIMO_MB * 1024 * 1024;
    public static final int DOCUMENTO_QUANTIDADE_MAXIMA = 15;

    public static final String BADGE_FAVORITOS_COUNT = "badge_favoritos_count";

    public static final String SJD_KEY = "sjd";

}
