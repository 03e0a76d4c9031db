package servidor;

import static servidor.AcessoProtegido.formulario;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in: the cloud certificates that sign a solicitação de juntada
 * (SicdinService) and their providers' (PSC) pages.
 * GET sicdin/pscs?responsavelLegal= (behind {@link AcessoProtegido#protegida(Rotas.Rota)}) lists the PSCs
 * holding a certificate of the NI that asks, as itself or (responsavelLegal) as its legal
 * representative: [{psc, url}], url being the PSC's page on this server. GET /psc/{psc} shows the
 * certificate's holder and a form; POST /psc/{psc} issues a code and a code_challenge and
 * redirects to app://eprocesso/assinatura?code=&code_challenge=&psc=, the return the app awaits.
 * The send of the solicitação takes that code back once, through {@link #assinatura}.
 * Data: "sicdin": {certificados: [{psc, ni, responsavelLegal, niTitular, nomeTitular}], codigos:
 * the codes issued and not yet used, [{code, codeChallenge, psc, ni, responsavelLegal, niTitular,
 * nomeTitular}]}.
 */
public class Sicdin implements Area {

    static final String RETORNO = "app://eprocesso/assinatura";

    @Override
    public void rotas(Rotas rotas) {
        rotas.get(Rotas.EPROCESSO + "sicdin/pscs", AcessoProtegido.protegida(pedido -> {
            String ni = pedido.cabecalho("niUsuario");
            boolean responsavelLegal = Boolean.parseBoolean(pedido.consulta("responsavelLegal"));
            List<String> pscs = new ArrayList<>();
            JsonArray lista = new JsonArray();
            for (JsonElement elemento : dados(pedido).getAsJsonArray("certificados")) {
                JsonObject certificado = elemento.getAsJsonObject();
                String psc = certificado.get("psc").getAsString();
                if (certificado.get("ni").getAsString().equals(ni)
                        && certificado.get("responsavelLegal").getAsBoolean() == responsavelLegal && !pscs.contains(psc)) {
                    pscs.add(psc);
                    JsonObject item = new JsonObject();
                    item.addProperty("psc", psc);
                    item.addProperty("url", "https://" + pedido.cabecalho("Host") + "/psc/" + codificar(psc)
                            + "?ni=" + ni + "&responsavelLegal=" + responsavelLegal);
                    lista.add(item);
                }
            }
            return Resposta.json(lista);
        }));

        rotas.get("/psc/{psc}", pedido -> {
            JsonObject certificado = certificado(pedido, pedido.parametro("psc"), pedido.consulta);
            StringBuilder html = new StringBuilder("<html><body><h1>").append(pedido.parametro("psc")).append("</h1>");
            if (certificado == null) {
                return Resposta.html(html.append("<p>Certificado não encontrado.</p></body></html>").toString());
            }
            html.append("<p>Assinar os documentos da solicitação de juntada com o certificado de ")
                    .append(certificado.get("nomeTitular").getAsString()).append(" (")
                    .append(certificado.get("niTitular").getAsString()).append(").</p>")
                    .append("<form method=\"post\" action=\"/psc/").append(codificar(pedido.parametro("psc"))).append("\">");
            for (String campo : new String[]{"ni", "responsavelLegal"}) {
                html.append("<input type=\"hidden\" name=\"").append(campo).append("\" value=\"")
                        .append(pedido.consulta(campo)).append("\">");
            }
            return Resposta.html(html.append("<button>Autorizar</button></form></body></html>").toString());
        });

        rotas.post("/psc/{psc}", pedido -> {
            JsonObject certificado = certificado(pedido, pedido.parametro("psc"), formulario(pedido.texto()));
            if (certificado == null) {
                return Resposta.html("<html><body><p>Certificado não encontrado.</p></body></html>");
            }
            JsonObject codigo = certificado.deepCopy();
            codigo.addProperty("code", UUID.randomUUID().toString());
            codigo.addProperty("codeChallenge", UUID.randomUUID().toString().replace("-", ""));
            dados(pedido).getAsJsonArray("codigos").add(codigo);
            return Resposta.redirecionar(RETORNO + "?code=" + codigo.get("code").getAsString()
                    + "&code_challenge=" + codigo.get("codeChallenge").getAsString() + "&psc=" + codificar(certificado.get("psc").getAsString()));
        });
    }

    /**
     * The signature the send carries (the app's CertificadoDigitalNuvem: code, codeChallenge,
     * psc): the code issued to the NI that sends, as itself or as legal representative, which is
     * used up; null when there is none such.
     */
    static JsonObject assinatura(Pedido pedido, JsonObject certificadoNuvem, boolean responsavelLegal) {
        JsonArray codigos = dados(pedido).getAsJsonArray("codigos");
        for (int i = 0; i < codigos.size(); i++) {
            JsonObject codigo = codigos.get(i).getAsJsonObject();
            boolean confere = true;
            for (String campo : new String[]{"code", "codeChallenge", "psc"}) {
                confere &= certificadoNuvem.has(campo) && !certificadoNuvem.get(campo).isJsonNull()
                        && codigo.get(campo).getAsString().equals(certificadoNuvem.get(campo).getAsString());
            }
            if (confere && codigo.get("ni").getAsString().equals(pedido.cabecalho("niUsuario"))
                    && codigo.get("responsavelLegal").getAsBoolean() == responsavelLegal) {
                codigos.remove(i);
                return codigo;
            }
        }
        return null;
    }

    private static JsonObject dados(Pedido pedido) {
        return pedido.dados.getAsJsonObject("sicdin");
    }

    /** The PSC's certificate for the form's (or query's) ni and responsavelLegal, or null. */
    private static JsonObject certificado(Pedido pedido, String psc, Map<String, String> campos) {
        for (JsonElement elemento : dados(pedido).getAsJsonArray("certificados")) {
            JsonObject certificado = elemento.getAsJsonObject();
            if (certificado.get("psc").getAsString().equals(psc) && certificado.get("ni").getAsString().equals(campos.get("ni"))
                    && String.valueOf(certificado.get("responsavelLegal").getAsBoolean()).equals(campos.get("responsavelLegal"))) {
                return certificado;
            }
        }
        return null;
    }

    private static String codificar(String texto) {
        return URLEncoder.encode(texto, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
