/*
 * Stores and reads process records (Processo) in the SQLite table processo through a RoomDatabase,
 * with write, update and query methods. Writes run in a transaction that is marked successful only
 * after the statement finishes, so a throw rolls the change back. Reads run a query, map each row
 * to a Processo and close the cursor in a finally block. The protocol date goes through
 * DateConverter both ways, and notificado is stored as 1 or 0. The constructor builds the insert,
 * delete and two update statements once, and every later call reuses them.
 */
package br.gov.miterio.receita.eprocesso.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.gov.miterio.receita.eprocesso.data.converter.DateConverter;
import br.gov.miterio.receita.eprocesso.data.model.Processo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ProcessoDAO_Impl implements ProcessoDAO {
  /**
   * The one database that every method here uses for queries, transactions and the
   * suspending-transaction check.
   */
  private final RoomDatabase __db;

  /**
   * Binds a Processo to the eight placeholders in the same order as the column list in its INSERT,
   * so adding or reordering a column means changing both the SQL and bind together.
   */
  private final EntityInsertionAdapter<Processo> __insertionAdapterOfProcesso;

  /**
   * Deletes by primary key only: bind reads nothing from the Processo except its id.
   */
  private final EntityDeletionOrUpdateAdapter<Processo> __deletionAdapterOfProcesso;

  /**
   * Reused UPDATE for the notificado flag; acquire and release must pair on every call, or the
   * next caller may not get this compiled statement back.
   */
  private final SharedSQLiteStatement __preparedStmtOfAtualizarNotificacao;

  /**
   * Reused UPDATE that rewrites only the formatted number of one row, leaving the raw
   * numero_processo as it is.
   */
  private final SharedSQLiteStatement __preparedStmtOfAtualizarNumeroProcessoFormatado;

  /**
   * Only builds statement objects. The SQL is compiled later through the adapters and acquire, so
   * building this object does not run any query.
   */
  public ProcessoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProcesso = new EntityInsertionAdapter<Processo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `processo` (`id`,`numero_processo`,`numero_processo_formatado`,`nome_interessado`,`data_protocolo`,`subtipo`,`tipo_unidade`,`notificado`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Processo value) {
        // A null id is bound as SQL NULL rather than skipped, so placeholder positions never
        // shift.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getNumeroProcesso() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumeroProcesso());
        }
        if (value.getNumeroProcessoFormatado() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNumeroProcessoFormatado());
        }
        if (value.getNomeInteressado() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNomeInteressado());
        }
        // The date is stored as whatever text DateConverter gives, and obterPorFiltro later
        // matches that same text with LIKE.
        final String _tmp = DateConverter.dateToString(value.getDataProtocolo());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        if (value.getSubtipo() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSubtipo());
        }
        stmt.bindLong(7, value.getTipoUnidade());
        // true is written as 1 and false as 0, which fits both the != 0 read and the "notificado =
        // 1" count.
        final int _tmp_1 = value.isNotificado() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__deletionAdapterOfProcesso = new EntityDeletionOrUpdateAdapter<Processo>(__db) {
      @Override
      public String createQuery() {
        // A Processo with a null id binds NULL, and "id = NULL" is never true in SQL, so nothing
        // is deleted.
        return "DELETE FROM `processo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Processo value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfAtualizarNotificacao = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new value is bound first and the id second, matching the argument indexes in
        // atualizarNotificacao.
        final String _query = "UPDATE processo SET notificado = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfAtualizarNumeroProcessoFormatado = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE processo SET numero_processo_formatado = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Processo... processos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // INSERT OR ABORT throws on a constraint conflict such as a repeated key. The throw skips
      // setTransactionSuccessful, and rows already inserted from this same array are rolled back.
      __insertionAdapterOfProcesso.insert(processos);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even after a throw. Without setTransactionSuccessful, ending the transaction rolls it
      // back instead of committing.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Processo processo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProcesso.handle(processo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void atualizarNotificacao(final int notificacao, final Long idProcesso) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; it is returned in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfAtualizarNotificacao.acquire();
    int _argIndex = 1;
    // The int is stored as given. obterTodos reads any non-zero value as notified, but the
    // notified count matches only 1, so a value of 2 would be shown as notified yet not counted;
    // pass only 0 or 1.
    _stmt.bindLong(_argIndex, notificacao);
    _argIndex = 2;
    if (idProcesso == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, idProcesso);
    }
    // Parameters are bound before the transaction opens, and only the execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement goes back even when executeUpdateDelete
      // throws.
      __preparedStmtOfAtualizarNotificacao.release(_stmt);
    }
  }

  @Override
  public void atualizarNumeroProcessoFormatado(final String numeroProcessoFormatado,
      final Long idProcesso) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfAtualizarNumeroProcessoFormatado.acquire();
    int _argIndex = 1;
    if (numeroProcessoFormatado == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, numeroProcessoFormatado);
    }
    _argIndex = 2;
    if (idProcesso == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, idProcesso);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfAtualizarNumeroProcessoFormatado.release(_stmt);
    }
  }

  @Override
  public List<Processo> obterTodos() {
    // Example: rows (notificado 0, "A"), (1, "B"), (1, "A") come back as (1, "A"), (1, "B"), (0,
    // "A"), so notified processes lead and each group is sorted by number.
    final String _sql = "SELECT * FROM processo ORDER BY notificado DESC, numero_processo ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop. If a column is missing, the call
      // throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNumeroProcesso = CursorUtil.getColumnIndexOrThrow(_cursor, "numero_processo");
      final int _cursorIndexOfNumeroProcessoFormatado = CursorUtil.getColumnIndexOrThrow(_cursor, "numero_processo_formatado");
      final int _cursorIndexOfNomeInteressado = CursorUtil.getColumnIndexOrThrow(_cursor, "nome_interessado");
      final int _cursorIndexOfDataProtocolo = CursorUtil.getColumnIndexOrThrow(_cursor, "data_protocolo");
      final int _cursorIndexOfSubtipo = CursorUtil.getColumnIndexOrThrow(_cursor, "subtipo");
      final int _cursorIndexOfTipoUnidade = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_unidade");
      final int _cursorIndexOfNotificado = CursorUtil.getColumnIndexOrThrow(_cursor, "notificado");
      // Sizing the list to the row count avoids growing it while rows are added.
      final List<Processo> _result = new ArrayList<Processo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Processo _item;
        _item = new Processo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpNumeroProcesso;
        if (_cursor.isNull(_cursorIndexOfNumeroProcesso)) {
          _tmpNumeroProcesso = null;
        } else {
          _tmpNumeroProcesso = _cursor.getString(_cursorIndexOfNumeroProcesso);
        }
        _item.setNumeroProcesso(_tmpNumeroProcesso);
        final String _tmpNumeroProcessoFormatado;
        if (_cursor.isNull(_cursorIndexOfNumeroProcessoFormatado)) {
          _tmpNumeroProcessoFormatado = null;
        } else {
          _tmpNumeroProcessoFormatado = _cursor.getString(_cursorIndexOfNumeroProcessoFormatado);
        }
        _item.setNumeroProcessoFormatado(_tmpNumeroProcessoFormatado);
        final String _tmpNomeInteressado;
        if (_cursor.isNull(_cursorIndexOfNomeInteressado)) {
          _tmpNomeInteressado = null;
        } else {
          _tmpNomeInteressado = _cursor.getString(_cursorIndexOfNomeInteressado);
        }
        _item.setNomeInteressado(_tmpNomeInteressado);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDataProtocolo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDataProtocolo);
        }
        // The stored text goes back through DateConverter, which reverses dateToString used on
        // insert.
        _item.setDataProtocolo(DateConverter.fromString(_tmp));
        final String _tmpSubtipo;
        if (_cursor.isNull(_cursorIndexOfSubtipo)) {
          _tmpSubtipo = null;
        } else {
          _tmpSubtipo = _cursor.getString(_cursorIndexOfSubtipo);
        }
        _item.setSubtipo(_tmpSubtipo);
        final int _tmpTipoUnidade;
        _tmpTipoUnidade = _cursor.getInt(_cursorIndexOfTipoUnidade);
        _item.setTipoUnidade(_tmpTipoUnidade);
        final boolean _tmpNotificado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotificado);
        // Any non-zero stored value becomes true.
        _tmpNotificado = _tmp_1 != 0;
        _item.setNotificado(_tmpNotificado);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query statement happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Processo obterPorNumeroProcesso(final String numeroProcesso) {
    // LIKE lets '%' and '_' in the argument act as wildcards. SQLite's LIKE ignores ASCII case by
    // default. A null argument matches no row.
    final String _sql = "SELECT * FROM processo where numero_processo LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (numeroProcesso == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, numeroProcesso);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNumeroProcesso = CursorUtil.getColumnIndexOrThrow(_cursor, "numero_processo");
      final int _cursorIndexOfNumeroProcessoFormatado = CursorUtil.getColumnIndexOrThrow(_cursor, "numero_processo_formatado");
      final int _cursorIndexOfNomeInteressado = CursorUtil.getColumnIndexOrThrow(_cursor, "nome_interessado");
      final int _cursorIndexOfDataProtocolo = CursorUtil.getColumnIndexOrThrow(_cursor, "data_protocolo");
      final int _cursorIndexOfSubtipo = CursorUtil.getColumnIndexOrThrow(_cursor, "subtipo");
      final int _cursorIndexOfTipoUnidade = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_unidade");
      final int _cursorIndexOfNotificado = CursorUtil.getColumnIndexOrThrow(_cursor, "notificado");
      final Processo _result;
      // Only the first matching row is read; with several matches, which one comes first is not
      // fixed, because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new Processo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpNumeroProcesso;
        if (_cursor.isNull(_cursorIndexOfNumeroProcesso)) {
          _tmpNumeroProcesso = null;
        } else {
          _tmpNumeroProcesso = _cursor.getString(_cursorIndexOfNumeroProcesso);
        }
        _result.setNumeroProcesso(_tmpNumeroProcesso);
        final String _tmpNumeroProcessoFormatado;
        if (_cursor.isNull(_cursorIndexOfNumeroProcessoFormatado)) {
          _tmpNumeroProcessoFormatado = null;
        } else {
          _tmpNumeroProcessoFormatado = _cursor.getString(_cursorIndexOfNumeroProcessoFormatado);
        }
        _result.setNumeroProcessoFormatado(_tmpNumeroProcessoFormatado);
        final String _tmpNomeInteressado;
        if (_cursor.isNull(_cursorIndexOfNomeInteressado)) {
          _tmpNomeInteressado = null;
        } else {
          _tmpNomeInteressado = _cursor.getString(_cursorIndexOfNomeInteressado);
        }
        _result.setNomeInteressado(_tmpNomeInteressado);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDataProtocolo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDataProtocolo);
        }
        _result.setDataProtocolo(DateConverter.fromString(_tmp));
        final String _tmpSubtipo;
        if (_cursor.isNull(_cursorIndexOfSubtipo)) {
          _tmpSubtipo = null;
        } else {
          _tmpSubtipo = _cursor.getString(_cursorIndexOfSubtipo);
        }
        _result.setSubtipo(_tmpSubtipo);
        final int _tmpTipoUnidade;
        _tmpTipoUnidade = _cursor.getInt(_cursorIndexOfTipoUnidade);
        _result.setTipoUnidade(_tmpTipoUnidade);
        final boolean _tmpNotificado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotificado);
        _tmpNotificado = _tmp_1 != 0;
        _result.setNotificado(_tmpNotificado);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String obterNumeroDoProcesso(final Long idProcesso) {
    final String _sql = "SELECT numero_processo FROM processo where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (idProcesso == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, idProcesso);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column selected. A null here and a missing row both give null, so
        // the caller can't tell them apart.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Processo> obterPorFiltro(final String filtro) {
    // For filtro "123", each placeholder becomes the pattern '%123%'. An empty filtro gives '%%',
    // which matches any row where at least one of the four columns is not NULL. A NULL filtro
    // makes every pattern NULL, so the list is empty.
    final String _sql = "SELECT * FROM processo where numero_processo LIKE '%' || ? || '%' OR nome_interessado LIKE '%' || ? || '%' OR data_protocolo LIKE '%' || ? || '%' OR subtipo LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // The same filtro fills all four placeholders, one for each OR branch.
    if (filtro == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filtro);
    }
    _argIndex = 2;
    if (filtro == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filtro);
    }
    _argIndex = 3;
    if (filtro == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filtro);
    }
    _argIndex = 4;
    if (filtro == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filtro);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNumeroProcesso = CursorUtil.getColumnIndexOrThrow(_cursor, "numero_processo");
      final int _cursorIndexOfNumeroProcessoFormatado = CursorUtil.getColumnIndexOrThrow(_cursor, "numero_processo_formatado");
      final int _cursorIndexOfNomeInteressado = CursorUtil.getColumnIndexOrThrow(_cursor, "nome_interessado");
      final int _cursorIndexOfDataProtocolo = CursorUtil.getColumnIndexOrThrow(_cursor, "data_protocolo");
      final int _cursorIndexOfSubtipo = CursorUtil.getColumnIndexOrThrow(_cursor, "subtipo");
      final int _cursorIndexOfTipoUnidade = CursorUtil.getColumnIndexOrThrow(_cursor, "tipo_unidade");
      final int _cursorIndexOfNotificado = CursorUtil.getColumnIndexOrThrow(_cursor, "notificado");
      final List<Processo> _result = new ArrayList<Processo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Processo _item;
        _item = new Processo();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpNumeroProcesso;
        if (_cursor.isNull(_cursorIndexOfNumeroProcesso)) {
          _tmpNumeroProcesso = null;
        } else {
          _tmpNumeroProcesso = _cursor.getString(_cursorIndexOfNumeroProcesso);
        }
        _item.setNumeroProcesso(_tmpNumeroProcesso);
        final String _tmpNumeroProcessoFormatado;
        if (_cursor.isNull(_cursorIndexOfNumeroProcessoFormatado)) {
          _tmpNumeroProcessoFormatado = null;
        } else {
          _tmpNumeroProcessoFormatado = _cursor.getString(_cursorIndexOfNumeroProcessoFormatado);
        }
        _item.setNumeroProcessoFormatado(_tmpNumeroProcessoFormatado);
        final String _tmpNomeInteressado;
        if (_cursor.isNull(_cursorIndexOfNomeInteressado)) {
          _tmpNomeInteressado = null;
        } else {
          _tmpNomeInteressado = _cursor.getString(_cursorIndexOfNomeInteressado);
        }
        _item.setNomeInteressado(_tmpNomeInteressado);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfDataProtocolo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfDataProtocolo);
        }
        _item.setDataProtocolo(DateConverter.fromString(_tmp));
        final String _tmpSubtipo;
        if (_cursor.isNull(_cursorIndexOfSubtipo)) {
          _tmpSubtipo = null;
        } else {
          _tmpSubtipo = _cursor.getString(_cursorIndexOfSubtipo);
        }
        _item.setSubtipo(_tmpSubtipo);
        final int _tmpTipoUnidade;
        _tmpTipoUnidade = _cursor.getInt(_cursorIndexOfTipoUnidade);
        _item.setTipoUnidade(_tmpTipoUnidade);
        final boolean _tmpNotificado;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfNotificado);
        _tmpNotificado = _tmp_1 != 0;
        _item.setNotificado(_tmpNotificado);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int obterQuantidadeProcessosFavoritos() {
    final String _sql = "SELECT COUNT(*) from processo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) with no GROUP BY always gives exactly one row, so the 0 branch only guards an
      // empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int obterQuantidadeProcessosFavoritosNotificados() {
    // Matches the 1 written for true by the insert adapter; other non-zero values are not counted
    // here.
    final String _sql = "SELECT COUNT(*) from processo WHERE notificado = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, so no converter classes are reported for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
