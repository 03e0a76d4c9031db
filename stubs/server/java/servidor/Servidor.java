package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Receita Federal mobile services the app talks to: the e-Processo service
 * (/servicos-rfb/v2/eprocesso/, EProcessoClient), the device registration service
 * (/servicos-rfb/v2/Util/, CadastroDispositivosClient) and the gov.br sign-in, as a small HTTPS
 * server on localhost for the tests.
 *
 * Its data is stubs/server/dados.json, read at start and then kept in memory: each area of the
 * app has its own top-level key there. Each class of this package that implements {@link Area}
 * adds its routes (see {@link Rotas}); nothing else needs to list it. Handlers run one at a time
 * on the server's thread, so they may change the data freely. Unknown routes answer 404.
 *
 * The key is the PKCS12 file the build makes for this machine (CN=localhost), the same file the
 * test JVM trusts: javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword name it.
 */
public final class Servidor {

    public static final Gson GSON = new Gson();

    static final Path DADOS = Paths.get("stubs/server/dados.json");

    private final HttpsServer https;
    private final Rotas rotas = new Rotas();
    private JsonObject dados;

    private Servidor() throws Exception {
        recarregar();
        registrarAreas();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(contextoTls()));
        https.createContext("/", this::atender);
        https.start();
    }

    /** Starts a server on a free port of localhost. */
    public static Servidor iniciar() {
        try {
            return new Servidor();
        } catch (Exception e) {
            throw new IllegalStateException("servidor: " + e, e);
        }
    }

    /** Scheme, host and port, such as https://localhost:40123: the value of servicos.rfb.url. */
    public String url() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    /** A copy of the data in memory, as the requests left it. */
    public synchronized JsonObject dados() {
        return dados.deepCopy();
    }

    /** Changes the data in memory, between requests. */
    public synchronized void alterar(Consumer<JsonObject> alteracao) {
        alteracao.accept(dados);
    }

    /** Reads dados.json again, dropping what the requests changed. */
    public synchronized void recarregar() throws IOException {
        try (Reader leitor = Files.newBufferedReader(DADOS, StandardCharsets.UTF_8)) {
            dados = GSON.fromJson(leitor, JsonObject.class);
        }
    }

    public void parar() {
        https.stop(0);
    }

    private void registrarAreas() throws Exception {
        URL classe = Servidor.class.getResource("Servidor.class");
        File pasta = new File(classe.toURI()).getParentFile();
        String[] nomes = pasta.list();
        Arrays.sort(nomes);
        for (String nome : nomes) {
            if (!nome.endsWith(".class") || nome.contains("$")) {
                continue;
            }
            Class<?> tipo = Class.forName(Servidor.class.getPackage().getName() + "." + nome.substring(0, nome.length() - 6));
            if (Area.class.isAssignableFrom(tipo) && !tipo.isInterface()) {
                ((Area) tipo.getDeclaredConstructor().newInstance()).rotas(rotas);
            }
        }
    }

    private static SSLContext contextoTls() throws Exception {
        char[] senha = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        try (InputStream entrada = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            chaves.load(entrada, senha);
        }
        KeyManagerFactory fabrica = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        fabrica.init(chaves, senha);
        SSLContext contexto = SSLContext.getInstance("TLS");
        contexto.init(fabrica.getKeyManagers(), null, null);
        return contexto;
    }

    private void atender(HttpExchange troca) throws IOException {
        Resposta resposta;
        try {
            byte[] corpo = troca.getRequestBody().readAllBytes();
            synchronized (this) {
                resposta = rotas.responder(troca.getRequestMethod(), troca.getRequestURI().getRawPath(),
                        troca.getRequestURI().getRawQuery(), troca.getRequestHeaders(), corpo, dados);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resposta = Resposta.texto(500, String.valueOf(e));
        }
        if (resposta.tipo != null) {
            troca.getResponseHeaders().set("Content-Type", resposta.tipo);
        }
        if (resposta.local != null) {
            troca.getResponseHeaders().set("Location", resposta.local);
        }
        troca.sendResponseHeaders(resposta.status, resposta.corpo.length == 0 ? -1 : resposta.corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta.corpo);
        }
    }

    static String decodificar(String texto) {
        return URLDecoder.decode(texto.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Runs the server alone (from the project's root) until stopped, printing its address. */
    public static void main(String[] args) {
        System.out.println(iniciar().url());
    }
}
