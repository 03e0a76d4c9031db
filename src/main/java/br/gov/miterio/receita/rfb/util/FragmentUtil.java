package br.gov.miterio.receita.rfb.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Mostra ou esconde os fragments de uma tela pelo id.
 */
public class FragmentUtil {

    private final FragmentManager fragmentManager;

    public FragmentUtil(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Mostra (ou esconde) o fragment do id informado. Sem fragment com esse id, nada muda.
     */
    public void show(int id, boolean mostrar) {
        Fragment fragment = fragmentManager.findFragmentById(id);
        if (fragment == null) {
            return;
        }
        if (mostrar) {
            fragmentManager.beginTransaction().show(fragment).commit();
        } else {
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }
}
