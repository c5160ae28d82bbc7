/*
 * Opens the library's SQLite database through one shared helper instance and holds the schema for
 * the address tables. The public constructors record the chosen file name and version in private
 * preferences. The static accessors later build the shared helper from those saved values, or from
 * the defaults when none are saved, so both paths open the same file. startDatabase lets a caller
 * install its own instance as the shared one. Every preferences and lazy-construction path reads
 * Constants.activity, which must be set before any of them run.
 */
package br.org.galnonix.ici.icilibrary.model.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

public class DataBaseICI extends SQLiteOpenHelper {

    /**
     * Name and version pair stored as JSON in preferences; the constructor replaces an empty name,
     * or a version of zero or less, with the defaults.
     */
    protected class DataBaseProperties {

        protected String name;

        protected int version;

        protected DataBaseProperties(String name, int version) {
            this.name = !Util.temValor(name) ? DATABASE_NAME : name;
            this.version = version <= 0 ? DATABASE_VERSION : version;
        }

    }

    private static final String PREFERENCES_DB = "PREFERENCES_DB";

    private static final String PREFERENCES_PROPERTIES = "PREFERENCES_PROPERTIES";

    private static final String DATABASE_NAME = "icilibrary.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Shared helper returned by getDatabase; it is set lazily there or by startDatabase and is
     * never cleared.
     */
    protected static DataBaseICI dataBase = null;

    /**
     * This and databaseVersion fall back to the defaults when no properties were saved, or when a
     * saved value is empty or not positive.
     */
    private static String databaseName(DataBaseProperties dataBaseProperties){
        return dataBaseProperties != null && Util.temValor(dataBaseProperties.name) ? dataBaseProperties.name : DATABASE_NAME;
    }

    private static int databaseVersion(DataBaseProperties dataBaseProperties){
        return dataBaseProperties == null || dataBaseProperties.version <= 0 ? DATABASE_VERSION : dataBaseProperties.version;
    }

    public static Cursor execRead(String sql, SQLiteDatabase db) throws Exception {
        return execRead(sql, null, db);
    }

    /**
     * Runs a raw query on the given database, or on the shared readable one when db is null; the
     * caller owns the returned cursor and must close it. Failures are logged and rethrown.
     */
    public static Cursor execRead(String sql, String[] selectionArgs, SQLiteDatabase db) throws Exception {
        try{
            if(db == null) db = getDatabase().getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            return cursor;
        }catch(Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns null when nothing was saved, which makes getDatabase use the default name and
     * version.
     */
    private static DataBaseProperties getDataBaseProperties(){
        SharedPreferences preferences = Constants.activity.getSharedPreferences(PREFERENCES_DB, Context.MODE_PRIVATE);
        if (preferences.contains(PREFERENCES_PROPERTIES)) {
            String strProperties = preferences.getString(PREFERENCES_PROPERTIES, "");
            Gson gson = new Gson();
            DataBaseProperties dataBaseProperties = gson.fromJson(strProperties, DataBaseProperties.class);
            return dataBaseProperties;
        }
        return null;
    }

    /**
     * Builds the shared helper from the saved properties on first use.
     */
    private static DataBaseICI getDatabase(){
        if(dataBase == null) {
            DataBaseProperties dataBaseProperties = getDataBaseProperties();
            dataBase = new DataBaseICI(dataBaseProperties);
        }
        return dataBase;
    }

    public static SQLiteDatabase getReadDatabase() {
        return getDatabase().getReadableDatabase();
    }

    public static SQLiteDatabase getWriteDatabase() {
        return getDatabase().getWritableDatabase();
    }

    private void saveDataBaseProperties(String name, int version){
        SharedPreferences preferences = Constants.activity.getSharedPreferences(PREFERENCES_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String strProperties = gson.toJson(new DataBaseProperties(name, version));
        editor.putString(PREFERENCES_PROPERTIES, strProperties);
        // commit writes synchronously, so the properties are on disk before the constructor
        // returns.
        editor.commit();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            System.out.println("Criando banco de dados ICI Library...");
            // Drops and recreates all five tables in one transaction, so running it discards
            // existing data. On failure, the transaction ends without being marked successful and
            // is rolled back before the exception is rethrown.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS ESTADO");
            db.execSQL("DROP TABLE IF EXISTS CIDADE");
            db.execSQL("DROP TABLE IF EXISTS TIPOLOGRADOURO");
            db.execSQL("DROP TABLE IF EXISTS ENDERECO");
            db.execSQL("DROP TABLE IF EXISTS BAIRRO");

            db.execSQL("CREATE TABLE IF NOT EXISTS ESTADO(_id INTEGER CONSTRAINT PK_ESTADO_ID PRIMARY KEY, UF TEXT NOT NULL, ESTADO TEXT NULL, CONSTRAINT UN_ESTADO_UF UNIQUE (UF) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS CIDADE(ID INTEGER CONSTRAINT PK_CIDADE_ID PRIMARY KEY, NOME TEXT NOT NULL, ABREV TEXT NULL, TIPO_CIDADE TEXT NULL, UF TEXT NOT NULL )");
            db.execSQL("CREATE TABLE IF NOT EXISTS TIPOLOGRADOURO(_id INTEGER CONSTRAINT PK_TIPOLOGRADOURO_ID PRIMARY KEY, TIPO TEXT NOT NULL, UF TEXT NOT NULL, CIDADE TEXT NOT NULL, CONSTRAINT UN_TIPOLOGRADOURO_UF UNIQUE (TIPO, UF) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS ENDERECO(_id INTEGER CONSTRAINT PK_ENDERECO_ID PRIMARY KEY, CEP TEXT NULL, TipoLogradouro TEXT NULL, Logradouro TEXT NULL, LogradouroBusca TEXT NULL, Numero INTEGER NULL, Complemento TEXT NULL, Transversal1 TEXT NULL, Cidade TEXT NULL, Estado TEXT NULL, Latitude TEXT NULL, Longitude TEXT NULL, BairroCodigo INTEGER NOT NULL, BairroNome TEXT NOT NULL, BairroNomeBusca TEXT NOT NULL, Tipo INTEGER NOT NULL ) ");
            db.execSQL("CREATE TABLE IF NOT EXISTS BAIRRO(CODIGO INTEGER CONSTRAINT PK_BAIRRO_ID PRIMARY KEY, NOME TEXT NOT NULL, UF TEXT NOT NULL, CIDADE TEXT NOT NULL ) ");

            db.setTransactionSuccessful();
            db.endTransaction();
            System.out.println("Banco de dados ICI Library criado com sucesso!!!");
        } catch (Exception e) {
            db.endTransaction();
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turns on foreign key enforcement for each connection as it opens.
        db.execSQL("PRAGMA foreign_keys = ON");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change rebuilds the schema through onCreate, erasing the stored rows.
        if (newVersion != oldVersion) {
            onCreate(db);
            db.setVersion(newVersion);
        }
    }

    public DataBaseICI(Context context) {
        this(context, DATABASE_NAME, DATABASE_VERSION);
    }

    /**
     * Saving the name and version lets the static accessors reopen this same database file later.
     */
    public DataBaseICI(Context context, String name, int version) {
        super(context, name, null, version);
        saveDataBaseProperties(name, version);
    }

    /**
     * Used only by getDatabase; it saves no properties, so the preferences keep what was loaded.
     */
    private DataBaseICI(DataBaseProperties dataBaseProperties){
        super(Constants.activity, databaseName(dataBaseProperties), null, databaseVersion(dataBaseProperties));
    }

    /**
     * Salva uma referência ao banco de dados
     */
    public void startDatabase() {
        // Makes this instance the shared one used by the static accessors.
        dataBase = this;
        // Inicia uma conexão com o banco de dados.
        Runnable createDb = new Runnable() {
            @Override
            public void run() {
                if(dataBase != null) dataBase.getReadableDatabase();
            }
        };
        // run is called directly, so the database is opened or created on the calling thread
        // before startDatabase returns.
        createDb.run();
    }

}
