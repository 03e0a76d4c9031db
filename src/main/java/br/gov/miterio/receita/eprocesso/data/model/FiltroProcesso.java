package br.gov.miterio.receita.eprocesso.data.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Filtro da pesquisa de processos, enviado como corpo JSON da pesquisa.
 */
public class FiltroProcesso implements Serializable {

    //CAMPOS
    private String numeroProcesso; //número do processo
    private String niInteressado; //CPF ou CNPJ do interessado, só dígitos
    private Date dataInicio; //data de protocolo inicial
    private Date dataFim; //data de protocolo final
    private String indicadorTipoResponsabilidade; //tipos de interessado pesquisados ("AM" para todos)

    //MÉTODOS
    public String getNumeroProcesso() {
        return numeroProcesso;
    }

    public void setNumeroProcesso(String numeroProcesso) {
        this.numeroProcesso = numeroProcesso;
    }

    public String getNiInteressado() {
        return niInteressado;
    }

    public void setNiInteressado(String niInteressado) {
        this.niInteressado = niInteressado;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public void setIndicadorTipoResponsabilidade(String indicadorTipoResponsabilidade) {
        this.indicadorTipoResponsabilidade = indicadorTipoResponsabilidade;
    }
}
