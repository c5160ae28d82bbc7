/*
 * Stores city records in the SQLite table CIDADE and reads them back, with Gson field names for
 * JSON. The public bulk insert clears one state's rows and inserts each given city, all inside a
 * single transaction. That transaction is either supplied by the caller through the db argument or
 * opened and committed locally. Reads build a SELECT from the column list in getSqlStatement and
 * map each cursor row by position in getSqlStatementResult, so both must keep the same column
 * order. Lookups uppercase their argument, and SQLite's default text comparison is case-sensitive,
 * so only stored values written in uppercase match.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CidadeModel {

    /**
     * PREFIX is the table alias used in every SELECT, and PREFIX_DOT qualifies column names with
     * that alias.
     */
    public final static String TABLE = "CIDADE";
    public final static String PREFIX = "CITY";
    public final static String PREFIX_DOT = PREFIX + ".";
    @SerializedName("identificador")
    public long id;
    @SerializedName("nomeCompleto")
    public String nome;
    @SerializedName("nomeAbreviado")
    public String abrev;
    @SerializedName("tipoCidade")
    public String tipoCidade;
    /**
     * Has no SerializedName, so JSON uses the field name itself, and the bulk insert overwrites it
     * with its uf argument.
     */
    public String uf;

    /**
     * NOME and UF are NOT NULL, so a city without a state fails at insert time, while ABREV and
     * TIPO_CIDADE may be null.
     */
    public final static String CREATE = "CREATE TABLE IF NOT EXISTS " + CidadeModel.TABLE + "("
            + CidadeModel.FIELDS.ID.NAME + " " + CidadeModel.FIELDS.ID.TYPE + " CONSTRAINT PK_CIDADE_ID PRIMARY KEY, "
            + CidadeModel.FIELDS.NOME.NAME + " " + CidadeModel.FIELDS.NOME.TYPE + " NOT NULL, "
            + CidadeModel.FIELDS.ABREV.NAME + " " + CidadeModel.FIELDS.ABREV.TYPE + " NULL, "
            + CidadeModel.FIELDS.TIPO_CIDADE.NAME + " " + CidadeModel.FIELDS.TIPO_CIDADE.TYPE + " NULL, "
            + CidadeModel.FIELDS.UF.NAME + " " + CidadeModel.FIELDS.UF.TYPE + " NOT NULL )";


    public CidadeModel() {

    }

    /**
     * Leaves abrev and tipoCidade null.
     */
    public CidadeModel(long id, String uf, String nome) {
        this.id = id;
        this.uf = uf;
        this.nome = nome;
    }

    /**
     * Each nested interface pairs a column name with its SQL type, and CREATE, the inserts and the
     * selects all read from them.
     */
    public interface FIELDS {

        interface ID {

            String NAME = "ID";
            String TYPE = "INTEGER";

        }

        interface NOME {

            String NAME = "NOME";
            String TYPE = "TEXT";

        }

        interface ABREV {

            String NAME = "ABREV";
            String TYPE = "TEXT";

        }

        interface TIPO_CIDADE {

            String NAME = "TIPO_CIDADE";
            String TYPE = "TEXT";

        }

        interface UF {

            String NAME = "UF";
            String TYPE = "TEXT";

        }

    }

    /**
     * A null db means this call opens and commits its own transaction on the write database;
     * otherwise it joins the caller's transaction and leaves the commit to the caller.
     */
    private static CidadeModel insert(CidadeModel c, SQLiteDatabase db) throws Exception {
        boolean local_trans = db == null;
        try {
            // Only the city and its name are checked here; a null uf is left for the NOT NULL
            // constraint to reject.
            if (c == null || !Util.temValor(c.nome)) {
                throw new Exception("Não é permitido valores null");
            }
            ContentValues cv = new ContentValues();
            cv.put(CidadeModel.FIELDS.ID.NAME, c.id);
            cv.put(CidadeModel.FIELDS.NOME.NAME, c.nome);
            cv.put(CidadeModel.FIELDS.ABREV.NAME, c.abrev);
            cv.put(CidadeModel.FIELDS.TIPO_CIDADE.NAME, c.tipoCidade);
            cv.put(CidadeModel.FIELDS.UF.NAME, c.uf);
            if (local_trans) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            // A constraint failure, such as a duplicate id, throws here; the catch then ends a
            // local transaction without marking success, so nothing is committed, and the error is
            // logged and rethrown.
            db.insertOrThrow(CidadeModel.TABLE, null, cv);
            if (local_trans) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            return c;
        } catch (Exception e) {
            if (local_trans) {
                db.endTransaction();
            }
            Logger.getLogger(CidadeModel.class.getName()).log(Level.SEVERE, null, e);
            throw e;
        }
    }

    private static void clear(String uf, SQLiteDatabase db) throws Exception {
        boolean local_trans = db == null;

        try {
            if (local_trans) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }
            // sqlEscapeString quotes the value, so uf "sp" becomes the clause UF = 'SP'; when uf
            // has no value the where clause is empty and every row in the table is deleted.
            db.delete(CidadeModel.TABLE, (Util.temValor(uf) ? CidadeModel.FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(uf.toUpperCase()) : ""), null);
            if (local_trans) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            if (local_trans) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A null or empty list does nothing at all, not even the clear, so existing rows for that
     * state are kept.
     */
    public static void insert(String uf, List<CidadeModel> cidadeList, SQLiteDatabase db) throws Exception {
        if (cidadeList != null && cidadeList.size() > 0) {
            boolean local_trans = db == null;
            try {
                if (local_trans) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }
                // The delete and the inserts share one transaction, so when this method owns it, a
                // failed insert also undoes the delete.
                CidadeModel.clear(uf, db);
                for (CidadeModel item : cidadeList) {
                    // Changes the caller's objects and stores uf exactly as passed, while clear
                    // and getCidadeList compare against the uppercased value.
                    item.uf = uf;
                    CidadeModel.insert(item, db);
                }
                if (local_trans) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                if (local_trans) {
                    db.endTransaction();
                }
                e.printStackTrace();
                throw e;
            }
        }
    }

    //-------------------------------------------------------------------------------
    // SELECTS IMPLEMENTATION
    //-------------------------------------------------------------------------------
    private static String getSqlStatement(String prefix) {
        // With prefix "CITY" the result is " CITY.ID,  CITY.NOME,  CITY.ABREV,  CITY.TIPO_CIDADE,
        // CITY.UF "; with no prefix the columns are left unqualified.
        StringBuilder ret = new StringBuilder();
        String field_prefix = " ";
        if (Util.temValor(prefix)) {
            field_prefix = " " + prefix + ".";
        }
        ret.append(field_prefix).append(CidadeModel.FIELDS.ID.NAME).append(", ")
                .append(field_prefix).append(CidadeModel.FIELDS.NOME.NAME).append(", ")
                .append(field_prefix).append(CidadeModel.FIELDS.ABREV.NAME).append(", ")
                .append(field_prefix).append(CidadeModel.FIELDS.TIPO_CIDADE.NAME).append(", ")
                .append(field_prefix).append(CidadeModel.FIELDS.UF.NAME).append(" ");
        return ret.toString();
    }

    /**
     * Reads five consecutive columns starting at cursor_offset, in the same order that
     * getSqlStatement lists them.
     */
    private static CidadeModel getSqlStatementResult(Integer cursor_offset, Cursor result) {
        CidadeModel ret = new CidadeModel();
        ret.id = result.getLong(cursor_offset);
        ret.nome = result.getString(cursor_offset + 1);
        ret.abrev = result.getString(cursor_offset + 2);
        ret.tipoCidade = result.getString(cursor_offset + 3);
        ret.uf = result.getString(cursor_offset + 4);
        return ret;
    }

    /**
     * Compares the uppercased name for exact equality and returns only the first matching row, or
     * null when none matches; a null argument throws at toUpperCase.
     */
    public static CidadeModel getCidade(String cidade) throws Exception {
        SQLiteCursor results = null;

        try {
            // Define SQL Statement
            StringBuilder sql_statement = new StringBuilder();
            sql_statement.append("SELECT ").append(CidadeModel.getSqlStatement(CidadeModel.PREFIX))
                    .append(" FROM ").append(CidadeModel.TABLE).append(" ").append(CidadeModel.PREFIX)
                    .append(" WHERE ").append(CidadeModel.PREFIX_DOT).append(CidadeModel.FIELDS.NOME.NAME)
                    .append(" = ").append(DatabaseUtils.sqlEscapeString(cidade.toUpperCase()));

            // Execute Fetch SQL
            results = (SQLiteCursor) DataBaseICI.execRead(sql_statement.toString(), DataBaseICI.getReadDatabase());

            // Return first model found
            if (results != null && results.moveToNext()) {
                return CidadeModel.getSqlStatementResult(0, results);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on every path, including the returns, so the cursor is always closed.
            if (results != null) {
                results.close();
            }
        }
    }

    /**
     * Returns the state's cities sorted by name, or an empty list when none match.
     */
    public static List<CidadeModel> getCidadeList(String uf) throws Exception {

        SQLiteCursor results = null;

        try {
            // Define SQL Statement
            StringBuilder sql_statement = new StringBuilder();
            sql_statement.append("SELECT ").append(CidadeModel.getSqlStatement(CidadeModel.PREFIX))
                    .append(" FROM ").append(CidadeModel.TABLE).append(" ").append(CidadeModel.PREFIX)
                    .append(" WHERE ").append(CidadeModel.PREFIX_DOT).append(CidadeModel.FIELDS.UF.NAME)
                    .append(" = ").append(DatabaseUtils.sqlEscapeString(uf.toUpperCase()))
                    .append(" ORDER BY ").append(CidadeModel.PREFIX_DOT).append(CidadeModel.FIELDS.NOME.NAME);

            // Execute Fetch SQL
            results = (SQLiteCursor) DataBaseICI.execRead(sql_statement.toString(), DataBaseICI.getReadDatabase());

            // Return all models found
            if (results != null) {
                List<CidadeModel> ret = new ArrayList<>();
                while (results.moveToNext()) {
                    ret.add(CidadeModel.getSqlStatementResult(0, results));
                }
                return ret;
            } else {
                // Null is returned only when execRead gave no cursor, which is different from the
                // empty list for a state with no cities.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (results != null) {
                results.close();
            }
        }
    }

    @Override
    public String toString() {
        // Gives the city name, which is null on an object whose name was never set.
        return this.nome;
    }

}
