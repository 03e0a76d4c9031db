/*
 * Shows the details of the process held by the host activity, reading every value from its
 * getProcessoSelecionado(). onAttach keeps the host. onViewCreated then binds the views, wires the
 * button and fills the screen, in that order, because the later steps use the fields the first one
 * sets. Each optional text row is filled when its value is non-null and not "", and is hidden
 * otherwise. The interested-party row shows either the party matching the search NI or the main
 * interested party. The button opens PartesInteressadasActivity with the main party followed by
 * the solidariosSubsidiarios.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Responsavel;
import br.gov.miterio.receita.eprocesso.data.model.TipoResponsabilidade;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.PartesInteressadasActivity;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class DetalhesProcessoFragment extends Fragment {

    /**
     * Host activity and sole data source for this screen, set in onAttach, so it is ready before
     * onViewCreated runs.
     */
    private DetalharProcessoActivity activity;
    private TextView tvNiInteressado;
    private TextView tvNomeInteressado;
    private ImageView ivTipoInteressado;
    private TextView tvTipoInteressado;
    private TextView tvTipo;
    private TextView tvSubtipo;
    private TextView tvTributos;
    private TextView tvLocalizacao;
    private TextView tvAtividadeAtual;
    private TextView tvSituacao;
    private TextView tvPendencia;
    private ImageView ivInstituicao;
    private Button btVerPartesInteressadas;
    private LinearLayout layoutInteressado;
    private LinearLayout layoutTipo;
    private LinearLayout layoutSubtipo;
    private LinearLayout layoutTributos;
    private RelativeLayout layoutLocalizacao;
    private LinearLayout layoutAtividadeAtual;
    private LinearLayout layoutPendencia;
    private LinearLayout layoutSituacao;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        this.activity = (DetalharProcessoActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the next two calls, which dereference the view fields it assigns;
        // swapping the order would throw NullPointerException.
        initLayout();
        initListeners();
        loadScreenObjects();
    }

    /**
     * Looks up views on getView(), the view returned by onCreateView, so this only works from
     * onViewCreated onward.
     */
    private void initLayout() {
        tvNiInteressado = getView().findViewById(R.id.tv_ni_interessado);
        tvNomeInteressado = getView().findViewById(R.id.tv_nome_interessado);
        ivTipoInteressado = getView().findViewById(R.id.image_view_tipo_interessado);
        tvTipoInteressado = getView().findViewById(R.id.tv_tipo_interessado);
        tvTipo = getView().findViewById(R.id.tv_tipo);
        tvSubtipo = getView().findViewById(R.id.tv_subtipo);
        tvTributos = getView().findViewById(R.id.tv_tributos);
        tvLocalizacao = getView().findViewById(R.id.tv_localizacao);
        tvAtividadeAtual = getView().findViewById(R.id.tv_atividade_atual);
        tvSituacao = getView().findViewById(R.id.tv_situacao);
        tvPendencia = getView().findViewById(R.id.tv_pendencia);
        ivInstituicao = getView().findViewById(R.id.instituicao);
        btVerPartesInteressadas = getView().findViewById(R.id.bt_ver_partes);
        layoutInteressado = getView().findViewById(R.id.layout_interessado);
        layoutTipo = getView().findViewById(R.id.layout_tipo);
        layoutSubtipo = getView().findViewById(R.id.layout_subtipo);
        layoutTributos = getView().findViewById(R.id.layout_tributos);
        layoutLocalizacao = getView().findViewById(R.id.layout_localizacao);
        layoutAtividadeAtual = getView().findViewById(R.id.layout_atividade);
        layoutSituacao = getView().findViewById(R.id.layout_situacao);
        layoutPendencia = getView().findViewById(R.id.layout_pendencia);
    }

    private void initListeners() {
        btVerPartesInteressadas.setOnClickListener(view -> exibirPartessInteressadas());
    }

    /**
     * Builds the list for the parties screen. The first entry is a new Responsavel carrying only
     * the main party's NI and name, and the solidariosSubsidiarios follow in their stored order.
     * For example, two solidarios give an extra of three entries with the main party at index 0.
     */
    private void exibirPartessInteressadas() {
        List<Responsavel> solidariosSubsidiarios = activity.getProcessoSelecionado().getSolidariosSubsidiarios();

        ArrayList<Responsavel> responsaveis = new ArrayList<>();
        Responsavel responsavel = new Responsavel();
        responsavel.setNi(activity.getProcessoSelecionado().getNiInteressado());
        responsavel.setNome(activity.getProcessoSelecionado().getNomeInteressado());
        responsaveis.add(responsavel);
        responsaveis.addAll(solidariosSubsidiarios);

        Intent intent = new Intent(activity.getApplicationContext(), PartesInteressadasActivity.class);
        // The ArrayList goes through the Serializable putExtra overload under the key
        // "partesInteressadas", which the receiving activity has to read with the same key.
        intent.putExtra("partesInteressadas", responsaveis);

        activity.startActivity(intent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detalhes_processo, container, false);
    }

    /**
     * A search NI on the host switches the party row to the searched person; without one the main
     * interested party is shown.
     */
    private void loadScreenObjects() {
        if (activity.getNiFiltroPesquisa() != null) {
            loadInteressadoFiltroPesquisa(activity.getNiFiltroPesquisa());
        } else {
            loadInteressadoPrincipal();
        }

        if (activity.getProcessoSelecionado().getTipo() != null && !activity.getProcessoSelecionado().getTipo().equals("")) {
            tvTipo.setText(activity.getProcessoSelecionado().getTipo());
        } else {
            layoutTipo.setVisibility(View.GONE);
        }

        if (activity.getProcessoSelecionado().getSubtipo() != null && !activity.getProcessoSelecionado().getSubtipo().equals("")) {

            tvSubtipo.setText(activity.getProcessoSelecionado().getSubtipo());

        } else {
            layoutSubtipo.setVisibility(View.GONE);
        }

        if (activity.getProcessoSelecionado().getTributo() != null && !activity.getProcessoSelecionado().getTributo().equals("")) {
            tvTributos.setText(activity.getProcessoSelecionado().getTributo());
        } else {
            layoutTributos.setVisibility(View.GONE);
        }

        if (activity.getProcessoSelecionado().getLocalizacao() != null && !activity.getProcessoSelecionado().getLocalizacao().equals("")) {
            tvLocalizacao.setText(activity.getProcessoSelecionado().getLocalizacao());
        } else {
            layoutLocalizacao.setVisibility(View.GONE);
        }

        if (activity.getProcessoSelecionado().getAtividadeAtual() != null && !activity.getProcessoSelecionado().getAtividadeAtual().equals("")) {
            tvAtividadeAtual.setText(activity.getProcessoSelecionado().getAtividadeAtual());
        } else {
            layoutAtividadeAtual.setVisibility(View.GONE);
        }

        if (activity.getProcessoSelecionado().getSituacao() != null && !activity.getProcessoSelecionado().getSituacao().equals("")) {
            tvSituacao.setText(activity.getProcessoSelecionado().getSituacao());
        } else {
            layoutSituacao.setVisibility(View.GONE);
        }

        // tipoUnidade picks the logo: 4 gives marca_carf, 8 gives marca_pgfn, and any other value
        // gives marca_rfb.
        if (activity.getProcessoSelecionado().getTipoUnidade() == 4) {
            ivInstituicao.setImageDrawable(getResources().getDrawable(R.drawable.marca_carf));
        } else if (activity.getProcessoSelecionado().getTipoUnidade() == 8) {
            ivInstituicao.setImageDrawable(getResources().getDrawable(R.drawable.marca_pgfn));
        } else {
            ivInstituicao.setImageDrawable(getResources().getDrawable(R.drawable.marca_rfb));
        }

        // Unlike the rows above, this one is checked with Strings.isNotEmpty and is hidden when
        // that check fails.
        if (Strings.isNotEmpty(activity.getProcessoSelecionado().getPendencia())) {
            tvPendencia.setText(activity.getProcessoSelecionado().getPendencia());
        } else {
            layoutPendencia.setVisibility(View.GONE);
        }

        // With no solidarios the list would hold only the main party already shown above, so the
        // button is hidden.
        if (activity.getProcessoSelecionado().getSolidariosSubsidiarios().isEmpty()) {
            btVerPartesInteressadas.setVisibility(View.GONE);
        }
    }

    /**
     * Both NI and name must be non-null and not ""; if either is missing, the whole party block is
     * hidden. When shown, the NI goes through CpfCnpjUtil.formatar and the row gets the orange
     * circle and the main-party abbreviation.
     */
    private void loadInteressadoPrincipal() {
        if (activity.getProcessoSelecionado().getNiInteressado() != null && !activity.getProcessoSelecionado().getNiInteressado().equals("")
                && activity.getProcessoSelecionado().getNomeInteressado() != null && !activity.getProcessoSelecionado().getNomeInteressado().equals("")) {
            tvNiInteressado.setText(CpfCnpjUtil.formatar(activity.getProcessoSelecionado().getNiInteressado()));
            tvNomeInteressado.setText(activity.getProcessoSelecionado().getNomeInteressado());
            ivTipoInteressado.setImageResource(R.drawable.circle_orange);
            tvTipoInteressado.setText(R.string.abreviatura_interessado_principal);
        } else {
            layoutInteressado.setVisibility(View.GONE);
        }
    }

    /**
     * Checked in order: a search NI equal to the main party's NI shows the main party. Otherwise
     * the solidarios are scanned, and a match shows that party with its own responsibility type.
     * With no match an alert is shown and the main party is displayed instead.
     */
    private void loadInteressadoFiltroPesquisa(String niFiltroPesquisa) {
        if (niFiltroPesquisa.equals(activity.getProcessoSelecionado().getNiInteressado())) {
            loadInteressadoPrincipal();
            return;
        }

        Responsavel responsavelEncontrado = null;

        for (Responsavel solidario : activity.getProcessoSelecionado().getSolidariosSubsidiarios()) {
            // The loop does not stop at the first match, so if several solidarios share the NI,
            // the last one is shown.
            if (solidario.getNi().equals(niFiltroPesquisa)) {
                responsavelEncontrado = solidario;
            }
        }

        if (responsavelEncontrado != null) {
            TipoResponsabilidade tipoResponsabilidade = responsavelEncontrado.getIndicadorTipoResponsabilidade();
            // The abbreviation and the marker image both come from the matched party's
            // TipoResponsabilidade, distinguishing it from the orange main-party marker.
            tvTipoInteressado.setText(tipoResponsabilidade.getAbreviatura());
            ivTipoInteressado.setImageResource(tipoResponsabilidade.getImageId());
            // The search NI is formatted here; it is equal to the matched party's NI.
            tvNiInteressado.setText(CpfCnpjUtil.formatar(niFiltroPesquisa));
            tvNomeInteressado.setText(responsavelEncontrado.getNome());
        } else {
            activity.mensagemDeAlerta(getResources().getString(R.string.msg_erro_recuperacao_dados_responsavel));
            loadInteressadoPrincipal();
        }
    }
}
