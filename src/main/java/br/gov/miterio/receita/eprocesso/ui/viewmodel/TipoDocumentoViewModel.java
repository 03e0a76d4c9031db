/*
 * Shares one selected TipoDocumento through LiveData, so observers of getLiveData are notified
 * whenever setValue stores a new choice.
 */
package br.gov.miterio.receita.eprocesso.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.gov.miterio.receita.eprocesso.data.model.v4.TipoDocumento;

public class TipoDocumentoViewModel extends ViewModel {

    private final MutableLiveData<TipoDocumento> liveData = new MutableLiveData<>();

    public void setValue(TipoDocumento tipoDocumento) {
        // MutableLiveData.setValue must be called on the main thread.
        this.liveData.setValue(tipoDocumento);
    }

    public TipoDocumento getValue() {
        return this.liveData.getValue();
    }

    public LiveData<TipoDocumento> getLiveData() {
        return liveData;
    }
}
