/*
 * BaseAdapter that lists the documents of a solicitação de juntada, showing each one's tipo, file
 * name and size in KB. Each row gets one of three view types from the document's origem and tipo.
 * Deleting is allowed unless the origem is SISTEMA or the tipo is a non-pageable file term, and
 * editing also needs origem GERADO. setDocumentos swaps the list.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.constants.OrigemArquivo;
import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;

import java.util.List;
import java.util.Locale;

public class DocumentoSolicitacaoJuntadaAdapter extends BaseAdapter {

    /**
     * View type values, which must stay in the range 0 to getViewTypeCount() - 1.
     */
    public static final int SEM_PERMISSAO_OPERACAO = 0;
    public static final int PERMITE_EXCLUSAO_ALTERACAO = 1;
    public static final int PERMITE_SOMENTE_EXCLUSAO = 2;

    private final Context context;
    private List<DocumentoSolicitacaoJuntada> documentos;

    public DocumentoSolicitacaoJuntadaAdapter(Context context, List<DocumentoSolicitacaoJuntada> documentos) {
        this.context = context;
        this.documentos = documentos;
    }

    @Override
    public int getCount() {
        return this.documentos.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public DocumentoSolicitacaoJuntada getItem(int position) {
        return this.documentos.get(position);
    }

    @Override
    public int getItemViewType(int position) {

        DocumentoSolicitacaoJuntada documento = this.documentos.get(position);

        // Editing is only checked once deleting is allowed. Example: origem GERADO and an ordinary
        // tipo gives 1, and origem SISTEMA gives 0.
        if (permiteExcluir(documento)) {
            return (permiteEditar(documento)) ? PERMITE_EXCLUSAO_ALTERACAO : PERMITE_SOMENTE_EXCLUSAO;
        }

        return SEM_PERMISSAO_OPERACAO;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three constants above, since ListView uses the view type as an index into
        // its recycling pools.
        return 3;
    }

    private boolean permiteExcluir(DocumentoSolicitacaoJuntada documento) {

        //arquivos de origem SISTEMA não podem ser excluídos
        if (!OrigemArquivo.SISTEMA.getDescricao().equals(documento.getOrigem())) {

            //termos de arquivo não paginável não podem ser excluídos
            if (!TipoDocumento.ehTermoArquivoNaoPaginavel(documento.getTipoDocumento())) {

                return true;
            }
        }

        return false;
    }

    private boolean permiteEditar(DocumentoSolicitacaoJuntada documento) {

        //somente arquivos de origem GERADO permitem edição
        if (OrigemArquivo.GERADO.getDescricao().equals(documento.getOrigem())) {

            //termos de arquivo não paginável não permitem alteração
            if (!TipoDocumento.ehTermoArquivoNaoPaginavel(documento.getTipoDocumento())) {

                return true;
            }
        }

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflating with parent but without attaching gives the row the parent's layout
            // params.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.listview_documento_solicitacao, parent, false);
        }

        DocumentoSolicitacaoJuntada documento = this.getItem(position);

        TextView tvTipoDocumento = convertView.findViewById(R.id.tv_tipo_documento);
        tvTipoDocumento.setText(documento.getTipoDocumento().getNome());

        TextView tvNomeDocumento = convertView.findViewById(R.id.tv_nome_arquivo);
        // Names ending in .txt are shown with .pdf; replace swaps every ".txt" in the name, not
        // just the ending.
        if (documento.getNomeArquivo() != null && documento.getNomeArquivo().endsWith(".txt")) {
            tvNomeDocumento.setText(documento.getNomeArquivo().replace(".txt", ".pdf"));
        } else {
            tvNomeDocumento.setText(documento.getNomeArquivo());
        }

        TextView tvTamanhoArquivo = convertView.findViewById(R.id.tv_tamanho_arquivo);
        tvTamanhoArquivo.setText(getTamanhoDocumentoEmKB(documento.getTamanhoArquivo()));

        return convertView;
    }

    /**
     * Converte determinada quantidade de bytes para uma formatação de kB
     *
     * @param tamanhoEmBytes quantidade de bytes
     * @return tamanho formatado em kB
     */
    public static String getTamanhoDocumentoEmKB(Integer tamanhoEmBytes) {
        // Multiplying by 1.0 forces floating division, so 1536 bytes gives "1.50 KB" rather than
        // 1. Locale.US always puts a dot before the decimals. A null size throws on unboxing.
        return String.format(Locale.US, "%.2f KB", ((tamanhoEmBytes * 1.0) / 1024));
    }

    public void setDocumentos(List<DocumentoSolicitacaoJuntada> documentos) {
        // Replaces the list that getCount, getItem and getView read.
        this.documentos = documentos;
    }

    public List<DocumentoSolicitacaoJuntada> getDocumentos() {
        return this.documentos;
    }
}
