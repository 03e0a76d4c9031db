package br.gov.miterio.receita.eprocesso.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import br.gov.miterio.receita.eprocesso.data.converter.DateConverter;
import br.gov.miterio.receita.eprocesso.data.dao.AutorizacaoDAO;
import br.gov.miterio.receita.eprocesso.data.dao.ProcessoDAO;
import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;
import br.gov.miterio.receita.eprocesso.data.model.Processo;

/**
 * Banco local com os processos favoritos e as autorizações do dispositivo. A implementação é o
 * EProcessoDataBase_Impl versionado junto, para o esquema versão 4.
 */
@Database(entities = {Processo.class, Autorizacao.class}, version = 4, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class EProcessoDataBase extends RoomDatabase {

    private static final String NOME_BANCO = "eprocesso";

    private static volatile EProcessoDataBase instance;

    /**
     * Chamado uma vez, no onCreate da aplicação, antes de qualquer getInstance.
     */
    public static void init(Context context) {
        instance = Room.databaseBuilder(context.getApplicationContext(), EProcessoDataBase.class, NOME_BANCO)
                .build();
    }

    /**
     * As consultas não podem rodar na thread principal.
     */
    public static EProcessoDataBase getInstance() {
        return instance;
    }

    public abstract ProcessoDAO processoDAO();

    public abstract AutorizacaoDAO autorizacaoDAO();
}
