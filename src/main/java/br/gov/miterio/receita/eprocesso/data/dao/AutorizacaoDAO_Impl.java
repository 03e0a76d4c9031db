/*
 * Implements the autorizacao data access interface on a RoomDatabase. The constructor builds three
 * statement adapters that bind the five string fields of an Autorizacao to SQL placeholders. The
 * write methods run these adapters inside a transaction. The read methods bind their arguments,
 * run a SELECT and map each cursor row back into a new Autorizacao through its setters. Every
 * statement and every mapping uses the column order ni, nome_dispositivo, palavra_chave, token,
 * forma_acesso, and each method first asserts it is not inside a suspending transaction.
 */
package br.gov.miterio.receita.eprocesso.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import br.gov.miterio.receita.eprocesso.data.model.Autorizacao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AutorizacaoDAO_Impl implements AutorizacaoDAO {
  // Database that every statement and query runs against; it also owns the transactions begun by
  // the write methods.
  private final RoomDatabase __db;

  // Insert adapter; its SQL uses INSERT OR REPLACE, so a row that conflicts is overwritten instead
  // of making the insert fail.
  private final EntityInsertionAdapter<Autorizacao> __insertionAdapterOfAutorizacao;

  // Delete adapter; it binds only ni, the one column the DELETE matches on.
  private final EntityDeletionOrUpdateAdapter<Autorizacao> __deletionAdapterOfAutorizacao;

  // Update adapter; it binds all five columns and then ni again for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<Autorizacao> __updateAdapterOfAutorizacao;

  // Builds the adapters once so every call reuses them; their SQL names the autorizacao table
  // directly, so the database given here must hold that table.
  public AutorizacaoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAutorizacao = new EntityInsertionAdapter<Autorizacao>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `autorizacao` (`ni`,`nome_dispositivo`,`palavra_chave`,`token`,`forma_acesso`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Autorizacao value) {
        // A null getter value is bound as SQL NULL instead of being passed to bindString; indexes
        // 1 to 5 follow the column list in createQuery.
        if (value.getNi() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNi());
        }
        if (value.getNomeDispositivo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNomeDispositivo());
        }
        if (value.getPalavraChave() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPalavraChave());
        }
        if (value.getToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getToken());
        }
        if (value.getFormaAcesso() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormaAcesso());
        }
      }
    };
    this.__deletionAdapterOfAutorizacao = new EntityDeletionOrUpdateAdapter<Autorizacao>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `autorizacao` WHERE `ni` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Autorizacao value) {
        if (value.getNi() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNi());
        }
      }
    };
    this.__updateAdapterOfAutorizacao = new EntityDeletionOrUpdateAdapter<Autorizacao>(__db) {
      @Override
      public String createQuery() {
        // SET ni and WHERE ni are both bound from the same getNi(), so the row is found by its
        // current ni and the key never changes; OR ABORT stops the statement on a constraint
        // violation.
        return "UPDATE OR ABORT `autorizacao` SET `ni` = ?,`nome_dispositivo` = ?,`palavra_chave` = ?,`token` = ?,`forma_acesso` = ? WHERE `ni` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Autorizacao value) {
        if (value.getNi() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNi());
        }
        if (value.getNomeDispositivo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNomeDispositivo());
        }
        if (value.getPalavraChave() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPalavraChave());
        }
        if (value.getToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getToken());
        }
        if (value.getFormaAcesso() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFormaAcesso());
        }
        // Sixth placeholder is the WHERE ni; a null ni binds NULL, and since ni = NULL is never
        // true in SQL, no row is updated.
        if (value.getNi() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNi());
        }
      }
    };
  }

  // Runs the insert in its own transaction; if the adapter throws, setTransactionSuccessful is
  // skipped and endTransaction in finally rolls the write back.
  @Override
  public void insert(final Autorizacao autorizacao) {
    // Throws when called inside a suspending transaction, so blocking database work is kept out of
    // one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAutorizacao.insert(autorizacao);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Autorizacao autorizacao) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this entity; when no row has that ni, nothing is removed
      // and no error is raised.
      __deletionAdapterOfAutorizacao.handle(autorizacao);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void atualizarAutorizacao(final Autorizacao... autorizacao) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE for each element of the varargs array in one transaction,
      // so either all updates commit or, after an exception, none do.
      __updateAdapterOfAutorizacao.handleMultiple(autorizacao);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first matching row mapped to an Autorizacao, or null when the cursor is empty.
  @Override
  public Autorizacao obterPorNi(final String ni) {
    // LIKE treats ni as a pattern, and SQLite's LIKE also ignores case for ASCII letters, so the
    // match is looser than equality.
    final String _sql = "SELECT * FROM autorizacao where ni LIKE ?";
    // Takes a pooled query object sized for one argument; it has to be handed back with release(),
    // which the finally below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ni == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ni);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before rows are read; OrThrow raises an exception when a
      // column is missing instead of reading a bad index.
      final int _cursorIndexOfNi = CursorUtil.getColumnIndexOrThrow(_cursor, "ni");
      final int _cursorIndexOfNomeDispositivo = CursorUtil.getColumnIndexOrThrow(_cursor, "nome_dispositivo");
      final int _cursorIndexOfPalavraChave = CursorUtil.getColumnIndexOrThrow(_cursor, "palavra_chave");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfFormaAcesso = CursorUtil.getColumnIndexOrThrow(_cursor, "forma_acesso");
      final Autorizacao _result;
      // Only the first row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Autorizacao();
        final String _tmpNi;
        if (_cursor.isNull(_cursorIndexOfNi)) {
          _tmpNi = null;
        } else {
          _tmpNi = _cursor.getString(_cursorIndexOfNi);
        }
        _result.setNi(_tmpNi);
        final String _tmpNomeDispositivo;
        if (_cursor.isNull(_cursorIndexOfNomeDispositivo)) {
          _tmpNomeDispositivo = null;
        } else {
          _tmpNomeDispositivo = _cursor.getString(_cursorIndexOfNomeDispositivo);
        }
        _result.setNomeDispositivo(_tmpNomeDispositivo);
        final String _tmpPalavraChave;
        if (_cursor.isNull(_cursorIndexOfPalavraChave)) {
          _tmpPalavraChave = null;
        } else {
          _tmpPalavraChave = _cursor.getString(_cursorIndexOfPalavraChave);
        }
        _result.setPalavraChave(_tmpPalavraChave);
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _result.setToken(_tmpToken);
        final String _tmpFormaAcesso;
        if (_cursor.isNull(_cursorIndexOfFormaAcesso)) {
          _tmpFormaAcesso = null;
        } else {
          _tmpFormaAcesso = _cursor.getString(_cursorIndexOfFormaAcesso);
        }
        _result.setFormaAcesso(_tmpFormaAcesso);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even when the mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Autorizacao> obterPorListaNis(final List<String> listaNis) {
    // SQL is built on each call because the IN list needs one placeholder per element; for
    // ["a","b","c"] it becomes IN (?,?,?), with the values bound to indexes 1, 2 and 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM autorizacao where ni IN (");
    // A null list throws here; an empty list adds no placeholders at all.
    final int _inputSize = listaNis.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No other argument comes before the list, so the argument count equals the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows list order; a null element binds NULL, which IN never matches.
    for (String _item : listaNis) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNi = CursorUtil.getColumnIndexOrThrow(_cursor, "ni");
      final int _cursorIndexOfNomeDispositivo = CursorUtil.getColumnIndexOrThrow(_cursor, "nome_dispositivo");
      final int _cursorIndexOfPalavraChave = CursorUtil.getColumnIndexOrThrow(_cursor, "palavra_chave");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfFormaAcesso = CursorUtil.getColumnIndexOrThrow(_cursor, "forma_acesso");
      // Capacity is set to the row count so the list does not grow while it is filled.
      final List<Autorizacao> _result = new ArrayList<>(_cursor.getCount());
      // The cursor starts before the first row, so every row is mapped, in the order SQLite
      // returns them, as the SQL has no ORDER BY.
      while(_cursor.moveToNext()) {
        final Autorizacao _item_1;
        _item_1 = new Autorizacao();
        final String _tmpNi;
        if (_cursor.isNull(_cursorIndexOfNi)) {
          _tmpNi = null;
        } else {
          _tmpNi = _cursor.getString(_cursorIndexOfNi);
        }
        _item_1.setNi(_tmpNi);
        final String _tmpNomeDispositivo;
        if (_cursor.isNull(_cursorIndexOfNomeDispositivo)) {
          _tmpNomeDispositivo = null;
        } else {
          _tmpNomeDispositivo = _cursor.getString(_cursorIndexOfNomeDispositivo);
        }
        _item_1.setNomeDispositivo(_tmpNomeDispositivo);
        final String _tmpPalavraChave;
        if (_cursor.isNull(_cursorIndexOfPalavraChave)) {
          _tmpPalavraChave = null;
        } else {
          _tmpPalavraChave = _cursor.getString(_cursorIndexOfPalavraChave);
        }
        _item_1.setPalavraChave(_tmpPalavraChave);
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _item_1.setToken(_tmpToken);
        final String _tmpFormaAcesso;
        if (_cursor.isNull(_cursorIndexOfFormaAcesso)) {
          _tmpFormaAcesso = null;
        } else {
          _tmpFormaAcesso = _cursor.getString(_cursorIndexOfFormaAcesso);
        }
        _item_1.setFormaAcesso(_tmpFormaAcesso);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
  
	@Override
	public List<Autorizacao> obterPorListaNisSemPalavraChave(final List<String> listaNis) {
		// Builds and binds the query the same way as obterPorListaNis; only the trailing clause
		// differs.
		StringBuilder _stringBuilder = StringUtil.newStringBuilder();
	    _stringBuilder.append("SELECT * FROM autorizacao where ni IN (");
	    final int _inputSize = listaNis.size();
	    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
	    // Keeps only rows with no palavra_chave stored (SQL NULL), for the given nis.
	    _stringBuilder.append(") AND palavra_chave IS NULL");
	    final String _sql = _stringBuilder.toString();
	    final int _argCount = 0 + _inputSize;
	    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
	    int _argIndex = 1;
	    for (String _item : listaNis) {
	      if (_item == null) {
	        _statement.bindNull(_argIndex);
	      } else {
	        _statement.bindString(_argIndex, _item);
	      }
	      _argIndex ++;
	    }
	    __db.assertNotSuspendingTransaction();
	    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
	    try {
	      final int _cursorIndexOfNi = CursorUtil.getColumnIndexOrThrow(_cursor, "ni");
	      final int _cursorIndexOfNomeDispositivo = CursorUtil.getColumnIndexOrThrow(_cursor, "nome_dispositivo");
	      final int _cursorIndexOfPalavraChave = CursorUtil.getColumnIndexOrThrow(_cursor, "palavra_chave");
	      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
	      final int _cursorIndexOfFormaAcesso = CursorUtil.getColumnIndexOrThrow(_cursor, "forma_acesso");
	      final List<Autorizacao> _result = new ArrayList<>(_cursor.getCount());
	      while(_cursor.moveToNext()) {
	        final Autorizacao _item_1;
	        _item_1 = new Autorizacao();
	        final String _tmpNi;
	        if (_cursor.isNull(_cursorIndexOfNi)) {
	          _tmpNi = null;
	        } else {
	          _tmpNi = _cursor.getString(_cursorIndexOfNi);
	        }
	        _item_1.setNi(_tmpNi);
	        final String _tmpNomeDispositivo;
	        if (_cursor.isNull(_cursorIndexOfNomeDispositivo)) {
	          _tmpNomeDispositivo = null;
	        } else {
	          _tmpNomeDispositivo = _cursor.getString(_cursorIndexOfNomeDispositivo);
	        }
	        _item_1.setNomeDispositivo(_tmpNomeDispositivo);
	        final String _tmpPalavraChave;
	        if (_cursor.isNull(_cursorIndexOfPalavraChave)) {
	          _tmpPalavraChave = null;
	        } else {
	          _tmpPalavraChave = _cursor.getString(_cursorIndexOfPalavraChave);
	        }
	        _item_1.setPalavraChave(_tmpPalavraChave);
	        final String _tmpToken;
	        if (_cursor.isNull(_cursorIndexOfToken)) {
	          _tmpToken = null;
	        } else {
	          _tmpToken = _cursor.getString(_cursorIndexOfToken);
	        }
	        _item_1.setToken(_tmpToken);
	        final String _tmpFormaAcesso;
	        if (_cursor.isNull(_cursorIndexOfFormaAcesso)) {
	          _tmpFormaAcesso = null;
	        } else {
	          _tmpFormaAcesso = _cursor.getString(_cursorIndexOfFormaAcesso);
	        }
	        _item_1.setFormaAcesso(_tmpFormaAcesso);
	        _result.add(_item_1);
	      }
	      // Returns an empty list, not null, when no row matches.
	      return _result;
	    } finally {
	      _cursor.close();
	      _statement.release();
	    }
	}

  // Returns an empty list because every mapped column is a String that is bound and read directly,
  // so no TypeConverter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
