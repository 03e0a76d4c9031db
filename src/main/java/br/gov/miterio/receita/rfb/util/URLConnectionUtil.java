/*
 * Posts a JSON body to a service URL with the app's standard header fields and parses the JSON
 * reply into the requested class with Gson. doPost sets every request property before it opens the
 * output stream, because the connection is made at that point and the headers can no longer
 * change. It then writes the body, checks the status and reads the reply. The finally block
 * disconnects the connection whether the call returns, the status check throws or the reading
 * fails.
 */
package br.gov.miterio.receita.rfb.util;

import br.gov.miterio.receita.rfb.model.HeaderPadrao;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Chamadas aos serviços por HttpURLConnection, com corpo e resposta em JSON.
 */
public final class URLConnectionUtil {

    private URLConnectionUtil() {
    }

    /**
     * Envia o parâmetro em JSON, com os campos do cabeçalho, e lê a resposta como o tipo
     * informado. Uma resposta HTTP fora de 2xx lança IOException.
     */
    public static <T> T doPost(String url, HeaderPadrao header, Object parametro, Class<T> tipo) throws IOException {
        Gson gson = new Gson();
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conexao.setRequestProperty("Accept", "application/json");
            conexao.setRequestProperty("aplicativo", header.aplicativo);
            conexao.setRequestProperty("versao", header.versao);
            conexao.setRequestProperty("dispositivo", header.dispositivo);
            conexao.setRequestProperty("versao_app", header.versaoApp);
            conexao.setRequestProperty("token", header.token);

            // Try-with-resources closes the stream, so the whole body is sent before the response
            // code is read.
            try (OutputStream saida = conexao.getOutputStream()) {
                saida.write(gson.toJson(parametro).getBytes(StandardCharsets.UTF_8));
            }

            int status = conexao.getResponseCode();
            // Any status outside 200..299 throws before the body is read. For example, 404 or 500
            // gives "HTTP 404 em <url>".
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " em " + url);
            }

            try (Reader leitor = new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(leitor, tipo);
            }
        } finally {
            // This runs on every path out of the try, including the IOException thrown for a
            // non-2xx status.
            conexao.disconnect();
        }
    }
}
