package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the server stand-in: a plain sign-in in place of gov.br's (GovBrService). The RFB app's
 * deep link brings a gov.br token, sent in the token_gov header; a known one is exchanged for the
 * e-Processo tokens {accessToken, idToken}. The access token is an unsigned JWT with the claims
 * the app reads (GovBR.saveLoginInfo, logout): sub (the CPF), nome, selos and govBr_token; the id
 * token is the gov.br token itself. An unknown token answers 403 (not 401, which the app's
 * client waits on and resends).
 * Data: "contasGovBr", each {token, cpf, selos}; the name comes from "usuarios".
 */
public class AcessoGovBr implements Area {

    @Override
    public void rotas(Rotas rotas) {
        rotas.post(Rotas.EPROCESSO + "sso-return-url/tokenEProcesso", pedido -> {
            String tokenGov = pedido.cabecalho("token_gov");
            for (JsonElement elemento : pedido.dados.getAsJsonArray("contasGovBr")) {
                JsonObject conta = elemento.getAsJsonObject();
                if (conta.get("token").getAsString().equals(tokenGov)) {
                    JsonObject claims = new JsonObject();
                    claims.addProperty("sub", conta.get("cpf").getAsString());
                    claims.addProperty("nome", nome(pedido.dados.getAsJsonArray("usuarios"), conta.get("cpf").getAsString()));
                    claims.add("selos", conta.get("selos").deepCopy());
                    claims.addProperty("govBr_token", tokenGov);

                    JsonObject tokens = new JsonObject();
                    tokens.addProperty("accessToken", jwt(claims));
                    tokens.addProperty("idToken", tokenGov);
                    return Resposta.json(tokens);
                }
            }
            return Resposta.vazia(403);
        });
    }

    private static String nome(JsonArray usuarios, String ni) {
        for (JsonElement usuario : usuarios) {
            if (usuario.getAsJsonObject().get("ni").getAsString().equals(ni)) {
                return usuario.getAsJsonObject().get("nome").getAsString();
            }
        }
        return null;
    }

    /** Header and claims in base64url, with an empty signature (alg none). */
    private static String jwt(JsonObject claims) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String cabecalho = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        return base64.encodeToString(cabecalho.getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(Servidor.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
