package servidor;

import static servidor.Juntadas.copia;
import static servidor.Juntadas.erro;
import static servidor.Juntadas.nome;
import static servidor.Juntadas.processo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: the draft of a solicitação de juntada, its documents and its send
 * (SolicitacaoJuntadaDocumentoService), behind the access check of
 * {@link AcessoProtegido#protegida(Rotas.Rota)}. The drafts live among the requests of {@link Juntadas}
 * ("juntadas", situação 9), so a sent draft shows in their list and has their receipt.
 * GET sjd?idProcesso= serves the process's draft (404: none). POST sjd?idProcesso= (multipart:
 * solicitacao, the app's SolicitacaoJuntada as JSON with its first document, and arquivos, that
 * document's file) creates it with the term document (origem SISTEMA) and that document; POST
 * sjd/{id}/documentos (multipart: documento and arquivo) adds one. A document of origem LOCAL
 * keeps the file sent (its name and size taken from it); one of origem GERADO keeps the typed
 * conteudoTexto, named after its title or type with ".txt". PATCH sjd/{id}/documentos/{idDocumento}
 * (text/plain) replaces the text of a GERADO one; DELETE sjd/{id}/documentos/{idDocumento} removes
 * any but the term. GET sjd/{id}/rascunhos/documentos/{idDocumento}?download=true gives the file
 * sent, or a PDF of the text (typed or .txt), of the term, or of the names when no file is kept.
 * PATCH sjd/{id}?responsavelLegal= (header device_id, body the app's CertificadoDigitalNuvem)
 * sends a draft of 1 to 15 documents: when one of them is not a cópia simples it takes the
 * signature a PSC issued ({@link Sicdin#assinatura}); the draft moves to situação 3 with a
 * protocol number (yyyyMMdd and a sequence of the day) and the sender's fields, and the answer is
 * the app's ResultadoEnvio. Refusals are 422, {message}.
 * Data: the drafts under "juntadas" (see {@link Juntadas}), their documents with origem,
 * copiaSimples, numeroTamanho, conteudoTexto, palavrasChaveDocumento and alegacoes besides id,
 * nomeArquivo and tipoDocumento (as {@link TiposDocumentos#tipo} gives it); "rascunhos":
 * {arquivos: the files sent, by document id, {tipo, conteudo (base64)}}.
 */
public class Rascunhos implements Area {

    static final String TERMO = "NjY5LTQwNy02Mi0wNw==";
    static final int MAXIMO_DOCUMENTOS = 15;

    @Override
    public void rotas(Rotas rotas) {
        rotas.get(Rotas.EPROCESSO + "sjd", AcessoProtegido.protegida(pedido -> {
            JsonObject rascunho = rascunho(pedido, pedido.consulta("idProcesso"));
            return rascunho == null ? Resposta.texto(404, "O processo não possui rascunho de solicitação de juntada.")
                    : Resposta.json(copia(rascunho));
        }));

        rotas.post(Rotas.EPROCESSO + "sjd", AcessoProtegido.protegida(pedido -> {
            JsonObject processo = processo(pedido, pedido.consulta("idProcesso"));
            if (processo == null) {
                return erro("Processo não encontrado.");
            }
            if (rascunho(pedido, pedido.consulta("idProcesso")) != null) {
                return erro("O processo já possui um rascunho de solicitação de juntada.");
            }
            Map<String, Parte> partes = partes(pedido);
            JsonObject enviada = Servidor.GSON.fromJson(texto(partes.get("solicitacao")), JsonObject.class);
            JsonObject documento;
            try {
                documento = documento(pedido, enviada.getAsJsonArray("documentos").get(0).getAsJsonObject(), partes.get("arquivos"));
            } catch (Recusa recusa) {
                return recusa.resposta;
            }
            String ni = pedido.cabecalho("niUsuario");
            JsonObject rascunho = new JsonObject();
            rascunho.addProperty("id", String.valueOf(proximoId(Juntadas.solicitacoes(pedido), false)));
            rascunho.addProperty("idProcesso", processo.get("id").getAsLong());
            situacao(rascunho, Juntadas.RASCUNHO);
            rascunho.addProperty("solicitante", ni);
            rascunho.addProperty("nomeSolicitante", nome(pedido, ni));
            rascunho.addProperty("relacaoSolicitanteProcesso", Juntadas.papel(processo, ni));
            rascunho.addProperty("ehRespostaIntimacao", enviada.has("ehRespostaIntimacao") && enviada.get("ehRespostaIntimacao").getAsBoolean());

            JsonObject termo = new JsonObject();
            termo.addProperty("id", String.valueOf(proximoId(Juntadas.solicitacoes(pedido), true)));
            termo.addProperty("nomeArquivo", "DOCUMENTO-TERMO.pdf");
            termo.addProperty("origem", "SISTEMA");
            termo.addProperty("copiaSimples", false);
            termo.add("tipoDocumento", TiposDocumentos.tipo(pedido, TERMO));
            JsonArray lista = new JsonArray();
            lista.add(termo);
            rascunho.add("documentos", lista);
            Juntadas.solicitacoes(pedido).add(rascunho);
            incluir(pedido, rascunho, documento);
            termo.addProperty("numeroTamanho", pdfTermo(pedido, rascunho).length);
            return Resposta.json(copia(rascunho));
        }));

        rotas.post(Rotas.EPROCESSO + "sjd/{id}/documentos", AcessoProtegido.protegida(pedido -> {
            JsonObject rascunho = rascunhoPorId(pedido);
            if (rascunho == null) {
                return erro("Rascunho de solicitação de juntada não encontrado.");
            }
            Map<String, Parte> partes = partes(pedido);
            JsonObject documento;
            try {
                documento = documento(pedido, Servidor.GSON.fromJson(texto(partes.get("documento")), JsonObject.class), partes.get("arquivo"));
            } catch (Recusa recusa) {
                return recusa.resposta;
            }
            incluir(pedido, rascunho, documento);
            return Resposta.json(documento);
        }));

        rotas.patch(Rotas.EPROCESSO + "sjd/{id}/documentos/{idDocumento}", AcessoProtegido.protegida(pedido -> {
            JsonObject rascunho = rascunhoPorId(pedido);
            JsonObject documento = rascunho == null ? null : documentoPorId(rascunho, pedido.parametro("idDocumento"));
            if (documento == null) {
                return erro("Documento não encontrado no rascunho.");
            }
            if (!"GERADO".equals(Juntadas.texto(documento, "origem"))) {
                return erro("Somente o documento redigido pode ser alterado.");
            }
            if (pedido.texto().trim().isEmpty()) {
                return erro("Informe o conteúdo do documento.");
            }
            documento.addProperty("conteudoTexto", pedido.texto());
            documento.addProperty("numeroTamanho", pedido.corpo.length);
            return Resposta.json(documento);
        }));

        rotas.delete(Rotas.EPROCESSO + "sjd/{id}/documentos/{idDocumento}", AcessoProtegido.protegida(pedido -> {
            JsonObject rascunho = rascunhoPorId(pedido);
            JsonObject documento = rascunho == null ? null : documentoPorId(rascunho, pedido.parametro("idDocumento"));
            if (documento == null) {
                return erro("Documento não encontrado no rascunho.");
            }
            if ("SISTEMA".equals(Juntadas.texto(documento, "origem"))) {
                return erro("O termo da solicitação de juntada não pode ser excluído.");
            }
            rascunho.getAsJsonArray("documentos").remove(documento);
            arquivos(pedido).remove(documento.get("id").getAsString());
            return Resposta.vazia(204);
        }));

        rotas.get(Rotas.EPROCESSO + "sjd/{id}/rascunhos/documentos/{idDocumento}", AcessoProtegido.protegida(pedido -> {
            JsonObject solicitacao = solicitacao(pedido, pedido.parametro("id"));
            JsonObject documento = solicitacao == null ? null : documentoPorId(solicitacao, pedido.parametro("idDocumento"));
            if (documento == null) {
                return erro("Documento não encontrado no rascunho.");
            }
            return arquivo(pedido, solicitacao, documento);
        }));

        rotas.patch(Rotas.EPROCESSO + "sjd/{id}", AcessoProtegido.protegida(pedido -> {
            JsonObject rascunho = rascunhoPorId(pedido);
            if (rascunho == null) {
                return erro("Rascunho de solicitação de juntada não encontrado.");
            }
            int quantidade = 0;
            boolean assinar = false;
            for (JsonElement elemento : rascunho.getAsJsonArray("documentos")) {
                JsonObject documento = elemento.getAsJsonObject();
                if (!termo(documento)) {
                    quantidade++;
                    assinar |= !(documento.has("copiaSimples") && documento.get("copiaSimples").getAsBoolean());
                }
            }
            if (quantidade == 0) {
                return erro("Inclua ao menos um documento na solicitação de juntada.");
            }
            if (quantidade > MAXIMO_DOCUMENTOS) {
                return erro("A solicitação de juntada pode ter no máximo " + MAXIMO_DOCUMENTOS + " documentos.");
            }
            boolean responsavelLegal = Boolean.parseBoolean(pedido.consulta("responsavelLegal"));
            JsonObject assinatura = null;
            if (assinar) {
                JsonElement certificado = pedido.json();
                assinatura = certificado != null && certificado.isJsonObject()
                        ? Sicdin.assinatura(pedido, certificado.getAsJsonObject(), responsavelLegal) : null;
                if (assinatura == null) {
                    return erro("Os documentos devem ser assinados com um certificado digital em nuvem.");
                }
            }
            String ni = pedido.cabecalho("niUsuario");
            String hoje = LocalDate.now().format(AcessoProtegido.DATA);
            String protocolo = protocolo(pedido);
            situacao(rascunho, Juntadas.AGUARDANDO_JUNTADA);
            rascunho.addProperty("dataSolicitacaoJuntada", hoje);
            rascunho.addProperty("numeroProtocoloEnvio", protocolo);
            rascunho.addProperty("niResponsavelEnvio", ni);
            rascunho.addProperty("nomeResponsavelEnvio", nome(pedido, ni));
            rascunho.addProperty("papelResponsavelEnvio", Juntadas.papel(processo(pedido, rascunho.get("idProcesso").getAsString()), ni));
            if (responsavelLegal && assinatura != null) {
                rascunho.addProperty("cpfRepresentanteEnvio", assinatura.get("niTitular").getAsLong());
                rascunho.addProperty("nomeRepresentanteEnvio", assinatura.get("nomeTitular").getAsString());
            }
            rascunho.addProperty("dispositivoEnvio", pedido.cabecalho("device_id"));

            JsonObject resultado = new JsonObject();
            resultado.addProperty("mensagem", "Solicitação de juntada enviada. Protocolo " + protocolo + ".");
            resultado.addProperty("numeroProtocoloEnvio", Long.parseLong(protocolo));
            return Resposta.json(resultado);
        }));
    }

    /** A part of a multipart/form-data body. */
    static final class Parte {
        String arquivo;
        String tipo;
        byte[] conteudo;
    }

    /** The parts of the request's multipart/form-data body, by name. */
    static Map<String, Parte> partes(Pedido pedido) {
        String tipo = pedido.cabecalho("Content-Type");
        String limite = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "");
        String corpo = new String(pedido.corpo, StandardCharsets.ISO_8859_1);
        Map<String, Parte> partes = new HashMap<>();
        int posicao = corpo.indexOf(limite);
        while (posicao >= 0 && !corpo.startsWith("--", posicao + limite.length())) {
            int inicio = posicao + limite.length() + 2;
            int fim = corpo.indexOf("\r\n" + limite, inicio);
            String bloco = corpo.substring(inicio, fim);
            int separador = bloco.indexOf("\r\n\r\n");
            Parte parte = new Parte();
            String nome = null;
            for (String cabecalho : bloco.substring(0, separador).split("\r\n")) {
                String minusculo = cabecalho.toLowerCase();
                if (minusculo.startsWith("content-disposition:")) {
                    nome = atributo(cabecalho, "name");
                    parte.arquivo = atributo(cabecalho, "filename");
                } else if (minusculo.startsWith("content-type:")) {
                    parte.tipo = cabecalho.substring(13).trim();
                }
            }
            parte.conteudo = bloco.substring(separador + 4).getBytes(StandardCharsets.ISO_8859_1);
            partes.put(nome, parte);
            posicao = fim + 2;
        }
        return partes;
    }

    private static String atributo(String cabecalho, String nome) {
        int inicio = cabecalho.indexOf("; " + nome + "=\"");
        if (inicio < 0) {
            return null;
        }
        inicio += nome.length() + 4;
        return new String(cabecalho.substring(inicio, cabecalho.indexOf('"', inicio)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
    }

    private static String texto(Parte parte) {
        return parte == null ? null : new String(parte.conteudo, StandardCharsets.UTF_8);
    }

    /** A refusal of the document sent, with its message. */
    private static final class Recusa extends Exception {
        final Resposta resposta;

        Recusa(String mensagem) {
            super(mensagem);
            resposta = erro(mensagem);
        }
    }

    /**
     * The document the app sent, as kept (without its id). The file, when origem is LOCAL, goes to
     * "rascunhos" once the document has its id ({@link #incluir}).
     */
    private static JsonObject documento(Pedido pedido, JsonObject enviado, Parte arquivo) throws Recusa {
        JsonObject tipo = enviado.has("tipoDocumento") && enviado.get("tipoDocumento").isJsonObject()
                ? TiposDocumentos.tipo(pedido, Juntadas.texto(enviado.getAsJsonObject("tipoDocumento"), "id")) : null;
        if (tipo == null) {
            throw new Recusa("Tipo de documento não encontrado.");
        }
        JsonObject documento = new JsonObject();
        String origem = Juntadas.texto(enviado, "origem");
        documento.addProperty("origem", origem);
        if ("LOCAL".equals(origem)) {
            if (arquivo == null || arquivo.arquivo == null) {
                throw new Recusa("Selecione o arquivo do documento.");
            }
            documento.addProperty("nomeArquivo", arquivo.arquivo);
            documento.addProperty("numeroTamanho", arquivo.conteudo.length);
            JsonObject guardado = new JsonObject();
            guardado.addProperty("tipo", URLConnection.guessContentTypeFromName(arquivo.arquivo) != null
                    ? URLConnection.guessContentTypeFromName(arquivo.arquivo) : arquivo.tipo);
            guardado.addProperty("conteudo", Base64.getEncoder().encodeToString(arquivo.conteudo));
            documento.add("arquivoEnviado", guardado);
        } else if ("GERADO".equals(origem)) {
            String conteudo = Juntadas.texto(enviado, "conteudoTexto");
            if (conteudo == null || conteudo.trim().isEmpty()) {
                throw new Recusa("Informe o conteúdo do documento.");
            }
            String titulo = null;
            if (enviado.has("palavrasChaveDocumento")) {
                for (JsonElement palavra : enviado.getAsJsonArray("palavrasChaveDocumento")) {
                    if (palavra.getAsJsonObject().get("codigo").getAsInt() == 11) {
                        titulo = Juntadas.texto(palavra.getAsJsonObject(), "valor");
                    }
                }
            }
            documento.addProperty("nomeArquivo", nomeArquivo(titulo == null || titulo.trim().isEmpty() ? tipo.get("nome").getAsString() : titulo) + ".txt");
            documento.addProperty("conteudoTexto", conteudo);
            documento.addProperty("numeroTamanho", conteudo.getBytes(StandardCharsets.UTF_8).length);
        } else {
            throw new Recusa("Origem do documento inválida.");
        }
        documento.addProperty("copiaSimples", enviado.has("copiaSimples") && enviado.get("copiaSimples").getAsBoolean());
        documento.add("tipoDocumento", tipo);
        for (String campo : new String[]{"palavrasChaveDocumento", "alegacoes"}) {
            if (enviado.has(campo) && !enviado.get(campo).isJsonNull()) {
                documento.add(campo, enviado.get(campo).deepCopy());
            }
        }
        return documento;
    }

    /**
     * A document of a draft, or of a request sent from one, as it was sent: its file, or a PDF of
     * the text (typed or .txt), of the term, or of the names when no file is kept.
     */
    static Resposta arquivo(Pedido pedido, JsonObject solicitacao, JsonObject documento) {
        String nomeArquivo = Juntadas.texto(documento, "nomeArquivo") == null ? "" : Juntadas.texto(documento, "nomeArquivo");
        JsonObject arquivo = arquivos(pedido).has(documento.get("id").getAsString())
                ? arquivos(pedido).getAsJsonObject(documento.get("id").getAsString()) : null;
        if (TERMO.equals(documento.getAsJsonObject("tipoDocumento").get("id").getAsString())) {
            return pdf(pdfTermo(pedido, solicitacao));
        }
        if ("GERADO".equals(Juntadas.texto(documento, "origem"))) {
            return pdf(Juntadas.pdf(linhas(documento.getAsJsonObject("tipoDocumento").get("nome").getAsString(),
                    Juntadas.texto(documento, "conteudoTexto"))));
        }
        if (arquivo == null) {
            return pdf(Juntadas.pdf(Arrays.asList(documento.getAsJsonObject("tipoDocumento").get("nome").getAsString(), nomeArquivo)));
        }
        byte[] conteudo = Base64.getDecoder().decode(arquivo.get("conteudo").getAsString());
        if (nomeArquivo.toLowerCase().endsWith(".txt")) {
            return pdf(Juntadas.pdf(linhas(nomeArquivo, new String(conteudo, StandardCharsets.UTF_8).replace("\r", "").replace("\n", "<br/>"))));
        }
        return new Resposta(200, arquivo.get("tipo").getAsString(), conteudo);
    }

    /** Gives the document its id and adds it to the draft, its file to "rascunhos". */
    private static void incluir(Pedido pedido, JsonObject rascunho, JsonObject documento) {
        String id = String.valueOf(proximoId(Juntadas.solicitacoes(pedido), true));
        documento.addProperty("id", id);
        JsonElement arquivo = documento.remove("arquivoEnviado");
        if (arquivo != null) {
            arquivos(pedido).add(id, arquivo);
        }
        rascunho.getAsJsonArray("documentos").add(documento);
    }

    /** The next id after the numeric ones of the requests, or of their documents. */
    private static long proximoId(JsonArray solicitacoes, boolean documentos) {
        long maior = 0;
        for (JsonElement elemento : solicitacoes) {
            List<JsonElement> itens = new ArrayList<>();
            if (!documentos) {
                itens.add(elemento);
            } else if (elemento.getAsJsonObject().has("documentos")) {
                elemento.getAsJsonObject().getAsJsonArray("documentos").forEach(itens::add);
            }
            for (JsonElement item : itens) {
                try {
                    maior = Math.max(maior, Long.parseLong(item.getAsJsonObject().get("id").getAsString()));
                } catch (NumberFormatException ignorado) {
                    // an id that is no number takes no part in the sequence
                }
            }
        }
        return maior + 1;
    }

    /** Today's date as yyyyMMdd and the next six-digit sequence of the day's protocols. */
    private static String protocolo(Pedido pedido) {
        String prefixo = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        long sequencia = 0;
        for (JsonElement elemento : Juntadas.solicitacoes(pedido)) {
            String numero = Juntadas.texto(elemento.getAsJsonObject(), "numeroProtocoloEnvio");
            if (numero != null && numero.startsWith(prefixo)) {
                sequencia = Math.max(sequencia, Long.parseLong(numero.substring(prefixo.length())));
            }
        }
        return prefixo + String.format("%06d", sequencia + 1);
    }

    private static void situacao(JsonObject solicitacao, int codigo) {
        solicitacao.addProperty("codigoSituacaoAtual", codigo);
        solicitacao.addProperty("situacaoAtual", Juntadas.SITUACOES.get(codigo));
        solicitacao.addProperty("dataSituacaoAtual", LocalDate.now().format(AcessoProtegido.DATA));
    }

    /** The term: the process, the requester and the documents of the request. */
    private static byte[] pdfTermo(Pedido pedido, JsonObject solicitacao) {
        JsonObject processo = processo(pedido, solicitacao.get("idProcesso").getAsString());
        List<String> linhas = new ArrayList<>();
        linhas.add("Termo de Solicitação de Juntada");
        linhas.add("Processo: " + processo.get("numeroProcessoFormatado").getAsString());
        linhas.add("Solicitante: " + Juntadas.texto(solicitacao, "solicitante") + " - " + Juntadas.texto(solicitacao, "nomeSolicitante"));
        linhas.add("Documentos:");
        for (JsonElement elemento : solicitacao.getAsJsonArray("documentos")) {
            JsonObject documento = elemento.getAsJsonObject();
            if (!termo(documento)) {
                linhas.add("- " + documento.getAsJsonObject("tipoDocumento").get("nome").getAsString() + " ("
                        + Juntadas.texto(documento, "nomeArquivo") + ")");
            }
        }
        return Juntadas.pdf(linhas);
    }

    /** The title and the text, its "<br/>" as line breaks. */
    private static List<String> linhas(String titulo, String texto) {
        List<String> linhas = new ArrayList<>();
        linhas.add(titulo);
        linhas.addAll(Arrays.asList(texto.split("<br/>", -1)));
        return linhas;
    }

    private static Resposta pdf(byte[] pdf) {
        return new Resposta(200, "application/pdf", pdf);
    }

    /** A file name from a title: without accents, other than letters and digits as "_". */
    private static String nomeArquivo(String titulo) {
        return Normalizer.normalize(titulo.trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "")
                .replaceAll("[^A-Za-z0-9-]+", "_");
    }

    private static boolean termo(JsonObject documento) {
        String tipo = documento.getAsJsonObject("tipoDocumento").get("id").getAsString();
        return tipo.equals(TERMO) || tipo.equals("MS00MDktNjItMDc=");
    }

    static JsonObject arquivos(Pedido pedido) {
        return pedido.dados.getAsJsonObject("rascunhos").getAsJsonObject("arquivos");
    }

    /** The process's draft (situação 9), or null. */
    private static JsonObject rascunho(Pedido pedido, String idProcesso) {
        for (JsonElement elemento : Juntadas.solicitacoes(pedido)) {
            JsonObject solicitacao = elemento.getAsJsonObject();
            if (solicitacao.get("idProcesso").getAsString().equals(idProcesso)
                    && solicitacao.get("codigoSituacaoAtual").getAsInt() == Juntadas.RASCUNHO) {
                return solicitacao;
            }
        }
        return null;
    }

    /** The draft whose id the route names, or null (also when it was sent). */
    private static JsonObject rascunhoPorId(Pedido pedido) {
        JsonObject solicitacao = solicitacao(pedido, pedido.parametro("id"));
        return solicitacao != null && solicitacao.get("codigoSituacaoAtual").getAsInt() == Juntadas.RASCUNHO ? solicitacao : null;
    }

    private static JsonObject solicitacao(Pedido pedido, String id) {
        for (JsonElement elemento : Juntadas.solicitacoes(pedido)) {
            if (elemento.getAsJsonObject().get("id").getAsString().equals(id)) {
                return elemento.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject documentoPorId(JsonObject solicitacao, String id) {
        for (JsonElement elemento : solicitacao.getAsJsonArray("documentos")) {
            if (elemento.getAsJsonObject().get("id").getAsString().equals(id)) {
                return elemento.getAsJsonObject();
            }
        }
        return null;
    }
}
