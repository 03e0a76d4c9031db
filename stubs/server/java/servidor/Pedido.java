package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Part of the server stand-in: a request as a handler sees it, with the server's data. */
public final class Pedido {

    public final String metodo;
    public final String caminho;
    /** The values of the pattern's {segments}, by name. */
    public final Map<String, String> parametros;
    /** The query's parameters, decoded. */
    public final Map<String, String> consulta;
    /** Header names are matched ignoring case. */
    public final Headers cabecalhos;
    public final byte[] corpo;
    /** All the data in memory: each area reads and changes its own key. */
    public final JsonObject dados;

    Pedido(String metodo, String caminho, Map<String, String> parametros, Map<String, String> consulta,
           Headers cabecalhos, byte[] corpo, JsonObject dados) {
        this.metodo = metodo;
        this.caminho = caminho;
        this.parametros = parametros;
        this.consulta = consulta;
        this.cabecalhos = cabecalhos;
        this.corpo = corpo;
        this.dados = dados;
    }

    public String parametro(String nome) {
        return parametros.get(nome);
    }

    public String consulta(String nome) {
        return consulta.get(nome);
    }

    /** The header's first value, or null. */
    public String cabecalho(String nome) {
        return cabecalhos.getFirst(nome);
    }

    public String texto() {
        return new String(corpo, StandardCharsets.UTF_8);
    }

    public JsonElement json() {
        return Servidor.GSON.fromJson(texto(), JsonElement.class);
    }
}
