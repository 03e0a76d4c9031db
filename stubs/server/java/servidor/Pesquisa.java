package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the server stand-in: the search of the first screen (ProcessoService, UsuarioService).
 * Data: "processos", each as the app's Processo (dates dd/MM/yyyy), with its principal interested
 * party (niInteressado) and its solidary and subsidiary ones (solidariosSubsidiarios, each with
 * the code of its indicadorTipoResponsabilidade); "usuarios", each {ni, nome}.
 */
public class Pesquisa implements Area {

    /** The most processes a search by NI answers: the most recent ones. */
    static final int MAXIMO_REGISTROS = 40;

    /** Every type of interested party, as FiltroProcesso.indicadorTipoResponsabilidade. */
    static final String TODOS_TIPOS = "AM";

    @Override
    public void rotas(Rotas rotas) {
        // the number as typed, digits only or formatted; none found answers no content
        rotas.get(Rotas.EPROCESSO + "processos/{numero}", pedido -> {
            String numero = digitos(pedido.parametro("numero"));
            for (JsonElement processo : pedido.dados.getAsJsonArray("processos")) {
                if (numero.equals(digitos(processo.getAsJsonObject().get("numeroProcesso").getAsString()))) {
                    return Resposta.json(processo);
                }
            }
            return Resposta.vazia(204);
        });

        rotas.post(Rotas.EPROCESSO + "processos", pedido -> Resposta.json(pesquisar(pedido)));

        rotas.get(Rotas.EPROCESSO + "usuarios/{ni}", pedido -> {
            for (JsonElement usuario : pedido.dados.getAsJsonArray("usuarios")) {
                if (usuario.getAsJsonObject().get("ni").getAsString().equals(pedido.parametro("ni"))) {
                    return Resposta.json(usuario);
                }
            }
            JsonObject erro = new JsonObject();
            erro.addProperty("message", "Usuário não encontrado.");
            return Resposta.json(422, erro);
        });
    }

    /**
     * The processes of the filter's NI, as principal interested party (indicadorTipoResponsabilidade
     * left out) or as solidary or subsidiary one (its code), protocolled between the filter's dates
     * (both included, either may be absent); any indicador other than "AM" keeps only that code.
     * Most recent first, at most {@link #MAXIMO_REGISTROS}.
     */
    private static List<JsonObject> pesquisar(Pedido pedido) throws ParseException {
        JsonObject filtro = pedido.json().getAsJsonObject();
        String ni = texto(filtro, "niInteressado");
        Date inicio = data(texto(filtro, "dataInicio"));
        Date fim = data(texto(filtro, "dataFim"));
        String indicador = texto(filtro, "indicadorTipoResponsabilidade");

        List<JsonObject> encontrados = new ArrayList<>();
        for (JsonElement elemento : pedido.dados.getAsJsonArray("processos")) {
            JsonObject processo = elemento.getAsJsonObject().deepCopy();
            String tipo = null;
            boolean interessado = ni != null && ni.equals(texto(processo, "niInteressado"));
            if (!interessado && processo.has("solidariosSubsidiarios")) {
                for (JsonElement responsavel : processo.getAsJsonArray("solidariosSubsidiarios")) {
                    if (ni != null && ni.equals(texto(responsavel.getAsJsonObject(), "ni"))) {
                        tipo = texto(responsavel.getAsJsonObject(), "indicadorTipoResponsabilidade");
                        interessado = true;
                        break;
                    }
                }
            }
            if (!interessado || (indicador != null && !TODOS_TIPOS.equals(indicador) && !indicador.equals(tipo))) {
                continue;
            }
            Date protocolo = data(texto(processo, "dataProtocolo"));
            if ((inicio != null && protocolo.before(inicio)) || (fim != null && protocolo.after(fim))) {
                continue;
            }
            processo.remove("indicadorTipoResponsabilidade");
            if (tipo != null) {
                processo.addProperty("indicadorTipoResponsabilidade", tipo);
            }
            encontrados.add(processo);
        }
        encontrados.sort((a, b) -> {
            try {
                return data(texto(b, "dataProtocolo")).compareTo(data(texto(a, "dataProtocolo")));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        });
        return encontrados.size() > MAXIMO_REGISTROS ? encontrados.subList(0, MAXIMO_REGISTROS) : encontrados;
    }

    private static String texto(JsonObject objeto, String nome) {
        JsonElement valor = objeto.get(nome);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }

    private static Date data(String texto) throws ParseException {
        if (texto == null) {
            return null;
        }
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
        formato.setLenient(false);
        return formato.parse(texto);
    }

    private static String digitos(String texto) {
        return texto.replaceAll("[^0-9]", "");
    }
}
