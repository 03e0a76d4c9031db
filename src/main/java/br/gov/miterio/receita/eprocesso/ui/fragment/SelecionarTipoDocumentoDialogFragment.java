/*
 * Lets the user pick a document type through three chained spinners: classification,
 * subclassification and type. Choosing a classification resets the two lower spinners to their
 * hint item and enqueues a request for its subclassifications, and choosing a subclassification
 * does the same for types. Each response fills its spinner through SpinnerCallback, which puts the
 * hint first and may auto-select an item, and that selection can trigger the next request in the
 * chain. The switch is passed, negated, to every findAll call, and toggling it reloads everything
 * from the top. The select button validates the chosen type and hands it to the target fragment
 * through SelecionarTipoDocumentoDialogListener.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.v4.ClassificacaoTipoDocumento;
import br.gov.miterio.receita.eprocesso.data.model.v4.SelectableModel;
import br.gov.miterio.receita.eprocesso.data.model.v4.SubClassificacaoTipoDocumento;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.activity.EProcessoActivity;
import br.gov.miterio.receita.eprocesso.ui.activity.IncluirSolicitacaoJuntadaActivity;
import br.gov.miterio.receita.eprocesso.ui.adapter.TipoDocumentoSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelecionarTipoDocumentoDialogFragment extends DialogFragment {

    private Spinner spClassificacao;
    private Spinner spSubClassificacao;
    private Spinner spTipoDocumento;
    private SwitchCompat swTodosTiposDocumentos;
    private SelecionarTipoDocumentoDialogListener listener;
    private IncluirSolicitacaoJuntadaActivity activity;
    private ClassificacaoTipoDocumento classificacao;
    private SubClassificacaoTipoDocumento subclassificacao;
    private TipoDocumento tipoDocumento;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be IncluirSolicitacaoJuntadaActivity or this cast throws
        // ClassCastException; onCreateDialog and every callback use this field, so attach has to
        // happen first.
        this.activity = (IncluirSolicitacaoJuntadaActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.fragment_selecionar_tipo_documento, null);

        // initLayout must run first because the listener setup and the initial load both use the
        // spinner and switch fields it assigns.
        initLayout(dialogLayout);
        initListeners();
        loadScreenObjects();

        builder.setView(dialogLayout)
                .setTitle(R.string.titulo_selecionar_tipo_documento)
                .setPositiveButton(R.string.label_selecionar, (dialog, which) -> selecionarTipoDocumento())
                .setNegativeButton(R.string.label_cancelar, (dialog, which) -> getDialog().cancel());

        return builder.create();
    }

    private void initLayout(ViewGroup view) {
        this.spClassificacao = view.findViewById(R.id.sp_classificacao);
        this.spSubClassificacao = view.findViewById(R.id.sp_subclassificacao);
        this.spTipoDocumento = view.findViewById(R.id.sp_tipo_documento);
        this.swTodosTiposDocumentos = view.findViewById(R.id.sw_todos_documentos);
    }

    private void initListeners() {
        // The caller must set a target fragment that implements
        // SelecionarTipoDocumentoDialogListener; without a target the field stays null and
        // pressing select fails.
        this.listener = (SelecionarTipoDocumentoDialogListener) getTargetFragment();
        spClassificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Replacing both lower adapters with hint-only lists drops options that belonged
                // to the previous classification.
                spSubClassificacao.setAdapter(new TipoDocumentoSpinnerAdapter(activity, Arrays.asList(getSpinnerHint(spSubClassificacao))));
                spTipoDocumento.setAdapter(new TipoDocumentoSpinnerAdapter(activity, Arrays.asList(getSpinnerHint(spTipoDocumento))));

                // Clearing the type stops a choice made under an earlier classification from being
                // submitted.
                tipoDocumento = null;

                // Position 0 is always the hint placeholder, so it triggers no request.
                if(position > 0) {
                    classificacao = (ClassificacaoTipoDocumento) parent.getItemAtPosition(position);

                    Call call = EProcessoClient
                            .getInstance()
                            .getSubClassificacaoTipoDocumentoService()
                            .findAll(classificacao.getId(), !swTodosTiposDocumentos.isChecked());
                    call.enqueue(new SpinnerCallback<>(activity, spSubClassificacao));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spSubClassificacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the type spinner is reset here, because the classification choice above it
                // is still valid.
                spTipoDocumento.setAdapter(new TipoDocumentoSpinnerAdapter(activity, Arrays.asList(getSpinnerHint(spTipoDocumento))));

                tipoDocumento = null;

                if (position > 0) {
                    subclassificacao = (SubClassificacaoTipoDocumento) parent.getItemAtPosition(position);

                    Call call = EProcessoClient
                            .getInstance()
                            .getTipoDocumentoService()
                            .findAll(subclassificacao.getId(), !swTodosTiposDocumentos.isChecked());
                    call.enqueue(new SpinnerCallback<>(activity, spTipoDocumento));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTipoDocumento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also stores the hint when position 0 is chosen; the hint is built without
                // an id being set, so validation rejects it.
                tipoDocumento = (TipoDocumento) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Toggling discards every current selection, because loadScreenObjects refetches
        // classifications and resets both lower spinners.
        this.swTodosTiposDocumentos.setOnCheckedChangeListener((buttonView, isChecked) -> loadScreenObjects());
    }

    private void loadScreenObjects() {
        Call callClassificacao = EProcessoClient.getInstance()
                .getClassificacaoTipoDocumentoService()
                .findAll(!swTodosTiposDocumentos.isChecked());
        callClassificacao.enqueue(new SpinnerCallback<>(activity, spClassificacao));

        // The lower spinners start with only their hint until a classification is chosen.
        spSubClassificacao.setAdapter(new TipoDocumentoSpinnerAdapter(activity, Arrays.asList(getSpinnerHint(spSubClassificacao))));
        spTipoDocumento.setAdapter(new TipoDocumentoSpinnerAdapter(activity, Arrays.asList(getSpinnerHint(spTipoDocumento))));
    }

    /**
     * The placeholder is picked by comparing the spinner's identity with the three fields; any
     * other spinner yields null.
     */
    private SelectableModel getSpinnerHint(Spinner spinner) {
        SelectableModel hint = null;
        
        if (spinner == this.spClassificacao) {
            hint = new ClassificacaoTipoDocumento();
            hint.setNome("Classificação do Documento");
        } else if (spinner == this.spSubClassificacao) {
            hint = new SubClassificacaoTipoDocumento();
            hint.setNome("Subclassificação do Documento");
        } else if (spinner == this.spTipoDocumento) {
            hint = new TipoDocumento();
            hint.setNome("Tipo do Documento");
        }

        return hint;
    }

    /**
     * Fills one spinner from a service response. The constructor starts the activity's progress
     * bar, and both onResponse and onFailure stop it, so each enqueue opens and closes one
     * progress cycle.
     */
    class SpinnerCallback<T extends SelectableModel> implements Callback<T> {

        private EProcessoActivity activity;
        private Spinner spinner;

        /**
         * Cria o callback que preenche o spinner com a resposta do serviço
         *
         * @param activity activity que exibe o progresso e as mensagens
         * @param spinner  spinner a ser preenchido
         */
        public SpinnerCallback(EProcessoActivity activity, Spinner spinner) {
            this.activity = activity;
            this.spinner = spinner;
            this.activity.initProgressBar();
        }

        /**
         * Invocado para uma resposta de um servidor, ocorreu uma requisição HTTP completa, no entanto, não podemos
         * automaticamente supor que a API serviu os dados corretamente
         *
         * @param call     requisição HTTP
         * @param response resposta quando o servidor retorna uma resposta HTTP
         */
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            List<SelectableModel> resultado = new ArrayList<>();
            // The hint always takes index 0, which is why the listeners treat position 0 as
            // "nothing chosen".
            resultado.add(getSpinnerHint(this.spinner));
            if (response.isSuccessful()) {
                // The raw cast assumes the response body is a list of SelectableModel items.
                resultado.addAll((List) response.body());
                this.spinner.setAdapter(new TipoDocumentoSpinnerAdapter(this.activity, resultado));

                // A count of 2 means the hint plus one real item, so that item is selected. For
                // example, a single subclassification gives [hint, A] and selects index 1, which
                // in turn fires the type request.
                if (this.spinner.getAdapter().getCount() == 2) {
                    this.spinner.setSelection(1);
                } else if (this.spinner != spClassificacao) {
                    for (SelectableModel model : resultado) {
                        if (model.isPadrao()) {
                            this.spinner.setSelection(resultado.indexOf(model));
                            break;
                        }
                    }
                }
            } else {
                //Exibe a mensagem de erro
                this.activity.mensagemDeAlerta(R.string.msg_erro_generico);
            }
            // The progress bar is stopped on both the success path and the error path.
            this.activity.destroyProgressBar();
        }

        /**
         * Invocado quando uma comunicação de rede falhou ou um erro inesperado ocorreu.
         *
         * @param call requisição HTTP
         * @param t    exceção causada por uma falha ao se comunicar com o servidor ou ao processar a resposta
         */
        @Override
        public void onFailure(Call<T> call, Throwable t) {
            //Exibe a mensagem de erro
            this.activity.mensagemDeAlerta(R.string.msg_erro_generico);
            this.activity.destroyProgressBar();
        }
    }

    private void selecionarTipoDocumento() {
        if (validarSelecaoTipoDocumento()) {
            // The listener gets the TipoDocumento object itself that was stored from the spinner.
            this.listener.onSelecionarTipoDocumentoDialogClick(this.tipoDocumento);

            getDialog().dismiss();
        }
    }

    private boolean validarSelecaoTipoDocumento() {
        // A missing selection and a hint-only selection both fail here, and the user is shown a
        // required-field alert.
        if (this.tipoDocumento == null || this.tipoDocumento.getId() == null) {
            this.activity.mensagemDeAlerta(getResources().getString(R.string.label_campo_obrigatorio),
                    getResources().getString(R.string.msg_erro_tipo_documento_obrigatorio));

            return false;
        }
        
        return true;
    }

    /**
     * Implemented by the target fragment that receives the chosen type.
     */
    public interface SelecionarTipoDocumentoDialogListener {
        void onSelecionarTipoDocumentoDialogClick(TipoDocumento tipoDocumento);
    }
}
