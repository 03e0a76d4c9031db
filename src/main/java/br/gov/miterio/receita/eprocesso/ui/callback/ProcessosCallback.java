/*
 * Retrofit callback that turns the result of a process search into navigation or an alert on the
 * calling EProcessoActivity. Creating it shows the activity's progress bar. A later response or
 * failure removes that bar, unless the activity is gone or finishing. A non-empty result opens
 * either the detail screen for a single Processo or the list screen for a list, forwarding the
 * searched NI and filter. A null body, an empty list, an HTTP error or a transport failure each
 * ends in an alert instead.
 */
package br.gov.miterio.receita.eprocesso.ui.callback;

import android.content.Intent;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.FiltroProcesso;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.ui.activity.DetalharProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.EProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.ListarProcessosActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.ListarProcessosFavoritosActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProcessosCallback<T> implements Callback<T> {

    /**
     * Read before any UI work in both callbacks, so a result that arrives after the screen is gone
     * or finishing is dropped.
     */
    private final WeakReference<EProcessoActivity> eProcessoActivityWeakRef;

    private final EProcessoActivity activity;
    /**
     * When true, the launching screen is finished right after the next screen starts.
     */
    private final boolean usouDeepLink;
    /**
     * Sent as the "niPesquisa" extra to either next screen; the shorter constructors leave it
     * null.
     */
    private final String niFiltroPesquisa;
    /**
     * Sent only to the list screen, as the "filtro" extra.
     */
    private final FiltroProcesso filtro;

    public ProcessosCallback(EProcessoActivity activity) {
        this(activity, null, null, false);
    }

    public ProcessosCallback(EProcessoActivity activity, String niFiltroPesquisa) {
        this(activity, niFiltroPesquisa, null, false);
    }

    public ProcessosCallback(EProcessoActivity activity, String niFiltroPesquisa, FiltroProcesso filtro) {
        this(activity, niFiltroPesquisa, filtro, false);
    }

    public ProcessosCallback(EProcessoActivity activity, boolean usouDeepLink) {
        this(activity, null, null, usouDeepLink);
    }

    /**
     * Every other constructor delegates here. The progress bar is shown at construction, so it
     * appears when the callback object is built, not when the call is made.
     */
    public ProcessosCallback(EProcessoActivity activity, String niFiltroPesquisa, FiltroProcesso filtro, boolean usouDeepLink) {
        this.eProcessoActivityWeakRef = new WeakReference<>(activity);
        this.activity = activity;
        this.activity.initProgressBar();
        this.usouDeepLink = usouDeepLink;
        this.niFiltroPesquisa = niFiltroPesquisa;
        this.filtro = filtro;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // As in onFailure, a screen already left is not touched.
        if (eProcessoActivityWeakRef.get() == null || eProcessoActivityWeakRef.get().isFinishing()) {
            return;
        }
        T body;
        if (response.isSuccessful()) {
            body = response.body();
            // A null body is not a List, so it gets the "not found by number" message, while an
            // empty list gets the "not found by NI" message; for example, an NI search answered
            // with [] shows msg_processo_nao_encontrado_por_ni.
            if (body == null || ((body instanceof List) && ((List<?>) body).isEmpty())) {
                this.activity.mensagemDeAlerta(body instanceof List
                        ? R.string.msg_processo_nao_encontrado_por_ni
                        : R.string.msg_processo_nao_encontrado_por_numero);
            } else {
                this.startActivity(body);
            }
        } else {
            // Non-2xx responses are passed whole to the activity's alert overload.
            this.activity.mensagemDeAlerta(response);
        }
        // Reached on every path past the finishing check, so the bar shown by the constructor is
        // removed after an alert and after navigation alike.
        this.activity.destroyProgressBar();
    }

    /**
     * A Processo body opens its detail screen. Any other body is cast to ArrayList<Processo> for
     * the list screen, so T must be one of these two shapes or the cast throws.
     */
    private void startActivity(T body) {
        Intent intent;
        if (body instanceof Processo) {
            intent = new Intent(this.activity.getApplicationContext(), DetalharProcessoActivity.class);
            intent.putExtra("processo", (Processo) body);
            // Tells the detail screen whether the search started from the favorites list screen.
            intent.putExtra("origemFavorito", this.activity instanceof ListarProcessosFavoritosActivity);
            intent.putExtra("niPesquisa", this.niFiltroPesquisa);
        } else {
            intent = new Intent(this.activity.getApplicationContext(), ListarProcessosActivity.class);
            intent.putExtra("processos", (ArrayList<Processo>) body);
            intent.putExtra("niPesquisa", this.niFiltroPesquisa);
            intent.putExtra("filtro", this.filtro);
        }
        this.activity.startActivity(intent);
        // With a deep link, the launching screen is closed, so going back does not return to it.
        if (this.usouDeepLink) {
            this.activity.finish();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Same liveness check as onResponse; network errors and any exception raised while
        // handling the call end here with the generic message.
        if (eProcessoActivityWeakRef.get() != null && !eProcessoActivityWeakRef.get().isFinishing()) {
            this.eProcessoActivityWeakRef.get().mensagemDeAlerta(R.string.msg_erro_generico);
            this.eProcessoActivityWeakRef.get().destroyProgressBar();
        }
    }

}
