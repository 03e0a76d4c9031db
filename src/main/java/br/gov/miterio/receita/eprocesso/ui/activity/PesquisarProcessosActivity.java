package br.gov.miterio.receita.eprocesso.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.data.model.FiltroProcesso;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.data.model.TokenEprocesso;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.callback.ProcessosCallback;
import br.gov.miterio.receita.eprocesso.ui.component.ErrorTextWatcher;
import br.gov.miterio.receita.eprocesso.ui.fragment.DashboardFragment;
import br.gov.miterio.receita.eprocesso.util.Analytics;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjMask;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;
import br.gov.miterio.receita.eprocesso.util.CustomViewTarget;
import br.gov.miterio.receita.eprocesso.util.GovBR;
import br.gov.miterio.receita.eprocesso.util.Utils;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.DateFormatValidator;
import br.gov.miterio.receita.rfb.util.Mask;
import br.gov.miterio.receita.rfb.util.Strings;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also receives the dashboard fragment's button clicks through OnDashboardOptionClickedListener
 * and routes them in onDashboardOptionClicked.
 */
public class PesquisarProcessosActivity extends EProcessoActivity implements DashboardFragment.OnDashboardOptionClickedListener {

    private TextInputLayout layoutNumeroProcesso;
    private TextInputEditText etNumeroProcesso;

    private TextInputLayout layoutNI;
    private TextInputEditText etNi;

    private TextInputLayout layoutDataInicial;
    private TextInputEditText etDataInicial;
    private ImageButton btDataInicial;

    private TextInputLayout layoutDataFinal;
    private TextInputEditText etDataFinal;
    private ImageButton btDataFinal;

    /**
     * These calendars only seed the date pickers and are updated when a date is picked there; a
     * date typed by hand changes the field text but not these values.
     */
    private Calendar dataInicial;
    private Calendar dataFinal;

    private Button btPesquisar;

    /**
     * Each overlay is built lazily the first time its step of the tour is shown, then kept and
     * reused on later tours.
     */
    private ShowcaseView svInfoApp;
    private ShowcaseView svInfoFavoritos;
    private ShowcaseView svInfoOrientacoes;
    private ShowcaseView svInfoSiteRFB;
    private ShowcaseView svInfoPesquisaPorNumero;
    private ShowcaseView svInfoPesquisaPorNi;
    private ShowcaseView svInfoPesquisaPorNi2;

    /**
     * The mask watchers are kept in fields so that the date pickers can detach them while writing
     * an already formatted date, then attach them again.
     */
    private TextWatcher twMaskDataInicial;
    private TextWatcher twMaskDataFinal;

    private TextView tvMensagem;
    // CPF recebido via deeplink
    public String cpfDeeplink = "";

    private TextView dataError;

    private DateFormatValidator dateFormatValidator;

    /**
     * Set once a matching link has been read, even if its data then fails the checks, and passed
     * to every ProcessosCallback this activity creates.
     */
    private boolean usouDeepLink = false;

    private Analytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initLayout must find the views before initListeners attaches
        // watchers to them, and the calendars must exist before a picker button can be tapped.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesquisar_processos);
        analytics = new Analytics(this);
        initLayout();
        initListeners();
        setDefaultCalendar();
        setMessage();
        // The validator is only used by validarFiltro, which runs from the search button or from
        // the link flow, so creating it here is early enough.
        dateFormatValidator = new DateFormatValidator();
        configurarAjuda(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        // Runs on every resume, but the link is handled only once because
        // configurarAcessoViaAppRFB clears the intent data after reading it.
        super.onResume();
        configurarAcessoViaAppRFB();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        /*
         * Atualiza a intent da activity para que onResume leia os dados do novo deeplink.
         */
        setIntent(intent);
    }

    /**
     * Only a link with scheme "eprocesso" and host "consulta" is handled; any other intent data is
     * left untouched and ignored.
     */
    private void configurarAcessoViaAppRFB() {
        Uri intentDeepLinkData = getIntent().getData();
        /*
         * Acesso via deeplink vindo do aplicativo da Receita.
         */
        if (intentDeepLinkData != null &&
                Objects.requireNonNull(intentDeepLinkData.getScheme()).equals("eprocesso")
                && Objects.requireNonNull(intentDeepLinkData.getHost()).equals("consulta")) {
            // Lido uma vez: ao voltar a esta tela, onResume não repete o acesso.
            getIntent().setData(null);

            // Both values come from the link's query string, so either one may be absent and come
            // back as null.
            String cpf = intentDeepLinkData.getQueryParameter("cpf");
            String token = intentDeepLinkData.getQueryParameter("token");
            if (cpf != null) {
                Log.d("NI via deeplink:", cpf);
                // A cpf longer than TAMANHO_CPF is cut down to its first TAMANHO_CPF characters,
                // and one of exactly that length is used as it is. A shorter one is ignored, so if
                // nothing was stored before, the empty check below shows msg_nao_pode_pesquisar.
                if (cpf.length() > CpfCnpjUtil.TAMANHO_CPF)
                    cpfDeeplink = cpf.substring(0, CpfCnpjUtil.TAMANHO_CPF);
                else if (cpf.length() == CpfCnpjUtil.TAMANHO_CPF)
                    cpfDeeplink = cpf;
            }
            usouDeepLink = true;

            // The CPF is checked before the token, so a link missing both reports only the CPF
            // problem.
            if (this.cpfDeeplink.isEmpty()) {
                mensagemDeAlerta(R.string.msg_nao_pode_pesquisar);
                return;
            }

            if (token == null || token.isEmpty()) {
                mensagemDeAlerta(R.string.msg_erro_login);
                return;
            }

            // Any session already authorized is reset first, so that the tokens from this link
            // replace it instead of mixing with it.
            GovBR govBR = new GovBR(this);
            if (govBR.isAuthorized())
                govBR.reset();

            // The exchange runs asynchronously, and this method returns before any result arrives.
            // Retrofit calls onResponse for both success and HTTP error codes; for an error code
            // body() is null, which leads to the login error message.
            EProcessoClient.getInstance().getGovBrService().obterTokenEprocesso(token).enqueue(new Callback<TokenEprocesso>() {
                @Override
                public void onResponse(Call<TokenEprocesso> call, Response<TokenEprocesso> response) {
                    TokenEprocesso tokenEprocesso = response.body();
                    if (tokenEprocesso != null) {
                        // No AppAuth network exchange happens here. An authorization request and
                        // an empty authorization response are built locally to record
                        // authorization state, then a token response is built from the access and
                        // id tokens the server returned.
                        AuthorizationRequest request = govBR.createAuthorizationRequest();
                        AuthorizationResponse authorizationResponse = new AuthorizationResponse.Builder(request).build();
                        govBR.updateAfterAuthorization(authorizationResponse, null);

                        TokenRequest tokenRequest = new TokenRequest.Builder(request.configuration, request.clientId)
                                .setGrantType("implicit").build();
                        TokenResponse tokenResponse = new TokenResponse.Builder(tokenRequest)
                                .setAccessToken(tokenEprocesso.getAccessToken())
                                .setIdToken(tokenEprocesso.getIdToken())
                                .build();

                        govBR.updateAfterTokenResponse(tokenResponse, null);
                        // The session is saved before the search starts, so the search runs with
                        // the new login in place.
                        govBR.saveLoginInfo();
                        // The search uses cpfDeeplink, because pesquisar prefers it over the typed
                        // identifier, together with whatever the date fields hold.
                        pesquisar();
                    } else {
                        mensagemDeAlerta(R.string.msg_erro_login);
                    }
                }

                @Override
                public void onFailure(Call<TokenEprocesso> call, Throwable t) {
                    // Reached on network or conversion failures, as opposed to HTTP errors, and
                    // reported with the generic error message.
                    Log.e("TAG", "AuthorizationException: " + t.getMessage());
                    mensagemDeAlerta(R.string.msg_erro_generico);
                }
            });
        }
    }

    private void initLayout() {
        initToolBar();
        // The navigation icon is removed on this screen, and a tap anywhere on the toolbar opens
        // AboutActivity instead.
        toolBar.setNavigationIcon(null);
        toolBar.setNavigationOnClickListener(null);
        toolBar.setOnClickListener(view -> startActivity(new Intent(PesquisarProcessosActivity.this, AboutActivity.class)));

        tvMensagem = findViewById(R.id.tv_mensagem);

        layoutNumeroProcesso = findViewById(R.id.layout_numero_processo);
        etNumeroProcesso = findViewById(R.id.et_numero_processo);

        layoutNI = findViewById(R.id.layout_ni);
        etNi = findViewById(R.id.et_ni);

        layoutDataInicial = findViewById(R.id.layout_dataInicial);
        etDataInicial = findViewById(R.id.et_data_inicial);

        layoutDataFinal = findViewById(R.id.layout_dataFinal);
        btDataInicial = findViewById(R.id.bt_data_inicial);
        etDataFinal = findViewById(R.id.et_data_final);
        btDataFinal = findViewById(R.id.bt_data_final);

        btPesquisar = findViewById(R.id.bt_pesquisar);

        dataError = findViewById(R.id.text_error);
    }

    private void initListeners() {
        // Both date fields use the day/month/year pattern, which matches the text written by
        // DataUtil.formatDate in the picker listeners.
        twMaskDataInicial = Mask.insert("##/##/####", etDataInicial);
        twMaskDataFinal = Mask.insert("##/##/####", etDataFinal);

        // The identifier field gets a CPF/CNPJ mask, and pesquisar strips it again with
        // CpfCnpjMask.unmask.
        etNi.addTextChangedListener(CpfCnpjMask.insert(etNi));
        // Clearing the process number sets its text to "", which fires that field's own watcher
        // with an empty editable. Its length check then stops the clearing from bouncing back and
        // forth.
        etNi.addTextChangedListener(new ErrorTextWatcher(layoutNI) {
            @Override
            public void afterTextChanged(Editable editable) {
                limparNumeroProcesso(editable);
            }
        });

        etDataInicial.addTextChangedListener(twMaskDataInicial);

        etDataInicial.addTextChangedListener(new ErrorTextWatcher(layoutDataInicial, dataError) {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                super.beforeTextChanged(charSequence, start, count, after);
                // An error on the date pair flags both layouts, so editing one date also clears
                // the error flag on the other.
                if (layoutDataFinal.isErrorEnabled())
                    layoutDataFinal.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                limparNumeroProcesso(editable);
            }
        });

        btDataInicial.setOnClickListener(view -> exibirDatePicker(dataInicial, dateSetListenerDataInicial,
                getString(R.string.hint_a_partir_de)));

        etDataFinal.addTextChangedListener(twMaskDataFinal);

        etDataFinal.addTextChangedListener(new ErrorTextWatcher(layoutDataFinal, dataError) {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                super.beforeTextChanged(charSequence, start, count, after);
                // Mirrors the start-date watcher: editing the end date clears the error flag on
                // the start date.
                if (layoutDataInicial.isErrorEnabled())
                    layoutDataInicial.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                limparNumeroProcesso(editable);
            }
        });

        btDataFinal.setOnClickListener(view -> exibirDatePicker(dataFinal, dateSetListenerDataFinal,
                getString(R.string.hint_ate)));

        btPesquisar.setOnClickListener(view -> pesquisar());

        etNumeroProcesso.addTextChangedListener(new ErrorTextWatcher(layoutNumeroProcesso) {
            @Override
            public void afterTextChanged(Editable editable) {
                // Only a non-empty number clears the other fields; otherwise clearing the number
                // from another watcher would wipe the field the user is typing in.
                if (editable.length() != 0) {
                    etNi.setText("");
                    etDataInicial.setText("");
                    etDataFinal.setText("");
                }
            }
        });
    }

    /**
     * The length check matters: when the number watcher clears this field, the editable arrives
     * empty and the number is left alone, which ends the chain of watchers.
     */
    private void limparNumeroProcesso(Editable editable) {
        if (editable.length() != 0) {
            etNumeroProcesso.setText("");
        }
    }

    private void setDefaultCalendar() {
        // Until a date is picked, both pickers open on the current day.
        dataInicial = Calendar.getInstance();
        dataFinal = Calendar.getInstance();
    }

    /**
     * Example: an empty configured value shows label_mensagem, as does a value that contains the
     * default update-app text. Any other value is shown as configured.
     */
    private void setMessage() {
        String valor = ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_MENSAGEM_ABERTURA_APP);
        String valorPadrao = getResources().getString(R.string.label_mensagem_atualizar_app);
        boolean isMensagemModificadaPorUsuarioRFB = Strings.isNotEmpty(valor) && valor.contains(valorPadrao);
        String label = (Strings.isEmpty(valor) || isMensagemModificadaPorUsuarioRFB) ? getResources().getString(R.string.label_mensagem) : valor;
        tvMensagem.setText(label);
    }

    private void exibirDatePicker(Calendar data, DatePickerDialog.OnDateSetListener dateSetListener, String title) {
        // Calendar months start at zero, as DatePickerDialog expects, so the stored fields are
        // passed on unchanged.
        DatePickerDialog dialog = new DatePickerDialog(PesquisarProcessosActivity.this,
                dateSetListener,
                data.get(Calendar.YEAR),
                data.get(Calendar.MONTH),
                data.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Stores the picked date, then writes its formatted text while the mask watcher is detached,
     * so the mask does not process text that is already formatted. Picking a date also clears the
     * process number, because dates belong to an identifier search.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListenerDataInicial = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dataInicial.set(year, monthOfYear, dayOfMonth);
            etDataInicial.removeTextChangedListener(twMaskDataInicial);
            etDataInicial.setText(DataUtil.formatDate(dataInicial.getTime()));
            etDataInicial.addTextChangedListener(twMaskDataInicial);
            etNumeroProcesso.setText("");
        }
    };

    /**
     * Same steps as the start-date listener, applied to the end date and its mask watcher.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListenerDataFinal = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dataFinal.set(year, monthOfYear, dayOfMonth);
            etDataFinal.removeTextChangedListener(twMaskDataFinal);
            etDataFinal.setText(DataUtil.formatDate(dataFinal.getTime()));
            etDataFinal.addTextChangedListener(twMaskDataFinal);
            etNumeroProcesso.setText("");
        }
    };

    /**
     * Builds the filter from the fields; an empty field leaves its filter value unset. A CPF from
     * a link takes priority over the typed identifier. Validation runs before any request, and on
     * failure it only marks the fields.
     */
    public void pesquisar() {
        FiltroProcesso filtro = new FiltroProcesso();
        if (Strings.isNotEmpty(Objects.requireNonNull(etNumeroProcesso.getText()).toString())) {
            filtro.setNumeroProcesso(etNumeroProcesso.getText().toString());
        }
        if (Strings.isNotEmpty(this.cpfDeeplink)) {
            filtro.setNiInteressado(this.cpfDeeplink);
        } else if (Strings.isNotEmpty(Objects.requireNonNull(etNi.getText()).toString())) {
            // The mask is removed so that only the identifier's characters are validated, sent and
            // measured by length to choose CPF or CNPJ.
            filtro.setNiInteressado(CpfCnpjMask.unmask(etNi.getText().toString()));
        }
        if (Strings.isNotEmpty(Objects.requireNonNull(etDataInicial.getText()).toString())) {
            // The parsed date is only checked for null here; its format is checked against the raw
            // text later, in validarFiltro.
            filtro.setDataInicio(DataUtil.parseDate(etDataInicial.getText().toString()));
        }
        if (Strings.isNotEmpty(Objects.requireNonNull(etDataFinal.getText()).toString())) {
            filtro.setDataFim(DataUtil.parseDate(etDataFinal.getText().toString()));
        }
        filtro.setIndicadorTipoResponsabilidade("AM");
        if (!validarFiltro(filtro)) {
            return;
        }
        obterProcessosPorFiltro(filtro);
    }

    /**
     * Collects every error instead of stopping at the first one, so several fields can be flagged
     * at once; any failed check makes the result false.
     */
    private boolean validarFiltro(FiltroProcesso filtro) {
        boolean isValid = true;
        // Campos obrigatórios ou opcionais
        if ((Strings.isEmpty(filtro.getNumeroProcesso()) && Strings.isEmpty(filtro.getNiInteressado())) ||
            (Strings.isNotEmpty(filtro.getNumeroProcesso()) && (Strings.isNotEmpty(filtro.getNiInteressado()) || filtro.getDataInicio() != null || filtro.getDataFim() != null))) {
            // Example: with nothing filled in, both the number and identifier layouts turn red and
            // a generic alert is shown. With only dates filled in, the identifier gets
            // msg_erro_ni_vazio. A number combined with a linked CPF also lands here, because a
            // number must be used alone.
            if (filtro.getDataInicio() == null && filtro.getDataFim() == null) {
                mensagemDeAlerta(getString(R.string.msg_erro_filtro_invalido));
                setErroSemMensagem(layoutNumeroProcesso);
                setErroSemMensagem(layoutNI);
            } else {
                habilitaErroMensagem(layoutNI);
                setError(layoutNI, etNi, R.string.msg_erro_ni_vazio);
            }
            isValid = false;
        }
        // Runs separately from the check above, so an identifier can be flagged both as missing a
        // partner field and as invalid; the later setError text replaces the earlier one.
        if (Strings.isNotEmpty(filtro.getNiInteressado()) && !CpfCnpjUtil.isValido(filtro.getNiInteressado())) {
            habilitaErroMensagem(layoutNI);
            setError(layoutNI, etNi, R.string.msg_erro_ni_invalido);
            isValid = false;
        }
        boolean isDataInicialValida = true;
        // The format is checked on the field text, not on the parsed Date, and only when parsing
        // produced a date.
        if (filtro.getDataInicio() != null && !dateFormatValidator.validate(Objects.requireNonNull(etDataInicial.getText()).toString())) {
            setDataError(layoutDataInicial, etDataInicial, R.string.msg_erro_data_inicial_invalido);
            isDataInicialValida = false;
            isValid = false;
        }
        boolean isDataFinalValida = true;
        if (filtro.getDataFim() != null && !dateFormatValidator.validate(Objects.requireNonNull(etDataFinal.getText()).toString())) {
            setDataError(layoutDataFinal, etDataFinal, R.string.msg_erro_data_final_invalido);
            isDataFinalValida = false;
            isValid = false;
        }
        // dataError is a single shared TextView, and each setDataError call replaces its text.
        // When both dates are wrong, this combined message replaces the two messages for each
        // field.
        if (!isDataInicialValida && !isDataFinalValida) {
            setDataError(layoutDataInicial, etDataInicial, layoutDataFinal, R.string.msg_erro_data_inicial_final_invalido);
        }
        // Example: a start date one day later than the end date flags both layouts and replaces
        // any earlier date message, because this check runs last.
        if (filtro.getDataInicio() != null && filtro.getDataFim() != null && filtro.getDataInicio().after(filtro.getDataFim())) {
            setDataError(layoutDataInicial, etDataInicial, layoutDataFinal, R.string.msg_erro_data_inicial_maior_data_final);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Turns the layouts red without their own text, then shows the message in the shared dataError
     * view. It copies color and size from the first layout's error view so that the message looks
     * like a native field error.
     */
    private void setDataError(TextInputLayout dataLayout1, TextInputEditText etData, TextInputLayout dataLayout2, int msg) {
        setErroSemMensagem(dataLayout1);
        if (dataLayout2 != null)
            setErroSemMensagem(dataLayout2);
        // If the layout has no view with this id, dataError keeps its own style and only its text
        // changes.
        TextView tvLayout1 = dataLayout1.findViewById(R.id.textinput_error);
        if (tvLayout1 != null) {
            dataError.setTextColor(tvLayout1.getTextColors());
            dataError.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvLayout1.getTextSize());
        }
        dataError.setText(getString(msg));
        dataError.setVisibility(View.VISIBLE);
        etData.requestFocus();
    }

    private void setDataError(TextInputLayout dataLayout, TextInputEditText etData, int msg) {
        // Flags a single date layout; passing null skips the second one.
        setDataError(dataLayout, etData, null, msg);
    }

    private void setError(TextInputLayout layout, TextInputEditText editText, int msg) {
        // Unlike setErroSemMensagem, this shows the message inside the layout itself.
        layout.setError(getString(msg));
        editText.requestFocus();
    }

    private void setErroSemMensagem(TextInputLayout layout) {
        /*
         * A exhibição de mensagem de erro de data é feita por um layout personalizado,
         * de forma que o TextInputLayout não pode exibi-lo, no entanto é preciso mudar a sua cor
         * para indicar erro. Dessa forma, coloca-se um espaço e oculta-se a mensagem padrão
         * setError().
         */
        layout.setError(" ");
        // The error view is hidden only when the layout has exactly two children; otherwise the
        // single space set above stays visible.
        if (layout.getChildCount() == 2) {
            View child = layout.getChildAt(1);
            if (child != null) child.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the hiding done by setErroSemMensagem, which is needed before setError, because a
     * layout flagged earlier without text keeps its second child gone.
     */
    private void habilitaErroMensagem(TextInputLayout layout) {
        if (layout.getChildCount() == 2) {
            View child = layout.getChildAt(1);
            if (child != null) child.setVisibility(View.VISIBLE);
        }
    }

    /* Pesquisa pelo número do processo (filtro.getNumeroProcesso()), se informado;
     * caso contrário, pelo NI do interessado (CPF se tiver 11 caracteres, senão CNPJ).
     */
    private void obterProcessosPorFiltro(FiltroProcesso filtro) {
        // The button stays disabled while a request is pending, and every onResponse and onFailure
        // below turns it back on.
        btPesquisar.setEnabled(false);
        if (Strings.isNotEmpty(filtro.getNumeroProcesso()) ) {
            analytics.setScreenHint("Pesquisou por número");
            EProcessoClient.getInstance().getProcessoService().obterProcessoPorNumero(filtro.getNumeroProcesso()).enqueue(new ProcessosCallback<Processo>(PesquisarProcessosActivity.this, usouDeepLink) {
                @Override
                public void onResponse(Call<Processo> call, Response<Processo> response) {
                    // The superclass callback runs first, and the button is re-enabled after it.
                    // The result hint is recorded only for a successful HTTP status.
                    super.onResponse(call, response);
                    btPesquisar.setEnabled(true);
                    if (response.isSuccessful()) {
                        analytics.setScreenHint("Resultado por número");
                    }
                }
                @Override
                public void onFailure(Call<Processo> call, Throwable t) {
                    super.onFailure(call, t);
                    btPesquisar.setEnabled(true);
                }
            });
        } else {
            // getNiInteressado cannot be null here, because validarFiltro rejects a filter with
            // neither a number nor an identifier. Only the analytics labels depend on this length
            // test.
            final boolean pesquisaPorCpf = (filtro.getNiInteressado().length() == CpfCnpjUtil.TAMANHO_CPF);
            analytics.setScreenHint(pesquisaPorCpf ? "Pesquisou por CPF" : "Pesquisou por CNPJ");
            // This branch also passes the identifier and the whole filter to the callback, while
            // the number branch passes only the activity and the link flag.
            EProcessoClient.getInstance().getProcessoService().obterProcessosPorFiltro(filtro).enqueue(new ProcessosCallback<List<Processo>>(PesquisarProcessosActivity.this, filtro.getNiInteressado(), filtro, usouDeepLink) {
                @Override
                public void onResponse(Call<List<Processo>> call, Response<List<Processo>> response) {
                    super.onResponse(call, response);
                    btPesquisar.setEnabled(true);
                    if (response.isSuccessful()) {
                        analytics.setScreenHint(pesquisaPorCpf ? "Resultado por CPF" : "Resultado por CNPJ");
                    }
                }
                @Override
                public void onFailure(Call<List<Processo>> call, Throwable t) {
                    super.onFailure(call, t);
                    btPesquisar.setEnabled(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds this menu's items after whatever the superclass has already added to the menu.
        getMenuInflater().inflate(R.menu.menu_versao_homologacao, menu);
        return true;
    }

    @Override
    public void onDashboardOptionClicked(int optionId) {
        // The clicked button's background is reset before routing, so an id that matches no case
        // below only has that effect.
        Button button = findViewById(optionId);
        button.setBackgroundResource(R.drawable.background_border_light_transparent);

        switch (optionId) {
            case R.id.dashboard_favoritos:
                startActivity(new Intent(this, ListarProcessosFavoritosActivity.class));
                break;
            case R.id.dashboard_perguntas:
                // Both link targets are read from ConfiguracaoEprocessoStore at click time, so
                // they follow the current stored settings.
                Utils.openLink(this, ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_ORIENTACOES_GERAIS));
                break;
            case R.id.dashboard_pagrfb:
                analytics.setScreenHint("Acionou Página RFB");
                Utils.openLink(this, ConfiguracaoEprocessoStore.getValor(ConfiguracaoEprocesso.CONFIGURACAO_ENDERECO_RFB));
                break;
        }
    }

    @Override
    protected void exibirInfoInicial() {
        super.exibirInfoInicial();
        if (svInfoApp == null) {
            // The highlight offsets are given in dp and converted to pixels for the current
            // screen.
            svInfoApp = criarShowcaseView(new CustomViewTarget(toolBar, false, Utils.convertDpToPixel(100, this), 0))
                    .setContentText(
                            "Neste aplicativo você pode consultar processos digitais que tenham sido protocolados na Receita Federal, no CARF ou na PGFN.")
                    .setOnClickListener(view -> {
                        svInfoApp.hide();
                        exibirInfoPesquisaPorNumero();
                    }).build();
        }
        svInfoApp.show();
    }

    private void exibirInfoPesquisaPorNumero() {
        if (svInfoPesquisaPorNumero == null) {
            svInfoPesquisaPorNumero = criarShowcaseView(new CustomViewTarget(etNumeroProcesso, false, Utils.convertDpToPixel(60, this), 0))
                    .setContentText(
                            "Aqui você pode pesquisar pelo número do processo digital.")
                    .setOnClickListener(view -> {
                        svInfoPesquisaPorNumero.hide();
                        exibirInfoPesquisaPorNi();
                    }).build();
        }
        // The text is forced above the highlight on every show, including when an overlay built
        // earlier is reused.
        svInfoPesquisaPorNumero.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoPesquisaPorNumero.show();
    }

    private void exibirInfoPesquisaPorNi() {
        if (svInfoPesquisaPorNi == null) {
            svInfoPesquisaPorNi = criarShowcaseView(new CustomViewTarget(etNi, false, Utils.convertDpToPixel(60, this), Utils.convertDpToPixel(20, this)))
                    .setContentText(
                            "Você pode pesquisar também pelo CPF ou CNPJ do interessado.  Pode limitar sua pesquisa por data de protocolo.")
                    .setOnClickListener(view -> {
                        svInfoPesquisaPorNi.hide();
                        exibirInfoPesquisaPorNi2();
                    }).build();
        }
        svInfoPesquisaPorNi.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoPesquisaPorNi.show();
    }

    private void exibirInfoPesquisaPorNi2() {
        if (svInfoPesquisaPorNi2 == null) {
            // Points at the end date field, although this step explains both dates and the search
            // period.
            svInfoPesquisaPorNi2 = criarShowcaseView(new ViewTarget(etDataFinal))
                    .setContentText(
                            "Se deixar as datas em branco, retornarão os registros mais recentes.  O período máximo de pesquisa é de um ano.")
                    .setOnClickListener(view -> {
                        svInfoPesquisaPorNi2.hide();
                        exibirInfoFavoritos();
                    }).build();
        }
        svInfoPesquisaPorNi2.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
        svInfoPesquisaPorNi2.show();
    }

    private void exibirInfoFavoritos() {
        if (svInfoFavoritos == null) {
            // The favourites button is looked up inside the dashboard view, not directly from the
            // activity layout.
            View favoritos = findViewById(R.id.dashboard).findViewById(R.id.dashboard_favoritos);
            svInfoFavoritos = criarShowcaseView(new ViewTarget(favoritos))
                    .setContentText(
                            "Em ‘Favoritos’ estão os processos que estão sendo acompanhados neste aparelho.")
                    .setOnClickListener(view -> {
                        svInfoFavoritos.hide();
                        exibirInfoOrientacoes();
                    }).build();
        }
        svInfoFavoritos.show();
    }

    private void exibirInfoOrientacoes() {
        if (svInfoOrientacoes == null) {
            View orientacoes = findViewById(R.id.dashboard).findViewById(R.id.dashboard_perguntas);
            svInfoOrientacoes = criarShowcaseView(new ViewTarget(orientacoes))
                    .setContentText(
                            "Aqui você pode esclarecer suas dúvidas com relação ao funcionamento do aplicativo.")
                    .setOnClickListener(view -> {
                        svInfoOrientacoes.hide();
                        exibirInfoSiteRFB();
                    }).build();
        }
        svInfoOrientacoes.show();
    }

    private void exibirInfoSiteRFB() {
        if (svInfoSiteRFB == null) {
            View siteRFB = findViewById(R.id.dashboard).findViewById(R.id.dashboard_pagrfb);
            // The last step uses the close style, and its click only hides the overlay without
            // opening another step.
            svInfoSiteRFB = criarShowcaseView(new ViewTarget(siteRFB))
                    .setContentText(
                            "Link direto para nossa página na internet.")
                    .setStyle(R.style.ShowcaseTheme_Close)
                    .setOnClickListener(view -> {
                        svInfoSiteRFB.hide();
                    }).build();

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The 12dp margin is converted with the screen density; for example, at density 2.0 it
            // becomes 24 pixels on each side.
            int margin = (int) (12 * getResources().getDisplayMetrics().density);
            buttonParams.setMargins(margin, margin, margin, margin);
            // The button position is set only when the overlay is first built; later tours reuse
            // that position.
            svInfoSiteRFB.setButtonPosition(buttonParams);
        }
        svInfoSiteRFB.show();
    }
}
