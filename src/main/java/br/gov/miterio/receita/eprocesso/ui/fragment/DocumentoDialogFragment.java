/*
 * Shows a yes/no confirmation before a document download and reports the answer to the target
 * fragment through DocumentoDialogListener. The positive answer also carries the zip flag. The
 * caller sets a target fragment that implements the listener, and may set the flag, before the
 * dialog is shown.
 */
package br.gov.miterio.receita.eprocesso.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import br.gov.miterio.receita.eprocesso.R;

public class DocumentoDialogFragment extends DialogFragment {

    public interface DocumentoDialogListener {

        void onDocumentoDialogPositiveClick(DialogFragment dialog, boolean download);

        void onDocumentoDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Read when the positive button is clicked, not when the dialog is built, so it only has to be
     * set before that click. Kept in the saved state when the dialog is recreated.
     */
    boolean dialogDownloadZip = false;

    /**
     * Taken from the target fragment each time the dialog is built, so it is available again after
     * recreation.
     */
    DocumentoDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the flag after recreation, before either button can read it.
        if (savedInstanceState != null) {
            dialogDownloadZip = savedInstanceState.getBoolean("dialogDownloadZip");
        }
        try {
            // A target that does not implement the listener makes this cast fail, and the
            // exception is rethrown with a descriptive message.
            listener = (DocumentoDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("O fragment deve implementar a interface DocumentoDialogListener");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_dialog_confirmacao_download_documento)
                .setPositiveButton(R.string.alertDialogSimButton, (dialog, id) ->
                        listener.onDocumentoDialogPositiveClick(DocumentoDialogFragment.this, dialogDownloadZip))
                .setNegativeButton(R.string.alertDialogNaoButton, (dialog, id) ->
                        listener.onDocumentoDialogNegativeClick(DocumentoDialogFragment.this));

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateDialog reads back.
        outState.putBoolean("dialogDownloadZip", dialogDownloadZip);
    }

    public void setDialogDownloadZip(boolean downloadZip) {
        dialogDownloadZip = downloadZip;
    }
}
