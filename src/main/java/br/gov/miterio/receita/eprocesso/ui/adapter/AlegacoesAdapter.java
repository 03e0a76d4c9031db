/*
 * Builds a three-level tree of tributo, matéria and tema nodes from the AlegacaoRecurso list and
 * shows it as nested expandable lists. Each tributo group has a single child row, an inner
 * ExpandableListView whose MateriaAdapter lists the matérias and, under each, one checkbox row per
 * tema. The tema nodes hold the selection and the text typed for the "outros" tema, and the row
 * widgets write straight into them. getSelecionadas maps the selected nodes back to
 * AlegacaoRecurso objects by id. filterData replaces the shown tree and clears the cache of inner
 * lists, so getChildView builds them again from the new tree.
 */
package br.gov.miterio.receita.eprocesso.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.model.v4.AlegacaoRecurso;
import br.gov.miterio.receita.eprocesso.ui.activity.IncluirSolicitacaoJuntadaActivity;
import br.gov.miterio.receita.eprocesso.ui.fragment.SolicitacaoJuntadaAlegacoesFragment;
import br.gov.miterio.receita.eprocesso.util.Constantes;
import br.gov.miterio.receita.rfb.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlegacoesAdapter extends BaseExpandableListAdapter {

    private IncluirSolicitacaoJuntadaActivity activity;
    /**
     * Full tree, built once in the constructor; filterData always starts from it, so its node
     * lists must keep every tributo, matéria and tema.
     */
    private List<SolicitacaoJuntadaAlegacoesFragment.No> arvoreCompleta;
    /**
     * Tree the adapter shows. It starts as the same list object as arvoreCompleta, and filterData
     * replaces it with a filtered copy.
     */
    private List<SolicitacaoJuntadaAlegacoesFragment.No> arvoreExibida;
    /**
     * Inner matéria list per tributo, keyed by group position of arvoreExibida; the keys only stay
     * valid until arvoreExibida changes, which is why filterData clears the map.
     */
    private Map<Integer, MateriaExpandableListView> mapElvMaterias = new HashMap<>();
    /**
     * Original input list, walked by getSelecionadas so the result keeps the input order.
     */
    private List<AlegacaoRecurso> alegacoes;

    public AlegacoesAdapter(IncluirSolicitacaoJuntadaActivity activity, List<AlegacaoRecurso> alegacoes) {
        this.activity = activity;
        this.alegacoes = alegacoes;
        // activity is assigned on the line above because building the tree calls
        // selecionarNoTemaSeJaSelecionado, which reads this.activity.
        this.arvoreCompleta = criarEstruturaArvoreAlegacoes(alegacoes);
        this.arvoreExibida = this.arvoreCompleta;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // One group per tributo of the shown tree.
        return this.arvoreExibida.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandablelistview_alegacao_tributo, null);
        }

        SolicitacaoJuntadaAlegacoesFragment.No no = this.arvoreExibida.get(groupPosition);
        TextView tvTributo = convertView.findViewById(R.id.tv_tributo);
        tvTributo.setText(no.getNomeFormatado());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        //cada tributo exibe uma unica lista aninhada de materias
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The inner list is built on the first request for a group and the same object is returned
        // on every later call, ignoring convertView, so each tributo keeps its own inner list
        // until mapElvMaterias is cleared.
        if (mapElvMaterias.get(groupPosition) == null) {
            MateriaExpandableListView elvMateria = new MateriaExpandableListView(activity);
            // The inner adapter gets the list returned by the tributo's getFilhos, so its rows are
            // the same tema nodes held by the tree.
            elvMateria.setAdapter(new MateriaAdapter(activity, this.arvoreExibida.get(groupPosition).getFilhos()));
            mapElvMaterias.put(groupPosition, elvMateria);
        }

        return mapElvMaterias.get(groupPosition);
    }

    /**
     * Works in two passes: gather the selected tema nodes of arvoreExibida, then walk alegacoes in
     * order and keep each one whose id equals a selected node's id. Tema nodes are created with
     * the alegação id, which makes this match possible. Example: alegacoes [A1, A2, A3] with the
     * nodes of A3 and A1 checked returns [A1, A3]. Only temas of the shown tree are read, so a
     * tema whose tributo was filtered out is not returned.
     */
    public List<AlegacaoRecurso> getSelecionadas() {

        List<SolicitacaoJuntadaAlegacoesFragment.No> selecionados = new ArrayList<>();

        for (SolicitacaoJuntadaAlegacoesFragment.No tributo : this.arvoreExibida) {
            for (SolicitacaoJuntadaAlegacoesFragment.No materia : tributo.getFilhos()) {
                for (SolicitacaoJuntadaAlegacoesFragment.No tema : materia.getFilhos()) {
                    if (tema.isSelecionado()) {
                        selecionados.add(tema);
                    }
                }
            }
        }

        List<AlegacaoRecurso> selecionadas = new ArrayList<>();

        for (AlegacaoRecurso alegacao : alegacoes) {
            for (SolicitacaoJuntadaAlegacoesFragment.No no : selecionados) {
                if (no.getId().equals(alegacao.getId())) {
                    selecionadas.add(alegacao);
                    // For the "outros" tema the text typed in its row is copied into the model's
                    // tema. The codigo must be numeric, because Integer.parseInt throws
                    // NumberFormatException otherwise.
                    if (Integer.parseInt(no.getCodigo()) == Constantes.CODIGO_TEMA_OUTROS_9999) {
                        alegacao.getTemaAlegacao().setNomeOutros(no.getNomeOutros());
                    }
                    // Stops at the first matching node, so each alegação is added at most once.
                    break;
                }
            }
        }

        return selecionadas;
    } //end getSelecionadas()

    /**
     * <pre>
     * Cria uma lista de nós organizada em forma de árvore.
     * Baseado nas alegações no nível da raiz, o método cria uma árvore em que o tributo será o nó mais à esquerda,
     * logo em seguida matéria e por fim o tema ficará ainda mais à direita.
     * Cada tributo terá como filhos matérias, e cada matéria terá como filhos temas.
     * </pre>
     */
    private List<SolicitacaoJuntadaAlegacoesFragment.No> criarEstruturaArvoreAlegacoes(List<AlegacaoRecurso> alegacoes) {

        List<SolicitacaoJuntadaAlegacoesFragment.No> arvore = new ArrayList<>();

        // Tributos keep the order in which they first appear, and so do matérias within a tributo.
        // Each alegação adds exactly one tema node. Every lookup is a linear scan of the nodes
        // built so far.
        for (AlegacaoRecurso alegacao : alegacoes) {

            //procura o tributo na raiz
            SolicitacaoJuntadaAlegacoesFragment.No tributo = null;
            for (SolicitacaoJuntadaAlegacoesFragment.No no : arvore) {
                // Tributos are matched by id, not by name or codigo.
                if (alegacao.getTributo().getId().equals(no.getId())) {
                    tributo = no;
                    break;
                }
            }

            //procura a matéria dentro do tributo
            SolicitacaoJuntadaAlegacoesFragment.No materia = null;
            if (tributo != null) {
                for (SolicitacaoJuntadaAlegacoesFragment.No no : tributo.getFilhos()) {
                    if (alegacao.getMateriaAlegacao().getId().equals(no.getId())) {
                        materia = no;
                        break;
                    }
                }

                // The tributo exists but this matéria is new to it, so it is appended under that
                // tributo.
                if (materia == null) {
                    materia = new SolicitacaoJuntadaAlegacoesFragment.No(alegacao.getMateriaAlegacao().getId(),
                            alegacao.getMateriaAlegacao().getCodigo(),
                            alegacao.getMateriaAlegacao().getNome());
                    tributo.adicionarFilhos(materia);
                }
            } else {
                // The first alegação of a tributo creates the tributo and its first matéria
                // together. sugeridaPorProcesso comes only from that first alegação, and later
                // alegações of the same tributo do not change it.
                tributo = new SolicitacaoJuntadaAlegacoesFragment.No(alegacao.getTributo().getId(),
                        alegacao.getTributo().getCodigo(),
                        alegacao.getTributo().getNome());

                tributo.setSugeridaPorProcesso(alegacao.isSugeridaPorProcesso());

                materia = new SolicitacaoJuntadaAlegacoesFragment.No(alegacao.getMateriaAlegacao().getId(),
                        alegacao.getMateriaAlegacao().getCodigo(),
                        alegacao.getMateriaAlegacao().getNome());
                tributo.adicionarFilhos(materia);

                arvore.add(tributo);
            }

            // The tema node takes the alegação id rather than the tema's id, so two alegações with
            // the same tema in the same matéria give two separate nodes.
            SolicitacaoJuntadaAlegacoesFragment.No tema = new SolicitacaoJuntadaAlegacoesFragment.No(alegacao.getId(),
                    alegacao.getTemaAlegacao().getCodigo(),
                    alegacao.getTemaAlegacao().getNome());
            materia.adicionarFilhos(tema);

            // Marks the node as checked when the activity's documento already holds this alegação.
            this.selecionarNoTemaSeJaSelecionado(tema);
        }

        return arvore;
    }

    private void selecionarNoTemaSeJaSelecionado(SolicitacaoJuntadaAlegacoesFragment.No noTema) {
        // A null documento or a null list of alegações leaves the node unselected.
        if (this.activity.getDocumento() != null && this.activity.getDocumento().getAlegacoes() != null) {
            for (AlegacaoRecurso alegacao : this.activity.getDocumento().getAlegacoes()) {
                if (alegacao.getId().equals(noTema.getId())) {
                    noTema.setSelecionado(true);
                    // For the "outros" tema the text saved earlier in the documento is put back on
                    // the node so its edit field shows it.
                    if (Integer.parseInt(noTema.getCodigo()) == Constantes.CODIGO_TEMA_OUTROS_9999) {
                        noTema.setNomeOutros(alegacao.getTemaAlegacao().getNomeOutros());
                    }

                    break;
                }
            }
        }
    }

    /**
     * todasAlegacoes picks the base tree: all tributos, or only those flagged as suggested by the
     * process. reiniciarSelecao unchecks every tema of that base. A non-empty query then hides
     * nodes that don't match. Each call starts again from arvoreCompleta, so filters don't pile
     * up.
     */
    public void filterData(String query, boolean todasAlegacoes, boolean reiniciarSelecao) {

        //reconstroi todos os nós para atender o filtro
        if (todasAlegacoes) {
            this.arvoreExibida = this.arvoreCompleta;
        } else {
            this.arvoreExibida = new ArrayList<>();
            for (SolicitacaoJuntadaAlegacoesFragment.No no : this.arvoreCompleta) {
                // Suggestion is checked at tributo level only; every matéria and tema of a
                // suggested tributo stays in the base.
                if (no.isSugeridaPorProcesso()) {
                    this.arvoreExibida.add(no);
                }
            }
        }

        // Every flag goes back to true, so nothing left from a previous query hides a node, and
        // with an empty query the whole base is shown.
        for (SolicitacaoJuntadaAlegacoesFragment.No tributo : this.arvoreExibida) {
            tributo.setAtendeFiltro(true);

            for (SolicitacaoJuntadaAlegacoesFragment.No materia : tributo.getFilhos()) {
                materia.setAtendeFiltro(true);

                for (SolicitacaoJuntadaAlegacoesFragment.No tema : materia.getFilhos()) {
                    tema.setAtendeFiltro(true);

                    // Only temas of the chosen base are unchecked; when todasAlegacoes is false,
                    // temas of tributos that are not suggested keep their selection.
                    if (reiniciarSelecao) {
                        tema.setSelecionado(false);
                    }
                }
            }
        }

        // A node that matches keeps all its descendants, because their flags are still true from
        // the reset and are not tested. A node that doesn't match stays only if one of its
        // children matches, which sets it back to true. Example: the query matches only tema X,
        // under matéria M and tributo T. T and M test false, X tests true, so M and T are set true
        // again and the other temas of M are hidden.
        if (Strings.isNotEmpty(query)) {
            for (SolicitacaoJuntadaAlegacoesFragment.No tributo : this.arvoreExibida) {
                // The match itself is decided by each node's atendeFiltro(query).
                tributo.setAtendeFiltro(tributo.atendeFiltro(query));

                if (!tributo.isAtendeFiltro()) {
                    for (SolicitacaoJuntadaAlegacoesFragment.No materia : tributo.getFilhos()) {
                        materia.setAtendeFiltro(materia.atendeFiltro(query));
                        if (materia.isAtendeFiltro()) {
                            tributo.setAtendeFiltro(materia.isAtendeFiltro());
                        }

                        // When the matéria itself doesn't match, its temas decide whether it and
                        // its tributo are shown.
                        if (!materia.isAtendeFiltro()) {
                            for (SolicitacaoJuntadaAlegacoesFragment.No tema : materia.getFilhos()) {
                                tema.setAtendeFiltro(tema.atendeFiltro(query));

                                if (tema.isAtendeFiltro()) {
                                    materia.setAtendeFiltro(tema.isAtendeFiltro());
                                    tributo.setAtendeFiltro(tema.isAtendeFiltro());
                                }
                            }
                        }
                    }
                }
            }
        }

        // Tributos and matérias are shown as copies holding the filtered children, so the lists of
        // arvoreCompleta stay whole for the next filter. The temas are the nodes themselves.
        List<SolicitacaoJuntadaAlegacoesFragment.No> arvoreFiltrada = new ArrayList<>();
        List<SolicitacaoJuntadaAlegacoesFragment.No> materiasFiltradas;
        List<SolicitacaoJuntadaAlegacoesFragment.No> temasFiltrados;
        for (SolicitacaoJuntadaAlegacoesFragment.No tributo : this.arvoreExibida) {
            if (tributo.isAtendeFiltro()) {
                // The copy is built from id, codigo and nome only; setFilhos below gives it the
                // filtered children.
                SolicitacaoJuntadaAlegacoesFragment.No tributoExibido = new SolicitacaoJuntadaAlegacoesFragment.No(tributo.getId(), tributo.getCodigo(), tributo.getNome());
                arvoreFiltrada.add(tributoExibido);

                materiasFiltradas = new ArrayList<>();
                for (SolicitacaoJuntadaAlegacoesFragment.No materia : tributo.getFilhos()) {
                    if (materia.isAtendeFiltro()) {
                        SolicitacaoJuntadaAlegacoesFragment.No materiaExibida = new SolicitacaoJuntadaAlegacoesFragment.No(materia.getId(), materia.getCodigo(), materia.getNome());
                        materiasFiltradas.add(materiaExibida);

                        temasFiltrados = new ArrayList<>();
                        for (SolicitacaoJuntadaAlegacoesFragment.No tema : materia.getFilhos()) {
                            if (tema.isAtendeFiltro()) {
                                // The original tema node is kept, so checking or typing in a
                                // filtered row changes the same node held by arvoreCompleta and
                                // read by getSelecionadas.
                                temasFiltrados.add(tema);
                            }
                        }

                        materiaExibida.setFilhos(temasFiltrados);

                    }
                    tributoExibido.setFilhos(materiasFiltradas);
                }
            }
            this.arvoreExibida = arvoreFiltrada;
        }

        // The cached inner lists were built from the previous tree by position, so getChildView
        // must rebuild them from the new one.
        this.mapElvMaterias.clear();
    }

    /**
     * Adapter para materia
     */
    class MateriaAdapter extends BaseExpandableListAdapter {

        private Context context;
        /**
         * The matéria nodes of one tributo; the children of each are the tema rows.
         */
        private List<SolicitacaoJuntadaAlegacoesFragment.No> materias;

        public MateriaAdapter(Context context, List<SolicitacaoJuntadaAlegacoesFragment.No> materias) {
            this.context = context;
            this.materias = materias;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return this.materias.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.expandablelistview_alegacao_materia, null);
            }

            TextView tvMateria = convertView.findViewById(R.id.tv_materia);
            tvMateria.setText(materias.get(groupPosition).getNomeFormatado());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child row per tema of the matéria.
            return materias.get(groupPosition).getFilhos().size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.expandablelistview_alegacao_tema, null);
            }

            // Kept final so the watcher and the click listener below write into this exact node.
            final SolicitacaoJuntadaAlegacoesFragment.No noTema = materias.get(groupPosition).getFilhos().get(childPosition);

            CheckBox cbTema = convertView.findViewById(R.id.cb_tema);
            TextView tvTema = convertView.findViewById(R.id.tv_tema);
            EditText etOutros = convertView.findViewById(R.id.et_especificar);

            // The "outros" tema swaps the label for an edit field where the user types its name.
            if (Integer.parseInt(noTema.getCodigo()) == Constantes.CODIGO_TEMA_OUTROS_9999) {
                tvTema.setVisibility(View.GONE);
                etOutros.setVisibility(View.VISIBLE);
                etOutros.setHint(noTema.getNomeFormatado() + " -> Especificar");

                // The row may be recycled from another tema: its watcher goes before the text is set.
                etOutros.removeTextChangedListener((TextWatcher) etOutros.getTag());
                etOutros.setText(noTema.getNomeOutros());

                // Every edit is written into this node's nomeOutros, which getSelecionadas later
                // copies to the model.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        noTema.setNomeOutros(editable.toString());
                    }
                };
                etOutros.addTextChangedListener(watcher);
                // The watcher is kept in the view's tag so the next bind of this recycled row can
                // remove it before setting new text.
                etOutros.setTag(watcher);

            } else {
                // Other temas show their name as a label and hide the edit field.
                tvTema.setVisibility(View.VISIBLE);
                tvTema.setText(noTema.getNomeFormatado());
                etOutros.setVisibility(View.GONE);
            }

            // setChecked comes before the listener is set, and an OnClickListener only runs on
            // user clicks, so binding the row never changes the node's selection.
            cbTema.setChecked(noTema.isSelecionado());

            // The listener is set again on every bind, so a recycled checkbox always writes to the
            // tema it currently shows.
            cbTema.setOnClickListener(v -> noTema.setSelecionado(((CheckBox) v).isChecked()));

            return convertView;
        }
    }

    /**
     * Inner list used as the single child row of each tributo group; its measuring lets it take
     * the height of all its rows.
     */
    class MateriaExpandableListView extends ExpandableListView {

        public MateriaExpandableListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //altura grande o suficiente para exibir todos os itens dentro da lista externa
            int customHeightMeasureSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, customHeightMeasureSpec);
        }

    }
}
