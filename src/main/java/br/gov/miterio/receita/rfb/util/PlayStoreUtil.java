/*
 * Sends the user to the Play Store and starts the in-app review flow. The dialog's install button
 * calls openPlayStore, which opens a Play Store search when a term is given and otherwise the
 * app's details page, trying the market: scheme before the https page. rateThisApp requests review
 * info asynchronously and launches the review once it arrives.
 */
package br.gov.miterio.receita.rfb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import br.gov.miterio.receita.rfb.R;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Utilitário para abrir ou interagir com a páginas da Play Store.
 */
public class PlayStoreUtil {

    private static final String URL_PLAYSTORE = "https://play.google.com/store/";

    public static void chamarPlayStore(Context context, String idAplicativo) {
        // Uses the default not-installed message and no search term, so accepting the dialog opens
        // the app's details page.
        chamarPlayStore(context, idAplicativo, context.getString(R.string.aplicativoNaoInstalado), null);
    }

    public static void chamarPlayStore(Context context, String idAplicativo, String message, String pesquisar) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.alertDialogTitle));
        alertDialogBuilder.setPositiveButton(context.getString(R.string.alertDialogButtonInstalar),
                (dialog, id) -> openPlayStore(context, idAplicativo, pesquisar));
        // A null listener means declining only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(context.getString(R.string.alertDialogButtonNegative), null);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.create().show();
    }

    public static void openPlayStore(Context context, String idAplicativo) {
        openPlayStore(context, idAplicativo, null);
    }

    public static void openPlayStore(Context context, String idAplicativo, String pesquisar) {
        // A search term takes precedence, and the app id is then ignored.
        if (pesquisar != null) {
            try {
                String url = URL_PLAYSTORE + "search?c=apps&q=" + Uri.encode(pesquisar);
                openIntentView(context, url);
            } catch (Exception e) {
                Log.e("chamarPlayStore", "Error: " + e.getMessage());
            }
        } else {
            try {
                openIntentView(context, "market://details?id=" + idAplicativo);
            } catch (ActivityNotFoundException anfe) {
                // When nothing handles the market: scheme, the same details page is opened over
                // https; a failure here reaches the caller.
                openIntentView(context, URL_PLAYSTORE + "apps/details?id=" + idAplicativo);
            }
        }
    }

    private static void openIntentView(Context context,String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(intent);
    }

    public static boolean rateThisApp(Context context) {
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The cast requires the passed context to be an Activity, otherwise a
                // ClassCastException is thrown inside the listener.
                Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                // The result of the review flow is ignored.
                flow.addOnCompleteListener(Task::isSuccessful);
            }
        });
        // Returns false at once, before the asynchronous review flow finishes, so the value says
        // nothing about the review.
        return false;
    }

}
