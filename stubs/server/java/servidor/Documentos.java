package servidor;

import static servidor.Juntadas.texto;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the server stand-in: the documents of a process (the Documentos tab, ProcessoService),
 * behind the access check of {@link AcessoProtegido#protegida(Rotas.Rota)}.
 * GET processos/{id}/documentos lists them as the app's Documento, with the process's id and
 * number; GET processos/{id}/documentos/{numero}/download answers the document whose numero it
 * names as a one-page PDF with its name, or the one whose idDocumentoNaoPaginavel it names as a
 * zip of its files, or else a document of one of the process's juntadas by its id
 * ({@link Juntadas#documento(Pedido)}). A process or document with "erro", or one not found, is refused with a 422,
 * [{descricao}], as the app reads errors.
 * Data: "documentos", by process id: {erro} or {documentos: [{numero, nome, paginaInicial,
 * paginaFinal, permiteDownload, idDocumentoNaoPaginavel, arquivos: [{nome, conteudo}], erro}]}.
 */
public class Documentos implements Area {

    @Override
    public void rotas(Rotas rotas) {
        rotas.get(Rotas.EPROCESSO + "processos/{id}/documentos", AcessoProtegido.protegida(pedido -> {
            JsonObject processo = processo(pedido);
            JsonObject dados = pedido.dados.getAsJsonObject("documentos").getAsJsonObject(pedido.parametro("id"));
            if (processo == null || dados == null) {
                return erro("Processo não encontrado.");
            }
            if (dados.has("erro")) {
                return erro(dados.get("erro").getAsString());
            }
            JsonArray lista = new JsonArray();
            for (JsonElement elemento : dados.getAsJsonArray("documentos")) {
                JsonObject documento = elemento.getAsJsonObject().deepCopy();
                documento.remove("arquivos");
                documento.remove("erro");
                documento.addProperty("idProcesso", processo.get("id").getAsString());
                documento.addProperty("numeroProcesso", processo.get("numeroProcesso").getAsString());
                lista.add(documento);
            }
            return Resposta.json(lista);
        }));

        rotas.get(Rotas.EPROCESSO + "processos/{id}/documentos/{numero}/download", AcessoProtegido.protegida(pedido -> {
            JsonObject processo = processo(pedido);
            JsonObject dados = pedido.dados.getAsJsonObject("documentos").getAsJsonObject(pedido.parametro("id"));
            if (processo != null && dados != null && dados.has("documentos")) {
                String numero = pedido.parametro("numero");
                for (JsonElement elemento : dados.getAsJsonArray("documentos")) {
                    JsonObject documento = elemento.getAsJsonObject();
                    boolean pdf = numero.equals(texto(documento, "numero"));
                    if (pdf || numero.equals(texto(documento, "idDocumentoNaoPaginavel"))) {
                        if (documento.has("erro")) {
                            return erro(documento.get("erro").getAsString());
                        }
                        return pdf
                                ? new Resposta(200, "application/pdf", pdf(documento, processo))
                                : new Resposta(200, "application/zip", zip(documento));
                    }
                }
            }
            Resposta juntada = Juntadas.documento(pedido);
            if (juntada != null) {
                return juntada;
            }
            return erro("Documento não encontrado.");
        }));
    }

    private static JsonObject processo(Pedido pedido) {
        for (JsonElement processo : pedido.dados.getAsJsonArray("processos")) {
            if (processo.getAsJsonObject().get("id").getAsString().equals(pedido.parametro("id"))) {
                return processo.getAsJsonObject();
            }
        }
        return null;
    }
    /** A PDF of one page: the document's name and, below, the process number and its pages. */
    static byte[] pdf(JsonObject documento, JsonObject processo) {
        return Juntadas.pdf(List.of(documento.get("nome").getAsString(), "Processo "
                + processo.get("numeroProcessoFormatado").getAsString() + " - fls. "
                + documento.get("paginaInicial").getAsInt() + " a " + documento.get("paginaFinal").getAsInt()));
    }


    /** The document's files, each {nome, conteudo} as a UTF-8 entry. */
    static byte[] zip(JsonObject documento) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, StandardCharsets.UTF_8)) {
            for (JsonElement elemento : documento.getAsJsonArray("arquivos")) {
                JsonObject arquivo = elemento.getAsJsonObject();
                zip.putNextEntry(new ZipEntry(arquivo.get("nome").getAsString()));
                zip.write(arquivo.get("conteudo").getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Resposta erro(String descricao) {
        JsonObject erro = new JsonObject();
        erro.addProperty("descricao", descricao);
        JsonArray erros = new JsonArray();
        erros.add(erro);
        return Resposta.json(422, erros);
    }
}
