/*
 * Stores and reads neighbourhood records in the BAIRRO table, keyed by code and grouped by state
 * and city. Text is normalised on the way in: the state is upper-cased, and the city is
 * upper-cased with accents removed. Queries apply the same normalisation, so filters match what
 * was stored. Writes take an optional database: when it is null they open the writable database
 * and own a transaction, otherwise they join the caller's transaction and leave the commit to it.
 * insert with a list replaces a city's rows, and getSqlStatement and getSqlStatementResult must
 * keep the same column order.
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

public class BairroModel {

	public static final String TABLE = "BAIRRO";

	public static final String PREFIX = "BAI";

	public static final String PREFIX_DOT = PREFIX + ".";

	/**
	 * Same columns and constraints as the BAIRRO table created in DataBaseICI.onCreate, built from
	 * the FIELDS names.
	 */
	public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + 
												FIELDS.CODIGO.NAME + " " + FIELDS.CODIGO.TYPE + " CONSTRAINT PK_BAIRRO_ID PRIMARY KEY, " +
												FIELDS.NOME.NAME + " " + FIELDS.NOME.TYPE + " NOT NULL, " +
												FIELDS.UF.NAME + " " + FIELDS.UF.TYPE + " NOT NULL, " +
												FIELDS.CIDADE.NAME + " " + FIELDS.CIDADE.TYPE + " NOT NULL ) ";
	
	public static interface FIELDS {
		
		public static interface CODIGO {
			
			public static final String NAME = "CODIGO";
			
			public static final String TYPE = "INTEGER";
			
		}
		
		public static interface NOME {
			
			public static final String NAME = "NOME";
			
			public static final String TYPE = "TEXT";
			
		}
		
		public static interface UF {
			
			public static final String NAME = "UF";
			
			public static final String TYPE = "TEXT";
			
		}
		
		public static interface CIDADE {
			
			public static final String NAME = "CIDADE";
			
			public static final String TYPE = "TEXT";
			
		}
		
	}
	
 	/** 
 	 * Código do Bairro
 	 * Ex.: 40562
 	 */
 	@SerializedName( value = "Codigo", alternate = {"identificador"})
 	public long Codigo;
   /**
    * Nome do Bairro.
    * Ex.: Centro
    */
   @SerializedName( value = "Nome", alternate = {"nomeCompleto"})
   public String Nome;
   /**
    * Nome do Estado.
    * Ex.: PR
    */
   public transient String Uf;
   /**
    * Cidade.
    * Ex.: Curitiba
    */
   public transient String Cidade;
   
   /**
    * Returns the first bairro whose name matches ignoring case and accents, or null when none
    * does; a null list throws NullPointerException.
    */
   public static BairroModel findBairro( List<BairroModel> bairros, String bairro) {
	   BairroModel $return = null;
	   String bairroFind = Util.removeAccents(bairro);
	   for(int i = 0; i < bairros.size(); i++) {
		   BairroModel bairroCurrent = bairros.get(i);
		   if ( bairroFind.equalsIgnoreCase( Util.removeAccents(bairroCurrent.Nome))) {
			   $return = bairroCurrent;
			   break;
		   }
	   }
	   return $return;
   }
   
   private static void clear(SQLiteDatabase db, String uf, String cidade) throws Exception {
		boolean commit = db == null ? true : false;
		try {
			if (db == null) {
				db = DataBaseICI.getWriteDatabase();
				db.beginTransaction();
			}
			String where = "";
			// Deletes only the given city's rows when both state and city are present; otherwise
			// the where clause stays empty and the whole table is cleared.
			if (Util.temValor(cidade) && Util.temValor(uf)) {
				where = FIELDS.CIDADE.NAME + " = " + DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())) + " AND " + FIELDS.UF.NAME + " = " + DatabaseUtils.sqlEscapeString(uf.toUpperCase());
			}
			db.delete(TABLE, where, null);
			if (commit) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception exception) {
			if (commit) {
				db.endTransaction();
			}
			exception.printStackTrace();
			throw exception;
		}
	}

	/** Coleção de bairros
	 * @return List<BairroModel>
	 * @throws Exception
	 */
	public static List<BairroModel> getBairrosList(String uf, String cidade) throws Exception {
		SQLiteCursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ").append(getSqlStatement(PREFIX));
			sql.append(" FROM ").append(TABLE).append(" ").append(PREFIX);
			// Filters only when both state and city are given, normalising them the way insert
			// stores them; otherwise every row is returned, ordered by name.
			if (Util.temValor(uf) && Util.temValor(cidade)) {
				sql.append(" WHERE ").append(PREFIX_DOT).append(FIELDS.UF.NAME);
				sql.append(" = ").append(DatabaseUtils.sqlEscapeString(uf.toUpperCase()));
				sql.append(" AND  ").append(PREFIX_DOT).append(FIELDS.CIDADE.NAME);
				sql.append(" = ").append(DatabaseUtils.sqlEscapeString(Util.removeAccents(cidade.toUpperCase())));
			}
			sql.append(" ORDER BY ").append(PREFIX_DOT).append(FIELDS.NOME.NAME);
			SQLiteDatabase db = DataBaseICI.getReadDatabase();
			// Columns come back in getSqlStatement order, so reading starts at index 0.
			cursor = (SQLiteCursor) DataBaseICI.execRead(sql.toString(), db);
			if (cursor == null) {
				return null;
			}
			List<BairroModel> bairros = new ArrayList<BairroModel>();
			while (cursor.moveToNext()) {
				BairroModel bairro = getSqlStatementResult(0, cursor);
				bairros.add(bairro);
			}
			cursor.close();
			return bairros;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw exception;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static BairroModel insert(BairroModel object, SQLiteDatabase db) throws Exception {
		// Rejects a null object, a code of zero or less, and an empty name, state or city; this
		// includes the -1 and -2 codes set by the constructors.
		if (object == null
				|| object.Codigo <= 0
				|| !Util.temValor(object.Nome) 
				|| !Util.temValor(object.Uf) 
				|| !Util.temValor(object.Cidade)) {
			throw new Exception("Não é permitido valores null");
		}
		ContentValues values = new ContentValues();
		values.put(FIELDS.CODIGO.NAME, object.Codigo);
		values.put(FIELDS.NOME.NAME, object.Nome);
		values.put(FIELDS.UF.NAME, object.Uf.toUpperCase());
		values.put(FIELDS.CIDADE.NAME, Util.removeAccents(object.Cidade.toUpperCase()));
		boolean commit = db == null ? true : false;
		try {
			if (db == null) {
				db = DataBaseICI.getWriteDatabase();
				db.beginTransaction();
			}
			// insertOrThrow raises an exception on a duplicate CODIGO, which rolls the insert back
			// here when this method owns the transaction.
			db.insertOrThrow(TABLE, null, values);
			if (commit) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			return object;
		} catch (Exception exception) {
			if (commit) {
				db.endTransaction();
			}
			exception.printStackTrace();
			throw exception;
		}
	}

	public static void insert(List<BairroModel> bairros, String uf, String cidade, SQLiteDatabase db) throws Exception {
		// An empty or null list returns before clearing, so the existing rows stay.
		if (bairros == null || bairros.size() <= 0) {
			return;
		}
		boolean commit = db == null ? true : false;
		try {
			if (db == null) {
				db = DataBaseICI.getWriteDatabase();
				db.beginTransaction();
			}
			// Clearing and inserting share one transaction, so a failed insert also undoes the
			// delete when this method owns the transaction.
			clear(db, uf, cidade);
			for (BairroModel bairro : bairros) {
				// Gson skips the transient Uf and Cidade fields, so they are filled in here, which
				// changes the caller's objects.
				bairro.Uf = uf;
				bairro.Cidade = cidade;
				insert(bairro, db);
			}
			if (commit) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception exception) {
			if (commit) {
				db.endTransaction();
			}
			exception.printStackTrace();
			throw exception;
		}
	}

	public static String getSqlStatement(String prefix) {
		// For prefix BAI the result is " BAI.CODIGO,  BAI.NOME,  BAI.UF,  BAI.CIDADE"; an empty
		// prefix gives bare column names.
		String $return = Util.temValor(prefix) ? " " + prefix + "." : " ";
		StringBuilder sql = new StringBuilder();
		sql.append($return).append(FIELDS.CODIGO.NAME);
		sql.append(", ").append($return).append(FIELDS.NOME.NAME);
		sql.append(", ").append($return).append(FIELDS.UF.NAME);
		sql.append(", ").append($return).append(FIELDS.CIDADE.NAME);
		return sql.toString();
	}

	/**
	 * Reads four consecutive columns starting at index field, so 0 reads columns 0 to 3; the
	 * increments change only the local copy, not the caller's value.
	 */
	public static BairroModel getSqlStatementResult(Integer field, Cursor cursor) throws Exception {
		BairroModel object = new BairroModel();
		object.Codigo = cursor.getLong(field++);
		object.Nome = cursor.getString(field++);
		object.Uf = cursor.getString(field++);
		object.Cidade = cursor.getString(field++);
		return object;
	}
   /**
    * Constrói a classe BairroModel
    *
    */
   public BairroModel() {
	   // The -1 code marks an unsaved bairro, and insert rejects it.
	   this.Codigo = -1;
	   this.Nome = "";
	   this.Uf = "";
	   this.Cidade = "";
   }
   /**
    * Constrói a classe BairroModel e associa atributo Nome
    * @param nome Nome do BairroModel.
    */
   public BairroModel(String nome, String Uf, String Cidade) {
	   // The -2 code likewise fails insert's check until a real code is set.
	   this.Codigo = -2;
	   this.Nome = nome;
	   this.Uf = Uf;
	   this.Cidade = Cidade;
   }
   /**
    * Constrói a classe BairroModel e associa atributos Codigo, Nome, Uf e Cidade
    * @param codigo Código do Bairro
    * Ex.: 40562
    * @param nome Nome do BairroModel.
    * Ex.: Centro
    * @param Uf Nome do Estado.
    * Ex.: PR
    * @param Cidade Nome da Cidade.
    * Ex.: Curitiba
    */
   public BairroModel(long codigo, String nome, String Uf, String Cidade) {
	   this.Codigo = codigo;
	   this.Nome = nome;
	   this.Uf = Uf;
	   this.Cidade = Cidade;
   }
   
   @Override
   public String toString(){
      // Returns only the name, which can be null when built that way.
      return Nome;
   }

}
