/*
 * Maps bus lines to the local SQLite table LINHA_ONIBUS and derives display colors, icons and text
 * colors from the line category. insertList runs a batch in one write transaction and sends each
 * line through insert, which looks up the id and either inserts a new row or hands off to update.
 * Reads build a SELECT over the alias LO with the column list from getSqlStatement, and
 * getSqlStatementResult must read the cursor in that same column order. The nome_busca and
 * categoria_busca columns are written on every save for searching but are never read back.
 */
package br.org.galnonix.ici.appcuritiba.model.onibus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.database.DataBase;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import java.util.ArrayList;
import java.util.List;

public class LinhaOnibus {

    public static final String TABLE = "LINHA_ONIBUS";
    public static final String PREFIX = "LO";
    public static final String PREFIX_DOT = PREFIX + ".";
    /**
     * id is the TEXT primary key, so ids compare as strings. favorita defaults to 0, and new rows
     * get that value because insert never writes the column.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
                FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_LINHA_ONIBUS_ID PRIMARY KEY, " +
                FIELDS.NOME.NAME + " " + FIELDS.NOME.TYPE + " NOT NULL, " +
                FIELDS.SOMENTE_CARTAO.NAME + " " + FIELDS.SOMENTE_CARTAO.TYPE + " NOT NULL, " +
                FIELDS.CATEGORIA.NAME + " " + FIELDS.CATEGORIA.TYPE + " NOT NULL, " +
                FIELDS.COR.NAME + " " + FIELDS.COR.TYPE + " NULL, " +
                FIELDS.TARIFA.NAME + " " + FIELDS.TARIFA.TYPE + " NULL, " +
                FIELDS.NOME_BUSCA.NAME + " " + FIELDS.NOME_BUSCA.TYPE + " NOT NULL, " +
                FIELDS.CATEGORIA_BUSCA.NAME + " " + FIELDS.CATEGORIA_BUSCA.TYPE + " NOT NULL, " +
                FIELDS.FAVORITA.NAME + " " + FIELDS.FAVORITA.TYPE + " DEFAULT 0 NOT NULL " +
            ")";

    /**
     * Column name and SQLite type for each table column, shared by the CREATE statement, the
     * ContentValues keys and the query text.
     */
    public interface FIELDS {
        interface ID {
            String NAME = "id";
            String TYPE = "TEXT";
        }

        interface NOME {
            String NAME = "nome";
            String TYPE = "TEXT";
        }

        interface SOMENTE_CARTAO {
            String NAME = "somenteCartao";
            String TYPE = "TEXT";
        }

        interface CATEGORIA {
            String NAME = "categoria";
            String TYPE = "TEXT";
        }

        interface COR {
            String NAME = "cor";
            String TYPE = "TEXT";
        }

        interface TARIFA {
            String NAME = "tarifa";
            String TYPE = "TEXT";
        }

        interface FAVORITA {
            String NAME = "favorita";
            String TYPE = "INTEGER";
        }

        interface NOME_BUSCA {
            String NAME = "nome_busca";
            String TYPE = "TEXT";
        }

        interface CATEGORIA_BUSCA {
            String NAME = "categoria_busca";
            String TYPE = "TEXT";
        }
    }

    public String id;
    public String nome;
    public String somenteCartao;
    public String categoria;
	public String tarifa;
	
	public String cor;

	/**
	 * sentido, itinerario, sequencia and adaptado have no table column, so rows loaded from the
	 * database leave them at their Java defaults.
	 */
	public String sentido;

    public String itinerario;

    public int sequencia;

    public boolean adaptado;
    /**
     * Mirrors the favorita column and is read as true only when the stored value is exactly 1.
     */
    public boolean favorita;

    /**
     * Runs every insert in one transaction. If any line throws, endTransaction is reached without
     * setTransactionSuccessful, so the whole batch is rolled back and the exception is rethrown.
     * An empty list commits an empty transaction.
     */
    public static void insertList(List<LinhaOnibus> listLinha) throws Exception {
        SQLiteDatabase dataBase = null;
        try {
            dataBase = DataBase.getWriteDatabase();
            dataBase.beginTransaction();

            for(LinhaOnibus linha : listLinha) {
                insert(linha, dataBase);
            }

            // Must come before endTransaction, otherwise the inserted rows are discarded.
            dataBase.setTransactionSuccessful();
            dataBase.endTransaction();
        } catch (Exception ex) {
            if(dataBase != null) {
                dataBase.endTransaction();
            }
            ex.printStackTrace();
            throw ex;
        }
    }

	/**
	 * Inserts the line, or updates it when a row with the same id already exists. nome
	 * must also be non-null, because it is dereferenced below even though only id and categoria
	 * are checked.
	 */
	private static LinhaOnibus insert(LinhaOnibus linha, SQLiteDatabase dataBase) throws Exception {
        // Rejects a missing line, id or categoria before touching the database; categoria is
        // needed to fill categoria_busca below.
        if (linha == null || linha.id == null || linha.categoria == null)
            throw new Exception("Não é permitido valores null");

        // The id is quoted with sqlEscapeString because the clause text goes into the SQL unbound.
        // A match sends the line to update instead of inserting a duplicate key.
        LinhaOnibus linhaBase = getLinhaOnibusByClause(PREFIX_DOT + FIELDS.ID.NAME + " = " + DatabaseUtils.sqlEscapeString(linha.id));
        if (linhaBase == null) {
            try {
                ContentValues values = new ContentValues();

                values.put(FIELDS.ID.NAME, linha.id);

                values.put(FIELDS.NOME.NAME, linha.nome);

                values.put(FIELDS.SOMENTE_CARTAO.NAME, linha.somenteCartao);

                values.put(FIELDS.CATEGORIA.NAME, linha.categoria);

                // cor is stored uppercased so the uppercased filter in getListLinhaByFiltro can
                // match it with LIKE. A null cor stays null, which the column allows.
                values.put(FIELDS.COR.NAME, linha.cor == null ? null : linha.cor.toUpperCase());

                values.put(FIELDS.TARIFA.NAME, linha.tarifa);

                // nome_busca holds the text that getListLinhaByFiltro searches, built with
                // removeAccents and toUpperCase; categoria_busca is filled the same way from
                // categoria.
                values.put(FIELDS.NOME_BUSCA.NAME, Util.removeAccents(linha.nome.toUpperCase()));

                values.put(FIELDS.CATEGORIA_BUSCA.NAME, Util.removeAccents(linha.categoria.toUpperCase()));

                // insertOrThrow raises an exception on a constraint failure instead of returning
                // -1, which makes insertList roll back the batch.
                dataBase.insertOrThrow(TABLE, null, values);

                return linha;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        } else {
            return LinhaOnibus.update(linha, dataBase);
        }
    }

    /**
     * Rewrites every column except id and favorita for the row whose id matches, passed as a bound
     * ? argument. Leaving favorita out keeps a favorite mark when the same line is saved again. If
     * no row matches, nothing is reported.
     */
    private static LinhaOnibus update(LinhaOnibus linha, SQLiteDatabase dataBase) throws Exception {
        if (linha == null || linha.id == null || linha.categoria == null)
            throw new Exception("Não é permitido valores null");

        try {
            ContentValues values = new ContentValues();

            values.put(FIELDS.NOME.NAME, linha.nome);

            values.put(FIELDS.SOMENTE_CARTAO.NAME, linha.somenteCartao);

            values.put(FIELDS.CATEGORIA.NAME, linha.categoria);

            values.put(FIELDS.COR.NAME, "" + linha.cor);

            values.put(FIELDS.TARIFA.NAME, linha.tarifa);

            values.put(FIELDS.NOME_BUSCA.NAME, Util.removeAccents(linha.nome.toUpperCase()));

            values.put(FIELDS.CATEGORIA_BUSCA.NAME, Util.removeAccents(linha.categoria.toUpperCase()));

            dataBase.update(TABLE, values, FIELDS.ID.NAME + " = ?", new String[]{linha.id});

            return linha;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Builds SELECT <columns> FROM LINHA_ONIBUS LO, appends clause raw after WHERE when
     * Util.temValor accepts it, and maps only the first row. Returns null when nothing matches.
     * Callers must escape any values inside clause themselves.
     */
    private static LinhaOnibus getLinhaOnibusByClause(String clause) throws Exception {
        String query;
        Cursor cursor = null;
        LinhaOnibus linha = null;

        try {
            StringBuilder sql = new StringBuilder()
                    .append("SELECT ")
                    .append(LinhaOnibus.getSqlStatement(LinhaOnibus.PREFIX))
                    .append(" FROM ").append(LinhaOnibus.TABLE).append(" ").append(LinhaOnibus.PREFIX);

            if (Util.temValor(clause))
                sql.append(" WHERE ").append(clause);

            query = sql.toString();

            SQLiteDatabase dataBase = DataBase.getReadDatabase();
            cursor = (SQLiteCursor) DataBase.execRead(query, dataBase);
            if (cursor != null && cursor.moveToNext()) {
                // A fresh counter starting at 0, so getSqlStatementResult reads from the first
                // column.
                IntegerIt i = new IntegerIt(0);
                linha = getSqlStatementResult(i, cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Runs in finally, so the cursor is closed even when mapping the row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return linha;
    }

    /**
     * Uses the same query shape as getLinhaOnibusByClause, adds an optional raw ORDER BY, and maps
     * every row. Returns an empty list, not null, when nothing matches.
     */
    private static List<LinhaOnibus> getListLinhaOnibusByClause(String clause, String ordem) throws Exception {
        String query;
        Cursor cursor = null;
        List<LinhaOnibus> listLinha = new ArrayList<>();

        try {
            StringBuilder sql = new StringBuilder()
                    .append("SELECT ")
                    .append(LinhaOnibus.getSqlStatement(LinhaOnibus.PREFIX))
                    .append(" FROM ").append(LinhaOnibus.TABLE).append(" ").append(LinhaOnibus.PREFIX);

            if (Util.temValor(clause))
                sql.append(" WHERE ").append(clause);

            if (Util.temValor(ordem))
                sql.append(" ORDER BY ").append(ordem);

            query = sql.toString();

            SQLiteDatabase dataBase = DataBase.getReadDatabase();
            cursor = (SQLiteCursor) DataBase.execRead(query, dataBase);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The counter is recreated for each row because column indexes start again at
                    // 0 on every row.
                    IntegerIt i = new IntegerIt(0);
                    listLinha.add(getSqlStatementResult(i, cursor));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return listLinha;
    }

    /**
     * Returns null both when no row has the id and when the query fails, so callers cannot tell
     * the two apart. A null idLinha becomes the text null through String.valueOf.
     */
    public static LinhaOnibus getLinhaById(String idLinha) {
        try {
            return getLinhaOnibusByClause(PREFIX_DOT + FIELDS.ID.NAME + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(idLinha)));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Counts rows by running the full column SELECT and reading the cursor's row count. Returns -1
     * on any error, including a null cursor. The finally block closes the cursor after getCount
     * has already produced the return value.
     */
    public static int getCountLinhas() throws Exception {
        String query;
        Cursor cursor = null;

        try {
            StringBuilder sql = new StringBuilder();

            sql.append("SELECT ");
            sql.append(LinhaOnibus.getSqlStatement(LinhaOnibus.PREFIX));
            sql.append(" FROM ").append(LinhaOnibus.TABLE).append(" ").append(LinhaOnibus.PREFIX);

            query = sql.toString();

            SQLiteDatabase dataBase = DataBase.getReadDatabase();
            cursor = (SQLiteCursor) DataBase.execRead(query, dataBase);

            return cursor.getCount();
        } catch (Exception ignore) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a WHERE clause from two optional parts joined by AND: favorita = 1 when
     * somenteFavoritos is set, and a LIKE match of the filter against id, nome_busca, cor and
     * tarifa. With neither part the clause is empty and every line is returned. Results are sorted
     * by id and then nome_busca; because id is TEXT, 100 sorts before 20.
     */
    public static List<LinhaOnibus> getListLinhaByFiltro(String filtro, boolean somenteFavoritos) throws Exception {
        StringBuilder clause = new StringBuilder();

        if (somenteFavoritos)
            clause.append(FIELDS.FAVORITA.NAME +" = 1 ");

        // The filter goes through removeAccents and toUpperCase, the same functions used to fill
        // nome_busca, and is then wrapped in %...% for a contains match.
        if (Util.temValor(filtro)) {
            // Single quotes are doubled so the text stays inside the SQL literal
            String filtro2 = Util.removeAccents(filtro).toUpperCase().replace("'", "''");

            // AND is added only when the favorites condition is already present, giving for
            // example favorita = 1 AND ( id LIKE '%X%' OR ... ).
            if (Util.temValor(clause.toString()))
                clause.append(" AND ");

            clause.append(" (");
            clause.append(FIELDS.ID.NAME).append(" LIKE ").append("'%" + filtro2 + "%'");
            clause.append(" OR ").append(FIELDS.NOME_BUSCA.NAME).append(" LIKE ").append("'%" + filtro2 + "%'");
            clause.append(" OR ").append(FIELDS.COR.NAME).append(" LIKE ").append("'%" + filtro2 + "%'");
            clause.append(" OR ").append(FIELDS.TARIFA.NAME).append(" LIKE ").append("'%" + filtro2 + "%'");
            clause.append(" )");
        }

        return getListLinhaOnibusByClause(clause.toString(), FIELDS.ID.NAME + ", " + FIELDS.NOME_BUSCA.NAME);
    }

    /**
     * Writes 1 or 0 to favorita for the row with linha.id, then mirrors the value on the passed
     * object and returns that same object; linha must be non-null. If no row has that id, the
     * object still changes while the table does not.
     */
    public static LinhaOnibus setFavorita(LinhaOnibus linha, boolean favorita) {
        try {
            SQLiteDatabase dataBase = DataBase.getWriteDatabase();
            ContentValues values = new ContentValues();
            values.put(FIELDS.FAVORITA.NAME, favorita ? 1 : 0);
            dataBase.update(TABLE, values, FIELDS.ID.NAME + " = ?", new String[]{String.valueOf(linha.id)});
            linha.favorita = favorita;
            return linha;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Produces the comma-separated SELECT column list, prefixing each name with prefixo and a dot
     * when given. For LO it yields " LO.id,  LO.nome, ...,  LO.favorita". getSqlStatementResult
     * reads in this exact order, so both must change together.
     */
    private static String getSqlStatement(String prefixo) {
        String prefix = (Util.temValor(prefixo) ? " " + prefixo + "." : " ");
        StringBuilder sql = new StringBuilder();
        sql.append(prefix).append(FIELDS.ID.NAME).append(", ");
        sql.append(prefix).append(FIELDS.NOME.NAME).append(", ");
        sql.append(prefix).append(FIELDS.SOMENTE_CARTAO.NAME).append(", ");
        sql.append(prefix).append(FIELDS.CATEGORIA.NAME).append(", ");
        sql.append(prefix).append(FIELDS.COR.NAME).append(", ");
        sql.append(prefix).append(FIELDS.TARIFA.NAME).append(", ");
        sql.append(prefix).append(FIELDS.FAVORITA.NAME);
        return sql.toString();
    }
	
	/**
	 * Maps the current cursor row into a new LinhaOnibus, advancing i once per column in
	 * getSqlStatement order.
	 */
	private static LinhaOnibus getSqlStatementResult(IntegerIt i, Cursor cursor) {
        LinhaOnibus linhaOnibus = new LinhaOnibus();
        linhaOnibus.id = cursor.getString(i.add());
        linhaOnibus.nome = cursor.getString(i.add());
        linhaOnibus.somenteCartao = cursor.getString(i.add());
        linhaOnibus.categoria = cursor.getString(i.add());
        linhaOnibus.cor= cursor.getString(i.add());
        linhaOnibus.tarifa = cursor.getString(i.add());
        linhaOnibus.favorita = cursor.getInt(i.add()) == 1;
        return linhaOnibus;
	}

    /**
     * Returns nome, which is null if the line has no name set.
     */
    @Override
    public String toString() {
        return this.nome;
    }

    /**
     * True when categoria is CIRCULAR CENTRO or JARDINEIRA in any letter case, or when the name,
     * after removeAccents and uppercasing, contains HOSPITAIS or HORARIO. categoria must be
     * non-null.
     */
    public boolean isCircular() {
        if (this.categoria.equalsIgnoreCase("CIRCULAR CENTRO")) {
            return true;
        }

        if(this.categoria.equalsIgnoreCase("JARDINEIRA")) {
            return true;
        }

        if (Util.removeAccents(nome).toUpperCase().indexOf("HOSPITAIS") != -1) {
            return true;
        }

        if (Util.removeAccents(nome).toUpperCase().indexOf("HORARIO") != -1) {
            return true;
        }

        return false;
    }

    /**
     * Uppercases categoria first because getResourceCorLinha matches only exact uppercase labels.
     */
    public int getCorLinha() {
        return this.getCorLinha(this.categoria.toUpperCase());
    }

    /**
     * cat is passed through unchanged, so callers must supply the uppercase form; "Troncal" would
     * fall through to onibus_default.
     */
    public int getCorLinha(String cat) {
        return Util.getColor(this.getResourceCorLinha(cat));
    }

    /**
     * The lookup is case- and accent-sensitive. LIGEIRÃO matches only with the tilde, and any
     * unknown label, including LIGEIRAO, maps to onibus_default. A null cat throws
     * NullPointerException.
     */
    public int getResourceCorLinha(String cat) {
        switch (cat) {
            case "CIRCULAR CENTRO":
                return R.color.onibus_circular_centro;

            case "CONVENCIONAL":
                return R.color.onibus_convencional;

            case "ALIMENTADOR":
                return R.color.onibus_alimentador;

            case "TRONCAL":
                return R.color.onibus_troncal;

            case "JARDINEIRA":
                return R.color.onibus_jardineiro;

            case "EXPRESSO":
                return R.color.onibus_expresso;

            case "MADRUGUEIRO":
                return R.color.onibus_madrugueiro;

            case "LINHA DIRETA":
                return R.color.onibus_linha_direta;

            case "LIGEIRÃO":
                return R.color.onibus_ligeirao;

            case "INTERBAIRROS":
                return R.color.onibus_interbairros;

            default:
                return R.color.onibus_default;
        }
    }

    public int getCorTexto() {
        return this.getCorTexto(this.categoria.toUpperCase());
    }

    /**
     * Uppercases cat itself, so mixed case works here. Six categories get sac_white, and
     * everything else, including unknown labels, gets sac_black.
     */
    public int getCorTexto(String cat) {
        cat = cat.toUpperCase();

        switch (cat) {
            case "CIRCULAR CENTRO":
            case "MADRUGUEIRO":
            case "INTERBAIRROS":
            case "EXPRESSO":
            case "LINHA DIRETA":
            case "LIGEIRÃO":
                return Util.getColor(R.color.sac_white);

            case "ALIMENTADOR":
            case "CONVENCIONAL":
            case "TRONCAL":
            case "JARDINEIRA":
            default:
                return Util.getColor(R.color.sac_black);
        }
    }

    /**
     * Picks the icon by the uppercased categoria. CONVENCIONAL, TRONCAL and unknown categories
     * share icn_onibus_amarelo.
     */
    public int getIconeLinha() {
        switch (this.categoria.toUpperCase()) {
            case "CIRCULAR CENTRO":
                return R.drawable.icn_onibus_branco;

            case "MADRUGUEIRO":
                return R.drawable.icn_onibus_madrugada;

            case "INTERBAIRROS":
                return R.drawable.icn_onibus_verde;

            case "EXPRESSO":
                return R.drawable.icn_onibus_vermelho;

            case "LINHA DIRETA":
                return R.drawable.icn_onibus_cinza;

            case "LIGEIRÃO":
                return R.drawable.icn_onibus_azul;

            case "JARDINEIRA":
                return R.drawable.icn_onibus_turismo;

            case "ALIMENTADOR":
                return R.drawable.icn_onibus_laranja;

            case "CONVENCIONAL":
            case "TRONCAL":
            default:
                return R.drawable.icn_onibus_amarelo;
        }
    }

    /**
     * Uses the same category mapping as getIconeLinha but returns the ponto_ drawables, so keep
     * both switches aligned when adding a category.
     */
    public int getIconeInicial() {
        switch (this.categoria.toUpperCase()) {
            case "CIRCULAR CENTRO":
                return R.drawable.ponto_branco;

            case "MADRUGUEIRO":
                return R.drawable.ponto_madrugueiro;

            case "INTERBAIRROS":
                return R.drawable.ponto_verde;

            case "EXPRESSO":
                return R.drawable.ponto_vermelho;

            case "LINHA DIRETA":
                return R.drawable.ponto_cinza;

            case "LIGEIRÃO":
                return R.drawable.ponto_azul;

            case "JARDINEIRA":
                return R.drawable.ponto_turismo;

            case "ALIMENTADOR":
                return R.drawable.ponto_laranja;

            case "CONVENCIONAL":
            case "TRONCAL":
            default:
                return R.drawable.ponto_amarelo;
        }
    }

    /**
     * Expects exactly INICIO or FIM. Any other value returns 0, which is not a valid resource id,
     * so callers must check the result.
     */
    public int getResourcePinInicioFim(String tipo) {
        switch (tipo) {
            case "INICIO":
                return R.drawable.icn_localizacao_usuario;

            case "FIM":
                return R.drawable.icn_pin_caixa_busca;

            default:
                return 0;
        }
    }
}
