package br.gov.miterio.receita.eprocesso;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.gov.miterio.receita.eprocesso";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final boolean USE_CRASHLYTICS = true;
    public static final boolean USE_ANALYTICS = true;
    public static final boolean BYPASS_TOKEN_VALIDATION_IN_BACKEND = false;
    public static final String SERVICOS_RFB_URL = "https://movel02.receita.miterio.gov.br";
    public static final String SERVICOS_RFB_PATH = "/servicos-rfb/v2/eprocesso/";
    public static final int SERVICOS_RFB_PORTA = 443;
    public static final String SERVICO_CADASTRO_DISPOSITIVOS_URL = "https://movel02.receita.miterio.gov.br";
    public static final int SERVICO_CADASTRO_DISPOSITIVOS_PORTA = 443;
    public static final String URL_GOVBR = "https://sso.acesso.gov.br";

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final int VERSION_CODE = 8010100;
    public static final String VERSION_NAME = "8.1.1";
    public static final String FLAVOR = "pro";
}
