/*
 * Shows the interested parties passed in the launching intent, one row each through
 * PartesInteressadasAdapter.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.Responsavel;
import br.gov.miterio.receita.eprocesso.ui.adapter.PartesInteressadasAdapter;

import java.util.List;

public class PartesInteressadasActivity extends EProcessoActivity {

    private List<Responsavel> partesInteressadas;
    private ListView lvPartesInteressadas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_partes_interessadas);

        // Unchecked cast: the extra must have been put as a Serializable List of Responsavel under
        // the key partesInteressadas.
        partesInteressadas = (List<Responsavel>) getIntent().getSerializableExtra("partesInteressadas");

        // initLayout looks up the list view, so it must run before the adapter is set.
        initLayout();

        lvPartesInteressadas.setAdapter(new PartesInteressadasAdapter(partesInteressadas, this));
    }

    private void initLayout() {
        initToolBar();
        this.lvPartesInteressadas = findViewById(R.id.lv_partes_interessadass);
    }
}
