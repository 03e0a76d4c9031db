package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in: access to a process's protected resources (documents, juntadas).
 * Two ways in:
 * - the device activation (CadastroDispositivosService): POST Util/obter/tokenEcac checks the NI
 *   ("cpf") and keyword ("senha") against the devices registered on the portal and issues a device
 *   token; GET controlemobilidade/forma-acesso tells how that device was registered; POST
 *   caixapostal/enviomsg/{ni} leaves the term of use in the NI's mailbox;
 * - a plain sign-in in place of gov.br's (GovBR, AppAuth): GET /authorize shows a form, POST
 *   /authorize checks CPF and password and redirects to the app with a code, which the e-Processo
 *   token endpoint (POST /servicos/v2/eprocesso/sso-return-url) exchanges for an unsigned JWT with
 *   the claims the app reads (sub, nome, selos, govBr_token); GET /logout ends that session and
 *   redirects back.
 * {@link #protegida(Rotas.Rota)} puts the check of {@link #negar(Pedido)} on the headers EProcessoClient
 * sends.
 * Data: "acessoProtegido": {cadastros: [{ni, senha, formaAcesso}], tokens: the device tokens
 * issued, [{token, ni, apelido, formaAcesso, validade (dd/MM/yyyy), desativado}], mensagens: the
 * mailbox messages sent, [{ni, assunto}], contasGovBr: [{cpf, senha, selos}], codigos: the codes
 * not yet exchanged, [{code, cpf, redirect_uri}], sessoesGovBr: the open sessions, [{token, cpf}]};
 * the name comes from "usuarios".
 */
public class AcessoProtegido implements Area {

    /** Days a device token lasts. */
    static final int VALIDADE_DIAS = 365;

    static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Override
    public void rotas(Rotas rotas) {
        rotas.post(Rotas.UTIL + "obter/tokenEcac", pedido -> {
            JsonObject credenciais = pedido.json().getAsJsonObject();
            JsonObject acesso = acesso(pedido);
            JsonObject resposta = new JsonObject();
            for (JsonElement elemento : acesso.getAsJsonArray("cadastros")) {
                JsonObject cadastro = elemento.getAsJsonObject();
                if (cadastro.get("ni").getAsString().equals(texto(credenciais, "cpf"))
                        && cadastro.get("senha").getAsString().equals(texto(credenciais, "senha"))) {
                    JsonObject token = new JsonObject();
                    token.addProperty("token", UUID.randomUUID().toString());
                    token.addProperty("ni", cadastro.get("ni").getAsString());
                    token.addProperty("apelido", texto(credenciais, "apelido"));
                    token.addProperty("formaAcesso", cadastro.get("formaAcesso").getAsString());
                    token.addProperty("validade", LocalDate.now().plusDays(VALIDADE_DIAS).format(DATA));
                    token.addProperty("desativado", false);
                    acesso.getAsJsonArray("tokens").add(token);

                    resposta.addProperty("codigoRetorno", "00");
                    resposta.addProperty("token", token.get("token").getAsString());
                    return Resposta.json(resposta);
                }
            }
            resposta.addProperty("codigoRetorno", "01");
            resposta.addProperty("mensagemRetorno", "CPF/CNPJ ou palavra-chave não confere com o cadastro do dispositivo.");
            return Resposta.json(resposta);
        });

        // the app reads the answer as a JSON string: "1" access code, "2" certificate, "3" gov.br
        rotas.get(Rotas.EPROCESSO + "controlemobilidade/forma-acesso", protegida(pedido -> {
            JsonObject token = tokenDispositivo(pedido);
            return Resposta.json(token == null ? "3" : token.get("formaAcesso").getAsString());
        }));

        rotas.post(Rotas.EPROCESSO + "caixapostal/enviomsg/{ni}", protegida(pedido -> {
            JsonObject mensagem = new JsonObject();
            mensagem.addProperty("ni", pedido.parametro("ni"));
            mensagem.addProperty("assunto", "Termo de autorização de uso do dispositivo móvel");
            acesso(pedido).getAsJsonArray("mensagens").add(mensagem);
            return Resposta.vazia(204);
        }));

        rotas.get("/authorize", pedido -> Resposta.html(formulario(pedido.consulta, null)));

        rotas.post("/authorize", pedido -> {
            Map<String, String> campos = formulario(pedido.texto());
            JsonObject conta = contaGovBr(acesso(pedido), campos.get("cpf"));
            if (conta == null || !conta.get("senha").getAsString().equals(campos.get("senha"))) {
                return Resposta.html(formulario(campos, "CPF ou senha incorretos."));
            }
            JsonObject codigo = new JsonObject();
            codigo.addProperty("code", UUID.randomUUID().toString());
            codigo.addProperty("cpf", conta.get("cpf").getAsString());
            codigo.addProperty("redirect_uri", campos.get("redirect_uri"));
            acesso(pedido).getAsJsonArray("codigos").add(codigo);
            return Resposta.redirecionar(campos.get("redirect_uri") + "?code=" + codificar(codigo.get("code").getAsString())
                    + "&state=" + codificar(campos.get("state")));
        });

        rotas.post("/servicos/v2/eprocesso/sso-return-url", pedido -> {
            Map<String, String> campos = formulario(pedido.texto());
            JsonObject acesso = acesso(pedido);
            JsonArray codigos = acesso.getAsJsonArray("codigos");
            for (int i = 0; i < codigos.size(); i++) {
                JsonObject codigo = codigos.get(i).getAsJsonObject();
                if (codigo.get("code").getAsString().equals(campos.get("code"))
                        && codigo.get("redirect_uri").getAsString().equals(campos.get("redirect_uri"))) {
                    codigos.remove(i);
                    String cpf = codigo.get("cpf").getAsString();
                    JsonObject sessao = new JsonObject();
                    sessao.addProperty("token", UUID.randomUUID().toString());
                    sessao.addProperty("cpf", cpf);
                    acesso.getAsJsonArray("sessoesGovBr").add(sessao);

                    JsonObject claims = new JsonObject();
                    claims.addProperty("sub", cpf);
                    claims.addProperty("nome", nome(pedido.dados.getAsJsonArray("usuarios"), cpf));
                    claims.add("selos", contaGovBr(acesso, cpf).get("selos").deepCopy());
                    claims.addProperty("govBr_token", sessao.get("token").getAsString());

                    JsonObject tokens = new JsonObject();
                    tokens.addProperty("access_token", jwt(claims));
                    tokens.addProperty("token_type", "Bearer");
                    tokens.addProperty("expires_in", 3600);
                    return Resposta.json(tokens);
                }
            }
            JsonObject erro = new JsonObject();
            erro.addProperty("error", "invalid_grant");
            return Resposta.json(400, erro);
        });

        rotas.get("/logout", pedido -> {
            JsonArray sessoes = acesso(pedido).getAsJsonArray("sessoesGovBr");
            for (int i = 0; i < sessoes.size(); i++) {
                if (sessoes.get(i).getAsJsonObject().get("token").getAsString().equals(pedido.consulta("id_token_hint"))) {
                    sessoes.remove(i);
                    break;
                }
            }
            return Resposta.redirecionar(pedido.consulta("post_logout_redirect_uri") + "?state=" + codificar(pedido.consulta("state")));
        });
    }

    /** The route, answered only when {@link #negar(Pedido)} lets the request through. */
    static Rotas.Rota protegida(Rotas.Rota rota) {
        return pedido -> {
            Resposta negado = negar(pedido);
            return negado != null ? negado : rota.responder(pedido);
        };
    }

    /**
     * The check of the protected routes, on the headers EProcessoClient sends: null when the
     * request may go on, that is when it carries (tipo_autenticacao "1") a device token issued to
     * niUsuario, neither disabled nor expired, with that NI's keyword in senha, or (tipo "2") a
     * gov.br token the stand-in issued to niUsuario, by this sign-in (an open session) or by the
     * RFB app's deep link ("contasGovBr"). Otherwise the 401 answer, [{code, message}] as
     * CadastroDispositivosClient.tratarErro reads it, code TOKEN_DESATIVADO or TOKEN_EXPIRADO
     * where the token was good once.
     */
    private static Resposta negar(Pedido pedido) {
        String ni = pedido.cabecalho("niUsuario");
        String token = pedido.cabecalho("token");
        if ("1".equals(pedido.cabecalho("tipo_autenticacao"))) {
            JsonObject dispositivo = tokenDispositivo(pedido);
            if (dispositivo == null || !dispositivo.get("ni").getAsString().equals(ni)) {
                return erro("TOKEN_INVALIDO", "Dispositivo não autorizado.");
            }
            if (dispositivo.get("desativado").getAsBoolean()) {
                return erro("TOKEN_DESATIVADO", "A autorização deste dispositivo foi desativada. Ative o dispositivo novamente.");
            }
            if (LocalDate.parse(dispositivo.get("validade").getAsString(), DATA).isBefore(LocalDate.now())) {
                return erro("TOKEN_EXPIRADO", "A autorização deste dispositivo expirou. Ative o dispositivo novamente.");
            }
            for (JsonElement cadastro : acesso(pedido).getAsJsonArray("cadastros")) {
                if (cadastro.getAsJsonObject().get("ni").getAsString().equals(ni)
                        && cadastro.getAsJsonObject().get("senha").getAsString().equals(pedido.cabecalho("senha"))) {
                    return null;
                }
            }
            return erro("PALAVRA_CHAVE_INVALIDA", "Palavra-chave inválida.");
        }
        if ("2".equals(pedido.cabecalho("tipo_autenticacao")) && token != null) {
            JsonObject claims;
            try {
                claims = Servidor.GSON.fromJson(new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]),
                        StandardCharsets.UTF_8), JsonObject.class);
            } catch (RuntimeException e) {
                return erro("TOKEN_INVALIDO", "Token gov.br inválido.");
            }
            String sub = texto(claims, "sub");
            String govBr = texto(claims, "govBr_token");
            if (sub == null || !sub.equals(ni)) {
                return erro("TOKEN_INVALIDO", "Token gov.br inválido.");
            }
            if (emitido(acesso(pedido).getAsJsonArray("sessoesGovBr"), govBr, sub)
                    || emitido(pedido.dados.getAsJsonArray("contasGovBr"), govBr, sub)) {
                return null;
            }
            return erro("TOKEN_EXPIRADO", "A sessão gov.br foi encerrada. Entre novamente com a sua conta gov.br.");
        }
        return erro("TOKEN_INVALIDO", "Dispositivo não autorizado.");
    }

    /** Whether the list ({token, cpf}; may be absent) holds the gov.br token for the CPF. */
    private static boolean emitido(JsonArray lista, String token, String cpf) {
        if (lista != null) {
            for (JsonElement item : lista) {
                if (item.getAsJsonObject().get("token").getAsString().equals(token)
                        && item.getAsJsonObject().get("cpf").getAsString().equals(cpf)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Resposta erro(String codigo, String mensagem) {
        JsonObject erro = new JsonObject();
        erro.addProperty("code", codigo);
        erro.addProperty("message", mensagem);
        JsonArray erros = new JsonArray();
        erros.add(erro);
        return Resposta.json(401, erros);
    }

    private static JsonObject acesso(Pedido pedido) {
        return pedido.dados.getAsJsonObject("acessoProtegido");
    }

    /** The device token the request's token header names, or null. */
    private static JsonObject tokenDispositivo(Pedido pedido) {
        for (JsonElement token : acesso(pedido).getAsJsonArray("tokens")) {
            if (token.getAsJsonObject().get("token").getAsString().equals(pedido.cabecalho("token"))) {
                return token.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject contaGovBr(JsonObject acesso, String cpf) {
        for (JsonElement conta : acesso.getAsJsonArray("contasGovBr")) {
            if (conta.getAsJsonObject().get("cpf").getAsString().equals(cpf)) {
                return conta.getAsJsonObject();
            }
        }
        return null;
    }

    private static String nome(JsonArray usuarios, String ni) {
        for (JsonElement usuario : usuarios) {
            if (usuario.getAsJsonObject().get("ni").getAsString().equals(ni)) {
                return usuario.getAsJsonObject().get("nome").getAsString();
            }
        }
        return null;
    }

    /** The sign-in page: CPF and password, the authorization request's fields kept hidden. */
    private static String formulario(Map<String, String> pedido, String erro) {
        StringBuilder html = new StringBuilder("<html><body><h1>gov.br</h1>");
        if (erro != null) {
            html.append("<p>").append(erro).append("</p>");
        }
        html.append("<form method=\"post\" action=\"/authorize\">")
                .append("<input name=\"cpf\"><input name=\"senha\" type=\"password\">");
        for (String campo : new String[]{"redirect_uri", "state"}) {
            html.append("<input type=\"hidden\" name=\"").append(campo).append("\" value=\"")
                    .append(pedido.getOrDefault(campo, "").replace("&", "&amp;").replace("\"", "&quot;")).append("\">");
        }
        return html.append("<button>Entrar</button></form></body></html>").toString();
    }

    /** The fields of a form-urlencoded body. */
    static Map<String, String> formulario(String corpo) {
        Map<String, String> campos = new HashMap<>();
        for (String par : corpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                campos.put(Servidor.decodificar(par.substring(0, igual).replace("+", " ")),
                        Servidor.decodificar(par.substring(igual + 1).replace("+", " ")));
            }
        }
        return campos;
    }

    private static String codificar(String texto) {
        return URLEncoder.encode(texto == null ? "" : texto, StandardCharsets.UTF_8);
    }

    private static String texto(JsonObject objeto, String nome) {
        JsonElement valor = objeto.get(nome);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }

    /** Header and claims in base64url, with an empty signature (alg none). */
    private static String jwt(JsonObject claims) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String cabecalho = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
        return base64.encodeToString(cabecalho.getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(Servidor.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
