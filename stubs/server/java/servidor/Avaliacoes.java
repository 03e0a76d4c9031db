package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * Part of the server stand-in: the rating service (POST Util/avaliar, sent by the rating screen's
 * Avaliacao.enviarAvaliacaoRest). Its data is "avaliacao": "disponivel" (false answers code 99,
 * system unavailable), "aplicativos" (the applications whose ratings it takes) and "recebidas"
 * (every rating taken, as sent). A body is taken when its aplicativo is known, its e-mail is blank
 * or well formed, and it has at least one functionality, each named, with at least one named item
 * graded from 0 to 5; anything else answers code 01, invalid operation. A rating taken answers 00.
 * The answer is always 200 with {codigoRetorno}.
 */
public class Avaliacoes implements Area {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    @Override
    public void rotas(Rotas rotas) {
        rotas.post(Rotas.UTIL + "avaliar", Avaliacoes::avaliar);
    }

    private static Resposta avaliar(Pedido pedido) {
        JsonObject dados = pedido.dados.getAsJsonObject("avaliacao");
        if (!dados.get("disponivel").getAsBoolean()) {
            return codigo("99");
        }
        JsonObject avaliacao;
        try {
            avaliacao = pedido.json().getAsJsonObject();
        } catch (RuntimeException e) {
            return codigo("01");
        }
        if (avaliacao == null || !valida(avaliacao, dados.getAsJsonArray("aplicativos"))) {
            return codigo("01");
        }
        dados.getAsJsonArray("recebidas").add(avaliacao);
        return codigo("00");
    }

    private static boolean valida(JsonObject avaliacao, JsonArray aplicativos) {
        if (!aplicativos.contains(avaliacao.get("aplicativo"))) {
            return false;
        }
        String email = texto(avaliacao, "email");
        if (!email.trim().isEmpty() && !EMAIL.matcher(email).matches()) {
            return false;
        }
        JsonArray funcionalidades = lista(avaliacao, "listFuncionalidade");
        if (funcionalidades == null || funcionalidades.size() == 0) {
            return false;
        }
        for (JsonElement elemento : funcionalidades) {
            if (!elemento.isJsonObject() || texto(elemento.getAsJsonObject(), "funcionalidade").isEmpty()) {
                return false;
            }
            JsonArray itens = lista(elemento.getAsJsonObject(), "listItem");
            if (itens == null || itens.size() == 0) {
                return false;
            }
            for (JsonElement item : itens) {
                if (!item.isJsonObject() || texto(item.getAsJsonObject(), "item").isEmpty()) {
                    return false;
                }
                JsonElement nota = item.getAsJsonObject().get("nota");
                if (nota == null || !nota.isJsonPrimitive() || !nota.getAsJsonPrimitive().isNumber()
                        || nota.getAsDouble() < 0 || nota.getAsDouble() > 5) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The field as text, "" when missing or not a text. */
    private static String texto(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor != null && valor.isJsonPrimitive() && valor.getAsJsonPrimitive().isString() ? valor.getAsString() : "";
    }

    private static JsonArray lista(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor != null && valor.isJsonArray() ? valor.getAsJsonArray() : null;
    }

    private static Resposta codigo(String codigo) {
        JsonObject resposta = new JsonObject();
        resposta.addProperty("codigoRetorno", codigo);
        return Resposta.json(resposta);
    }
}
