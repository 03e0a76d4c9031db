/*
 * Implements the app's database over two tables, processo and autorizacao, and hands out the DAOs
 * that read and write them. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory; the delegate creates, drops and validates the tables and runs the
 * registered callbacks at create, open and destructive-migration time. Opening stores the live
 * database in mDatabase and starts the invalidation tracker built by createInvalidationTracker
 * over the same two table names. Each DAO is built lazily on first request and then shared, and
 * clearAllTables empties both tables in one transaction.
 */
package br.gov.miterio.receita.eprocesso.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import br.gov.miterio.receita.eprocesso.data.dao.AutorizacaoDAO;
import br.gov.miterio.receita.eprocesso.data.dao.AutorizacaoDAO_Impl;
import br.gov.miterio.receita.eprocesso.data.dao.ProcessoDAO;
import br.gov.miterio.receita.eprocesso.data.dao.ProcessoDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EProcessoDataBase_Impl extends EProcessoDataBase {
    /**
     * Both DAO fields are volatile so that the unlocked first read in processoDAO and
     * autorizacaoDAO sees a fully constructed object once another thread has set it inside the
     * synchronized block.
     */
    private volatile AutorizacaoDAO _autorizacaoDAO;
    private volatile ProcessoDAO _processoDAO;

    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 4. The first hash passed below must equal the value written into
        // room_master_table in createAllTables, so change both together whenever the table layout
        // changes.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            // Compares the expected column layout of each table with what TableInfo.read finds in
            // the open database, checking processo first. The first mismatch returns a failed
            // result whose message shows expected and found layouts, and autorizacao is then not
            // checked at all.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsProcesso = new HashMap<>(8);
                // The arguments are name, type, notNull, primary key position, default and origin.
                // Here id is a nullable INTEGER at key position 1. These must agree with the
                // CREATE statement in createAllTables or validation fails.
                _columnsProcesso.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                _columnsProcesso.put("numero_processo", new TableInfo.Column("numero_processo", "TEXT", false, 0, null, 1));
                _columnsProcesso.put("numero_processo_formatado", new TableInfo.Column("numero_processo_formatado", "TEXT", false, 0, null, 1));
                _columnsProcesso.put("nome_interessado", new TableInfo.Column("nome_interessado", "TEXT", false, 0, null, 1));
                _columnsProcesso.put("data_protocolo", new TableInfo.Column("data_protocolo", "TEXT", false, 0, null, 1));
                _columnsProcesso.put("subtipo", new TableInfo.Column("subtipo", "TEXT", false, 0, null, 1));
                // tipo_unidade and notificado are the only processo columns marked notNull,
                // matching their NOT NULL clauses in the CREATE statement.
                _columnsProcesso.put("tipo_unidade", new TableInfo.Column("tipo_unidade", "INTEGER", true, 0, null, 1));
                _columnsProcesso.put("notificado", new TableInfo.Column("notificado", "INTEGER", true, 0, null, 1));
                // Empty sets here mean the expected layout has no foreign keys and no indices for
                // this table.
                HashSet<TableInfo.ForeignKey> _foreignKeysProcesso = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesProcesso = new HashSet<>(0);
                TableInfo _infoProcesso = new TableInfo("processo", _columnsProcesso, _foreignKeysProcesso, _indicesProcesso);
                TableInfo _existingProcesso = TableInfo.read(_db, "processo");
                if (!_infoProcesso.equals(_existingProcesso)) {
                    return new RoomOpenHelper.ValidationResult(false, "processo(br.gov.miterio.receita.eprocesso.data.model.Processo).\n Expected:\n" + _infoProcesso + "\n Found:\n" + _existingProcesso);
                }
                HashMap<String, TableInfo.Column> _columnsAutorizacao = new HashMap<>(5);
                // ni is the non-null TEXT primary key of autorizacao, so a second row with the
                // same ni conflicts with the first.
                _columnsAutorizacao.put("ni", new TableInfo.Column("ni", "TEXT", true, 1, null, 1));
                _columnsAutorizacao.put("nome_dispositivo", new TableInfo.Column("nome_dispositivo", "TEXT", true, 0, null, 1));
                _columnsAutorizacao.put("palavra_chave", new TableInfo.Column("palavra_chave", "TEXT", false, 0, null, 1));
                _columnsAutorizacao.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, 1));
                _columnsAutorizacao.put("forma_acesso", new TableInfo.Column("forma_acesso", "TEXT", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysAutorizacao = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesAutorizacao = new HashSet<>(0);
                TableInfo _infoAutorizacao = new TableInfo("autorizacao", _columnsAutorizacao, _foreignKeysAutorizacao, _indicesAutorizacao);
                TableInfo _existingAutorizacao = TableInfo.read(_db, "autorizacao");
                if (!_infoAutorizacao.equals(_existingAutorizacao)) {
                    return new RoomOpenHelper.ValidationResult(false, "autorizacao(br.gov.miterio.receita.eprocesso.data.model.Autorizacao).\n Expected:\n" + _infoAutorizacao + "\n Found:\n" + _existingAutorizacao);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // IF NOT EXISTS lets these statements run against a database that already holds the
            // tables without failing. INSERT OR REPLACE on the fixed id 42 keeps exactly one
            // identity row, overwriting any earlier hash.
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `processo` (`id` INTEGER, `numero_processo` TEXT, `numero_processo_formatado` TEXT, `nome_interessado` TEXT, `data_protocolo` TEXT, `subtipo` TEXT, `tipo_unidade` INTEGER NOT NULL, `notificado` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `autorizacao` (`ni` TEXT NOT NULL, `nome_dispositivo` TEXT NOT NULL, `palavra_chave` TEXT, `token` TEXT NOT NULL, `forma_acesso` TEXT NOT NULL, PRIMARY KEY(`ni`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '43478e0885166cc9bc806f54c0fe4e74')");
            }

            // Drops both tables and then tells every registered callback that a destructive
            // migration happened. The mCallbacks null check lets this run when no callbacks were
            // registered.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `processo`");
                _db.execSQL("DROP TABLE IF EXISTS `autorizacao`");
                if (EProcessoDataBase_Impl.this.mCallbacks != null) {
                    int size = EProcessoDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RoomDatabase.Callback c = (RoomDatabase.Callback) EProcessoDataBase_Impl.this.mCallbacks.get(i);
                        c.onDestructiveMigration(_db);
                    }
                }
            }

            // Tables are already created by createAllTables at this point; this step only forwards
            // the event to each registered callback in list order.
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (EProcessoDataBase_Impl.this.mCallbacks != null) {
                    int size = EProcessoDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RoomDatabase.Callback c = (RoomDatabase.Callback) EProcessoDataBase_Impl.this.mCallbacks.get(i);
                        c.onCreate(_db);
                    }
                }
            }

            // mDatabase is set and the invalidation tracker initialised before any callback runs,
            // so a callback's onOpen can already query the database and have its changes tracked.
            public void onOpen(SupportSQLiteDatabase _db) {
                EProcessoDataBase_Impl.this.mDatabase = _db;
                EProcessoDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (EProcessoDataBase_Impl.this.mCallbacks != null) {
                    int size = EProcessoDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        RoomDatabase.Callback c = (RoomDatabase.Callback) EProcessoDataBase_Impl.this.mCallbacks.get(i);
                        c.onOpen(_db);
                    }
                }
            }

            // Removes the triggers used to keep full-text tables in sync before a migration alters
            // the schema.
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "43478e0885166cc9bc806f54c0fe4e74", "2dd40e5eff5cc84d388b32331eeb78fc");
        // The helper is named after the configured database file and uses _openHelper as its
        // callback, so the create, open and migration events above come through that object.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Watches only processo and autorizacao; the shadow-table and view maps are empty, so no
     * full-text table or view is mapped to them.
     */
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "processo", "autorizacao");
    }

    /**
     * assertNotMainThread stops this from running on the main thread. Both DELETEs run in one
     * transaction; if either throws, endTransaction in the finally block runs without
     * setTransactionSuccessful and the deletes are rolled back.
     */
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `processo`");
            _db.execSQL("DELETE FROM `autorizacao`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A FULL checkpoint writes the write-ahead log back into the main file, and its result
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an enclosing
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports needing, keyed
     * by the interface rather than the implementation class.
     */
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ProcessoDAO.class, ProcessoDAO_Impl.getRequiredConverters());
        _typeConvertersMap.put(AutorizacaoDAO.class, AutorizacaoDAO_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * No auto-migration specs are declared, so an empty set is returned.
     */
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    /**
     * No auto-migrations exist; an empty fixed-size list is returned.
     */
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    /**
     * Double-checked locking: if two threads call this first at once, both may see null, but only
     * the first inside the lock builds the DAO. The second then finds it set and returns the same
     * instance.
     */
    public ProcessoDAO processoDAO() {
        if (this._processoDAO != null) {
            return this._processoDAO;
        }
        synchronized (this) {
            if (this._processoDAO == null) {
                this._processoDAO = new ProcessoDAO_Impl(this);
            }
        }
        return this._processoDAO;
    }

    /**
     * Same lazy, locked creation as processoDAO, sharing the same lock on this database object.
     */
    public AutorizacaoDAO autorizacaoDAO() {
        if (this._autorizacaoDAO != null) {
            return this._autorizacaoDAO;
        }
        synchronized (this) {
            if (this._autorizacaoDAO == null) {
                this._autorizacaoDAO = new AutorizacaoDAO_Impl(this);
            }
        }
        return this._autorizacaoDAO;
    }
}
