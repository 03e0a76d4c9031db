package servidor;

import java.nio.charset.StandardCharsets;

/** Part of the server stand-in: status, content type and body of an answer. */
public final class Resposta {

    final int status;
    final String tipo;
    final byte[] corpo;
    /** The Location header of a redirect, or null. */
    String local;

    public Resposta(int status, String tipo, byte[] corpo) {
        this.status = status;
        this.tipo = tipo;
        this.corpo = corpo;
    }

    /** The object (a JsonElement or anything Gson writes) as JSON, with status 200. */
    public static Resposta json(Object objeto) {
        return json(200, objeto);
    }

    public static Resposta json(int status, Object objeto) {
        return new Resposta(status, "application/json; charset=utf-8",
                Servidor.GSON.toJson(objeto).getBytes(StandardCharsets.UTF_8));
    }

    public static Resposta texto(int status, String texto) {
        return new Resposta(status, "text/plain; charset=utf-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    public static Resposta html(String html) {
        return new Resposta(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A 302 to the address, as a browser follows it. */
    public static Resposta redirecionar(String url) {
        Resposta resposta = vazia(302);
        resposta.local = url;
        return resposta;
    }

    public static Resposta vazia(int status) {
        return new Resposta(status, null, new byte[0]);
    }
}
