/*
 * Screen for adding a document to a filing request, or for editing the text of a document that
 * already has an id. On view creation it takes the request, document and document type from the
 * host activity, binds and configures the views, and loads the list of document types from the
 * service. The document comes either from a chosen file or camera photo, or from text typed into a
 * field. On save, preencherDocumento copies the form into the shared documento and
 * validarDocumento checks it. One of three upload calls then runs, and their shared callback
 * closes the screen on success.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.constants.ExtensaoArquivo;
import br.gov.miterio.receita.eprocesso.data.constants.OrigemArquivo;
import br.gov.miterio.receita.eprocesso.data.model.v4.AlegacaoRecurso;
import br.gov.miterio.receita.eprocesso.data.model.v4.DocumentoSolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.SelectableModel;
import br.gov.miterio.receita.eprocesso.data.model.v4.SolicitacaoJuntada;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoPalavraChaveDocumento;
import br.gov.miterio.receita.eprocesso.data.model.v4.TipoPalavraChaveDocumentoEnum;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.activity.IncluirSolicitacaoJuntadaActivity;
import br.gov.miterio.receita.eprocesso.ui.adapter.AutoCompleteAdapter;
import br.gov.miterio.receita.eprocesso.ui.component.ErrorTextWatcher;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.eprocesso.util.Gson;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.DateFormatValidator;
import br.gov.miterio.receita.rfb.util.FileUtilsExtra;
import br.gov.miterio.receita.rfb.util.Mask;
import br.gov.miterio.receita.rfb.util.Strings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SolicitacaoJuntadaNovoDocumentoFragment extends Fragment implements SelecionarTipoDocumentoDialogFragment.SelecionarTipoDocumentoDialogListener {
    /**
     * Request code for the file chooser, matched in onActivityResult to read the picked URI from
     * the result intent.
     */
    private final int REQUEST_GET_CONTENT = 1;
    /**
     * Serves both as the camera permission request code and as the camera activity request code,
     * so onRequestPermissionsResult and onActivityResult both branch on it.
     */
    private final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Host activity, captured in onAttach; it supplies the shared request, document and type, the
     * progress bar, alert dialogs and fragment navigation.
     */
    private IncluirSolicitacaoJuntadaActivity activity;
    private AppCompatAutoCompleteTextView acTipoDocumento;

    private TextInputLayout layoutTipoDocumento;
    private TextInputLayout layoutTitulo;

    private TextInputEditText etTitulo;

    private TextInputLayout layoutDataDocumento;

    private TextInputEditText etDataDocumento;

    private TextInputLayout layoutDescricao;

    private TextInputEditText etDescricaoNaoPaginavel;

    private TextInputLayout layoutConteudoDocumento;
    private TextInputEditText etConteudoDocumento;

    private TextView tvAlegacoes;

    private TextView tvNomeArquivo;

    private ImageButton ibSelecionarTipoDocumento;

    private ImageButton ibSelecionarAlegacoes;

    private ImageButton ibSelecionarArquivo;

    private ImageButton ibAbrirCamera;

    private ImageButton ibExcluirArquivo;

    private SwitchCompat swSelecionarRedigirArquivo;

    private SwitchCompat swCopiaSimples;

    private RelativeLayout rlSelecionarAlegacoes;

    private RelativeLayout rlSelecionarArquivo;

    /**
     * True when the document handed over by the activity already has an id; in that case only the
     * text content can be changed and saving goes through alterarDocumento.
     */
    private boolean ehEditar;

    private Button btSalvarDocumento;
    private SolicitacaoJuntada solicitacaoJuntada;
    /**
     * Same object the activity holds, so file, alegações and keywords set here or on the alegações
     * screen are seen by both.
     */
    private DocumentoSolicitacaoJuntada documento;
    /**
     * Currently selected type; replaced by the full object fetched in selecionarTipoDocumento and
     * read by the hint, visibility and validation logic.
     */
    private TipoDocumento tipoDocumento;

    /**
     * Temp file the camera writes into; kept between capturarFoto and onActivityResult because the
     * camera result intent may carry no data, so the URI is rebuilt from this file.
     */
    private File fotoCorrente;

    private ImageButton btDataDocumento;
    /**
     * Date preselected by the date picker and updated on each pick; set in setDefaultCalendar to
     * the current date.
     */
    private Calendar calDataDocumento;

    private DateFormatValidator dateFormatValidator;

    /**
     * Kept in a field so onDateSet can detach and reattach this same watcher around its
     * programmatic setText.
     */
    private TextWatcher twMaskDataDocumento;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity, so
        // this screen can only live inside IncluirSolicitacaoJuntadaActivity.
        this.activity = (IncluirSolicitacaoJuntadaActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_solicitacao_juntada_novo_documento, container, false);
    }

    @Override
    public Lifecycle getLifecycle() {
        return super.getLifecycle();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // State must be read before initLayout, which already uses ehEditar, documento and
        // tipoDocumento to decide what to disable and hide.
        solicitacaoJuntada = activity.getSolicitacaoJuntada();
        documento = activity.getDocumento();
        tipoDocumento = activity.getTipoDocumento();
        ehEditar = documento != null && documento.getId() != null;

        initLayout();
        initListeners();
        loadScreenObjects();
        // The date button's listener reads calDataDocumento only when clicked, so creating the
        // calendar after initListeners is enough.
        setDefaultCalendar();

        dateFormatValidator = new DateFormatValidator();

        // The flag is keyed by this class's simple name; while it is absent or false, the initial
        // info is shown shortly after the view is laid out.
        SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        if (!sharedPreferences.getBoolean(getClass().getSimpleName(), false)) {
            new Handler().postDelayed(() -> activity.exibirInfoInicial(), 100);
        }

        activity.configurarAjuda(getClass().getSimpleName());
    }

    private void initLayout() {
        // Views are looked up through the activity, so the ids must be unique in the activity's
        // whole view tree.
        layoutTipoDocumento = activity.findViewById(R.id.layout_tipo_documento);
        acTipoDocumento = activity.findViewById(R.id.ac_tipo_documento);
        // Suggestions start after one typed character.
        acTipoDocumento.setThreshold(1);

        layoutTitulo = activity.findViewById(R.id.layout_titulo);
        etTitulo = activity.findViewById(R.id.et_titulo);
        // Each ErrorTextWatcher is bound to its own layout, so typing into a field can act on that
        // field's error state.
        etTitulo.addTextChangedListener(new ErrorTextWatcher(layoutTitulo));

        layoutDataDocumento = activity.findViewById(R.id.layout_dataDocumento);
        etDataDocumento = activity.findViewById(R.id.et_data_documento);
        etDataDocumento.addTextChangedListener(new ErrorTextWatcher(layoutDataDocumento));

        setHintTitulo();

        layoutDescricao = activity.findViewById(R.id.layout_descricao);
        etDescricaoNaoPaginavel = activity.findViewById(R.id.et_descricao_nao_paginavel);
        etDescricaoNaoPaginavel.addTextChangedListener(new ErrorTextWatcher(layoutDescricao));

        layoutConteudoDocumento = activity.findViewById(R.id.layout_conteudo_documento);
        etConteudoDocumento = activity.findViewById(R.id.et_conteudo_documento);
        etConteudoDocumento.addTextChangedListener(new ErrorTextWatcher(layoutConteudoDocumento));

        tvAlegacoes = activity.findViewById(R.id.tv_alegacoes);
        tvNomeArquivo = activity.findViewById(R.id.tv_nome_arquivo_selecionado);

        ibSelecionarTipoDocumento = activity.findViewById(R.id.ib_selecionar_tipo_documento);
        ibSelecionarAlegacoes = activity.findViewById(R.id.ib_selecionar_alegacoes);
        ibSelecionarArquivo = activity.findViewById(R.id.ib_selecionar_arquivo);
        ibAbrirCamera = activity.findViewById(R.id.ib_abrir_camera);
        ibExcluirArquivo = activity.findViewById(R.id.ib_excluir_arquivo);

        swSelecionarRedigirArquivo = activity.findViewById(R.id.sw_selecionar_redigir_arquivo);
        swCopiaSimples = activity.findViewById(R.id.sw_copia_simples);
        rlSelecionarAlegacoes = activity.findViewById(R.id.rl_selecionar_alegacoes);
        rlSelecionarArquivo = activity.findViewById(R.id.rl_selecionar_arquivo);

        btSalvarDocumento = activity.findViewById(R.id.bt_salvar_documento);
        // In create mode saving stays disabled until loadScreenObjects has filled the type list
        // and enables it.
        btSalvarDocumento.setEnabled(ehEditar);

        btDataDocumento = activity.findViewById(R.id.bt_data_documento);

        //Caso seja edição no formulário habilita apenas o campo de conteudo do documento
        if (ehEditar) {
            acTipoDocumento.setEnabled(false);

            etTitulo.setEnabled(false);
            // Title and date are shown only when the document already has a value for them, as
            // read-only fields.
            layoutTitulo.setVisibility(Strings.isNotEmpty(documento.obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.TITULO)) ? View.VISIBLE : View.GONE);

            etDataDocumento.setEnabled(false);
            layoutDataDocumento.setVisibility(Strings.isNotEmpty(documento.obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.DATA_DO_DOCUMENTO)) ? View.VISIBLE : View.GONE);
            btDataDocumento.setVisibility(View.GONE);

            swSelecionarRedigirArquivo.setEnabled(false);
            // Checked means text content, so the edited document stays a written text and
            // validation takes the GERADO branch.
            swSelecionarRedigirArquivo.setChecked(true);

            swCopiaSimples.setEnabled(false);

            layoutDescricao.setVisibility(View.GONE);

            layoutConteudoDocumento.setVisibility(View.VISIBLE);

            ibSelecionarTipoDocumento.setVisibility(View.GONE);
            ibSelecionarAlegacoes.setVisibility(View.GONE);
            rlSelecionarArquivo.setVisibility(View.GONE);
            rlSelecionarAlegacoes.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title hint to the title label plus the optional marker, then drops the marker when
     * the selected type declares the title keyword as obrigatório. The error is cleared first so a
     * stale message from a previous type does not remain. Called at layout time with the
     * activity's type and again after each type is fetched.
     */
    private void setHintTitulo() {
        layoutTitulo.setHint(getString(R.string.hint_titulo) + " " + getString(R.string.hint_opcional));
        layoutTitulo.setError(null);

        if (tipoDocumento != null) {
            TipoPalavraChaveDocumento tipoPalavraChaveDocumento = tipoDocumento.getTipoPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.TITULO);
            if (tipoPalavraChaveDocumento != null && tipoPalavraChaveDocumento.getObrigatorio()) {
                layoutTitulo.setHint(getString(R.string.hint_titulo));
            }
        }
    }

    private void initListeners() {
        // In edit mode none of the type, alegação, file or mode controls get listeners, matching
        // the disabled and hidden views from initLayout.
        if (!ehEditar) {
            acTipoDocumento.setOnTouchListener((v, event) -> {
                acTipoDocumento.showDropDown();
                // Returning false lets the normal touch handling (focus, cursor) run after the
                // dropdown is opened.
                return false;
            });

            acTipoDocumento.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // Deleting text forgets the selection, so saving without picking again fails
                    // the tipo documento check; the typed text itself is not cleared.
                    tipoDocumento = null;
                }

                return false;
            });

            acTipoDocumento.setOnItemClickListener((parent, view, position, id) -> {
                layoutTipoDocumento.setErrorEnabled(false);

                // The adapter item is used only for its id; selecionarTipoDocumento fetches the
                // full type from the service.
                selecionarTipoDocumento((TipoDocumento) parent.getItemAtPosition(position));
            });

            ibSelecionarTipoDocumento.setOnClickListener(view -> {
                SelecionarTipoDocumentoDialogFragment selecionarTipoDocumentoDialogFragment = new SelecionarTipoDocumentoDialogFragment();
                // The dialog reports the chosen type back through
                // onSelecionarTipoDocumentoDialogClick on this target fragment.
                selecionarTipoDocumentoDialogFragment.setTargetFragment(SolicitacaoJuntadaNovoDocumentoFragment.this, 0);
                selecionarTipoDocumentoDialogFragment.show(activity.getSupportFragmentManager(), "selecionartipodocumento");
            });

            // The alegações screen works on the shared documento, and configurarExibicaoAlegacoes
            // shows the result when this screen is built again.
            ibSelecionarAlegacoes.setOnClickListener(view -> activity.showFragment(IncluirSolicitacaoJuntadaActivity.FRAGMENT_ALEGACOES));

            ibSelecionarArquivo.setOnClickListener(view -> abrirFileChooser());

            ibAbrirCamera.setOnClickListener(view -> abrirCamera());

            ibExcluirArquivo.setOnClickListener(view -> excluirArquivo());

            // Checked shows the text field and hides file selection; unchecked does the reverse.
            // preencherDocumento reads the same switch to choose the origin.
            swSelecionarRedigirArquivo.setOnCheckedChangeListener((buttonView, isChecked) -> {
                layoutConteudoDocumento.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                rlSelecionarArquivo.setVisibility(!isChecked ? View.VISIBLE : View.GONE);

                activity.mensagemDeAlerta(getResources().getString(R.string.info_documento_selecionado_ou_redigido, isChecked ? "selecionado" : "redigido"));
            });
        }

        btSalvarDocumento.setOnClickListener(view -> salvarDocumento());

        // The mask and date picker are wired in both modes; in edit mode the date field is
        // disabled and its button hidden.
        twMaskDataDocumento = Mask.insert("##/##/####", etDataDocumento);
        etDataDocumento.addTextChangedListener(twMaskDataDocumento);
        btDataDocumento.setOnClickListener(view -> exibirDatePicker(calDataDocumento, dateSetListenerDataDocumento, getString(R.string.hint_dt_documento)));
    }

    /**
     * The picker opens on the calendar's current date; Calendar months are zero-based, the same as
     * the month the picker reports back.
     */
    private void exibirDatePicker(Calendar calendar, DatePickerDialog.OnDateSetListener dateSetListener, String title) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(title);
        datePickerDialog.show();
    }

    private void setDefaultCalendar() {
        calDataDocumento = Calendar.getInstance();
    }

    /**
     * Stores the picked date, then writes it formatted into the field with the mask watcher
     * detached, so the mask does not act on text that is already formatted.
     */
    private DatePickerDialog.OnDateSetListener dateSetListenerDataDocumento = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calDataDocumento.set(year, month, dayOfMonth);
            etDataDocumento.removeTextChangedListener(twMaskDataDocumento);
            etDataDocumento.setText(DataUtil.formatDate(calDataDocumento.getTime()));
            etDataDocumento.addTextChangedListener(twMaskDataDocumento);
        }
    };

    /**
     * Looks up the adapter entry with the chosen id so tipoDocumento points at the loaded list's
     * object. If no entry matches, tipoDocumento keeps its earlier value and that is what gets
     * fetched. Needs the adapter that loadScreenObjects sets after a successful load.
     */
    @Override
    public void onSelecionarTipoDocumentoDialogClick(final TipoDocumento tipoDocumentoSelecionado) {
        acTipoDocumento.setText(null);
        acTipoDocumento.setText(tipoDocumentoSelecionado.getNome());

        AutoCompleteAdapter adapter = (AutoCompleteAdapter) acTipoDocumento.getAdapter();
        for (SelectableModel item : adapter.getItems()) {
            TipoDocumento tipo = (TipoDocumento) item;
            if (tipo.getId().equals(tipoDocumentoSelecionado.getId())) {
                tipoDocumento = tipo;
                break;
            }
        }

        selecionarTipoDocumento(tipoDocumento);
    }

    /**
     * Fetches the full type by id asynchronously. On success it replaces tipoDocumento, passes it
     * to the activity and refreshes the views that depend on the type. On an error response or
     * failure the alert is shown and the earlier tipoDocumento stays.
     */
    private void selecionarTipoDocumento(TipoDocumento tipoDocumentoSelecionado) {
        Call<TipoDocumento> call = EProcessoClient.getInstance().getTipoDocumentoService().findById(tipoDocumentoSelecionado.getId());

        call.enqueue(new Callback<TipoDocumento>() {
            @Override
            public void onResponse(Call<TipoDocumento> call, Response<TipoDocumento> response) {
                if (response.isSuccessful()) {
                    tipoDocumento = response.body();

                    activity.setTipoDocumento(tipoDocumento);
                    setHintTitulo();

                    // The description field is shown only for the non-paginable file type;
                    // clearing it stops text typed for a previous type from being saved under the
                    // new one.
                    layoutDescricao.setVisibility(TipoDocumento.ehArquivoNaoPaginavel(tipoDocumento) ? View.VISIBLE : View.GONE);
                    etDescricaoNaoPaginavel.setText(null);

                    rlSelecionarAlegacoes.setVisibility(!tipoDocumento.isExigeAlegacao() ? View.GONE : View.VISIBLE);
                } else {
                    activity.mensagemDeAlertaAPI(response);
                }
                activity.destroyProgressBar();
            }

            @Override
            public void onFailure(Call<TipoDocumento> call, Throwable ex) {
                activity.mensagemDeAlerta(R.string.msg_erro_generico);
                activity.destroyProgressBar();
            }
        });
    }

    /**
     * Starts the type list request and, without waiting for it, fills the views from documento. In
     * edit mode the response only swaps tipoDocumento for the matching list object and sets up
     * alegações. In create mode it builds the autocomplete adapter and enables saving. Errors show
     * an alert, and the progress bar is removed in every outcome.
     */
    private void loadScreenObjects() {
        activity.initProgressBar();

        Call<List<TipoDocumento>> call = EProcessoClient.getInstance().getTipoDocumentoService().findAll(null, false);

        call.enqueue(new Callback<List<TipoDocumento>>() {
            @Override
            public void onResponse(Call<List<TipoDocumento>> call, Response<List<TipoDocumento>> response) {
                if (response.isSuccessful()) {
                    if (ehEditar) {
                        if (response.body() != null) {
                            for (TipoDocumento tipoDocumento : response.body()) {
                                // Compares with the type the activity handed over, so edit mode
                                // expects tipoDocumento to be set.
                                if (tipoDocumento.getId().equals(SolicitacaoJuntadaNovoDocumentoFragment.this.tipoDocumento.getId())) {
                                    SolicitacaoJuntadaNovoDocumentoFragment.this.tipoDocumento = tipoDocumento;
                                    break;
                                }
                            }
                        }

                        configurarExibicaoAlegacoes();
                    } else {
                        // The type list is handed to the adapter as SelectableModel by an
                        // unchecked double cast; the same list is later cast back to TipoDocumento
                        // in the lookup loops.
                        AutoCompleteAdapter adapter = new AutoCompleteAdapter(activity, android.R.layout.simple_dropdown_item_1line, (List<SelectableModel>) (List<?>) response.body());
                        acTipoDocumento.setAdapter(adapter);
                        btSalvarDocumento.setEnabled(true);
                    }
                } else {
                    activity.mensagemDeAlertaAPI(response);
                }

                activity.destroyProgressBar();
            }

            @Override
            public void onFailure(Call<List<TipoDocumento>> call, Throwable ex) {
                activity.mensagemDeAlerta(R.string.msg_erro_generico);
                activity.destroyProgressBar();
            }
        });

        if (ehEditar) {
            acTipoDocumento.setText(documento.getTipoDocumento().getNome());
            acTipoDocumento.setWidth(activity.getWindow().getDecorView().getWidth());
            // Stored text uses <br/> for line breaks; they become the platform line separator for
            // editing and are turned back in preencherDocumento. For example "a<br/>b" shows as
            // two lines.
            etConteudoDocumento.setText(documento.getConteudoTexto().replace("<br/>", System.getProperty("line.separator")));
            swCopiaSimples.setChecked(documento.isCopiaSimples());

            String titulo = documento.obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.TITULO);

            if (Strings.isNotEmpty(titulo)) {
                etTitulo.setText(titulo);
            }

            String dataDocumento = documento.obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.DATA_DO_DOCUMENTO);

            if (Strings.isNotEmpty(dataDocumento)) {
                etDataDocumento.setText(dataDocumento);
            }
        } else {
            // In create mode a file kept from an earlier visit to this screen (for example after
            // the alegações screen) is shown again with its delete button.
            if (documento.getArquivo() != null) {
                tvNomeArquivo.setText(documento.getArquivo().getName());
                tvNomeArquivo.setVisibility(View.VISIBLE);
                ibExcluirArquivo.setVisibility(View.VISIBLE);
            } else {
                tvNomeArquivo.setVisibility(View.GONE);
                ibExcluirArquivo.setVisibility(View.GONE);
            }

            configurarExibicaoAlegacoes();
        }

        // For a device registered with an access code, cópia simples is forced on and the switch
        // stops responding to taps.
        if (activity.getAutorizacaoEmUso() != null && activity.getAutorizacaoEmUso().ehDispositivoCadastradoComCodigoAcesso()) {
            swCopiaSimples.setChecked(true);
            swCopiaSimples.setClickable(false);
        }
    }

    /**
     * Shows the alegações row only when the type requires them, and lists the document's alegações
     * one per line. For example two entries with descriptions A and B give "A\nB". It never hides
     * the row or clears the list, so it relies on the defaults from the layout.
     */
    private void configurarExibicaoAlegacoes() {
        if (tipoDocumento != null && tipoDocumento.isExigeAlegacao()) {
            rlSelecionarAlegacoes.setVisibility(View.VISIBLE);

            if (documento.getAlegacoes() != null && !documento.getAlegacoes().isEmpty()) {
                tvAlegacoes.setVisibility(View.VISIBLE);

                String alegacoes = "";

                for (AlegacaoRecurso alegacao : documento.getAlegacoes()) {
                    if (alegacoes.isEmpty()) {
                        alegacoes = alegacao.getDescricaoFormatada();
                    } else {
                        alegacoes = alegacoes.concat("\n").concat(alegacao.getDescricaoFormatada());
                    }
                }

                tvAlegacoes.setText(alegacoes);
            }
        }
    }

    private void abrirFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered; the extension is checked only later, in onActivityResult and
        // validarDocumento.
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Escolha um Arquivo"), REQUEST_GET_CONTENT);
    }

    private void abrirCamera() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which starts the capture when the
            // permission is granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_IMAGE_CAPTURE);
        } else {
            capturarFoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE: {
                // An empty result array, as when the request is cancelled, is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturarFoto();
                } else {
                    activity.mensagemDeAlerta("Camera sem permissão");
                }
            }
        }
    }

    private void capturarFoto() {
        try {
            // The target file is created before the intent, because its URI is passed as
            // EXTRA_OUTPUT for the camera to write the full image into.
            fotoCorrente = criaArquivoFoto();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When no app handles the capture intent nothing is started, and the created file
            // stays in fotoCorrente.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFotoCorrente());
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }
        } catch (IOException ex) {
            activity.mensagemDeAlerta(R.string.msg_erro_generico);
        }
    }

    private Uri getUriFotoCorrente() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, "br.gov.miterio.receita.eprocesso.provider", fotoCorrente) : Uri.fromFile(fotoCorrente);
    }

    private File criaArquivoFoto() throws IOException {
        // Names follow JPEG_yyyyMMdd_HHmmss_ with random digits added by createTempFile and a .jpg
        // suffix, in the public Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked file needs the result intent for its URI. The camera result may carry no
        // intent, so its URI comes from fotoCorrente instead.
        if (resultCode == Activity.RESULT_OK && (data != null || requestCode == REQUEST_IMAGE_CAPTURE)) {
            Uri contentUri = requestCode == REQUEST_GET_CONTENT ? data.getData() : getUriFotoCorrente();
            try {
                // The content is copied into a cache file, and that copy is what is attached and
                // later uploaded.
                File file = FileUtilsExtra.createCacheFileFromUri(activity, contentUri);

                String nomeArquivo = file.getName();

                // A name without a dot is rejected here, which lets the later
                // substring(lastIndexOf(".")) calls in this class assume an extension exists.
                if (nomeArquivo.lastIndexOf(".") == -1) {
                    activity.mensagemDeAlerta(getString(R.string.label_extensao_inexistente), getResources().getString(R.string.msg_erro_extensao_arquivo_inexistente));

                    return;
                }

                documento.setArquivo(file);
                documento.setNomeArquivo(nomeArquivo);
                tvNomeArquivo.setText(nomeArquivo);
                // A .zip file can move the selection to the non-paginable type before the name is
                // shown.
                alterarTipoDocumentoParaArquivoNaoPaginavel();
                tvNomeArquivo.setVisibility(View.VISIBLE);
                ibExcluirArquivo.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                activity.mensagemDeAlerta(R.string.msg_erro_generico);
            }

            // For photos the media scanner is asked to index the captured file. This runs even
            // when the copy above failed.
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            }
        }
    }

    /**
     * Takes the extension from the last dot, lowercased; for example "Relatorio.ZIP" gives ".zip".
     * Unless it equals the ZIP entry's description and the type is not already non-paginable, it
     * looks up the non-paginable type in the adapter. It makes that the selection, shows it,
     * fetches its details and stores it on documento. Needs documento.getNomeArquivo() to contain
     * a dot and the adapter to be loaded.
     */
    private void alterarTipoDocumentoParaArquivoNaoPaginavel() {
        String extensao = documento.getNomeArquivo().substring(documento.getNomeArquivo().lastIndexOf(".")).toLowerCase();

        if (!extensao.equals(ExtensaoArquivo.ZIP.getDescricao()) || TipoDocumento.ehArquivoNaoPaginavel(tipoDocumento)) {
            return;
        }

        Toast.makeText(activity, R.string.info_tipo_documento_alterado_quando_arquivo_nao_paginavel, Toast.LENGTH_LONG).show();

        AutoCompleteAdapter adapter = (AutoCompleteAdapter) acTipoDocumento.getAdapter();
        for (SelectableModel item : adapter.getItems()) {
            TipoDocumento tipo = (TipoDocumento) item;
            if (tipo.getId().equals(TipoDocumento.TIPO_DOCUMENTO_ARQUIVO_NAO_PAGINAVEL.getId())) {
                tipoDocumento = tipo;
                break;
            }
        }

        // If the adapter has no matching entry, tipoDocumento keeps its current value and is
        // reapplied as is.
        acTipoDocumento.setText(tipoDocumento.getNome());
        selecionarTipoDocumento(tipoDocumento);
        this.documento.setTipoDocumento(tipoDocumento);
    }

    /**
     * Clears both the file and its name so validarDocumento reports a missing file if LOCAL origin
     * is still selected.
     */
    private void excluirArquivo() {
        documento.setArquivo(null);
        documento.setNomeArquivo(null);
        tvNomeArquivo.setText(null);
        tvNomeArquivo.setVisibility(View.GONE);
        ibExcluirArquivo.setVisibility(View.GONE);
    }

    /**
     * The button is disabled at once so repeated taps cannot send twice. It is enabled again here
     * only when validation fails; otherwise the upload callback enables it when it finishes. A
     * request without an id is sent as a draft together with this document, an edit changes only
     * the text, and anything else adds the document to the existing request.
     */
    private void salvarDocumento() {
        btSalvarDocumento.setEnabled(false);
        preencherDocumento();

        if (validarDocumento()) {
            if (solicitacaoJuntada.getId() == null) {
                incluirRascunho();
            } else if (ehEditar) {
                alterarDocumento();
            } else {
                incluirDocumento();
            }
        } else {
            btSalvarDocumento.setEnabled(true);
        }
    }

    /**
     * Copies the form into documento before validation. In create mode the keyword list is rebuilt
     * from scratch on every save, so repeated attempts do not pile up entries. Only the keywords
     * the type declares are filled, each from its own field. The request's document list is then
     * replaced by a list holding only this document.
     */
    private void preencherDocumento() {
        if (!ehEditar) {
            documento.setCopiaSimples(swCopiaSimples.isChecked());
            documento.setTipoDocumento(tipoDocumento);
            documento.setPalavrasChaveDocumento(new ArrayList<>());

            if (tipoDocumento != null) {
                for (TipoPalavraChaveDocumento tipoPalavraChaveDocumento : tipoDocumento.getTiposPalavraChaveDocumento()) {
                    if (tipoPalavraChaveDocumento.getCodigo().equals(TipoPalavraChaveDocumentoEnum.TITULO.getCodigo())) {
                        // requireNonNull throws if the field returns null text; the title is
                        // stored even when empty, and validarDocumento then decides whether empty
                        // is allowed.
                        documento.adicionarPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.TITULO, Objects.requireNonNull(etTitulo.getText()).toString());
                    } else if (tipoPalavraChaveDocumento.getCodigo().equals(TipoPalavraChaveDocumentoEnum.DATA_DO_DOCUMENTO.getCodigo())) {
                        documento.adicionarPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.DATA_DO_DOCUMENTO, Objects.requireNonNull(etDataDocumento.getText()).toString());
                    } else if (tipoPalavraChaveDocumento.getCodigo().equals(TipoPalavraChaveDocumentoEnum.DESCRICAO_DO_CONTEUDO_DO_ARQUIVO_NAO_PAGINAVEL.getCodigo())) {
                        documento.adicionarPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.DESCRICAO_DO_CONTEUDO_DO_ARQUIVO_NAO_PAGINAVEL, Objects.requireNonNull(etDescricaoNaoPaginavel.getText()).toString());
                    }
                }
            }

            // Alegações chosen for a type that needs them are dropped when the type no longer
            // requires them.
            if (documento.getTipoDocumento() != null && !documento.getTipoDocumento().isExigeAlegacao()) {
                documento.setAlegacoes(null);
            }

            if (documento.getArquivo() != null) {
                // The size is the cached file's length in bytes, cast to int, and validarDocumento
                // compares it with the byte limits.
                documento.setTamanhoArquivo((int) documento.getArquivo().length());
            } else {
                documento.setTamanhoArquivo(0);
            }

            solicitacaoJuntada.setDocumentos(new ArrayList<>());
            solicitacaoJuntada.getDocumentos().add(documento);
        }

        // This part runs in both modes. Written text sets origin GERADO, stores the text with line
        // separators as <br/>, and drops any file. Otherwise origin is LOCAL and the text is
        // cleared.
        if (swSelecionarRedigirArquivo.isChecked()) {
            documento.setOrigem(OrigemArquivo.GERADO.getDescricao());
            documento.setConteudoTexto(Objects.requireNonNull(etConteudoDocumento.getText()).toString().replace(System.getProperty("line.separator"), "<br/>"));
            documento.setArquivo(null);
            documento.setNomeArquivo(null);
        } else {
            documento.setOrigem(OrigemArquivo.LOCAL.getDescricao());
            documento.setConteudoTexto(null);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which puts an error on the related field
     * or shows an alert and returns false. Type, title, date, description and alegações are
     * checked only in create mode. The origin checks that follow run in both modes.
     */
    private boolean validarDocumento() {
        if (!ehEditar) {
            if (documento.getTipoDocumento() == null) {
                layoutTipoDocumento.setError(getResources().getString(R.string.msg_erro_tipo_documento_obrigatorio));
                acTipoDocumento.requestFocus();
                return false;
            } else {
                String titulo = documento.obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.TITULO);

                if (Strings.isNotEmpty(titulo)) {
                    // Titles longer than 100 characters are rejected; a 101-character title fails
                    // here before the character check.
                    if (titulo.length() > 100) {
                        layoutTitulo.setError(getResources().getString(R.string.msg_erro_titulo_documento_tamanho_invalido));
                        etTitulo.requestFocus();
                        return false;
                    }

                    for (String caractere : Constantes.CARACTERES_ESPECIAIS_PROIBIDOS_SEPARADOS_ESPACO) {
                        if (titulo.contains(caractere)) {
                            layoutTitulo.setError(getResources().getString(R.string.msg_erro_titulo_documento_invalido, TextUtils.join(", ", Constantes.CARACTERES_ESPECIAIS_PROIBIDOS_SEPARADOS_ESPACO)));
                            etTitulo.requestFocus();
                            return false;
                        }
                    }
                } else {
                    // An empty title is an error only when the type declares the title keyword as
                    // obrigatório; tipoDocumento is the same object preencherDocumento put on
                    // documento.
                    TipoPalavraChaveDocumento tipoPalavraChaveDocumento = tipoDocumento.getTipoPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.TITULO);

                    if (tipoPalavraChaveDocumento != null && tipoPalavraChaveDocumento.getObrigatorio()) {
                        layoutTitulo.setError(getResources().getString(R.string.msg_erro_titulo_documento_obrigatorio));
                        etTitulo.requestFocus();
                        return false;
                    }
                }

                String dataDocumento = documento.obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.DATA_DO_DOCUMENTO);

                // Two checks: the validator checks the field's format, then parsing dd/MM/yyyy
                // rejects dates after the current moment and any text that fails to parse.
                if (Strings.isNotEmpty(dataDocumento) && !dateFormatValidator.validate(Objects.requireNonNull(etDataDocumento.getText()).toString())) {
                    layoutDataDocumento.setError(getResources().getString(R.string.msg_erro_data_documento_invalido));
                    etDataDocumento.requestFocus();
                    return false;
                }

                if (Strings.isNotEmpty(dataDocumento)) {
                    try {
                        Date date = new SimpleDateFormat("dd/MM/yyyy").parse(dataDocumento);

                        if (Objects.requireNonNull(date).after(new Date())) {
                            layoutDataDocumento.setError(getResources().getString(R.string.msg_erro_data_maior_data_atual));
                            etDataDocumento.requestFocus();
                            return false;
                        }
                    } catch (ParseException ignored) {
                        layoutDataDocumento.setError(getResources().getString(R.string.msg_erro_data_documento_invalido));
                        etDataDocumento.requestFocus();
                        return false;
                    }
                }

                String descricaoNaoPaginavel = documento.obterValorPalavraChaveDocumento(TipoPalavraChaveDocumentoEnum.DESCRICAO_DO_CONTEUDO_DO_ARQUIVO_NAO_PAGINAVEL);

                if (Strings.isNotEmpty(descricaoNaoPaginavel)) {
                    for (String caractere : Constantes.CARACTERES_ESPECIAIS_PROIBIDOS_SEPARADOS_ESPACO) {
                        if (descricaoNaoPaginavel.contains(caractere)) {
                            layoutDescricao.setError(getResources().getString(R.string.msg_erro_descricao_documento_invalida, TextUtils.join(", ", Constantes.CARACTERES_ESPECIAIS_PROIBIDOS_SEPARADOS_ESPACO)));
                            etDescricaoNaoPaginavel.requestFocus();
                            return false;
                        }
                    }
                }

                // A type that requires alegações needs at least one; they are picked on the
                // alegações screen and kept on the shared documento.
                if (documento.getTipoDocumento().isExigeAlegacao() && (documento.getAlegacoes() == null || documento.getAlegacoes().isEmpty())) {
                    activity.mensagemDeAlerta(getString(R.string.label_campo_obrigatorio), getResources().getString(R.string.msg_erro_selecione_alegacao));

                    return false;
                }
            }
        }

        if (documento.getOrigem().equals(OrigemArquivo.LOCAL.getDescricao())) {
            if (documento.getArquivo() == null) {
                activity.mensagemDeAlerta(getString(R.string.label_campo_obrigatorio), getResources().getString(R.string.msg_erro_selecione_documento));

                return false;
            }

            // The name without its extension is uppercased before matching, so for "relatorio
            // final.pdf" the checked text is "RELATORIO FINAL". Only characters in the regex class
            // pass, so an accented letter fails, and more than 56 characters fail as well.
            String nomeArquivoSemExtensao = documento.getNomeArquivo().substring(0, documento.getNomeArquivo().lastIndexOf(".")).toUpperCase();

            if (!nomeArquivoSemExtensao.matches("[a-zA-Z0-9-_\\s]+")) {
                activity.mensagemDeAlerta(getResources().getString(R.string.msg_erro_nome_arquivo_invalido));

                return false;
            }

            if (nomeArquivoSemExtensao.length() > 56) {
                activity.mensagemDeAlerta(getResources().getString(R.string.msg_erro_nome_arquivo_tamanho_invalido));

                return false;
            }

            // Runs again at save time so a .zip chosen before the type list loaded can still
            // switch the type; the checks below read the type stored on documento.
            alterarTipoDocumentoParaArquivoNaoPaginavel();

            String extensao = documento.getNomeArquivo().substring(documento.getNomeArquivo().lastIndexOf(".")).toLowerCase();
            // Three checks: the extension must be one of the known ones (pdf, txt, image, zip). A
            // paginable type also rejects zip, and a non-paginable type accepts only zip. For
            // example a .txt file under the non-paginable type fails the third check, and the
            // message then lists only the ZIP extension.
            boolean extensaoInvalida = !extensao.equals(ExtensaoArquivo.PDF.getDescricao())
                    && !extensao.equals(ExtensaoArquivo.TXT.getDescricao())
                    && !ExtensaoArquivo.ehImagem(extensao)
                    && !extensao.equals(ExtensaoArquivo.ZIP.getDescricao());
            boolean extensaoInvalidaPaginavel = !TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento())
                    && !extensao.equals(ExtensaoArquivo.PDF.getDescricao())
                    && !extensao.equals(ExtensaoArquivo.TXT.getDescricao())
                    && !ExtensaoArquivo.ehImagem(extensao);
            boolean extensaoInvalidaNaoPaginavel = TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento())
                    && !extensao.equals(ExtensaoArquivo.ZIP.getDescricao());

            if (extensaoInvalida || extensaoInvalidaPaginavel || extensaoInvalidaNaoPaginavel) {
                String extensoesPermitidas;

                if (TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento())) {
                    extensoesPermitidas = "\"".concat(ExtensaoArquivo.ZIP.getDescricao()).concat("\"");
                } else {
                    List<String> extensoesFormatadas = new ArrayList<>();
                    for (ExtensaoArquivo tipoExtensao : ExtensaoArquivo.obterExtensoesPaginaveis()) {
                        extensoesFormatadas.add("\"".concat(tipoExtensao.getDescricao()).concat("\""));
                    }

                    extensoesPermitidas = TextUtils.join(", ", extensoesFormatadas);
                }

                activity.mensagemDeAlerta(getResources().getString(R.string.msg_erro_extensao_arquivo_invalida, extensoesPermitidas));

                // The size limit depends on the type: the non-paginable limit for that type, the
                // general limit otherwise. The message shows the matching limit in megabytes.
                return false;
            } else if ((TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento()) && documento.getTamanhoArquivo() > Constantes.ARQUIVO_NAO_PAGINAVEL_TAMANHO_MAXIMO_BYTES
                    || (!TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento()) && (documento.getTamanhoArquivo() > Constantes.ARQUIVO_TAMANHO_MAXIMO_BYTES)))) {
                int tamanhoMaximoMb = TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento()) ? Constantes.ARQUIVO_NAO_PAGINAVEL_TAMANHO_MAXIMO_MB : Constantes.ARQUIVO_TAMANHO_MAXIMO_MB;
                String msgErro = getResources().getString(R.string.msg_erro_tamanho_arquivo_invalido, tamanhoMaximoMb);
                activity.mensagemDeAlerta(msgErro);

                return false;
            }
        } else if (documento.getOrigem().equals(OrigemArquivo.GERADO.getDescricao())) {
            // Written text must not be empty, and the non-paginable type cannot take written text.
            if (Strings.isEmpty(Objects.requireNonNull(etConteudoDocumento.getText()).toString())) {
                layoutConteudoDocumento.setError(getResources().getString(R.string.msg_erro_conteudo_documento_obrigatorio));
                etConteudoDocumento.requestFocus();

                return false;
            } else if (TipoDocumento.ehArquivoNaoPaginavel(documento.getTipoDocumento())) {
                activity.mensagemDeAlerta(getResources().getString(R.string.msg_erro_tipo_documento_extensao_invalida));

                return false;
            }
        }

        return true;
    }

    /**
     * Draft creation sends the whole request as JSON with its single document, plus the file, if
     * any, as the multipart part "arquivos". It is tied to the process selected in the activity.
     */
    private void incluirRascunho() {
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), Gson.getInstance().toJson(solicitacaoJuntada));
        MultipartBody.Part multipartBody = null;

        if (documento.getArquivo() != null) {
            // The part's media type comes from FileUtilsExtra based on the cached file.
            RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtilsExtra.getMimeType(documento.getArquivo())), documento.getArquivo());
            multipartBody = MultipartBody.Part.createFormData("arquivos", documento.getArquivo().getName(), requestFile);
        }

        Call<SolicitacaoJuntada> call = EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService().incluirRascunho(activity.getProcessoSelecionado().getId(), jsonBody, multipartBody);

        call.enqueue(new DocumentoSolicitacaoJuntadaCallback<>(activity));
    }

    /**
     * Adds to an existing request: only the document goes as JSON, and the file part is named
     * "arquivo", not "arquivos" as in the draft call.
     */
    private void incluirDocumento() {
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), Gson.getInstance().toJson(documento));
        MultipartBody.Part multipartBody = null;

        if (documento.getArquivo() != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtilsExtra.getMimeType(documento.getArquivo())), documento.getArquivo());
            multipartBody = MultipartBody.Part.createFormData("arquivo", documento.getArquivo().getName(), requestFile);
        }

        Call<DocumentoSolicitacaoJuntada> call = EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService().incluirDocumento(solicitacaoJuntada.getId(), jsonBody, multipartBody);

        call.enqueue(new DocumentoSolicitacaoJuntadaCallback<>(activity));
    }

    /**
     * Edit mode sends only the text content as plain text, addressed by request id and document
     * id.
     */
    private void alterarDocumento() {
        RequestBody plainBody = RequestBody.create(MediaType.parse("text/plain"), documento.getConteudoTexto());

        Call<DocumentoSolicitacaoJuntada> call = EProcessoClient.getInstance().getSolicitacaoJuntadaDocumentoService().alterarDocumento(solicitacaoJuntada.getId(), documento.getId(), plainBody);

        call.enqueue(new DocumentoSolicitacaoJuntadaCallback<>(activity));
    }

    /**
     * Shared by the three upload calls. Creating it starts the activity's progress bar, disables
     * saving and shows a blocking progress dialog. It is an inner class, so it uses the fragment's
     * save button and ehEditar.
     */
    class DocumentoSolicitacaoJuntadaCallback<T> implements Callback<T> {
        private IncluirSolicitacaoJuntadaActivity activity;
        private ProgressDialog progressDialog = null;

        public DocumentoSolicitacaoJuntadaCallback(IncluirSolicitacaoJuntadaActivity activity) {
            this.activity = activity;
            activity.initProgressBar();
            btSalvarDocumento.setEnabled(false);

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(R.string.alertDialogTitle);
            progressDialog.setMessage("Processando...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (response.isSuccessful()) {
                Toast.makeText(activity, ehEditar ? R.string.msg_documento_solicitacao_alterado : R.string.msg_documento_solicitacao_incluido, Toast.LENGTH_SHORT).show();
                // On success a toast reports inclusion or change, depending on ehEditar, and the
                // back action leaves this screen.
                activity.onBackPressed();
            } else {
                activity.mensagemDeAlertaAPI(response);
            }

            activity.destroyProgressBar();
            // Saving is enabled again after every response, successful or not, so the user can
            // retry after an API error.
            btSalvarDocumento.setEnabled(true);
        }

        @Override
        public void onFailure(Call<T> call, Throwable ex) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            activity.mensagemDeAlerta(R.string.msg_erro_generico);
            activity.destroyProgressBar();
            // A network failure gets the generic error, and the same cleanup as a response.
            btSalvarDocumento.setEnabled(true);
        }
    }
}
