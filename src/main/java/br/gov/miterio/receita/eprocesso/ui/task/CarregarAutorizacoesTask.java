/*
 * Loads the stored authorizations whose NI is in nis and fills the fragment's NI spinner with one
 * label per authorization. The query and the label building run in doInBackground. onPostExecute
 * runs on the main thread, wraps the labels in an ArrayAdapter and sets it on the spinner returned
 * by getSpNiAutenticacao.
 */
package br.gov.miterio.receita.eprocesso.ui.task;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.ui.fragment.AutorizacaoFragment;
import br.gov.miterio.receita.eprocesso.util.CpfCnpjUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CarregarAutorizacoesTask extends AsyncTask<Void, Void, List> {

    /**
     * Held weakly so that a slow query does not keep a destroyed fragment alive.
     */
    private WeakReference<AutorizacaoFragment> fragmentReference;
    private List<String> nis;

    public CarregarAutorizacoesTask(AutorizacaoFragment fragment, List<String> nis) {
        this.fragmentReference = new WeakReference<>(fragment);
        this.nis = nis;
    }

    @Override
    protected List doInBackground(Void... args) {

        List<Autorizacao> autorizacoes = EProcessoDataBase.getInstance().autorizacaoDAO().obterPorListaNis(nis);

        // When the query returns no rows, the spinner still gets an adapter, just an empty one.
        List itens = new ArrayList();

        for(Autorizacao autorizacao : autorizacoes) {
            // CpfCnpjUtil picks the format by length: an 11-character NI gets CPF formatting, a
            // 14-character one gets CNPJ formatting, and any other length is shown as stored.
            String item = "CPF/CNPJ: "+ CpfCnpjUtil.formatar(autorizacao.getNi());
            itens.add(item);
        }

        return itens;
    }

    @Override
    protected void onPostExecute(List itens) {
        // A fragment that already left its screen has no spinner to fill.
        if (fragmentReference.get() == null || fragmentReference.get().getActivity() == null) {
            return;
        }

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(fragmentReference.get().getActivity(), R.layout.spinner_item_nis, itens);
        // The closed spinner uses the app's spinner_item_nis layout, while the open list uses the
        // platform's default drop-down row.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fragmentReference.get().getSpNiAutenticacao().setAdapter(spinnerArrayAdapter);

    }

}
