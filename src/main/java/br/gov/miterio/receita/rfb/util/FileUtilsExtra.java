package br.gov.miterio.receita.rfb.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Utilitário de arquivos escolhidos pelo usuário.
 */
public final class FileUtilsExtra {

    private static final String TIPO_PADRAO = "application/octet-stream";

    private FileUtilsExtra() {
    }

    /**
     * Copia o conteúdo do Uri para um arquivo do cache do aplicativo com o nome que o provedor dá
     * ao arquivo, substituindo uma cópia anterior de mesmo nome.
     */
    public static File createCacheFileFromUri(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        File arquivo = new File(context.getCacheDir(), obterNome(resolver, uri));
        try (InputStream entrada = resolver.openInputStream(uri);
             OutputStream saida = new FileOutputStream(arquivo)) {
            if (entrada == null) {
                throw new FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, lidos);
            }
        }
        return arquivo;
    }

    /**
     * O nome de exibição do provedor; na falta dele, o último segmento do caminho do Uri.
     */
    private static String obterNome(ContentResolver resolver, Uri uri) {
        String nome = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    nome = cursor.getString(0);
                }
            }
        }
        if (Strings.isEmpty(nome)) {
            nome = uri.getLastPathSegment();
        }
        // Só o nome: um separador no nome apontaria para uma subpasta do cache.
        return new File(nome).getName();
    }

    /**
     * O tipo MIME pela extensão do nome do arquivo, ou "application/octet-stream" se não for
     * conhecido.
     */
    public static String getMimeType(File arquivo) {
        String nome = arquivo.getName();
        int ponto = nome.lastIndexOf('.');
        String tipo = ponto == -1 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(nome.substring(ponto + 1).toLowerCase(Locale.ROOT));
        return tipo != null ? tipo : TIPO_PADRAO;
    }
}
