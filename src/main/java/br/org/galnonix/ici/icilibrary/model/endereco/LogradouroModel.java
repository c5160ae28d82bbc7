/*
 * Plain data holder for a street record: identifiers, name, type, postal code, city, state and
 * country, plus a wrapper for an initial neighbourhood that EnderecoModel copies when present.
 */
package br.org.galnonix.ici.icilibrary.model.endereco;

public class LogradouroModel {

    public long identificadorCidade;
    public long identificador;
    public String logradouro;
    public String tipoLogradouro;
    public String cep;
    public String nomeCidade;
    public String siglaPais;
    public String nomePais;
    public String siglaEstado;
    public String nomeEstado;
    public BairroInicial bairro;


    //region SUBCLASS
    public class BairroInicial {
        public BairroModel bairroInicial;
    }

    //endregion
}
