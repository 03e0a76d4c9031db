package br.gov.miterio.receita.eprocesso;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.dao.ProcessoDAO;
import br.gov.miterio.receita.eprocesso.ui.activity.PesquisarProcessosActivity;

import com.github.amlcurran.showcaseview.ShowcaseView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import servidor.Servidor;

/**
 * Runs the app as its host would, against the stand-in server (stubs/server).
 *
 * Main thread: on a device Retrofit posts its callbacks to the main looper; it chooses so once,
 * when its Platform class loads, by java.vm.name being "Dalvik". This class makes it load while
 * that property says "Dalvik" and puts the property back at once, so Retrofit alone sees a device
 * (OkHttp keeps its JVM platform, under which its TLS works). Callbacks then wait on the main
 * looper, which Robolectric keeps paused: {@link #esperar(BooleanSupplier)} and
 * {@link #passar(long)} run it while the network threads and AsyncTasks work, letting the
 * looper's clock go on with real time (so a 1 s Handler delay takes about 1 s).
 *
 * Screens: {@link #abrir(Intent)} starts an activity, {@link #seguir(Class)} starts the one the
 * app last asked for, {@link #voltar()} finishes the top one and resumes the one under it.
 */
public final class AppTeste {

    /** How long {@link #esperar(BooleanSupplier)} waits, in real time. */
    public static final Duration LIMITE = Duration.ofSeconds(30);

    private static Servidor servidor;
    private static Application appDoServidor;
    private static final List<ActivityController<? extends Activity>> pilha = new ArrayList<>();
    private static Application appDaPilha;

    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class<?> plataforma = Class.forName("retrofit2.Platform", true, AppTeste.class.getClassLoader());
            Method get = plataforma.getDeclaredMethod("get");
            get.setAccessible(true);
            if (!get.invoke(null).getClass().getName().equals("retrofit2.Platform$Android")) {
                throw new IllegalStateException("Retrofit was loaded before AppTeste: its callbacks would not reach the main looper");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private AppTeste() { }

    /**
     * The stand-in server, started once; servicos.rfb.url points the app at it. Each test (each
     * new Application) starts with the data of dados.json as written.
     */
    public static synchronized Servidor servidor() {
        if (servidor == null) {
            servidor = Servidor.iniciar();
        } else if (appDoServidor != RuntimeEnvironment.getApplication()) {
            try {
                servidor.recarregar();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        appDoServidor = RuntimeEnvironment.getApplication();
        System.setProperty("servicos.rfb.url", servidor.url());
        return servidor;
    }

    /**
     * Starts the app from its launcher entry: the splash, whose permission request is granted,
     * runs until it opens the search screen, which is returned with its start-up work done
     * (on a first visit, the help tour is showing).
     */
    public static PesquisarProcessosActivity iniciar() {
        servidor();
        Application app = RuntimeEnvironment.getApplication();
        Intent lancador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", lancador);
        Activity splash = abrir(lancador);

        ShadowActivity.PermissionsRequest pedido = shadowOf(splash).getLastRequestedPermission();
        if (pedido != null) {
            // the request opened the system's permission screen: the person allows all
            Intent tela = shadowOf(app).peekNextStartedActivity();
            if (tela != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(tela.getAction())) {
                shadowOf(app).getNextStartedActivity();
            }
            shadowOf(app).grantPermissions(pedido.requestedPermissions);
            int[] resultados = new int[pedido.requestedPermissions.length];
            Arrays.fill(resultados, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, resultados);
        }

        PesquisarProcessosActivity pesquisa = seguir(PesquisarProcessosActivity.class);
        passar(500);
        return pesquisa;
    }

    /**
     * Starts the activity the intent names, as the host does: the one on top is paused, the new
     * one created, started and resumed, then the old one stopped (and destroyed if it finished).
     */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A abrir(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (appDaPilha != app) {
            pilha.clear();
            appDaPilha = app;
            esquecerPastasDoFileProvider();
        }
        Class<? extends Activity> tipo;
        try {
            tipo = Class.forName(intent.resolveActivity(app.getPackageManager()).getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> anterior = pilha.isEmpty() ? null : pilha.get(pilha.size() - 1);
        if (anterior != null) {
            anterior.pause();
        }
        ActivityController<? extends Activity> controlador = Robolectric.buildActivity(tipo, intent).setup();
        pilha.add(controlador);
        if (anterior != null) {
            anterior.stop();
            if (anterior.get().isFinishing()) {
                anterior.destroy();
                pilha.remove(anterior);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (A) controlador.get();
    }

    /**
     * FileProvider keeps the folders it resolved in a static cache, while Robolectric gives each
     * test a new data folder: the cache is emptied when a new Application starts.
     */
    private static void esquecerPastasDoFileProvider() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app asks to open an activity, and returns that intent without opening it. */
    public static Intent proximaIntent() {
        Application app = RuntimeEnvironment.getApplication();
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits until the app asks to open an activity, opens it and checks its type. */
    public static <A extends Activity> A seguir(Class<A> tipo) {
        Intent intent = proximaIntent();
        A activity = abrir(intent);
        return tipo.cast(activity);
    }

    /** Finishes the top activity and brings back the one under it, which is returned (or null). */
    public static Activity voltar() {
        ActivityController<? extends Activity> topo = pilha.remove(pilha.size() - 1);
        topo.get().finish();
        topo.pause();
        ActivityController<? extends Activity> baixo = pilha.isEmpty() ? null : pilha.get(pilha.size() - 1);
        if (baixo != null) {
            baixo.restart().resume().topActivityResumed(true);
        }
        topo.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return baixo == null ? null : baixo.get();
    }

    /** Recreates the activity on top, as turning the device does, and returns the new one. */
    public static Activity recriar() {
        ActivityController<? extends Activity> topo = pilha.get(pilha.size() - 1);
        topo.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return topo.get();
    }

    /** The activity on top. */
    public static Activity atual() {
        return pilha.get(pilha.size() - 1).get();
    }

    /** The help tour's step showing over the activity's content, or null. */
    public static ShowcaseView ajuda(Activity activity) {
        ViewGroup conteudo = activity.findViewById(android.R.id.content);
        for (int i = 0; i < conteudo.getChildCount(); i++) {
            if (conteudo.getChildAt(i) instanceof ShowcaseView && ((ShowcaseView) conteudo.getChildAt(i)).isShowing()) {
                return (ShowcaseView) conteudo.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper, with background threads and the network working, until the condition
     * holds; fails after {@link #LIMITE}.
     */
    public static void esperar(BooleanSupplier condicao) {
        Instant limite = Instant.now().plus(LIMITE);
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicao.getAsBoolean()) {
            if (Instant.now().isAfter(limite)) {
                throw new AssertionError("waited " + LIMITE.getSeconds() + " s in vain");
            }
            passo();
        }
    }

    /** Lets the given time go by, the main looper running meanwhile. */
    public static void passar(long milissegundos) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long passado = 0; passado < milissegundos; passado += 10) {
            passo();
        }
    }

    private static void passo() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The texts of the shown TextViews (buttons and fields too), from top to bottom of the tree. */
    public static List<String> textos(Activity activity) {
        List<String> textos = new ArrayList<>();
        juntarTextos(activity.getWindow().getDecorView(), textos);
        return textos;
    }

    private static void juntarTextos(View view, List<String> textos) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence texto = ((TextView) view).getText();
            if (texto != null && texto.length() > 0) {
                textos.add(texto.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) view;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                juntarTextos(grupo.getChildAt(i), textos);
            }
        }
    }

    /** Runs the work off the main thread (as Room and the network require) and returns its result. */
    public static <T> T emSegundoPlano(Callable<T> tarefa) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(tarefa).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            executor.shutdown();
        }
    }

    /** Runs the work on the app's Room database, off the main thread. */
    public static <T> T noBanco(Function<ProcessoDAO, T> consulta) {
        return emSegundoPlano(() -> consulta.apply(EProcessoDataBase.getInstance().processoDAO()));
    }

    /**
     * Draws the activity's window at the screen's size into telas.dir (target/telas)/nome.png.
     * The test class needs @GraphicsMode(NATIVE) for a real picture.
     */
    public static File salvarTela(Activity activity, String nome) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics tela = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(tela.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(tela.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, tela.widthPixels, tela.heightPixels);
        Bitmap imagem = Bitmap.createBitmap(tela.widthPixels, tela.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(imagem));
        File arquivo = new File(System.getProperty("telas.dir", "target/telas"), nome + ".png").getAbsoluteFile();
        arquivo.getParentFile().mkdirs();
        try (OutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        return arquivo;
    }
}
