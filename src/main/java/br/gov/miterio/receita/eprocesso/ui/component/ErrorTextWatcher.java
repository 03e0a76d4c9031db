/*
 * TextWatcher that clears an input's error as soon as its text starts to change: it disables the
 * TextInputLayout error and, when one was given, hides a separate error TextView.
 */
package br.gov.miterio.receita.eprocesso.ui.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorTextWatcher implements TextWatcher {

    private final TextInputLayout errorLayout;

    /**
     * Null with the one-argument constructor; then only the layout's error is cleared.
     */
    private final TextView errorText;

    public ErrorTextWatcher(TextInputLayout errorLayout) {
        this.errorLayout = errorLayout;
        this.errorText = null;
    }

    public ErrorTextWatcher(TextInputLayout errorLayout, TextView errorText) {
        this.errorLayout = errorLayout;
        this.errorText = errorText;
    }

    /**
     * Runs before every edit, so any error shown disappears on the first keystroke, even if the
     * new text is still invalid.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.errorLayout.setErrorEnabled(false);
        if (this.errorText != null) {
            this.errorText.setVisibility(View.GONE);
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {/* override if needed */}

    public void afterTextChanged(Editable s) {/* override if needed */}

}
