/*
 * Declares the Room data access operations for the processo table. They list rows newest first by
 * dt_recebimento, search them by a filter, and look a row up by id or by formatted number. They
 * also count favorites, insert in bulk with replacement on conflict, and update the formatted
 * number or the notification flag of one row by id.
 */
package br.gov.miterio.receita.eprocesso.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import br.gov.miterio.receita.eprocesso.data.model.Processo;

import java.util.List;

@Dao
public interface ProcessoDAO {

    @Query("SELECT * FROM processo ORDER BY dt_recebimento DESC")
    List<Processo> obterTodos();

    /**
     * The same filter is matched with LIKE against title, formatted number and id, so callers must
     * add % themselves for partial matches; a row that matches any one of the three columns is
     * returned.
     */
    @Query("SELECT * FROM processo " +
            "WHERE (titulo LIKE :filtro) or (num_processo_formatado LIKE :filtro) OR (id LIKE :filtro) " +
            "ORDER BY dt_recebimento DESC")
    List<Processo> obterPorFiltro(String filtro);

    @Query("select num_processo_formatado from processo " +
            "where id = :id")
    String obterNumeroDoProcesso(Long id);

    @Query("select * from processo " +
            "where num_processo_formatado = :numProcesso")
    Processo obterPorNumeroProcesso(String numProcesso);

    @Query("select count(*) from processo " +
            "where favorito = 1")
    int obterQuantidadeProcessosFavoritos();

    @Query("select count(*) from processo " +
            "where favorito = 1 and ativo_notificacao = 1")
    int obterQuantidadeProcessosFavoritosNotificados();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(Processo... processos);
    
    @Query("UPDATE processo SET num_processo_formatado = :numProcessoFormatado " +
    		"WHERE id = :idProcesso")
    void atualizarNumeroProcessoFormatado(String numProcessoFormatado, Long idProcesso);

    @Delete
    void delete(Processo processo);

    /**
     * notificado is stored as given, while the favorites count treats only the value 1 as
     * notified.
     */
    @Query("UPDATE processo SET ativo_notificacao = :notificado WHERE id = :idProcesso")
    void atualizarNotificacao(int notificado, Long idProcesso);
}
