package servidor;

import com.google.gson.JsonObject;

/**
 * Part of the server stand-in: what the splash asks for at every start: the settings (ConfiguracaoEprocessoService) and the
 * push registration (TokenService). Data: "configuracoes", a list of {idTipoConfiguracao, valor};
 * "tokens", the registrations received, each {registration_id, token_id}.
 */
public class Inicio implements Area {

    @Override
    public void rotas(Rotas rotas) {
        rotas.get(Rotas.EPROCESSO + "configuracoes", pedido -> Resposta.json(pedido.dados.get("configuracoes")));

        rotas.post(Rotas.EPROCESSO + "tokens", pedido -> {
            JsonObject registro = new JsonObject();
            registro.addProperty("registration_id", pedido.cabecalho("registration_id"));
            registro.addProperty("token_id", pedido.cabecalho("token_id"));
            pedido.dados.getAsJsonArray("tokens").add(registro);
            return Resposta.vazia(204);
        });
    }
}
