/*
 * Maps each responsibility code sent by the API to a short label and a drawable for display. Gson
 * matches JSON strings through SerializedName, while getTipoResponsabilidadePorCodigo matches
 * plain strings against codigo, so each annotation and codigo must hold the same text.
 */
package br.gov.miterio.receita.eprocesso.data.model;

import br.gov.miterio.receita.eprocesso.R;

import com.google.gson.annotations.SerializedName;

/**
 * Enum que representa os tipos de responsabilidade do processo
 */
public enum TipoResponsabilidade {

    //CONSTANTES
    @SerializedName("0")
    NAO_INFORMADO("0", "", R.drawable.circle_white),
    @SerializedName("1")
    SOLIDARIO("1", "Sol",R.drawable.circle_blue),
    @SerializedName("2")
    SUBSIDIARIO("2", "Sub",R.drawable.circle_green);

    //CAMPOS
    private final String codigo;//correspondente a API
    /**
     * Empty for NAO_INFORMADO, so that case shows no label.
     */
    private final String abreviatura;//correspondente a aplicacao
    private final int imageId;//Identificador da imagem

    //CONSTRUTOR
    TipoResponsabilidade(String codigo, String abreviatura, int imageId) {
        this.codigo = codigo;
        this.abreviatura = abreviatura;
        this.imageId = imageId;
    }

    //MÉTODOS

    public String getCodigo() {
        return codigo;
    }

    public String getAbreviatura() {
        return abreviatura;
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * Scans values() in declaration order comparing codigo; a null or unknown code, e.g. "3",
     * returns NAO_INFORMADO rather than null.
     */
    public static TipoResponsabilidade getTipoResponsabilidadePorCodigo(String codigo) {

        for (TipoResponsabilidade tipoResponsabilidade : TipoResponsabilidade.values()) {
            if (tipoResponsabilidade.getCodigo().equals(codigo)) {
                return tipoResponsabilidade;
            }
        }

        return NAO_INFORMADO;
    }
}
