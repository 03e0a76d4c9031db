package br.gov.miterio.receita.eprocesso.data.model.v4;

/**
 * Prestador de serviço de certificação em nuvem com que o usuário pode assinar; a url abre a
 * assinatura no prestador.
 */
public class Psc {

    private String psc;
    private String url;

    public String getPsc() {
        return psc;
    }

    public String getUrl() {
        return url;
    }
}
