/*
 * Names the app's SQLite database file and version and builds its tables when the database is
 * created, on top of DataBaseICI. startDataBase makes an instance and calls startDatabase on it.
 * onCreate first runs the base class's own creation, then rebuilds the bus line table and runs the
 * service table script inside one transaction.
 */
package br.org.galnonix.ici.appcuritiba.model.database;

import android.database.sqlite.SQLiteDatabase;

import br.org.galnonix.ici.appcuritiba.model.Servico;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;

public class DataBase extends DataBaseICI {

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "appcuritiba.db";

    /**
     * Private, so instances come only from startDataBase; the activity held in Constants is passed
     * to the base constructor.
     */
    private DataBase() {
        super(Constants.activity, DATABASE_NAME, DATABASE_VERSION);
    }

    public static void startDataBase() {
        DataBase dataBase = new DataBase();
        dataBase.startDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        try {
            super.onCreate(database);

            System.out.println("Criando banco de dados Curitiba 156...");
            database.beginTransaction();
            // Dropping first makes the table always match the schema below, even if an older one
            // exists.
            database.execSQL("DROP TABLE IF EXISTS LINHA_ONIBUS");
            database.execSQL("CREATE TABLE IF NOT EXISTS LINHA_ONIBUS(" +
                    "id TEXT CONSTRAINT PK_LINHA_ONIBUS_ID PRIMARY KEY, " +
                    "nome TEXT NOT NULL, " +
                    "somenteCartao TEXT NOT NULL, " +
                    "categoria TEXT NOT NULL, " +
                    "cor TEXT NULL, " +
                    "tarifa TEXT NULL, " +
                    "nome_busca TEXT NOT NULL, " +
                    "categoria_busca TEXT NOT NULL, " +
                    "favorita INTEGER DEFAULT 0 NOT NULL " +
                    ")");
            // Servico supplies its own CREATE statement, run in the same transaction as the bus
            // line table.
            database.execSQL(Servico.CREATE);

            database.setTransactionSuccessful();
            database.endTransaction();
            System.out.println("Banco de dados AppCuritiba criado com sucesso!!!");
        } catch (Exception e) {
            // Ending without setTransactionSuccessful rolls back the table changes; the exception
            // is then rethrown so creation fails instead of leaving a partial schema.
            database.endTransaction();
            e.printStackTrace();
            throw e;
        }
    }
}
