package br.gov.miterio.receita.eprocesso.data.model.v4;

/**
 * Dados da assinatura com certificado em nuvem que voltam do prestador (parâmetros code,
 * code_challenge e psc) e seguem no envio da solicitação. Vazio quando não há assinatura.
 */
public class CertificadoDigitalNuvem {

    private String code;
    private String codeChallenge;
    private String psc;

    public CertificadoDigitalNuvem() {
    }

    public CertificadoDigitalNuvem(String code, String codeChallenge, String psc) {
        this.code = code;
        this.codeChallenge = codeChallenge;
        this.psc = psc;
    }
}
