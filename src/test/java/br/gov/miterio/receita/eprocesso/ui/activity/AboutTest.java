/*
 * Drives the About screen from the app's start: a click on the search screen's toolbar opens it
 * and its screenshot is saved. The test then checks the launcher icon, the app's name and version,
 * the Android release, the package name and the two link labels. Finally it clicks each link and
 * checks the page that the resulting view intent would open.
 */
package br.gov.miterio.receita.eprocesso.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.eprocesso.AppTeste;
import br.gov.miterio.receita.eprocesso.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The About screen, opened from the search screen's toolbar; with no browser that handles Custom
 * Tabs, each link is handed on as a plain page to view. Saves telas/sobre.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutTest {

    @Test
    public void toolbarAbreSobreComVersoesEOsLinks() throws Exception {
        PesquisarProcessosActivity pesquisa = AppTeste.iniciar();
        pesquisa.findViewById(R.id.toolBar).performClick();
        AboutActivity sobre = AppTeste.seguir(AboutActivity.class);
        AppTeste.salvarTela(sobre, "sobre");

        ImageView icone = sobre.findViewById(R.id.iv_icone_app);
        // Robolectric's drawable shadow records the resource the drawable was inflated from, so
        // the icon is compared by resource id rather than by pixels.
        assertEquals(R.drawable.ic_launcher, shadowOf(icone.getDrawable()).getCreatedFromResId());
        List<String> textos = AppTeste.textos(sobre);
        // Each entry must match one whole text on the screen. The Android release part depends on
        // the running SDK, so it is read from Build rather than fixed.
        for (String texto : new String[] {"e-Processo", "Versão 8.1.1", "Versão do Android " + Build.VERSION.RELEASE,
                "br.gov.miterio.receita.eprocesso", "carf.miterio.gov.br", "www.pgfn.miterio.gov.br"}) {
            assertTrue(texto + " in " + textos, textos.contains(texto));
        }

        assertEquals(Uri.parse("https://carf.miterio.gov.br"), paginaDoLink(sobre.findViewById(R.id.textView_carfLink)));
        assertEquals(Uri.parse("http://www.pgfn.miterio.gov.br"), paginaDoLink(sobre.findViewById(R.id.textView_pgfnLink)));
    }

    /**
     * Clicks the link and takes the next started intent. That intent must be a plain ACTION_VIEW,
     * and its data comes back whole, so the two asserts above compare scheme and host exactly: one
     * link is https, the other http.
     */
    private static Uri paginaDoLink(TextView link) {
        link.performClick();
        Intent intent = AppTeste.proximaIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }
}
