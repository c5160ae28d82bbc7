/*
 * Keeps a local SQLite table of TIPO values per UF and CIDADE and reads it back. The public insert
 * replaces every row of one UF and city pair. Inside one transaction it calls clear for that pair
 * and then the private insert for each item. getTipoLogradouro builds its SELECT from
 * getSqlStatement and maps each row with getSqlStatementResult, so those two must list the same
 * columns in the same order. UF is stored upper-cased and CIDADE upper-cased without accents, and
 * the query and the delete normalise their arguments the same way so they match the stored rows.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TipoLogradouroModel implements BaseColumns {

    public static final String PREFIX = "TPL";
    public static final String PREFIX_DOT = "TPL.";

    public static final String TABLE = "TIPOLOGRADOURO";

    /**
     * The unique key is (TIPO, UF) and leaves out CIDADE, so one TIPO cannot be stored for two
     * cities of the same UF. In that case insertOrThrow throws, and when the batch owns the
     * transaction none of that batch is kept.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS TIPOLOGRADOURO(" +
            "_id INTEGER" +
            " CONSTRAINT PK_TIPOLOGRADOURO_ID PRIMARY KEY," +
            " TIPO TEXT NOT NULL," +
            " UF TEXT NOT NULL," +
            " CIDADE TEXT NOT NULL," +
            " CONSTRAINT UN_TIPOLOGRADOURO_UF" +
            " UNIQUE (TIPO, UF) )";

    /**
     * Row id, set from the value insertOrThrow returns once the object is stored.
     */
    public int id;
    public String tipo;
    public String uf;

    public String cidade;


    /**
     * Column names used for every SQL string and ContentValues key here; ID reuses
     * BaseColumns._ID.
     */
    public interface FIELDS {
        interface ID {
            String NAME = _ID;
            String TYPE = "INTEGER";
        }

        interface TIPO {
            String NAME = "TIPO";
            String TYPE = "TEXT";
        }

        interface UF {
            String NAME = "UF";
            String TYPE = "TEXT";
        }

        interface CIDADE {
            String NAME = "CIDADE";
            String TYPE = "TEXT";
        }
    }

    public TipoLogradouroModel() {
    }

    /**
     * With a null db the method opens the write database and its own transaction. With a given db
     * it runs inside the caller's transaction, which decides the commit. On failure, calling
     * endTransaction without setTransactionSuccessful rolls back only the transaction this method
     * opened, and the exception is rethrown.
     */
    private static void clear(String uf, String cidade, SQLiteDatabase db) throws Exception {
        boolean shouldTransaction = (db == null);

        try {
            if (shouldTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            // Both values are upper-cased before matching, because insert stores UF and CIDADE
            // upper-cased. CIDADE is also stored without accents, so accents are removed here too.
            db.delete(TABLE,
                    FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(uf.toUpperCase()) +
                            " AND " +
                            FIELDS.CIDADE.NAME + " = " + DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())),
                    null);

            if (shouldTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception ex) {
            if (shouldTransaction) {
                db.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Il faut faire le select presize dans ce rang
     * #1: _id
     * #2: tipo
     * #3: UF
     * #4: cidade
     */
    public static String getSqlStatement(String tableTag) {
        // The prefix is a bare space or the alias plus a dot. With tableTag "TPL" the result is "
        // TPL._id,  TPL.TIPO,  TPL.UF,  TPL.CIDADE"; without a value the columns are unqualified.
        String sqlSpace = " ";

        if (Util.temValor(tableTag)) {
            sqlSpace = " " + tableTag + ".";
        }

        StringBuilder sql = new StringBuilder();

        sql.append(sqlSpace).append(FIELDS.ID.NAME);
        sql.append(", ").append(sqlSpace).append(FIELDS.TIPO.NAME);
        sql.append(", ").append(sqlSpace).append(FIELDS.UF.NAME);
        sql.append(", ").append(sqlSpace).append(FIELDS.CIDADE.NAME);

        return sql.toString();
    }

    /**
     * Il faut faire le select presize dans ce rang
     * #1: _id
     * #2: tipo
     * #3: UF
     * #4: cidade
     */
    public static TipoLogradouroModel getSqlStatementResult(Integer pos, Cursor cursor)  {
        // Reads four consecutive columns starting at pos, so the mapping still works when these
        // columns follow others in a wider SELECT; with pos 0 it reads columns 0 to 3.
        return new TipoLogradouroModel(
                cursor.getInt(pos),
                cursor.getString(pos + 1),
                cursor.getString(pos + 2),
                cursor.getString(pos + 3));
    }

    /**
     * Returns one pair's rows ordered by TIPO. The list is empty when nothing matches, and the
     * method returns null when execRead gives no cursor. A null UF or cidade throws on
     * toUpperCase.
     */
    public static List<TipoLogradouroModel> getTipoLogradouro(String UF, String cidade) throws Exception {
        SQLiteCursor res = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(getSqlStatement(PREFIX));
            sql.append(" FROM ");
            sql.append(TABLE);
            sql.append(" ");
            sql.append(PREFIX);
            sql.append(" WHERE ");
            sql.append(PREFIX_DOT).append(FIELDS.UF.NAME).append(" = ");
            sql.append(DatabaseUtils.sqlEscapeString(UF.toUpperCase()));
            sql.append(" AND ");
            sql.append(PREFIX_DOT).append(FIELDS.CIDADE.NAME).append(" = ");
            // Same normalisation as the private insert, so lower-case or accented city input meets
            // the stored form.
            sql.append(DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())));
            sql.append(" ORDER BY ");
            sql.append(PREFIX_DOT).append(FIELDS.TIPO.NAME);


            SQLiteDatabase db = DataBaseICI.getReadDatabase();
            res = (SQLiteCursor) DataBaseICI.execRead(sql.toString(), db);

            if (res == null) {
                return null;
            }

            ArrayList<TipoLogradouroModel> ls = new ArrayList<>();

            while (res.moveToNext()) {
                // Each row starts at column 0 because this SELECT lists only these four columns.
                ls.add(getSqlStatementResult(new Integer(0), res));
            }

            return ls;

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;

        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    /**
     * The old rows for the pair are cleared, and each item is written with uf and cidade
     * overwritten by the arguments, so whatever the items carried there is ignored. A null or
     * empty list leaves the table, old rows included, untouched.
     */
    public static void insert(List<TipoLogradouroModel> ls, String uf, String cidade, SQLiteDatabase db) throws Exception {
        if (ls != null && ls.size() > 0) {
            boolean shouldTransaction = (db == null);

            try {
                if (shouldTransaction) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }

                // Must run before the inserts, or stored TIPO values of the same UF would collide
                // on the (TIPO, UF) key.
                clear(uf, cidade, db);

                for (TipoLogradouroModel l : ls) {
                    l.uf = uf;
                    l.cidade = cidade;
                    insert(l, db);
                }

                if (shouldTransaction) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception ex) {
                if (shouldTransaction) {
                    db.endTransaction();
                }
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof TipoLogradouroModel) {
                // Compares only tipo and uf, ignoring case, the same pair as the unique key; id
                // and cidade are not compared, and a null tipo or uf on this object throws.
                return (this.tipo.equalsIgnoreCase(((TipoLogradouroModel) obj).tipo) &&
                        this.uf.equalsIgnoreCase(((TipoLogradouroModel) obj).uf));
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // The TIPO text is the object's string form.
        return this.tipo;
    }

    public TipoLogradouroModel(int id, String tipo, String uf, String cidade) {
        this.id = id;
        this.tipo = tipo;
        this.uf = uf;
        this.cidade = cidade;
    }

    /**
     * Writes one row and stores its new id, cast from long to int, in l. It rejects a null item or
     * a tipo that fails Util.temValor, and a null uf or cidade throws on toUpperCase. Errors are
     * logged through java.util.logging and rethrown after any transaction opened here is ended
     * without success.
     */
    private static TipoLogradouroModel insert(TipoLogradouroModel l, SQLiteDatabase db) throws Exception {
        boolean shouldTransaction = (db == null);

        try {
            if (l == null || !Util.temValor(l.tipo)) {
                throw new Exception("Não é permitido valores null");
            }

            ContentValues values = new ContentValues();
            values.put(FIELDS.TIPO.NAME, l.tipo);
            values.put(FIELDS.UF.NAME, l.uf.toUpperCase());
            values.put(FIELDS.CIDADE.NAME, Util.removeAccents(l.cidade.toUpperCase()));

            if (shouldTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            l.id = (int) db.insertOrThrow(TABLE, null, values);

            if (shouldTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            return l;
        } catch (Exception ex) {
            if (shouldTransaction) {
                db.endTransaction();
            }
            Logger.getLogger(TipoLogradouroModel.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

}
