/*
 * Keeps a local SQLite table with one row per UF code and an optional name, and turns full names
 * into two-letter codes. Gson can fill objects from the JSON keys sigla and nomeEstado. Those
 * objects then go to the public insert, which clears the table and writes the whole list in one
 * transaction. getUf and getUfList build their SELECT from getSqlStatement and map rows with
 * getSqlStatementResult, and both rely on the same three-column order. getUF is a pure string
 * mapping and touches no database.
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

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UfModel implements BaseColumns {

    public static final String PREFIX = "UF";
    public static final String PREFIX_DOT = "UF.";

    public static final String TABLE = "ESTADO";

    /**
     * UF is unique, so a list carrying one code twice makes insertOrThrow fail, and the batch is
     * not committed when insert owns the transaction. ESTADO may be null.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS ESTADO(" +
            "_id INTEGER" +
            " CONSTRAINT PK_ESTADO_ID PRIMARY KEY," +
            " UF TEXT NOT NULL," +
            " ESTADO TEXT NULL," +
            " CONSTRAINT UN_ESTADO_UF" +
            " UNIQUE (UF) )";

    public int id;
    /**
     * Gson fills uf from the JSON key sigla and estado from nomeEstado.
     */
    @SerializedName("sigla")
    public String uf;
    @SerializedName("nomeEstado")
    public String estado;


    public interface FIELDS {
        interface ID {
            String NAME = _ID;
            String TYPE = "INTEGER";
        }

        interface UF {
            String NAME = "UF";
            String TYPE = "TEXT";
        }

        interface ESTADO {
            String NAME = "ESTADO";
            String TYPE = "TEXT";
        }
    }

    public UfModel() {
    }

    /**
     * Removes the table's rows ahead of a reload. With a null db it opens the write database and
     * its own transaction; otherwise it runs inside the caller's transaction.
     */
    private static void clear(SQLiteDatabase db) throws Exception {
        boolean shouldTransaction = (db == null);

        try {
            if (shouldTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            db.delete(TABLE, "", null);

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
     * #2: UF
     * #3: estado
     */
    public static String getSqlStatement(String tableTag) {
        // With tableTag "UF" the result is " UF._id,  UF.UF,  UF.ESTADO"; the alias equals the
        // column name, which gives UF.UF.
        String sqlSpace = " ";

        if (Util.temValor(tableTag)) {
            sqlSpace = " " + tableTag + ".";
        }

        StringBuilder sql = new StringBuilder();

        sql.append(sqlSpace).append(FIELDS.ID.NAME);
        sql.append(", ").append(sqlSpace).append(FIELDS.UF.NAME);
        sql.append(", ").append(sqlSpace).append(FIELDS.ESTADO.NAME);

        return sql.toString();
    }

    /**
     * Il faut faire le select presize dans ce rang
     * #1: _id
     * #2: UF
     * #3: estado
     */
    public static UfModel getSqlStatementResult(Integer pos, Cursor cursor) {
        // Reads three consecutive columns from pos; pos 0 reads columns 0 to 2.
        return new UfModel(
                cursor.getInt(pos),
                cursor.getString(pos + 1),
                cursor.getString(pos + 2));
    }

    /**
     * Removes accents, then upper-cases the name and compares it with accent-free labels, so "Sao
     * Paulo" becomes "SAO PAULO" and returns "SP".
     */
    public static String getUF(String estado) {
        if (Util.temValor(estado)) {
            switch (Util.removeAccents(estado).toUpperCase()) {
                case "ACRE":
                    return "AC";
                case "AMAPA":
                    return "AP";
                case "AMAZONAS":
                    return "AM";
                case "PARA":
                    return "PA";
                case "RONDONIA":
                    return "RO";
                case "RORAIMA":
                    return "RR";
                case "TOCANTINS":
                    return "TO";
                case "ALAGOAS":
                    return "AL";
                case "BAHIA":
                    return "BA";
                case "CEARA":
                    return "CE";
                case "MARANHAO":
                    return "MA";
                case "PARAIBA":
                    return "PB";
                case "PERNAMBUCO":
                    return "PE";
                case "PIAUI":
                    return "PI";
                case "RIO GRANDE DO NORTE":
                    return "RN";
                case "SERGIPE":
                    return "SE";
                case "DISTRITO FEDERAL":
                    return "DF";
                case "GOIAS":
                    return "GO";
                case "MATO GROSSO":
                    return "MT";
                case "MATO GROSSO DO SUL":
                    return "MS";
                case "ESPIRITO SANTO":
                    return "ES";
                case "MINAS GERAIS":
                    return "MG";
                case "RIO DE JANEIRO":
                    return "RJ";
                case "SAO PAULO":
                    return "SP";
                case "PARANA":
                    return "PR";
                case "RIO GRANDE DO SUL":
                    return "RS";
                case "SANTA CATARINA":
                    return "SC";

            }

        }

        // Any text that matches no case is handed back unchanged, including a code such as "sp"
        // and a value rejected by Util.temValor, so callers may get a name rather than a code.
        return estado;
    }

    /**
     * Returns the row for one code, or null when no row matches or execRead gives no cursor. The
     * argument is upper-cased before comparing, and a null argument throws on toUpperCase. Only
     * the first row is read, and the UNIQUE key on UF allows at most one exact match.
     */
    public static UfModel getUf(String UF) throws Exception {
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


            SQLiteDatabase db = DataBaseICI.getReadDatabase();
            res = (SQLiteCursor) DataBaseICI.execRead(sql.toString(), db);

            // moveToNext both places the cursor on the first row and reports whether that row
            // exists.
            if (res == null || !res.moveToNext()) {
                return null;
            }

            return getSqlStatementResult(new Integer(0), res);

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
     * Returns all rows ordered by UF. An empty table gives an empty list, and the method returns
     * null when execRead gives no cursor.
     */
    public static List<UfModel> getUfList() throws Exception {
        SQLiteCursor res = null;

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");
            sql.append(getSqlStatement(PREFIX));
            sql.append(" FROM ");
            sql.append(TABLE);
            sql.append(" ");
            sql.append(PREFIX);
            sql.append(" ORDER BY ");
            sql.append(PREFIX_DOT).append(FIELDS.UF.NAME);


            SQLiteDatabase db = DataBaseICI.getReadDatabase();
            res = (SQLiteCursor) DataBaseICI.execRead(sql.toString(), db);

            if (res == null) {
                return null;
            }

            ArrayList<UfModel> ls = new ArrayList<>();

            while (res.moveToNext()) {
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
     * Replaces the whole table with ls by calling clear and then one insert per item. This runs in
     * one transaction, opened here when db is null and otherwise the caller's. A null or empty
     * list does nothing, so the old rows stay.
     */
    public static void insert(List<UfModel> ls, SQLiteDatabase db) throws Exception {
        if (ls != null && ls.size() > 0) {
            boolean shouldTransaction = (db == null);

            try {
                if (shouldTransaction) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }

                // Runs first so that codes already stored do not break the UNIQUE key when the
                // list is written again.
                clear(db);

                for (UfModel l : ls) {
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
            if (obj instanceof UfModel) {
                // Compares only uf, ignoring case, the same column as the unique key; a null uf on
                // this object throws.
                return (this.uf.equalsIgnoreCase(((UfModel) obj).uf));
            }
        }

        return false;
    }

    @Override
    public String toString() {
        // The text form is the code, not the name.
        return this.uf;
    }

    public UfModel(int id, String uf, String estado) {
        this.id = id;
        this.uf = uf;
        this.estado = estado;
    }

    /**
     * Writes one row and stores the new row id, cast from long to int, in l. It rejects a null
     * item or a uf that fails Util.temValor, while estado may be null because its column allows
     * it. Errors are logged through java.util.logging and rethrown after any transaction opened
     * here is ended without success.
     */
    private static UfModel insert(UfModel l, SQLiteDatabase db) throws Exception {
        boolean shouldTransaction = (db == null);

        try {
            if (l == null || !Util.temValor(l.uf)) {
                throw new Exception("Não é permitido valores null");
            }

            ContentValues values = new ContentValues();
            values.put(FIELDS.UF.NAME, l.uf);
            values.put(FIELDS.ESTADO.NAME, l.estado);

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
            Logger.getLogger(UfModel.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

}
