package br.gov.miterio.receita.eprocesso.ui.task;

import android.widget.ImageButton;

import br.gov.miterio.receita.eprocesso.R;
import br.gov.miterio.receita.eprocesso.data.EProcessoDataBase;
import br.gov.miterio.receita.eprocesso.data.model.Erro;
import br.gov.miterio.receita.eprocesso.data.model.Processo;
import br.gov.miterio.receita.eprocesso.exception.EProcessoException;
import br.gov.miterio.receita.eprocesso.service.EProcessoClient;
import br.gov.miterio.receita.eprocesso.ui.activity.EProcessoActivity;
import br.gov.miterio.receita.eprocesso.util.Constantes;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Task responsável por adicionar ou remover um processo da lista de favoritos
 */
public class FavoritarProcessoTask extends ConfigurarExibicaoFavoritoTask {

    /**
     * Construtor com uma instância de activity e processo
     */
    public FavoritarProcessoTask(EProcessoActivity activity, Processo processo) {
        // There is no star button to refresh, so success only updates the model flag.
        super(activity, processo, null);
    }

    /**
     * Construtor com uma instância de activity, processo e botão favorito
     */
    public FavoritarProcessoTask(EProcessoActivity activity, Processo processo, ImageButton ibFavorito) {
        super(activity, processo, ibFavorito);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The current flag sets the direction: a favorite is removed, anything else is added.
            if (processo.isFavorito()) {
                desfavoritar();
            } else {
                favoritar();
            }

        } catch (Exception e) {
            // Any failure, including an IOException from the network, is wrapped so onPostExecute
            // can show it. Errors that are not EProcessoException lose their own message.
            exception = e instanceof EProcessoException ? (EProcessoException) e : new EProcessoException();
        }

        // The inverted flag is returned even on failure. It is applied only when no exception was
        // recorded.
        return !processo.isFavorito();
    }

    @Override
    protected void onPostExecute(Boolean isFavorito) {
        if (exception == null) {
            // On success the parent stores the new flag, updates the icon and hides the progress
            // bar.
            super.onPostExecute(isFavorito);
            return;
        }
        // A positive resource id takes precedence over the message text.
        if (exception.getResId() > 0) {
            activity.mensagemDeAlerta(exception.getResId());
        } else {
            activity.mensagemDeAlerta(exception.getMessage());
        }
        // Needed here because the parent's onPostExecute, which normally hides the bar, is
        // skipped.
        activity.destroyProgressBar();
    }

    /**
     * Método efetua a chamada de forma sincrona para a API REST de adicionar um processo à lista
     * de favoritos do usuário, em caso de sucesso, adiciona ao banco local
     * @throws IOException
     */
    private void favoritar() throws IOException {

        //Validar se atingiu a quantidade máxima de processos favoritos
        int qtdProcessosFavoritos = EProcessoDataBase.getInstance().processoDAO().obterQuantidadeProcessosFavoritos();
        // Checked against the local count before any network call. With 40 stored favorites, the
        // next one is refused.
        if(qtdProcessosFavoritos >= Constantes.NUMERO_MAXIMO_FAVORITOS){
            throw new EProcessoException(R.string.msg_erro_numero_maximo_processo_favorito_atingido);
        }
        // Blocking execute() is allowed because this runs inside doInBackground.
        Response<ResponseBody> response = EProcessoClient.getInstance().getProcessoService().favoritar(processo.getId()).execute();

        if (!response.isSuccessful()) {
            Erro error = EProcessoClient.tratarErro(response);
            throw new EProcessoException(error.getDescricao());
        }

        // The topic subscription and local insert happen only after the server accepts. A rejected
        // request leaves both untouched.
        FirebaseMessaging.getInstance().subscribeToTopic(processo.getId().toString());
        EProcessoDataBase.getInstance().processoDAO().insertAll(processo);
    }

    /**
     * Método efetua a chamada de forma sincrona para a API REST de remover um processo da lista
     * de favoritos do usuário
     * @throws IOException
     */
    private void desfavoritar() throws IOException {
        Response<ResponseBody> response = EProcessoClient.getInstance().getProcessoService().desfavoritar(processo.getId()).execute();

        if (!response.isSuccessful()) {
            Erro erro = EProcessoClient.tratarErro(response);
            throw new EProcessoException(erro.getDescricao());
        }

        // As with adding, the unsubscribe and local delete happen only after the server accepts.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(processo.getId().toString());
        EProcessoDataBase.getInstance().processoDAO().delete(processo);
    }
}
