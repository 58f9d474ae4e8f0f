package com.gallafen.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Runs each unit of work in its own database transaction; any database or runtime failure rolls
 * it back and is thrown as TransactionException.
 */
public abstract class SQLStorageService {
    private final SQLiteOpenHelper dbOpenHelper;

    protected SQLStorageService(SQLiteOpenHelper dbOpenHelper) {
        this.dbOpenHelper = dbOpenHelper;
    }

    /**
     * Commits only when the transaction returns normally. Cursors handed out by the session are
     * closed once it ends, so they must be read inside the transaction.
     */
    protected <T> T executeTransaction(Transaction<T> transaction) throws TransactionException {
        try {
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            final Session session = new Session(db);
            db.beginTransaction();
            try {
                T result = transaction.execute(session);
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
                session.close();
            }
        } catch (SQLException e) {
            throw new TransactionException(e);
        } catch (RuntimeException e) {
            throw new TransactionException(e);
        }
    }

    void closeDB() throws TransactionException {
        try {
            dbOpenHelper.close();
        } catch (RuntimeException e) {
            throw new TransactionException(e);
        }
    }

    public static class TransactionException extends Exception {
        public TransactionException(String message) {
            super(message);
        }

        public TransactionException(Throwable cause) {
            super(cause);
        }

        public TransactionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public interface Transaction<T> {
        T execute(Session session) throws TransactionException;
    }

    /**
     * Database access inside one transaction.
     */
    public static class Session {
        private final SQLiteDatabase db;
        private final ArrayList<Cursor> cursors = new ArrayList<Cursor>();

        private Session(SQLiteDatabase db) {
            this.db = db;
        }

        /**
         * Throws on a constraint failure, e.g. a duplicate primary key.
         */
        public long insert(String table, ContentValues values) {
            return db.insertOrThrow(table, null, values);
        }

        public int delete(String table, String whereClause, String[] whereArgs) {
            return db.delete(table, whereClause, whereArgs);
        }

        public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having) {
            final Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, null);
            cursors.add(cursor);
            return cursor;
        }

        private void close() {
            for (Cursor cursor : cursors) {
                cursor.close();
            }
            cursors.clear();
        }
    }
}
