/*
 * Startup screen that sends the user either to one process's details or to the search screen.
 * onCreate logs the launch, starts a token refresh when a registration id is stored, and starts a
 * configuration download. It then reads optional extras: a topic id is turned into a process
 * number through the local database, a process number is fetched directly, and otherwise
 * permissions are requested on Android M and up before a minimum-delay timer starts. The activity
 * itself is the Runnable that opens the search screen. run and detalharProcesso both call finish,
 * so the splash does not stay on the back stack.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.ConfiguracaoEprocesso;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.ProcessoApplication;
import br.gov.miterio.receita.eprocesso.util.Analytics;
import br.gov.miterio.receita.eprocesso.util.ConfiguracaoEprocessoStore;
import br.gov.miterio.receita.eprocesso.util.FCMStore;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity implements Runnable {

    private static final String TAG = "SplashActivity";

    private long inicio;
    private long fim;
    private String topicoId;
    private String numeroProcesso;
    private String solicitacaoAceita;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale manager so this screen's resources follow the
        // locale it sets.
        super.attachBaseContext(ProcessoApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        new Analytics(this).setScreenHint("Acionou APP");

        // The token refresh only starts when FCMStore holds a non-empty registration id, and its
        // outcome is ignored.
        if (Strings.isNotEmpty(FCMStore.getRegistrationId())) {
            atualizarToken();
        }

        atualizarConfiguracoes();

        // Extras can be absent, for example on a normal launch, and each key may be missing, which
        // leaves its field null.
        if (getIntent().getExtras() != null) {
            this.topicoId = getIntent().getExtras().getString("topico");
            this.numeroProcesso = getIntent().getExtras().getString("processo");
            this.solicitacaoAceita = getIntent().getExtras().getString("solicitacaoAceita");
        }

        // A topic id takes precedence over a process number, which takes precedence over the
        // permission and delay path; both notification paths skip the permission request and the
        // timer.
        if (topicoId != null) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    // topico must parse as a long; the result is null when no stored process
                    // matches that id.
                    return EProcessoDataBase.getInstance().processoDAO().obterNumeroDoProcesso(Long.parseLong(topicoId));
                }

                @Override
                protected void onPostExecute(String result) {
                    // If no stored process matches the topic, the search screen opens.
                    if (result != null) {
                        SplashActivity.this.obterProcessoPorNumero(result);
                    } else {
                        SplashActivity.this.run();
                    }
                }

            }.execute();
        } else if (numeroProcesso != null) {
            this.obterProcessoPorNumero(numeroProcesso);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            initDatabase();
        }
    }

    private void obterProcessoPorNumero(String numero) {
        // Any HTTP response goes to the details screen with whatever body Retrofit returns; only
        // onFailure falls back to the search screen.
        EProcessoClient.getInstance()
                .getProcessoService()
                .obterProcessoPorNumero(numero)
                .enqueue(new Callback<Processo>() {
                    @Override
                    public void onResponse(Call<Processo> call, Response<Processo> response) {
                        detalharProcesso(response.body());
                    }

                    @Override
                    public void onFailure(Call<Processo> call, Throwable t) {
                        // Without the process, the search screen opens.
                        SplashActivity.this.run();
                    }
                });
    }

    private void atualizarToken() {
        // Both callbacks are empty, so navigation never waits on this request.
        EProcessoClient.getInstance().getTokenService().gerarToken().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

            }
        });
    }

    private void atualizarConfiguracoes() {
        EProcessoClient.getInstance().getConfiguracaoEprocessoService().obterConfiguracoes().enqueue(new Callback<List<ConfiguracaoEprocesso>>() {
            @Override
            public void onResponse(Call<List<ConfiguracaoEprocesso>> call, Response<List<ConfiguracaoEprocesso>> response) {
                // Each configuration in the body is stored in turn; a null body stores nothing and
                // a failure is ignored.
                List<ConfiguracaoEprocesso> configs = response.body();
                if (configs != null) {
                    for (ConfiguracaoEprocesso conf : configs) {
                        ConfiguracaoEprocessoStore.storeConfiguracao(conf);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ConfiguracaoEprocesso>> call, Throwable t) {

            }
        });

    }

    /**
     * requestPermissions on Activity exists only from API 23, which is why this method is marked
     * for M and called only there.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {

        List<String> permissionsNeeded = new ArrayList<>();

        // Each storage permission, and from Android 13 the notification permission, is handed to
        // PermissionUtil.addPermission together with the list that is requested below.
        for (String perm : ProcessoApplication.getStoragePermissions()) {
            PermissionUtil.addPermission(this, permissionsNeeded, perm);
        }

        // Verifica se é permitido apresentar notificacoes
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            PermissionUtil.addPermission(this, permissionsNeeded, Manifest.permission.POST_NOTIFICATIONS);
        }

        // A non-empty list opens the system dialog under request code 195 and the flow continues
        // in onRequestPermissionsResult; an empty list moves straight to initDatabase.
        if (permissionsNeeded.size() > 0) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    195);
        } else {
            initDatabase();
        }
    }

    private void initDatabase() {
        // doInBackground only records the start time and clears fim. onPostExecute delays run() so
        // the gap from start to navigation is about one second: 200 ms elapsed gives an 800 ms
        // delay, and 1500 ms gives 0.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                long delay = 1000;

                if (fim == 0) {
                    fim = Calendar.getInstance().getTimeInMillis();
                    long time = fim - inicio;
                    if (time < 1000) {
                        delay = 1000 - time;
                    } else {
                        delay = 0;
                    }
                }

                // Called from onPostExecute, this no-argument Handler binds to the main thread's
                // looper, and the activity itself is posted as the Runnable.
                new Handler().postDelayed(SplashActivity.this, delay);
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request from checkPermissions is handled; whatever the user granted or denied,
        // startup continues through initDatabase.
        if (requestCode == 195) {
            PermissionUtil.hasPermissions(this, ProcessoApplication.getStoragePermissions());
            initDatabase();
        }
    }

    @Override
    public void run() {
        // Opens the search screen and finishes the splash, so Back does not return here.
        Intent intent = new Intent(this, PesquisarProcessosActivity.class);
        startActivity(intent);
        finish();
    }

    private void detalharProcesso(Processo processo) {
        // Passes the process (possibly null), a notification flag of true and the
        // solicitacaoAceita extra (possibly null) to the details screen.
        Intent i = new Intent(getApplicationContext(), DetalharProcessoActivity.class);
        i.putExtra("processo", processo);
        i.putExtra("notification", true);
        i.putExtra("solicitacaoAceita", solicitacaoAceita);
        startActivity(i);
        finish();
    }

}
