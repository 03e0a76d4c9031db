package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server stand-in: the allegations a document of a solicitação de juntada may carry
 * (AlegacaoService), behind the access check of {@link AcessoProtegido#protegida(Rotas.Rota)}.
 * GET alegacoes?idTipoDocumento=&numeroProcesso= lists, for a type that demands allegations, one
 * AlegacaoRecurso per tema of the tree (id, numeroProcesso, textoHint, temaAlegacao {codigo,
 * nome}, materiaAlegacao and tributo {id, codigo, nome}), sugeridaPorProcesso where the tributo is
 * one of the process's ("tributo" of "processos", such as "IRPJ, CSLL"). A type that demands none,
 * or an unknown type or process, is refused with a 422, {message}.
 * Data: "alegacoes": {tributos: [{id, codigo, nome, materias: [{id, codigo, nome, temas: [{id,
 * codigo, nome, textoHint}]}]}]}, where tema codigo 9999 is "Outros", named by the person.
 */
public class Alegacoes implements Area {

    @Override
    public void rotas(Rotas rotas) {
        rotas.get(Rotas.EPROCESSO + "alegacoes", AcessoProtegido.protegida(pedido -> {
            JsonObject tipo = TiposDocumentos.tipo(pedido, String.valueOf(pedido.consulta("idTipoDocumento")));
            if (tipo == null || !tipo.get("exigeAlegacao").getAsBoolean()) {
                return erro("O tipo de documento não admite alegações.");
            }
            List<String> tributosProcesso = null;
            for (JsonElement processo : pedido.dados.getAsJsonArray("processos")) {
                if (processo.getAsJsonObject().get("numeroProcesso").getAsString().equals(pedido.consulta("numeroProcesso"))) {
                    tributosProcesso = new ArrayList<>();
                    for (String tributo : processo.getAsJsonObject().get("tributo").getAsString().split(",")) {
                        tributosProcesso.add(tributo.trim());
                    }
                }
            }
            if (tributosProcesso == null) {
                return erro("Processo não encontrado.");
            }
            JsonArray lista = new JsonArray();
            for (JsonElement elementoTributo : pedido.dados.getAsJsonObject("alegacoes").getAsJsonArray("tributos")) {
                JsonObject tributo = elementoTributo.getAsJsonObject();
                for (JsonElement elementoMateria : tributo.getAsJsonArray("materias")) {
                    JsonObject materia = elementoMateria.getAsJsonObject();
                    for (JsonElement elementoTema : materia.getAsJsonArray("temas")) {
                        JsonObject tema = elementoTema.getAsJsonObject();
                        JsonObject alegacao = new JsonObject();
                        alegacao.addProperty("id", tema.get("id").getAsString());
                        alegacao.addProperty("numeroProcesso", pedido.consulta("numeroProcesso"));
                        if (tema.has("textoHint")) {
                            alegacao.addProperty("textoHint", tema.get("textoHint").getAsString());
                        }
                        alegacao.addProperty("sugeridaPorProcesso", tributosProcesso.contains(tributo.get("nome").getAsString()));
                        JsonObject temaAlegacao = new JsonObject();
                        temaAlegacao.addProperty("codigo", tema.get("codigo").getAsString());
                        temaAlegacao.addProperty("nome", tema.get("nome").getAsString());
                        alegacao.add("temaAlegacao", temaAlegacao);
                        alegacao.add("materiaAlegacao", no(materia));
                        alegacao.add("tributo", no(tributo));
                        lista.add(alegacao);
                    }
                }
            }
            return Resposta.json(lista);
        }));
    }

    private static JsonObject no(JsonObject origem) {
        JsonObject no = new JsonObject();
        for (String campo : new String[]{"id", "codigo", "nome"}) {
            no.addProperty(campo, origem.get(campo).getAsString());
        }
        return no;
    }

    private static Resposta erro(String mensagem) {
        JsonObject erro = new JsonObject();
        erro.addProperty("message", mensagem);
        return Resposta.json(422, erro);
    }
}
