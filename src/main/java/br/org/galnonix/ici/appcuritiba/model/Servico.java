/*
 * Keeps favourite services in a local SQLite table whose rows are a numeric code plus a document
 * string. The static methods open the app database through DataBase, insert or delete one row
 * inside a transaction, and read rows back with a SELECT whose column list comes from
 * getSqlStatement. getSqlStatementResult must read cursor columns in that same order. Instances
 * only hold one row's two values, and database errors are printed and rethrown to the caller.
 */
package br.org.galnonix.ici.appcuritiba.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.appcuritiba.model.database.DataBase;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import java.util.ArrayList;
import java.util.List;

public class Servico {

    public int codigo;
    public String documento;

    public static final String TABLE =  "SERVICO";
    public static final String PREFIX = "SER";
    public static final String PREFIX_DOT = PREFIX + ".";

    public interface FIELDS {
        public interface CODIGO {
            public static final String NAME = "codigo";
            public static final String TYPE = "INTEGER";
        }
        public interface DOCUMENTO {
            public static final String NAME = "documento";
            public static final String TYPE = "TEXT";
        }
    }

    /**
     * Both columns are NOT NULL and there is no key or unique constraint, so the same code and
     * document pair can be stored more than once.
     */
    public static final String CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE + "("
                    + FIELDS.CODIGO.NAME + " " + FIELDS.CODIGO.TYPE + " NOT NULL"
                    + ","+FIELDS.DOCUMENTO.NAME + " " + FIELDS.DOCUMENTO.TYPE + " NOT NULL"
                    +")";

    public static Servico insert(int codigo, String documento) throws Exception {
        Servico servico = new Servico();

        // Rejects only when both values are missing; a nonzero code with a null document passes
        // here and is then refused by the NOT NULL column, making insertOrThrow throw.
        if(codigo ==0 && documento==null){
            throw  new Exception("Não é permitido valores null");
        }else{
            servico.codigo = codigo;
            servico.documento = documento;

        }

        try {
            SQLiteDatabase db = DataBase.getWriteDatabase();
            db.beginTransaction();
            try {
                ContentValues content = new ContentValues();
                content.put(FIELDS.CODIGO.NAME, servico.codigo);
                content.put(FIELDS.DOCUMENTO.NAME, servico.documento);
                // insertOrThrow raises on a constraint failure; the finally below still ends the
                // transaction before the rethrow.
                db.insertOrThrow(TABLE, null, content);

                // Marking success is what makes endTransaction commit; if insertOrThrow threw,
                // this is skipped and the insert is rolled back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return servico;
    }

    public static Servico delete(int codigo, String documento) throws Exception {
        Servico servico = new Servico();

        if(codigo ==0 && documento==null){
            throw  new Exception("Não é permitido valores null");
        }else{
            servico.codigo = codigo;
            servico.documento = documento;

        }

        try {
            SQLiteDatabase db = DataBase.getWriteDatabase();
            db.beginTransaction();
            try {
                // The code is inlined as a number and the document is quoted by sqlEscapeString,
                // so only rows matching both values are removed; every stored duplicate of the
                // pair goes at once, and finding no match is not an error.
                db.delete(TABLE, Servico.FIELDS.CODIGO.NAME + "=" + servico.codigo +
                        " and "+Servico.FIELDS.DOCUMENTO.NAME + "=" + DatabaseUtils.sqlEscapeString(servico.documento)

                        , null);


                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return servico;
    }

    public static boolean isFavorito(int codigo, String documento) throws Exception {
        List<Servico> servicos = new ArrayList<Servico>();
        SQLiteCursor cursor = null;


        try {
            String sqlStatement = Servico.getSqlStatement(Servico.PREFIX);
            String whereClause =
                    "SER.codigo = "+codigo
                            +" and "+"SER.documento = "+DatabaseUtils.sqlEscapeString(documento);

            SQLiteDatabase db = DataBase.getReadDatabase();
            cursor = (SQLiteCursor) DataBase.execRead(
                    "SELECT " + sqlStatement +
                            " FROM " + Servico.TABLE + " " + Servico.PREFIX + " WHERE " + whereClause
                    , db
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row is mapped with a fresh index counter starting at 0, matching the
                    // codigo, documento order of the SELECT list.
                    servicos.add(Servico.getSqlStatementResult(new IntegerIt(0), cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing in finally releases the cursor whether the read succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Rows are collected only to be counted; the answer is true when at least one stored row
        // matches both code and document.
        return (servicos.size() > 0);
    }

    public static List<Servico> getListFavoritos(String documento) throws Exception {
        List<Servico> servicos = new ArrayList<Servico>();
        SQLiteCursor cursor = null;


        try {
            String sqlStatement = Servico.getSqlStatement(Servico.PREFIX);
            // The filter uses the bare column name, which resolves against the single SER-aliased
            // table; only the document is matched, so every code saved for it is returned.
            String whereClause =

                    "documento = "+DatabaseUtils.sqlEscapeString(documento);

            SQLiteDatabase db = DataBase.getReadDatabase();
            cursor = (SQLiteCursor) DataBase.execRead(
                    "SELECT " + sqlStatement +
                            " FROM " + Servico.TABLE + " " + Servico.PREFIX + " WHERE " + whereClause
                    , db
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    servicos.add(Servico.getSqlStatementResult(new IntegerIt(0), cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return servicos;
    }

    private static String getSqlStatement(String prefixo) {
        // If Util.temValor accepts the prefix each column is qualified, e.g. "SER" gives "
        // SER.codigo,  SER.documento"; otherwise the columns stay bare after a leading space.
        prefixo = Util.temValor(prefixo) ? " " + prefixo + "." : " ";
        StringBuilder sb = new StringBuilder();

        sb.append(prefixo).append(Servico.FIELDS.CODIGO.NAME);
        sb.append(", ").append(prefixo).append(Servico.FIELDS.DOCUMENTO.NAME);

        return sb.toString();
    }

    private static Servico getSqlStatementResult(IntegerIt indice, Cursor cursor) {
        Servico servico = new Servico();
        // Takes successive column positions from indice, so the read order here must stay codigo
        // then documento to match getSqlStatement.
        servico.codigo = cursor.getInt(indice.add());
        servico.documento = cursor.getString(indice.add());
        return servico;
    }
}
