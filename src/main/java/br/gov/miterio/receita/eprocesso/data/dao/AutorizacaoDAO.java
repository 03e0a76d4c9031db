/*
 * Declares the Room data access operations for the autorizacao table: insert overwrites a
 * conflicting row, delete and update match on ni, and queries fetch rows by one ni or by a list of
 * them.
 */
package br.gov.miterio.receita.eprocesso.data.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;

import java.util.List;

@Dao
public interface AutorizacaoDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(Autorizacao autorizacao);

    @Delete
    public void delete(Autorizacao autorizacao);

    @Update
    void atualizarAutorizacao(Autorizacao... autorizacao);

    /**
     * LIKE makes ni a pattern, so % or _ in it act as wildcards; when several rows match, only one
     * is returned.
     */
    @Query("SELECT * FROM autorizacao where ni LIKE :ni")
    Autorizacao obterPorNi(String ni);

    @Query("SELECT * FROM autorizacao where ni IN (:listaNis)")
    List<Autorizacao> obterPorListaNis(List<String> listaNis);
    
    @Query("SELECT * FROM autorizacao where ni IN (:listaNis) AND palavra_chave IS NULL")
    List<Autorizacao> obterPorListaNisSemPalavraChave(List<String> listaNis);
}
