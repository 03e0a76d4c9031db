package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Utilitário de permissões em tempo de execução.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Acrescenta a permissão à lista de pendentes quando ela ainda não foi concedida.
     */
    public static void addPermission(Context context, List<String> permissoesPendentes, String permissao) {
        if (ContextCompat.checkSelfPermission(context, permissao) != PackageManager.PERMISSION_GRANTED) {
            permissoesPendentes.add(permissao);
        }
    }

    /**
     * Verdadeiro só se todas as permissões já foram concedidas.
     */
    public static boolean hasPermissions(Context context, String... permissoes) {
        for (String permissao : permissoes) {
            if (ContextCompat.checkSelfPermission(context, permissao) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
