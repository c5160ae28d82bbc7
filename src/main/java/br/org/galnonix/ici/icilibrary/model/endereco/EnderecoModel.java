/*
 * Holds one street address and maps it to the ENDERECO SQLite table. Constructors fill it from
 * free text, device or map coordinates, a geocoder Address, Google request or autocomplete
 * objects, or a LogradouroModel, and most of them call setTipoLogradouro to move the first word of
 * the street name into TipoLogradouro. The toString variants build display and search strings from
 * the same fields. Coordinates are kept as text and parsed on demand by getCoordenada. The static
 * insert, update and clear methods either work inside a database the caller passes in or open the
 * writable database and run their own transaction. getSqlStatement and getSqlStatementResult must
 * list and read the columns in the same order.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.Log;

import br.org.galnonix.ici.icilibrary.controller.client.google.Rota;
import br.org.galnonix.ici.icilibrary.controller.client.request.google.GoogleCoordenadaRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.google.GoogleAutoCompleteResponse;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.database.DataBaseICI;
import br.org.galnonix.ici.icilibrary.model.database.IntegerIt;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Modelo para armazenar um endereco
 */
public class EnderecoModel implements BaseColumns {

    public static final String PREFIX = "END";
    public static final String PREFIX_DOT = PREFIX + ".";

    public static final String TABLE = "ENDERECO";
    /**
     * Only the neighbourhood columns and TIPO are NOT NULL, so an insert fails when Bairro.Nome is
     * null. The _id INTEGER PRIMARY KEY column is SQLite's row id, which is the value
     * insertOrThrow returns.
     */
    public static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" +
            FIELDS.ID.NAME + " " + FIELDS.ID.TYPE + " CONSTRAINT PK_ENDERECO_ID PRIMARY KEY, " +
            FIELDS.CEP.NAME + " " + FIELDS.CEP.TYPE + " NULL, " +
            FIELDS.TIPOLOGRADOURO.NAME + " " + FIELDS.TIPOLOGRADOURO.TYPE + " NULL, " +
            FIELDS.LOGRADOURO.NAME + " " + FIELDS.LOGRADOURO.TYPE + " NULL, " +
            FIELDS.LOGRADOURO_BUSCA.NAME + " " + FIELDS.LOGRADOURO_BUSCA.TYPE + " NULL, " +
            FIELDS.NUMERO.NAME + " " + FIELDS.NUMERO.TYPE + " NULL, " +
            FIELDS.COMPLEMENTO.NAME + " " + FIELDS.COMPLEMENTO.TYPE + " NULL, " +
            FIELDS.TRANSVERSAL1.NAME + " " + FIELDS.TRANSVERSAL1.TYPE + " NULL, " +
            FIELDS.CIDADE.NAME + " " + FIELDS.CIDADE.TYPE + " NULL, " +
            FIELDS.ESTADO.NAME + " " + FIELDS.ESTADO.TYPE + " NULL, " +
            FIELDS.LATITUDE.NAME + " " + FIELDS.LATITUDE.TYPE + " NULL, " +
            FIELDS.LONGITUDE.NAME + " " + FIELDS.LONGITUDE.TYPE + " NULL, " +
            FIELDS.BAIRRO_CODIGO.NAME + " " + FIELDS.BAIRRO_CODIGO.TYPE + " NOT NULL, " +
            FIELDS.BAIRRO_NOME.NAME + " " + FIELDS.BAIRRO_NOME.TYPE + " NOT NULL, " +
            FIELDS.BAIRRO_BUSCA.NAME + " " + FIELDS.BAIRRO_BUSCA.TYPE + " NOT NULL, " +
            FIELDS.TIPO.NAME + " " + FIELDS.TIPO.TYPE + " NOT NULL " +
            ") ";

    /**
     * Identificador unico
     */
    public transient long id;

    /**
     * Tipo do logradouro
     */
    public String TipoLogradouro;

    /**
     * Nome do Endereco
     */
    public String Logradouro;

    /**
     * Numero do logradouro, quando definido
     */
    public String Numero;

    /**
     * Complemento
     */
    public String Complemento;

    /**
     * CEP
     */
    public String CEP;

    /**
     * Transversal 1
     */
    public String Transversal1;

    /**
     * Nome da cidade
     */
    public String Cidade;

    /**
     * Nome do estado
     */
    public String Estado;

    /**
     * Uf - ignorado no Database
     */
    public String Uf;

    /**
     * Latitude no banco de dados esta em formato de texto.
     */
    public String Latitude;

    /**
     * Longitude no banco de dados esta em formato de texto.
     */
    public String Longitude;

    /**
     * Bairro
     */
    public BairroModel Bairro;

    /**
     * Map marker for this address; it is transient, like id, so default Java serialization skips
     * it.
     */
    public transient Marker marker;

    /**
     * insert and clear take the official flag as a parameter and write it to TIPO; neither of them
     * reads this field.
     */
    public boolean Oficial;

    /**
     * Routes cached per destination coordinate. The list stays null until the first putRota call,
     * so anything reading it must handle null.
     */
    public List<Rota> rotas = null;

    public List<Object> pontosOnibus = null;

    /**
     * Set to true only by the Location and LatLng constructors, whose objects carry nothing but
     * coordinates.
     */
    public boolean fromMap = false;

    /**
     * Campos
     */
    public interface FIELDS {

        interface ID {
            public final static String NAME = BaseColumns._ID;
            public final static String TYPE = "INTEGER";
        }

        interface CEP {
            public final static String NAME = "CEP";
            public final static String TYPE = "TEXT";
        }

        interface TIPOLOGRADOURO {
            public final static String NAME = "TipoLogradouro";
            public final static String TYPE = "TEXT";
        }

        interface LOGRADOURO {
            public final static String NAME = "Logradouro";
            public final static String TYPE = "TEXT";
        }

        interface LOGRADOURO_BUSCA {
            public final static String NAME = "LogradouroBusca";
            public final static String TYPE = "TEXT";
        }

        interface NUMERO {
            public final static String NAME = "Numero";
            public final static String TYPE = "INTEGER";
        }

        interface COMPLEMENTO {
            public final static String NAME = "Complemento";
            public final static String TYPE = "TEXT";
        }

        interface TRANSVERSAL1 {
            public final static String NAME = "Transversal1";
            public final static String TYPE = "TEXT";
        }

        interface CIDADE {
            public final static String NAME = "Cidade";
            public final static String TYPE = "TEXT";
        }

        interface ESTADO {
            public final static String NAME = "Estado";
            public final static String TYPE = "TEXT";
        }

        interface LATITUDE {
            public final static String NAME = "Latitude";
            public final static String TYPE = "TEXT";
        }

        interface LONGITUDE {
            public final static String NAME = "Longitude";
            public final static String TYPE = "TEXT";
        }

        interface BAIRRO_CODIGO {
            public final static String NAME = "BairroCodigo";
            public final static String TYPE = "INTEGER";
        }

        interface BAIRRO_NOME {
            public final static String NAME = "BairroNome";
            public final static String TYPE = "TEXT";
        }

        interface BAIRRO_BUSCA {
            public final static String NAME = "BairroNomeBusca";
            public final static String TYPE = "TEXT";
        }

        interface TIPO {
            public final static String NAME = "Tipo";
            public final static String TYPE = "INTEGER";
        }
    }

    /**
     * Construtor para endereco feito a partir de uma string.
     */
    public EnderecoModel(String nomeEndereco) {
        fromMap = false;
        // Example: "Rua das Flores, 123" gives Numero "123", and the replace below then leaves
        // Logradouro as "Rua das Flores".
        Numero = getNumero(nomeEndereco);
        // The commas and the number's last occurrence, where getNumero took it from, are removed;
        // the same digits earlier in the street name stay. An empty number leaves the name as is.
        Logradouro = nomeEndereco.replace(",", "").replaceFirst("(.*)" + Pattern.quote(Numero), "$1").trim();
        // Runs after the number is stripped, so the example ends with TipoLogradouro "Rua" and
        // Logradouro "das Flores". Bairro stays null in this constructor.
        setTipoLogradouro();
        Uf = Constants.UF;
        Cidade = Constants.CIDADE;
    }


    /**
     * Starts every text field as an empty string and Bairro as an empty BairroModel;
     * getSqlStatementResult relies on that non-null Bairro. Numero and Transversal1 stay null.
     */
    public EnderecoModel() {
        fromMap = false;
        this.TipoLogradouro = "";
        this.Logradouro = "";
        this.Complemento = "";
        this.Cidade = "";
        this.Estado = "";
        this.Uf = "";
        this.Latitude = "";
        this.Longitude = "";
        this.CEP = "";
        this.Bairro = new BairroModel();
        fromMap = false;
    }

    /**
     * Fills only the coordinates, as text built from the double values. Bairro stays null, so
     * insert rejects this object until a Bairro is set. A null location gives empty strings, for
     * which getCoordenada returns null.
     */
    public EnderecoModel(Location location) {
        fromMap = true;
        if (location != null) {
            this.Latitude = "" + location.getLatitude();
            this.Longitude = "" + location.getLongitude();
        } else {
            this.Latitude = "";
            this.Longitude = "";
        }
    }

    /**
     * Same as the Location constructor, but for a map LatLng.
     */
    public EnderecoModel(LatLng latLng) {
        fromMap = true;
        if (latLng != null) {
            this.Latitude = "" + latLng.latitude;
            this.Longitude = "" + latLng.longitude;
        } else {
            this.Latitude = "";
            this.Longitude = "";
        }
    }

    /**
     * Every field comes from setEnderecoByAddress, so a null address leaves all fields null.
     */
    public EnderecoModel(Address address) {
        fromMap = false;
        setEnderecoByAddress(address);
    }

    /**
     * The street type is split off as soon as Logradouro is set. The neighbourhood gets code -1
     * because the request supplies only its name, and uf fills both Estado and Uf.
     */
    public EnderecoModel(GoogleCoordenadaRequest googleCoordenadaRequest) {
        fromMap = false;
        this.CEP = googleCoordenadaRequest.cep;
        this.Logradouro = googleCoordenadaRequest.logradouro;
        setTipoLogradouro();
        this.Numero = googleCoordenadaRequest.numero;

        this.Bairro = new BairroModel(-1L, googleCoordenadaRequest.bairro, googleCoordenadaRequest.uf, googleCoordenadaRequest.cidade);
        this.Cidade = googleCoordenadaRequest.cidade;
        this.Estado = googleCoordenadaRequest.uf;
        this.Uf = googleCoordenadaRequest.uf;

        this.Latitude = googleCoordenadaRequest.latitude;
        this.Longitude = googleCoordenadaRequest.longitude;
    }

    /**
     * Same as the one-argument constructor below, except that Numero is also set, from the
     * caller's argument.
     */
    public EnderecoModel(GoogleAutoCompleteResponse googleAutoCompleteResponse, String numero) {
        fromMap = false;
        this.Logradouro = googleAutoCompleteResponse.logradouro;
        setTipoLogradouro();
        this.Numero = numero;
        this.Bairro = new BairroModel(-1L, googleAutoCompleteResponse.bairro, googleAutoCompleteResponse.estado, googleAutoCompleteResponse.cidade);
        this.Cidade = googleAutoCompleteResponse.cidade;
        this.Estado = googleAutoCompleteResponse.estado;
        this.Uf = googleAutoCompleteResponse.estado;
        this.Latitude = googleAutoCompleteResponse.latitude;
        this.Longitude = googleAutoCompleteResponse.longitude;
        this.CEP = googleAutoCompleteResponse.cep;
    }

    /**
     * Numero stays null. The neighbourhood gets code -1, and the response's estado fills both
     * Estado and Uf.
     */
    public EnderecoModel(GoogleAutoCompleteResponse googleAutoCompleteResponse) {
        fromMap = false;
        this.Logradouro = googleAutoCompleteResponse.logradouro;
        setTipoLogradouro();
        this.Bairro = new BairroModel(-1L, googleAutoCompleteResponse.bairro, googleAutoCompleteResponse.estado, googleAutoCompleteResponse.cidade);
        this.Cidade = googleAutoCompleteResponse.cidade;
        this.Estado = googleAutoCompleteResponse.estado;
        this.Uf = googleAutoCompleteResponse.estado;
        this.Latitude = googleAutoCompleteResponse.latitude;
        this.Longitude = googleAutoCompleteResponse.longitude;
        this.CEP = googleAutoCompleteResponse.cep;
    }

    /**
     * The street type arrives already separated, so setTipoLogradouro is not called. Coordinates
     * start empty, and Bairro falls back to an empty BairroModel when no initial neighbourhood is
     * given.
     */
    public EnderecoModel(LogradouroModel logradouroModel) {
        fromMap = false;
        this.CEP = logradouroModel.cep;
        this.Logradouro = logradouroModel.logradouro;
        this.TipoLogradouro = logradouroModel.tipoLogradouro;
        this.Numero = null;
        this.Cidade = logradouroModel.nomeCidade;
        this.Estado = logradouroModel.siglaEstado;
        this.Uf = logradouroModel.siglaEstado;
        if (logradouroModel.bairro != null && logradouroModel.bairro.bairroInicial != null) {
            this.Bairro = logradouroModel.bairro.bairroInicial;
        } else {
            this.Bairro = new BairroModel();
        }
        this.Latitude = "";
        this.Longitude = "";
    }

    /**
     * Copies a geocoder Address into this object; a null address changes nothing. Bairro and the
     * coordinates are replaced only when the Address supplies them.
     */
    public void setEnderecoByAddress(Address address) {
        if (address != null) {
            this.Logradouro = address.getThoroughfare();
            setTipoLogradouro();
            String numero = address.getFeatureName();
            // The feature name is kept as the number only when it is all digits. The pattern \d*
            // also matches an empty string.
            if (numero != null && numero.matches("\\d*")) {
                this.Numero = numero;
            } else {
                this.Numero = "";
            }
            this.CEP = address.getPostalCode();

            if (Util.temValor(this.CEP)) {
                // Reduces the postal code to its digits, e.g. "01310-100" becomes "01310100".
                this.CEP = this.CEP.replace("-", "").replace(" ", "");
            }

            this.Uf = UfModel.getUF(address.getAdminArea());
            this.Cidade = address.getSubAdminArea();

            String bairro = address.getSubLocality();

            // Bairro is replaced only when the geocoder gives a sub-locality; otherwise the
            // earlier neighbourhood stays.
            if (Util.temValor(bairro)) {
                this.Bairro = new BairroModel(bairro, Uf, Cidade);
            }

            if (address.hasLatitude() && address.hasLongitude()) {
                this.Latitude = Double.toString(address.getLatitude());
                this.Longitude = Double.toString(address.getLongitude());
            }
        }
    }

    /**
     * Splits Logradouro on single spaces, moves the first word to TipoLogradouro and rejoins the
     * rest: "Avenida Paulista Norte" gives "Avenida" and "Paulista Norte". A one-word or empty
     * name leaves both fields unchanged. Calling the method twice splits off a second word.
     */
    public void setTipoLogradouro() {
        String sTipo = "";
        String sNome = "";
        if (Util.temValor(Logradouro)) {
            String[] array = Logradouro.split(" ");
            if (array != null && array.length > 1) {
                sTipo = array[0];
                sNome = array[1];

                for (int i = 2; i < array.length; i++) {
                    sNome += " " + array[i];
                }
                this.TipoLogradouro = sTipo;
                this.Logradouro = sNome;
            }
        }
    }

    /**
     * Unlike the other builders, this one appends Logradouro without checking it and also adds the
     * CEP, e.g. "Rua das Flores, 123 - Centro - 01310100".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (Util.temValor(this.TipoLogradouro)) {
            sb.append(this.TipoLogradouro).append(" ");
        }

        sb.append(this.Logradouro);

        if (Util.temValor(this.Numero)) {
            sb.append(", ").append(this.Numero);
        }

        if (Bairro != null && Util.temValor(this.Bairro.Nome)) {
            sb.append(" - ").append(this.Bairro.Nome);
        }

        if (Util.temValor(this.CEP)) {
            sb.append(" - ").append(this.CEP);
        }

        return sb.toString();
    }

    public String toStringShort() {
        return toStringShort(false);
    }

    /**
     * The flag decides whether the neighbourhood name is appended after " - "; toStringShort()
     * leaves it out.
     */
    public String toStringShort(boolean bairro) {
        StringBuilder sb = new StringBuilder();

        if (Util.temValor(this.TipoLogradouro)) {
            sb.append(this.TipoLogradouro).append(" ");
        }

        if (Util.temValor(this.Logradouro)) {
            sb.append(this.Logradouro);
        }

        if (Util.temValor(this.Numero)) {
            sb.append(", ").append(this.Numero);
        }

        if (bairro && Bairro != null && Util.temValor(this.Bairro.Nome)) {
            sb.append(" - ").append(this.Bairro.Nome);
        }

        return sb.toString();
    }

    /**
     * Appends the city and Uf after the neighbourhood, each after a comma, but no CEP.
     */
    public String toStringFull() {
        StringBuilder sb = new StringBuilder();

        if (Util.temValor(this.TipoLogradouro)) {
            sb.append(this.TipoLogradouro).append(" ");
        }
        if (Util.temValor(this.Logradouro)) {
            sb.append(this.Logradouro);
        }
        if (Util.temValor(this.Numero)) {
            sb.append(", ").append(this.Numero);
        }

        if (Bairro != null && Util.temValor(this.Bairro.Nome)) {
            sb.append(" - ").append(this.Bairro.Nome);
        }

        if (Util.temValor(this.Cidade)) {
            sb.append(", ").append(this.Cidade);
        }

        if (Util.temValor(this.Uf)) {
            sb.append(", ").append(this.Uf);
        }

        return sb.toString();
    }

    /**
     * Always yields four comma-separated parts, filling gaps with defaults: a missing number
     * becomes "0", and a missing city or Uf falls back to Constants.CIDADE and Constants.UF. For
     * example, with only "Rua das Flores" set, the result is "Rua das Flores, 0, " followed by the
     * two constants.
     */
    public String toStringBusca() {
        StringBuilder sb = new StringBuilder();

        if (Util.temValor(this.TipoLogradouro)) {
            sb.append(this.TipoLogradouro).append(" ");
        }

        if (Util.temValor(this.Logradouro)) {
            sb.append(this.Logradouro);
        }

        if (Util.temValor(this.Numero)) {
            sb.append(", ").append(this.Numero);
        } else {
            sb.append(", ").append("0");
        }

        if (Util.temValor(this.Cidade)) {
            sb.append(", ").append(this.Cidade);
        } else {
            sb.append(", ").append(Constants.CIDADE);
        }

        if (Util.temValor(this.Uf)) {
            sb.append(", ").append(this.Uf);
        } else {
            sb.append(", ").append(Constants.UF);
        }

        return sb.toString();
    }


    /**
     * If a route to the same coordinate already exists, only its rotas list is swapped, so the old
     * object keeps its position. Otherwise the list is created on first use and the new route is
     * appended.
     */
    public void putRota(Rota rota) {
        Rota old = getRota(rota.lat, rota.lng);

        if (old != null) {
            old.rotas = rota.rotas;
        } else {
            if (rotas == null) {
                rotas = new ArrayList<>();
            }
            rotas.add(rota);
        }
    }

    /**
     * Matches by exact double equality, so the coordinates must be identical values, not just
     * close ones. Returns null when nothing matches or when rotas is null.
     */
    public Rota getRota(double latitude, double longitude) {
        if (rotas != null) {
            for (Rota rota : rotas) {
                if (rota.lat == latitude && rota.lng == longitude) {
                    return rota;
                }
            }
        }
        return null;
    }

    /**
     * Parses the text coordinates after turning commas into dots, so "-23,55" reads as -23.55.
     * Returns null when either part is empty or fails to parse, and logs the parse error.
     */
    public LatLng getCoordenada() {
        LatLng latLng = null;
        if (Util.temValor(this.Latitude) && Util.temValor(this.Longitude)) {
            try {

                String latitude = this.Latitude.replace(",", ".");
                String longitude = this.Longitude.replace(",", ".");

                double lat = Double.parseDouble(latitude);
                double lng = Double.parseDouble(longitude);

                latLng = new LatLng(lat, lng);
            } catch (Exception e) {
                Log.i("erro", e.getMessage());
            }
        }
        return latLng;
    }

    /**
     * Merges data from another address. Its coordinates, when they parse, always overwrite this
     * one's. Its Bairro is taken only when this address has no neighbourhood name. The BairroModel
     * reference is shared, so later changes to it show in both objects.
     */
    public void completaEndereco(EnderecoModel endereco) {
        if (endereco != null) {

            LatLng c = endereco.getCoordenada();
            if (c != null) {
                this.setCoordenada(c);
            }

            if (this.Bairro == null || !Util.temValor(this.Bairro.Nome)) {
                if (endereco.Bairro != null) {
                    if (Util.temValor(endereco.Bairro.Nome)) {
                        this.Bairro = endereco.Bairro;
                    }
                }
            }
        }
    }


    /**
     * A null coordinate leaves the current text values in place.
     */
    public void setCoordenada(LatLng coordenada) {
        if (coordenada != null) {
            this.Latitude = "" + coordenada.latitude;
            this.Longitude = "" + coordenada.longitude;
        }
    }

    /**
     * Remove os enderecos do tipo informado ou o endereco indicado
     */
    public static void clear(SQLiteDatabase db, EnderecoModel endereco, boolean oficial) throws Exception {
        // With a null db, the method opens the writable database, owns the transaction and commits
        // at the end. With a db from the caller, it neither begins nor commits, leaving both to
        // the caller.
        boolean nestedTransaction = db == null ? true : false;
        try {
            if (nestedTransaction) {
                db = DataBaseICI.getWriteDatabase();
                db.beginTransaction();
            }

            // A null endereco deletes every row of the chosen kind (TIPO 1 for oficial, 0
            // otherwise). An address with id 0 or less has no stored row, so nothing is deleted
            // for it.
            if (endereco == null) {
                String where = FIELDS.TIPO.NAME + " = " + (oficial ? "1" : "0");
                db.delete(TABLE, where, null);
            } else {
                if (endereco.id > 0) {
                    String where = _ID + " = " + endereco.id;
                    db.delete(TABLE, where, null);
                }
            }

            if (nestedTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            // Ending the transaction without setTransactionSuccessful rolls it back before the
            // exception is rethrown.
            if (nestedTransaction) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Insere o endereço no banco de dados
     */
    public static EnderecoModel insert(EnderecoModel endereco, SQLiteDatabase db, boolean oficial) throws Exception {
        // Bairro is required because the neighbourhood columns are NOT NULL, so objects built from
        // a Location or LatLng are rejected here.
        if (endereco == null || endereco.Bairro == null) {
            throw new Exception("Não é permitido valores null");
        }

        // An id above zero means the row already exists, so the call becomes an update and the
        // oficial flag is not rewritten.
        if (endereco.id <= 0) {
            // Cria dados por endereco
            ContentValues values = new ContentValues();

            values.put(FIELDS.CEP.NAME, endereco.CEP);
            values.put(FIELDS.TIPOLOGRADOURO.NAME, endereco.TipoLogradouro);
            values.put(FIELDS.LOGRADOURO.NAME, endereco.Logradouro);
            values.put(FIELDS.LOGRADOURO_BUSCA.NAME, Util.removeAccents(endereco.Logradouro));
            values.put(FIELDS.NUMERO.NAME, endereco.Numero);
            values.put(FIELDS.COMPLEMENTO.NAME, endereco.Complemento);
            values.put(FIELDS.TRANSVERSAL1.NAME, endereco.Transversal1);
            values.put(FIELDS.CIDADE.NAME, endereco.Cidade);
            // Estado falls back to Constants.UF when it is empty.
            values.put(FIELDS.ESTADO.NAME, Util.temValor(endereco.Estado) ? endereco.Estado : Constants.UF);

            // Coordinates are stored only when both parse after commas become dots, and they are
            // stored with dots. A parse failure is printed and the row is still inserted, without
            // coordinates.
            try {
                String latitude = endereco.Latitude;
                String longitude = endereco.Longitude;
                if (Util.temValor(latitude) && Util.temValor(longitude)) {
                    latitude = latitude.replace(",", ".");
                    longitude = longitude.replace(",", ".");
                    Double.parseDouble(latitude);
                    Double.parseDouble(longitude);
                    values.put(FIELDS.LATITUDE.NAME, latitude);
                    values.put(FIELDS.LONGITUDE.NAME, longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long codigoBairro = (endereco.Bairro != null ? endereco.Bairro.Codigo : -2);
            values.put(FIELDS.BAIRRO_CODIGO.NAME, codigoBairro);

            String nomeBairro = (endereco.Bairro != null ? endereco.Bairro.Nome : "");
            values.put(FIELDS.BAIRRO_NOME.NAME, nomeBairro);

            String nomeBuscaBairro = (endereco.Bairro != null ? Util.removeAccents(endereco.Bairro.Nome) : "");
            values.put(FIELDS.BAIRRO_BUSCA.NAME, nomeBuscaBairro);

            // The oficial flag becomes TIPO 1 or 0, the same values clear filters on.
            values.put(FIELDS.TIPO.NAME, oficial ? "1" : "0");
            // Same ownership rule as clear: only a null db makes this method open and commit its
            // own transaction.
            boolean nestedTransaction = db == null ? true : false;
            try {
                // Abre o banco de dados para escrita
                // Abre a transacao por ser uma operacao critica
                if (nestedTransaction) {
                    db = DataBaseICI.getWriteDatabase();
                    db.beginTransaction();
                }

                // Registra os dados
                endereco.id = db.insertOrThrow(TABLE, null, values);
                // Atualiza o banco
                if (nestedTransaction) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                // Ending without marking success rolls back the owned transaction.
                if (nestedTransaction) {
                    db.endTransaction();
                }
                e.printStackTrace();
                throw e;
            }
        } else {
            update(endereco, db);
        }
        // Returns the same object, whose id holds the new row id after an insert.
        return endereco;
    }

    /**
     * Atualiza o endereco
     */
    public static EnderecoModel update(EnderecoModel endereco, SQLiteDatabase db) throws Exception {
        // Requires a stored row id, so a null or unsaved address is rejected before any database
        // work.
        if (endereco == null || endereco.id <= 0) {
            throw new Exception("Não é permitido valores null");
        }
        // Verifica se estamos dentro de uma transacao
        boolean nestedTransaction = db == null ? true : false;

        try {
            // Cria a transacao caso ela nao exista
            if (nestedTransaction) {
                // Abre o banco de dados para escrita
                db = DataBaseICI.getWriteDatabase();
                // Abre a transacao por ser uma operacao critica
                db.beginTransaction();
            }
            // Cria os valores para alteracao, caso existam
            ContentValues values = new ContentValues();

            // ID ja existe

            // Salva o CEP
            values.put(FIELDS.CEP.NAME, endereco.CEP);
            // These columns and the CEP above are always written, so a null value here clears the
            // stored column.
            values.put(FIELDS.TIPOLOGRADOURO.NAME, endereco.TipoLogradouro);
            values.put(FIELDS.LOGRADOURO.NAME, endereco.Logradouro);
            values.put(FIELDS.LOGRADOURO_BUSCA.NAME, Util.removeAccents(endereco.Logradouro));
            values.put(FIELDS.NUMERO.NAME, endereco.Numero);
            values.put(FIELDS.COMPLEMENTO.NAME, endereco.Complemento);

            // Transversal1, Cidade and Estado are written only when they have a value, so blank
            // fields keep what is already stored.
            if (Util.temValor(endereco.Transversal1)) {
                values.put(FIELDS.TRANSVERSAL1.NAME, endereco.Transversal1);
            }

            if (Util.temValor(endereco.Cidade)) {
                values.put(FIELDS.CIDADE.NAME, endereco.Cidade);
            }

            if (Util.temValor(endereco.Estado)) {
                values.put(FIELDS.ESTADO.NAME, endereco.Estado);
            }

            // Same coordinate check as in insert; text that does not parse leaves the stored
            // coordinates unchanged.
            try {
                String latitude = endereco.Latitude;
                String longitude = endereco.Longitude;
                if (Util.temValor(latitude) && Util.temValor(longitude)) {
                    latitude = latitude.replace(",", ".");
                    longitude = longitude.replace(",", ".");
                    Double.parseDouble(latitude);
                    Double.parseDouble(longitude);
                    values.put(FIELDS.LATITUDE.NAME, latitude);
                    values.put(FIELDS.LONGITUDE.NAME, longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Salva dados do bairro caso existam
            if (endereco.Bairro != null) {
                // Neighbourhood columns are refreshed only when Bairro is set. TIPO is never
                // touched, so an address keeps its official flag.
                values.put(FIELDS.BAIRRO_CODIGO.NAME, endereco.Bairro.Codigo);
                values.put(FIELDS.BAIRRO_NOME.NAME, endereco.Bairro.Nome);
                values.put(FIELDS.BAIRRO_BUSCA.NAME, Util.removeAccents(endereco.Bairro.Nome));
            }

            String where = _ID + " = " + endereco.id;
            // Atualiza o registro
            int rows = db.update(TABLE, values, where, null);
            // Finding no row with this id counts as a failure. The exception reaches the catch,
            // which rolls back an owned transaction.
            if (rows == 0) {
                throw new Exception("Endereço não encontrado.");
            }
            // Atualiza o banco de dados
            if (nestedTransaction) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            if (nestedTransaction) {
                db.endTransaction();
            }
            e.printStackTrace();
            throw e;
        }
        return endereco;
    }

    /**
     * Retorna o SQL para consulta
     */
    public static String getSqlStatement(String alias) {

        // With an alias, every column is prefixed, e.g. alias "e" gives " e._id, e.CEP, ...";
        // without one, the names appear bare. The thirteen columns follow the order in which
        // getSqlStatementResult reads them, so both must change together. The search-key and TIPO
        // columns are not selected.
        boolean aliasDefined = Util.temValor(alias);
        String prefix = (aliasDefined ? " " + alias + "." : " ");

        StringBuilder sb = new StringBuilder()
                .append(prefix).append(FIELDS.ID.NAME).append(", ")
                .append(prefix).append(FIELDS.CEP.NAME).append(", ")
                .append(prefix).append(FIELDS.TIPOLOGRADOURO.NAME).append(", ")
                .append(prefix).append(FIELDS.LOGRADOURO.NAME).append(", ")
                .append(prefix).append(FIELDS.NUMERO.NAME).append(", ")
                .append(prefix).append(FIELDS.COMPLEMENTO.NAME).append(", ")
                .append(prefix).append(FIELDS.TRANSVERSAL1.NAME).append(", ")
                .append(prefix).append(FIELDS.CIDADE.NAME).append(", ")
                .append(prefix).append(FIELDS.ESTADO.NAME).append(", ")
                .append(prefix).append(FIELDS.LATITUDE.NAME).append(", ")
                .append(prefix).append(FIELDS.LONGITUDE.NAME).append(", ")
                .append(prefix).append(FIELDS.BAIRRO_CODIGO.NAME).append(", ")
                .append(prefix).append(FIELDS.BAIRRO_NOME.NAME);

        return sb.toString();
    }

    /**
     * Carrega o endereco do resultado da consulta
     */
    public static EnderecoModel getSqlStatementResult(IntegerIt indice, Cursor cursor) {
        // The no-argument constructor supplies the non-null Bairro that the two neighbourhood
        // columns below are read into.
        EnderecoModel endereco = new EnderecoModel();

        // Carrega valores
        endereco.id = cursor.getLong(indice.add());
        endereco.CEP = cursor.getString(indice.add());
        endereco.TipoLogradouro = cursor.getString(indice.add());
        endereco.Logradouro = cursor.getString(indice.add());
        endereco.Numero = cursor.getString(indice.add());
        endereco.Complemento = cursor.getString(indice.add());
        endereco.Transversal1 = cursor.getString(indice.add());
        endereco.Cidade = cursor.getString(indice.add());
        endereco.Estado = cursor.getString(indice.add());
        endereco.Latitude = cursor.getString(indice.add());
        endereco.Longitude = cursor.getString(indice.add());
        endereco.Bairro.Codigo = cursor.getLong(indice.add());
        endereco.Bairro.Nome = cursor.getString(indice.add());
        // There is no UF column, so Uf copies the stored Estado.
        endereco.Uf = endereco.Estado;
        return endereco;
    }

    /**
     * Takes the text after the last comma, or, when there is no comma, the last space-separated
     * word, and keeps only digits and dots. So "Rua das Flores, 123" gives "123" and "Avenida
     * Brasil 500" gives "500". A single word, or a last part with no digits, gives an empty
     * string.
     */
    public static String getNumero(String logradouro) {
        String numero = "";
        String[] enderecos = logradouro.split(",");
        if (enderecos.length > 1) {
            numero = enderecos[enderecos.length - 1].replaceAll("[^0-9.]", "");
        } else {
            String[] logradouros = logradouro.split(" ");
            if (logradouros.length > 1) {
                numero = logradouros[logradouros.length - 1].replaceAll("[^0-9.]", "");
            }
        }

        return numero;
    }

    /**
     * Calcula a distancia entre duas coordenadas geograficas
     */
    public static double getPointsDistance(LatLng latLng, LatLng latLng2) {
        // Both points must be non-null; delegates to the degree-based overload and returns metres.
        return getPointsDistance(latLng.latitude, latLng.longitude, latLng2.latitude, latLng2.longitude);
    }


    /**
     * Calcula a distancia entre duas coordenadas geograficas, em metros
     */
    public static double getPointsDistance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula: (1 - cos x) / 2 equals sin²(x/2), so a is the usual haversine term,
        // using a mean Earth radius in km. The result is multiplied by 1000 to give metres. One
        // degree of latitude along a meridian gives about 111195 m.
        int R = 6371; // km
        double dLat = (lat2 - lat1) * Math.PI / 180;
        double dLon = (lon2 - lon1) * Math.PI / 180;
        double a =
                0.5 - Math.cos(dLat) / 2 +
                        Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) *
                                (1 - Math.cos(dLon)) / 2;

        return 2 * R * Math.asin(Math.sqrt(a)) * 1000;
    }


}
