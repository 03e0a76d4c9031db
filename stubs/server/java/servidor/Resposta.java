package servidor;

import java.nio.charset.StandardCharsets;

/** Status, content type and body of an answer. */
public final class Resposta {

    final int status;
    final String tipo;
    final byte[] corpo;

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

    public static Resposta vazia(int status) {
        return new Resposta(status, null, new byte[0]);
    }
}
