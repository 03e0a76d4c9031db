package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server stand-in: the favourites (the star of FavoritarProcessoTask). POST and
 * DELETE processos/{id}/favorito set and clear the "favorito" field of the process with that id
 * in "processos", the data the search's routes answer with. An unknown id is refused with a 422,
 * [{descricao}], as the app reads errors.
 */
public class Favoritos implements Area {

    @Override
    public void rotas(Rotas rotas) {
        rotas.post(Rotas.EPROCESSO + "processos/{id}/favorito", pedido -> marcar(pedido, true));
        rotas.delete(Rotas.EPROCESSO + "processos/{id}/favorito", pedido -> marcar(pedido, false));
    }

    private static Resposta marcar(Pedido pedido, boolean favorito) {
        for (JsonElement elemento : pedido.dados.getAsJsonArray("processos")) {
            JsonObject processo = elemento.getAsJsonObject();
            if (processo.get("id").getAsString().equals(pedido.parametro("id"))) {
                processo.addProperty("favorito", favorito);
                return Resposta.vazia(204);
            }
        }
        JsonObject erro = new JsonObject();
        erro.addProperty("descricao", "Processo não encontrado.");
        JsonArray erros = new JsonArray();
        erros.add(erro);
        return Resposta.json(422, erros);
    }
}
