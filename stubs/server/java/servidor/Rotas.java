package servidor;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: method and path pattern to handler. A pattern's segments in braces take any one segment of the
 * path, such as processos/{numeroProcesso}; where several patterns match, the one with the most
 * plain segments wins.
 */
public final class Rotas {

    /** Base of EProcessoClient. */
    public static final String EPROCESSO = "/servicos-rfb/v2/eprocesso/";
    /** Base of CadastroDispositivosClient. */
    public static final String UTIL = "/servicos-rfb/v2/Util/";

    public interface Rota {
        Resposta responder(Pedido pedido) throws Exception;
    }

    private static final class Entrada {
        final String metodo;
        final String[] segmentos;
        final Rota rota;

        Entrada(String metodo, String caminho, Rota rota) {
            this.metodo = metodo;
            this.segmentos = caminho.split("/");
            this.rota = rota;
        }
    }

    private final List<Entrada> entradas = new ArrayList<>();

    public Rotas get(String caminho, Rota rota) {
        return rota("GET", caminho, rota);
    }

    public Rotas post(String caminho, Rota rota) {
        return rota("POST", caminho, rota);
    }

    public Rotas put(String caminho, Rota rota) {
        return rota("PUT", caminho, rota);
    }

    public Rotas patch(String caminho, Rota rota) {
        return rota("PATCH", caminho, rota);
    }

    public Rotas delete(String caminho, Rota rota) {
        return rota("DELETE", caminho, rota);
    }

    public synchronized Rotas rota(String metodo, String caminho, Rota rota) {
        entradas.add(new Entrada(metodo, caminho, rota));
        return this;
    }

    synchronized Resposta responder(String metodo, String caminhoBruto, String consultaBruta, Headers cabecalhos,
                                    byte[] corpo, JsonObject dados) throws Exception {
        String[] segmentos = caminhoBruto.split("/");
        Entrada escolhida = null;
        Map<String, String> parametros = null;
        int melhor = -1;
        for (Entrada entrada : entradas) {
            if (!entrada.metodo.equals(metodo) || entrada.segmentos.length != segmentos.length) {
                continue;
            }
            Map<String, String> valores = new HashMap<>();
            int fixos = 0;
            boolean casa = true;
            for (int i = 0; i < segmentos.length && casa; i++) {
                String padrao = entrada.segmentos[i];
                String valor = Servidor.decodificar(segmentos[i]);
                if (padrao.startsWith("{") && padrao.endsWith("}")) {
                    valores.put(padrao.substring(1, padrao.length() - 1), valor);
                } else {
                    casa = padrao.equals(valor);
                    fixos++;
                }
            }
            if (casa && fixos > melhor) {
                escolhida = entrada;
                parametros = valores;
                melhor = fixos;
            }
        }
        if (escolhida == null) {
            return Resposta.texto(404, "Sem rota para " + metodo + " " + caminhoBruto);
        }
        Map<String, String> consulta = new HashMap<>();
        if (consultaBruta != null) {
            for (String par : consultaBruta.split("&")) {
                int igual = par.indexOf('=');
                if (igual < 0) {
                    consulta.put(Servidor.decodificar(par), "");
                } else {
                    consulta.put(Servidor.decodificar(par.substring(0, igual)), Servidor.decodificar(par.substring(igual + 1)));
                }
            }
        }
        return escolhida.rota.responder(new Pedido(metodo, Servidor.decodificar(caminhoBruto), parametros, consulta,
                cabecalhos, corpo, dados));
    }
}
