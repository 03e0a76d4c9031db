/*
 * Lists processes stored locally as favourites, filtered live by the text box, and lets the user
 * open one or remove it from a swipe menu. loadScreenObjects queries the local database on a
 * worker thread, by the filter text when there is one and in full otherwise, then rebuilds the
 * adapter and the empty-list label. It runs on create, on every resume, after each edit of the
 * filter and after a confirmed deletion. Opening a favourite fetches the process remotely and,
 * when the stored copy lacks a formatted number, writes back the one returned. The analytics field
 * records hints at screen entry, on selection and on a successful result.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.adapter.ProcessosAdapter;
import br.gov.miterio.receita.eprocesso.ui.callback.ProcessosCallback;
import br.gov.miterio.receita.eprocesso.ui.task.AtualizarNumeroProcessoFavoritoTask;
import br.gov.miterio.receita.eprocesso.ui.task.FavoritarProcessoTask;
import br.gov.miterio.receita.eprocesso.util.Analytics;
import br.gov.miterio.receita.rfb.util.Strings;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ListarProcessosFavoritosActivity extends EProcessoActivity {

    private TextView tvListaVazia;
    private EditText etFiltroProcessoFavorito;
    private SwipeMenuListView lvProcessosFavoritos;
    private Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listar_processos_favoritos);

        analytics = new Analytics(this);
        analytics.setScreenHint("Acionou Favoritos");

        // initLayout must come first because the other steps use the views it looks up; the first
        // load is only started here and finishes asynchronously.
        initLayout();
        initListeners();
        loadScreenObjects();
        initSwipeActions();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also reloads, so the query runs twice when the activity first starts.
        loadScreenObjects();
    }

    private void initLayout() {
        initToolBar();
        tvListaVazia = findViewById(R.id.tv_lista_vazia);
        etFiltroProcessoFavorito = findViewById(R.id.et_filtro_processo_favorito);
        lvProcessosFavoritos = findViewById(R.id.lv_processos_favoritos);
    }

    private void initListeners(){
        lvProcessosFavoritos.setOnItemClickListener((parent, view, position, id) -> detalharProcesso(position));

        etFiltroProcessoFavorito.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts a new query; AsyncTask.execute uses the serial executor, so
                // queries finish in the order they started and the last text typed decides the
                // final list.
                loadScreenObjects();
            }
        });
    }

    private void loadScreenObjects(){

        // onPreExecute shows progress on the main thread, doInBackground queries the DAO on a
        // worker thread, and onPostExecute updates the views back on the main thread.
        new AsyncTask<Void, Void, List<Processo>>(){

            protected void onPreExecute() {
                initProgressBar();
            }

            @Override
            protected List<Processo> doInBackground(Void... params) {
                // Non-empty filter text goes to obterPorFiltro; an empty box returns every stored
                // favourite through obterTodos.
                if (Strings.isNotEmpty(etFiltroProcessoFavorito.getText().toString())) {

                    return EProcessoDataBase.getInstance().processoDAO().obterPorFiltro(etFiltroProcessoFavorito.getText().toString());

                } else {

                    return EProcessoDataBase.getInstance().processoDAO().obterTodos();
                }
            }

            @Override
            protected void onPostExecute(List<Processo> result) {
                // The adapter is replaced even for a null or empty result; in that case the
                // empty-list label is shown instead.
                lvProcessosFavoritos.setAdapter(new ProcessosAdapter(result, ListarProcessosFavoritosActivity.this));

                if (result == null || result.isEmpty()) {
                    tvListaVazia.setVisibility(View.VISIBLE);
                } else {
                    tvListaVazia.setVisibility(View.GONE);
                }

                // Progress is hidden only after the list and label have been updated.
                destroyProgressBar();
            }

        }.execute();


    }

    private void detalharProcesso(int position) {
        analytics.setScreenHint("Pesquisou por Favoritos");
        Processo processo = (Processo) this.lvProcessosFavoritos.getItemAtPosition(position);

        EProcessoClient.getInstance()
                .getProcessoService()
                .obterProcessoPorNumero(processo.getNumeroProcesso())
                .enqueue(new ProcessosCallback<Processo>(this) {
                    @Override
                    public void onResponse(Call<Processo> call, Response<Processo> response) {
                        // The base callback handles every response first; the extra work below
                        // runs only for successful ones.
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            tratarNulidadeNumeroProcessoFormatado(response, processo);
                            analytics.setScreenHint("Resultado por Favoritos");
                        }
                    }
                });
    }

    private void tratarNulidadeNumeroProcessoFormatado(Response<Processo> response, Processo processo) {
        // Writes back only when the stored favourite has no formatted number and the server
        // returned a body; a favourite saved with a null formatted number gets the server's value,
        // by id, the first time it is opened.
        if (processo.getNumeroProcessoFormatado() == null && response.body() != null) {
            String numeroProcessoFormatado = response.body().getNumeroProcessoFormatado();
            new AtualizarNumeroProcessoFavoritoTask(processo.getId(), numeroProcessoFormatado).execute();
        }
    }

    private void initSwipeActions() {
        // The creator adds one item to each row's swipe menu, so that item is always at index 0.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(R.color.ColorPrimary);
            // set item width
            deleteItem.setWidth(dp2px(60));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_excluir);
            // Drawable.setTint exists only from Lollipop on; earlier versions keep the icon's own
            // colours.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                deleteItem.getIcon().setTint(getResources().getColor(android.R.color.white));
            }
            deleteItem.setTitle(getResources().getString(R.string.label_excluir));
            deleteItem.setTitleSize(10);
            deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
            // add to menu
            menu.addMenuItem(deleteItem);

        };
        // set creator
        lvProcessosFavoritos.setMenuCreator(creator);

        // Index 0 is the only item the creator adds, the delete item, so it opens the confirmation
        // dialog.
        lvProcessosFavoritos.setOnMenuItemClickListener((position, menu, index) -> {
            switch (index) {
                case 0:
                    delete(position);
                    break;
            }
            return false;
        });
    }

    private void delete(int position) {
        // The Processo is taken from the row now, so the dialog acts on this object whatever
        // happens to the list later.
        Processo processoSelecionado = (Processo) this.lvProcessosFavoritos.getItemAtPosition(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.alertDialogConfirmacaoExclusaoFavorito));
        builder.setTitle(getString(R.string.alertDialogConfirmTitle));
        // Only "Yes" runs FavoritarProcessoTask on the selected process; when it finishes the list
        // is reloaded so it matches the database. The negative button has a null listener and
        // simply dismisses the dialog.
        builder.setPositiveButton(getString(R.string.alertDialogSimButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new FavoritarProcessoTask(ListarProcessosFavoritosActivity.this, processoSelecionado) {

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        loadScreenObjects();
                    }

                }.execute();
            }
        });

        builder.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Scales density-independent pixels by the screen density and truncates; 60 dp on a density
     * 2.0 screen gives 120 px.
     */
    public int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
