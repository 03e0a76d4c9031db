/*
 * Shows a list of processes handed over in the launching intent, together with the searched
 * identifier and the filter that produced it, and lets the user open a process or share an image
 * of the list. onCreate reads the three extras and warns when the list reached the maximum record
 * count. It then looks up the views, wires the listeners and fills the screen, and onResume fills
 * it again each time the screen returns. The processos field is the shared state: it comes from
 * the intent, the refresh callback replaces it, and atualizaLista rebuilds the adapter from it.
 * The interested party's name comes from a matching process when one exists, otherwise from a
 * remote user lookup.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.FiltroProcesso;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.data.model.Usuario;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.adapter.ProcessosAdapter;
import br.gov.miterio.receita.eprocesso.ui.callback.ProcessosCallback;
import br.gov.miterio.receita.eprocesso.util.Analytics;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import java.io.File;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListarProcessosActivity extends EProcessoActivity{

    private List<Processo> processos;
    private ListView lvProcessos;
    private TextView tvNiInteressado;
    private TextView tvNomeInteressado;
    private String niFiltroPesquisa;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FiltroProcesso filtro;
    private ProcessosAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listar_processos);
        // Unchecked casts: each extra must have been put as a Serializable of the matching type,
        // and filtro is kept unchanged so the refresh listener can repeat the same query.
        processos = (List<Processo>) getIntent().getSerializableExtra("processos");
        niFiltroPesquisa = (String) getIntent().getSerializableExtra("niPesquisa");
        filtro = (FiltroProcesso)  getIntent().getSerializableExtra("filtro");

        // Reaching or passing Constantes.NUMERO_MAXIMO_REGISTROS only shows an alert; the list is
        // still built and displayed below.
        if (processos.size() >= Constantes.NUMERO_MAXIMO_REGISTROS) {
            mensagemDeAlerta(this.getString(R.string.msg_pesquisa_retornou_numero_maximo_registros));
        }

        // initListeners and loadScreenObjects use the views that initLayout looks up, so this
        // order must be kept.
        initLayout();
        initListeners();
        loadScreenObjects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as part of the lifecycle, so on first launch the adapter and name
        // lookup run twice; later resumes redraw from whatever processos currently holds.
        loadScreenObjects();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rfb_compartilhar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // The share action sets the header's background, renders the list and that header into an
        // image file, and offers it through a chooser as a PNG stream.
        if (item.getItemId() == R.id.action_share) {
            ViewGroup listaProcessos = findViewById(R.id.lv_processos);
            ViewGroup layoutNiNome = findViewById(R.id.layout_ni_nome_interessado);
            layoutNiNome.setBackgroundResource(R.color.background_gelo);

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/png");

            File file = ImageUtil.gerarImagemParaCompatilhamento(listaProcessos, true, layoutNiNome);

            Uri screenshotUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, "br.gov.miterio.receita.eprocesso.provider", Objects.requireNonNull(file))
                    : Uri.fromFile(file);

            intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            startActivity(Intent.createChooser(intent, getText(R.string.actionmenu_share_with)));
        }

        // Returns true for every item, so the selection counts as handled whatever the superclass
        // returned.
        return true;
    }

    private void initLayout(){
        initToolBar();

        this.tvNiInteressado = findViewById(R.id.tv_ni_interessado);
        this.tvNomeInteressado =  findViewById(R.id.tv_nome_interessado);
        this.lvProcessos = findViewById(R.id.lv_processos);
        this.mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);
        // The layout starts disabled, so the refresh listener set below does not fire from a pull
        // gesture while it stays disabled.
        this.mSwipeRefreshLayout.setEnabled(false);
    }

    private void initListeners(){
        this.lvProcessos.setOnItemClickListener((parent, view, position, id) -> detalharProcesso(position));
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the original search with the stored filtro; a successful body replaces
                // processos and the adapter is rebuilt, while an error response shows an alert and
                // keeps the old list.
                EProcessoClient.getInstance()
                        .getProcessoService()
                        .obterProcessosPorFiltro(filtro)
                        .enqueue(new ProcessosCallback<List<Processo>>(ListarProcessosActivity.this, niFiltroPesquisa, filtro) {
                            @Override
                            public void onResponse(Call<List<Processo>> call, Response<List<Processo>> response) {
                                if (response.isSuccessful()) {
                                    processos = response.body();
                                    atualizaLista();
                                } else {
                                    mensagemDeAlerta(response);
                                }

                                // Stopping the spinner in both onResponse and onFailure keeps it
                                // from spinning after any outcome.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public void onFailure(Call<List<Processo>> call, Throwable t) {
                                super.onFailure(call, t);
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
            }
        });
    }

    private void loadScreenObjects(){
        atualizaLista();
        // The searched NI is shown formatted by CpfCnpjUtil rather than as the raw string.
        tvNiInteressado.setText(CpfCnpjUtil.formatar(niFiltroPesquisa));
        obterNomeInteressado();
    }

    /**
     * A new adapter is built around the current processos list on every call, so it always shows
     * the list the field last held.
     */
    private void atualizaLista(){
        this.listAdapter = new ProcessosAdapter(processos, this);
        lvProcessos.setAdapter(this.listAdapter);
    }

    private void obterNomeInteressado() {

        // Takes the name of the first process whose interested-party NI equals the searched NI
        // exactly; with three processes where only the second matches, that name is shown and the
        // loop stops.
        for (Processo processo : processos) {
            if (niFiltroPesquisa.equals(processo.getNiInteressado())) {
                tvNomeInteressado.setText(processo.getNomeInteressado());
                break;
            }
        }

        // If the process list return by filter it is empty or the name of process list is different from niFiltroPesquisa
        if (Strings.isEmpty(tvNomeInteressado.getText().toString())) {
            // Because the label keeps its text across calls, on later resumes this remote lookup
            // runs only if no name has been set yet; success fills the label, an error response or
            // network failure shows an alert.
            EProcessoClient.getInstance().getUsuarioService().obterNomeUsuario(niFiltroPesquisa).enqueue(new Callback<Usuario>() {
                @Override
                public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                    if (response.isSuccessful()) {
                        // requireNonNull throws if a successful response arrives without a body.
                        tvNomeInteressado.setText(Objects.requireNonNull(response.body()).getNome());
                    } else {
                        mensagemDeAlertaAPI(response);
                    }
                }

                @Override
                public void onFailure(Call<Usuario> call, Throwable t) {
                    mensagemDeAlerta(R.string.msg_erro_generico);
                }
            });
        }
    }

    private void detalharProcesso(int position) {
        // getItemAtPosition returns the adapter's item for the tapped row, cast to Processo.
        Processo processo = (Processo) this.lvProcessos.getItemAtPosition(position);
        // An NI exactly CpfCnpjUtil.TAMANHO_CPF characters long is logged as a CPF search; any
        // other length is logged as CNPJ.
        boolean isCpfSelecionado = processo.getNiInteressado().length() == CpfCnpjUtil.TAMANHO_CPF;

        new Analytics(this).setScreenHint(isCpfSelecionado ? "Consultou listagem por CPF" : "Consultou listagem por CNPJ");

        // Fetches the full process by number; ProcessosCallback receives niFiltroPesquisa and
        // handles the response itself.
        EProcessoClient.getInstance()
                .getProcessoService()
                .obterProcessoPorNumero(processo.getNumeroProcesso())
                .enqueue(new ProcessosCallback<Processo>(this, niFiltroPesquisa));
    }
}
