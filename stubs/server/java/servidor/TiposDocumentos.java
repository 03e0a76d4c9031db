package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server stand-in: the document types of a solicitação de juntada
 * (ClassificacaoTipoDocumentoService, SubClassificacaoTipoDocumentoService, TipoDocumentoService),
 * behind the access check of {@link AcessoProtegido#protegida(Rotas.Rota)}.
 * GET classificacoes-tipos-documentos, subclassificacoes-tipos-documentos?idClassificacao= and
 * tipos-documentos?idSubClassificacao= list each level, every type when the parent is left out;
 * with maisUsado=true only the types marked maisUsado and the levels above them. GET
 * tipos-documentos/{id} serves one type, the system's too (the terms). A type goes out as the
 * app's TipoDocumento: its flags under indicadorPadraoInternet and indicadorPrincipalInternet,
 * tiposPalavraChaveDocumento always a list.
 * Data: "tiposDocumentos": {classificacoes: [{id, nome, padrao}], subclassificacoes: [{id,
 * idClassificacao, nome, padrao}], tipos: [{id, idSubClassificacao, nome, padrao, principal,
 * exigeAlegacao, maisUsado, sistema, tiposPalavraChaveDocumento: [{codigo, obrigatorio}]}]}, where
 * a type with sistema (the terms) is never listed.
 */
public class TiposDocumentos implements Area {

    @Override
    public void rotas(Rotas rotas) {
        rotas.get(Rotas.EPROCESSO + "classificacoes-tipos-documentos", AcessoProtegido.protegida(pedido -> {
            boolean maisUsado = Boolean.parseBoolean(pedido.consulta("maisUsado"));
            JsonArray lista = new JsonArray();
            for (JsonElement elemento : dados(pedido).getAsJsonArray("classificacoes")) {
                JsonObject classificacao = elemento.getAsJsonObject();
                if (temTipos(pedido, "idClassificacao", classificacao.get("id").getAsString(), maisUsado)) {
                    lista.add(classificacao.deepCopy());
                }
            }
            return Resposta.json(lista);
        }));

        rotas.get(Rotas.EPROCESSO + "subclassificacoes-tipos-documentos", AcessoProtegido.protegida(pedido -> {
            boolean maisUsado = Boolean.parseBoolean(pedido.consulta("maisUsado"));
            String idClassificacao = pedido.consulta("idClassificacao");
            JsonArray lista = new JsonArray();
            for (JsonElement elemento : dados(pedido).getAsJsonArray("subclassificacoes")) {
                JsonObject subclassificacao = elemento.getAsJsonObject();
                if ((idClassificacao == null || idClassificacao.equals(subclassificacao.get("idClassificacao").getAsString()))
                        && temTipos(pedido, "id", subclassificacao.get("id").getAsString(), maisUsado)) {
                    JsonObject copia = subclassificacao.deepCopy();
                    copia.remove("idClassificacao");
                    lista.add(copia);
                }
            }
            return Resposta.json(lista);
        }));

        rotas.get(Rotas.EPROCESSO + "tipos-documentos", AcessoProtegido.protegida(pedido -> {
            boolean maisUsado = Boolean.parseBoolean(pedido.consulta("maisUsado"));
            String idSubClassificacao = pedido.consulta("idSubClassificacao");
            JsonArray lista = new JsonArray();
            for (JsonElement elemento : dados(pedido).getAsJsonArray("tipos")) {
                JsonObject tipo = elemento.getAsJsonObject();
                if (listado(tipo, maisUsado)
                        && (idSubClassificacao == null || idSubClassificacao.equals(tipo.get("idSubClassificacao").getAsString()))) {
                    lista.add(comoApp(pedido, tipo));
                }
            }
            return Resposta.json(lista);
        }));

        rotas.get(Rotas.EPROCESSO + "tipos-documentos/{id}", AcessoProtegido.protegida(pedido -> {
            JsonObject tipo = tipo(pedido, pedido.parametro("id"));
            if (tipo == null) {
                JsonObject erro = new JsonObject();
                erro.addProperty("message", "Tipo de documento não encontrado.");
                return Resposta.json(422, erro);
            }
            return Resposta.json(tipo);
        }));
    }

    /** The type with this id as the app reads it (a new object), or null. */
    static JsonObject tipo(Pedido pedido, String id) {
        for (JsonElement elemento : dados(pedido).getAsJsonArray("tipos")) {
            if (elemento.getAsJsonObject().get("id").getAsString().equals(id)) {
                return comoApp(pedido, elemento.getAsJsonObject());
            }
        }
        return null;
    }

    private static JsonObject dados(Pedido pedido) {
        return pedido.dados.getAsJsonObject("tiposDocumentos");
    }

    private static boolean listado(JsonObject tipo, boolean maisUsado) {
        return !verdadeiro(tipo, "sistema") && (!maisUsado || verdadeiro(tipo, "maisUsado"));
    }

    /**
     * Whether a listed type falls under the classification (chave idClassificacao) or
     * subclassification (chave id) with this id.
     */
    private static boolean temTipos(Pedido pedido, String chave, String id, boolean maisUsado) {
        for (JsonElement elemento : dados(pedido).getAsJsonArray("tipos")) {
            JsonObject tipo = elemento.getAsJsonObject();
            if (!listado(tipo, maisUsado) || !tipo.has("idSubClassificacao")) {
                continue;
            }
            for (JsonElement sub : dados(pedido).getAsJsonArray("subclassificacoes")) {
                JsonObject subclassificacao = sub.getAsJsonObject();
                if (subclassificacao.get("id").getAsString().equals(tipo.get("idSubClassificacao").getAsString())
                        && subclassificacao.get(chave).getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject comoApp(Pedido pedido, JsonObject tipo) {
        JsonObject app = new JsonObject();
        app.addProperty("id", tipo.get("id").getAsString());
        app.addProperty("nome", tipo.get("nome").getAsString());
        app.addProperty("indicadorPadraoInternet", verdadeiro(tipo, "padrao"));
        app.addProperty("indicadorPrincipalInternet", verdadeiro(tipo, "principal"));
        app.addProperty("exigeAlegacao", verdadeiro(tipo, "exigeAlegacao"));
        if (tipo.has("idSubClassificacao")) {
            for (JsonElement sub : dados(pedido).getAsJsonArray("subclassificacoes")) {
                if (sub.getAsJsonObject().get("id").getAsString().equals(tipo.get("idSubClassificacao").getAsString())) {
                    JsonObject subclassificacao = sub.getAsJsonObject().deepCopy();
                    subclassificacao.remove("idClassificacao");
                    app.add("subClassificacaoTipoDocumento", subclassificacao);
                }
            }
        }
        app.add("tiposPalavraChaveDocumento", tipo.has("tiposPalavraChaveDocumento")
                ? tipo.getAsJsonArray("tiposPalavraChaveDocumento").deepCopy() : new JsonArray());
        return app;
    }

    private static boolean verdadeiro(JsonObject objeto, String nome) {
        return objeto.has(nome) && objeto.get(nome).getAsBoolean();
    }
}
