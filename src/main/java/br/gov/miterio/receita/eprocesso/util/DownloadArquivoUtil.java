/*
 * Saves a file received as an HTTP response body under an e-Processo folder in the app's external
 * downloads directory. It then lists the file as a download and either opens it (PDF) or shows a
 * toast (ZIP). tratarPDF and tratarZip run the same sequence: clean the name, pick a free path
 * with createFile, stream the body with gravarArquivo, then call registrarDownload. On Android Q
 * and later, registrarDownload also copies the file into the shared Downloads collection through
 * MediaStore.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.constants.ExtensaoArquivo;
import br.gov.miterio.receita.eprocesso.exception.EProcessoException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Normalizer;

import okhttp3.ResponseBody;

public class DownloadArquivoUtil {

    /**
     * Starts with the platform separator so it can be appended straight to a directory path, both
     * for the File parent and for the MediaStore relative path.
     */
    private static final String EPROCESSO_FOLDER = File.separator + "e-Processo";

    /**
     * Returns a path that does not exist yet, without creating the file. When the name is taken, a
     * counter goes before the last dot: with "a.pdf" and "a (1).pdf" present, the loop tries "a
     * (1).pdf", then returns "a (2).pdf".
     */
    public static File createFile(Context context, String nomeArquivo) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + EPROCESSO_FOLDER, nomeArquivo);
        file.getParentFile().mkdir();

        if (file.exists()) {
            // Splits at the last dot so only the final extension is kept apart: "rel.v2.pdf" gives
            // base "rel.v2" and extension ".pdf".
            String base = nomeArquivo.substring(0, nomeArquivo.lastIndexOf("."));
            String extensao = nomeArquivo.substring(nomeArquivo.lastIndexOf("."));
            int contador = 1;
            do {
                file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + EPROCESSO_FOLDER, base + " (" + contador + ")" + extensao);
                contador++;
            } while (file.exists());
        }

        return file;
    }

    /**
     * Copies the body into the file in 8 KB chunks, replacing any earlier contents. An IOException
     * is rethrown as the unchecked EProcessoException, carrying only its message.
     */
    public static void gravarArquivo(@NonNull ResponseBody response, @NonNull File file) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = response.byteStream().read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } catch (IOException e) {
            throw new EProcessoException(e.getMessage());
        }
    }

    /**
     * Spaces become underscores, and NFD splits accented letters into a base letter plus a
     * combining mark. The non-ASCII marks are then dropped and slashes become underscores: "Ação
     * fiscal/2.pdf" becomes "Acao_fiscal_2.pdf".
     */
    public static String tratarNomeArquivo(String nomeArquivo) {
        return Normalizer.normalize(nomeArquivo.replace(" ", "_"), Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "")
                .replaceAll("/", "_");
    }

    public static void registrarDownload(Context context, String titulo, String descricao, String mimetype, File file) {

        // On Q and later the file is also copied into the shared Downloads collection; older
        // versions get only the DownloadManager entry below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Downloads.TITLE, titulo);
            values.put(MediaStore.Downloads.DISPLAY_NAME, titulo);
            values.put(MediaStore.Downloads.MIME_TYPE, mimetype);
            values.put(MediaStore.Downloads.SIZE, file.length());
            // MediaStore dates are in seconds, hence the division of the millisecond clock.
            values.put(MediaStore.Downloads.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Downloads.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + EPROCESSO_FOLDER);

            ContentResolver resolver = context.getContentResolver();

            // Rows with the same title are deleted before the insert, so this code leaves at most
            // one entry per title.
            resolver.delete(MediaStore.Downloads.EXTERNAL_CONTENT_URI, MediaStore.Downloads.TITLE + " = ?", new String[]{titulo});
            // The inserted row starts empty; its bytes are written through the returned URI in the
            // copy below.
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,values);

            try (FileOutputStream outputStream = (FileOutputStream) resolver.openOutputStream(uri);
                 BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file.getAbsoluteFile()))) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                inputStream.close();

            } catch (IOException e) {
                throw new EProcessoException(e.getMessage());
            }
        }

        // Runs on every version, so on Q and later the file is both in MediaStore and listed by
        // DownloadManager; the final true requests a completion notification.
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (downloadManager != null) {
            downloadManager.addCompletedDownload(titulo, descricao, false,
                    mimetype, file.getAbsolutePath(), file.length(), true);
        }
    }

    /**
     * Builds but does not show the dialog; callers show it and later pass it to
     * hideProgressDialog.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.alertDialogTitle);
        progressDialog.setMessage("Processando ...");
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    /**
     * Dismisses only while showing, so a second call or a never-shown dialog is a no-op.
     */
    public static void hideProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }



    public static void tratarPDF(Context context, ResponseBody response, String nomeArquivo) {
        File file = createFile(context, getNomeArquivoPdf(nomeArquivo));
        gravarArquivo(response, file);
        registrarDownload(context, file.getName(), "Arquivo documento PDF", getTipoArquivoPdf(), file);
        abrirPDF(context, file);
    }

    /**
     * Adds the ExtensaoArquivo.PDF extension unless the name already ends with it in any letter
     * case. The check reads the raw name while the result uses the cleaned one.
     */
    private static String getNomeArquivoPdf(String nomeArquivo){
        return tratarNomeArquivo(nomeArquivo) + (nomeArquivo.toLowerCase().endsWith(ExtensaoArquivo.PDF.getDescricao()) ? "" : ExtensaoArquivo.PDF.getDescricao());
    }

    /**
     * The file is shared as a FileProvider content URI with read permission granted to the chosen
     * app; the authority must match the app's declared provider.
     */
    private static void abrirPDF(Context context, File file){
        Uri uri = FileProvider.getUriForFile(context, "br.gov.miterio.receita.eprocesso.provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getTipoArquivoPdf());
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(intent, "Abrir Documento"));
    }

    public static String getTipoArquivoPdf(){
        return "application/pdf";
    }



    /**
     * Unlike tratarPDF, no extension is added here; the name only goes through tratarNomeArquivo.
     */
    public static void tratarZip(Context context, ResponseBody response, String nomeArquivo) {
        File file = createFile(context, tratarNomeArquivo(nomeArquivo));
        gravarArquivo(response, file);
        registrarDownload(context, file.getName(), "Arquivo documento ZIP", "application/zip", file);
        Toast.makeText(context, R.string.msg_download_concluido, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true for the TXT extension as well as PDF, comparing the name in lower case.
     */
    public static boolean isArquivoPDF(String nomeArquivo) {
        return nomeArquivo.toLowerCase().endsWith(ExtensaoArquivo.PDF.getDescricao()) ||
                nomeArquivo.toLowerCase().endsWith(ExtensaoArquivo.TXT.getDescricao());
    }

    public static boolean isArquivoZIP(String nomeArquivo) {
        return nomeArquivo.toLowerCase().endsWith(ExtensaoArquivo.ZIP.getDescricao());
    }
}
