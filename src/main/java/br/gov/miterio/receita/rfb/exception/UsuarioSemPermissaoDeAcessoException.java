package br.gov.miterio.receita.rfb.exception;

/**
 * O servidor negou o acesso ao usuário.
 */
public class UsuarioSemPermissaoDeAcessoException extends ErroGenericoServidorException {
}
