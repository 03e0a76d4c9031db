package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the solicitações de juntada of the processes
 * (SolicitacaoJuntadaDocumentoService), behind the access check of
 * {@link AcessoProtegido#protegida(Rotas.Rota)}.
 * PUT sjd?idProcesso=&situacoes=&resumido= lists a process's requests whose codigoSituacaoAtual
 * is among the comma-separated codes (resumido leaves the documents out); GET sjd/{id} serves one;
 * DELETE sjd/{id} deletes a draft (situação 9) only, with its files; PATCH sjd/{id}/cancelamento
 * cancels a request awaiting juntada (situação 3) only, filling the cancellation fields from the
 * NI that asks;
 * GET sjd/{id}/recibo makes the receipt of a sent request, a PDF with its data. The documents of a
 * request are downloaded by Documentos' route, which asks {@link #documento(Pedido)}. Refusals
 * are 422, {message}, as the app reads this service's errors.
 * Data: "juntadas": {solicitacoes: [...]}, drafts and sent requests alike, each with idProcesso
 * and the fields of the app's SolicitacaoJuntada under their JSON names (id,
 * codigoSituacaoAtual, situacaoAtual, dataSituacaoAtual, dataSolicitacaoJuntada,
 * numeroProtocoloEnvio, solicitante, nomeSolicitante, relacaoSolicitanteProcesso,
 * niResponsavelEnvio, nomeResponsavelEnvio, papelResponsavelEnvio, cpfRepresentanteEnvio,
 * nomeRepresentanteEnvio, justificativa, ehRespostaIntimacao, the *Cancelamento fields) and
 * documentos: [{id, nomeArquivo, tipoDocumento: {id, nome}, arquivos}], where a document with
 * arquivos [{nome, conteudo}] is a non-paginable one, downloaded as their zip, and any other a
 * PDF.
 */
public class Juntadas implements Area {

    /** The situações of the app's TipoSituacaoSolicitacaoJuntada, by code. */
    static final Map<Integer, String> SITUACOES = Map.of(
            1, "Pendente Autenticação ou Assinatura",
            2, "Pendente Digitalização",
            3, "Aguardando Juntada ao Processo",
            4, "Cancelada",
            5, "Documentos Juntados ao Processo",
            6, "Documentos não Juntados ao Processo",
            7, "Alguns Documentos Juntados ao Processo",
            9, "Rascunho",
            10, "Em Processamento",
            11, "Rejeitada");

    static final int AGUARDANDO_JUNTADA = 3;
    static final int CANCELADA = 4;
    static final int RASCUNHO = 9;

    @Override
    public void rotas(Rotas rotas) {
        rotas.put(Rotas.EPROCESSO + "sjd", AcessoProtegido.protegida(pedido -> {
            List<String> situacoes = Arrays.asList(pedido.consulta("situacoes").split(","));
            boolean resumido = Boolean.parseBoolean(pedido.consulta("resumido"));
            JsonArray lista = new JsonArray();
            for (JsonElement elemento : solicitacoes(pedido)) {
                JsonObject solicitacao = elemento.getAsJsonObject();
                if (solicitacao.get("idProcesso").getAsString().equals(pedido.consulta("idProcesso"))
                        && situacoes.contains(solicitacao.get("codigoSituacaoAtual").getAsString())) {
                    JsonObject copia = copia(solicitacao);
                    if (resumido) {
                        copia.remove("documentos");
                    }
                    lista.add(copia);
                }
            }
            return Resposta.json(lista);
        }));

        rotas.get(Rotas.EPROCESSO + "sjd/{id}", AcessoProtegido.protegida(pedido -> {
            JsonObject solicitacao = solicitacao(pedido);
            return solicitacao == null ? erro("Solicitação de juntada não encontrada.") : Resposta.json(copia(solicitacao));
        }));

        rotas.delete(Rotas.EPROCESSO + "sjd/{id}", AcessoProtegido.protegida(pedido -> {
            JsonObject solicitacao = solicitacao(pedido);
            if (solicitacao == null) {
                return erro("Solicitação de juntada não encontrada.");
            }
            if (situacao(solicitacao) != RASCUNHO) {
                return erro("Somente o rascunho de uma solicitação de juntada pode ser excluído.");
            }
            solicitacoes(pedido).remove(solicitacao);
            for (JsonElement documento : solicitacao.getAsJsonArray("documentos")) {
                Rascunhos.arquivos(pedido).remove(documento.getAsJsonObject().get("id").getAsString());
            }
            return Resposta.vazia(204);
        }));

        rotas.patch(Rotas.EPROCESSO + "sjd/{id}/cancelamento", AcessoProtegido.protegida(pedido -> {
            JsonObject solicitacao = solicitacao(pedido);
            if (solicitacao == null) {
                return erro("Solicitação de juntada não encontrada.");
            }
            if (situacao(solicitacao) != AGUARDANDO_JUNTADA) {
                return erro("Somente a solicitação aguardando juntada ao processo pode ser cancelada.");
            }
            String ni = pedido.cabecalho("niUsuario");
            solicitacao.addProperty("codigoSituacaoAtual", CANCELADA);
            solicitacao.addProperty("situacaoAtual", SITUACOES.get(CANCELADA));
            solicitacao.addProperty("dataSituacaoAtual", LocalDate.now().format(AcessoProtegido.DATA));
            solicitacao.addProperty("niResponsavelCancelamento", ni);
            solicitacao.addProperty("nomeResponsavelCancelamento", nome(pedido, ni));
            solicitacao.addProperty("papelResponsavelCancelamento", papel(processo(pedido, solicitacao.get("idProcesso").getAsString()), ni));
            return Resposta.vazia(204);
        }));

        rotas.get(Rotas.EPROCESSO + "sjd/{id}/recibo", AcessoProtegido.protegida(pedido -> {
            JsonObject solicitacao = solicitacao(pedido);
            if (solicitacao == null) {
                return erro("Solicitação de juntada não encontrada.");
            }
            if (situacao(solicitacao) == RASCUNHO) {
                return erro("O rascunho de uma solicitação de juntada não possui recibo.");
            }
            return new Resposta(200, "application/pdf", pdf(recibo(solicitacao, processo(pedido, solicitacao.get("idProcesso").getAsString()))));
        }));
    }

    /**
     * For Documentos' download route (processos/{id}/documentos/{numero}/download): the document
     * of one of the process's juntadas whose id the route names: one sent from a draft (with
     * origem) as {@link Rascunhos#arquivo} gives it, any other as a PDF or, with arquivos, their
     * zip; null when the process's juntadas have none with that id.
     */
    static Resposta documento(Pedido pedido) throws Exception {
        for (JsonElement elemento : solicitacoes(pedido)) {
            JsonObject solicitacao = elemento.getAsJsonObject();
            if (!solicitacao.get("idProcesso").getAsString().equals(pedido.parametro("id")) || !solicitacao.has("documentos")) {
                continue;
            }
            for (JsonElement item : solicitacao.getAsJsonArray("documentos")) {
                JsonObject documento = item.getAsJsonObject();
                if (documento.get("id").getAsString().equals(pedido.parametro("numero"))) {
                    if (documento.has("arquivos")) {
                        return new Resposta(200, "application/zip", Documentos.zip(documento));
                    }
                    if (documento.has("origem")) {
                        return Rascunhos.arquivo(pedido, solicitacao, documento);
                    }
                    JsonObject processo = processo(pedido, pedido.parametro("id"));
                    return new Resposta(200, "application/pdf", pdf(Arrays.asList(
                            documento.getAsJsonObject("tipoDocumento").get("nome").getAsString(),
                            texto(documento, "nomeArquivo") == null ? "" : texto(documento, "nomeArquivo"),
                            "Solicitação de juntada " + texto(solicitacao, "numeroProtocoloEnvio")
                                    + " - processo " + processo.get("numeroProcessoFormatado").getAsString())));
                }
            }
        }
        return null;
    }

    private static List<String> recibo(JsonObject solicitacao, JsonObject processo) {
        List<String> linhas = new ArrayList<>();
        linhas.add("Recibo de Solicitação de Juntada de Documentos");
        linhas.add("Processo: " + processo.get("numeroProcessoFormatado").getAsString());
        linhas.add("Protocolo: " + texto(solicitacao, "numeroProtocoloEnvio"));
        linhas.add("Data de envio: " + texto(solicitacao, "dataSolicitacaoJuntada"));
        linhas.add("Solicitante: " + ni(texto(solicitacao, "solicitante")) + " - " + texto(solicitacao, "nomeSolicitante"));
        linhas.add("Responsável pelo envio: " + ni(texto(solicitacao, "niResponsavelEnvio")) + " - "
                + texto(solicitacao, "nomeResponsavelEnvio"));
        linhas.add("Situação: " + texto(solicitacao, "situacaoAtual") + " em " + texto(solicitacao, "dataSituacaoAtual"));
        if (situacao(solicitacao) == CANCELADA) {
            linhas.add("Cancelada por: " + ni(texto(solicitacao, "niResponsavelCancelamento")) + " - "
                    + texto(solicitacao, "nomeResponsavelCancelamento"));
        }
        linhas.add("Documentos:");
        if (solicitacao.has("documentos")) {
            for (JsonElement item : solicitacao.getAsJsonArray("documentos")) {
                JsonObject documento = item.getAsJsonObject();
                String nomeArquivo = texto(documento, "nomeArquivo");
                linhas.add("- " + documento.getAsJsonObject("tipoDocumento").get("nome").getAsString()
                        + (nomeArquivo == null ? "" : " (" + nomeArquivo + ")"));
            }
        }
        return linhas;
    }

    /**
     * A PDF of one A4 page, written by hand: the first line as a title, the others below it.
     * Text in WinAnsi (Latin-1) with Helvetica.
     */
    static byte[] pdf(List<String> linhas) {
        StringBuilder conteudo = new StringBuilder("BT /F1 16 Tf 56 780 Td (" + textoPdf(linhas.get(0)) + ") Tj /F1 11 Tf 0 -10 Td");
        for (String linha : linhas.subList(1, linhas.size())) {
            conteudo.append(" 0 -18 Td (").append(textoPdf(linha)).append(") Tj");
        }
        conteudo.append(" ET");
        byte[] fluxo = conteudo.toString().getBytes(StandardCharsets.ISO_8859_1);
        List<String> objetos = new ArrayList<>();
        objetos.add("<< /Type /Catalog /Pages 2 0 R >>");
        objetos.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objetos.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>");
        objetos.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objetos.add("<< /Length " + fluxo.length + " >>\nstream\n" + conteudo + "\nendstream");

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        escrever(pdf, "%PDF-1.4\n");
        List<Integer> posicoes = new ArrayList<>();
        for (int i = 0; i < objetos.size(); i++) {
            posicoes.add(pdf.size());
            escrever(pdf, (i + 1) + " 0 obj\n" + objetos.get(i) + "\nendobj\n");
        }
        int xref = pdf.size();
        StringBuilder tabela = new StringBuilder("xref\n0 " + (objetos.size() + 1) + "\n0000000000 65535 f \n");
        for (int posicao : posicoes) {
            tabela.append(String.format("%010d 00000 n \n", posicao));
        }
        tabela.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        escrever(pdf, tabela.toString());
        return pdf.toByteArray();
    }

    static JsonArray solicitacoes(Pedido pedido) {
        return pedido.dados.getAsJsonObject("juntadas").getAsJsonArray("solicitacoes");
    }

    /** The request whose id the route names, or null. */
    private static JsonObject solicitacao(Pedido pedido) {
        for (JsonElement elemento : solicitacoes(pedido)) {
            if (elemento.getAsJsonObject().get("id").getAsString().equals(pedido.parametro("id"))) {
                return elemento.getAsJsonObject();
            }
        }
        return null;
    }

    private static int situacao(JsonObject solicitacao) {
        return solicitacao.get("codigoSituacaoAtual").getAsInt();
    }

    /** The request as the app reads it: without idProcesso and the documents' files. */
    static JsonObject copia(JsonObject solicitacao) {
        JsonObject copia = solicitacao.deepCopy();
        copia.remove("idProcesso");
        if (copia.has("documentos")) {
            for (JsonElement documento : copia.getAsJsonArray("documentos")) {
                documento.getAsJsonObject().remove("arquivos");
            }
        }
        return copia;
    }

    static JsonObject processo(Pedido pedido, String id) {
        for (JsonElement processo : pedido.dados.getAsJsonArray("processos")) {
            if (processo.getAsJsonObject().get("id").getAsString().equals(id)) {
                return processo.getAsJsonObject();
            }
        }
        return null;
    }

    static String nome(Pedido pedido, String ni) {
        for (JsonElement usuario : pedido.dados.getAsJsonArray("usuarios")) {
            if (usuario.getAsJsonObject().get("ni").getAsString().equals(ni)) {
                return usuario.getAsJsonObject().get("nome").getAsString();
            }
        }
        return null;
    }

    /** The NI's part in the process: its main interested party or one of its responsáveis. */
    static String papel(JsonObject processo, String ni) {
        if (ni.equals(texto(processo, "niInteressado"))) {
            return "Interessado Principal";
        }
        for (JsonElement responsavel : processo.getAsJsonArray("solidariosSubsidiarios")) {
            if (ni.equals(texto(responsavel.getAsJsonObject(), "ni"))) {
                return "Responsável " + texto(responsavel.getAsJsonObject(), "nomeTipoResponsabilidade");
            }
        }
        return null;
    }

    /** A CPF or CNPJ with its mask. */
    private static String ni(String ni) {
        if (ni != null && ni.length() == 11) {
            return ni.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
        }
        if (ni != null && ni.length() == 14) {
            return ni.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
        }
        return ni;
    }

    /** A PDF literal string's text: backslash and parentheses escaped. */
    private static String textoPdf(String texto) {
        return texto.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void escrever(ByteArrayOutputStream saida, String texto) {
        saida.writeBytes(texto.getBytes(StandardCharsets.ISO_8859_1));
    }

    static String texto(JsonObject objeto, String nome) {
        JsonElement valor = objeto.get(nome);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }

    static Resposta erro(String mensagem) {
        JsonObject erro = new JsonObject();
        erro.addProperty("message", mensagem);
        return Resposta.json(422, erro);
    }
}
