/*
 * Maps ten regional names to ids 1 to 10 and resolves a name to its id by a case-insensitive scan
 * of the constants.
 */
package br.org.galnonix.ici.appcuritiba.controller;

public class Regionais {

    public enum RegionalEnum {
        BairroNovo("Bairro Novo", 1),
        BoaVista("Boa Vista", 2),
        Boqueirao("Boqueirão", 3),
        Cajuru("Cajuru", 4),
        CIC("CIC", 5),
        Portao("Portão", 6),
        Matriz("Matriz", 7),
        Pinheirinho("Pinheirinho", 8),
        SantaFelicidade("Santa Felicidade", 9),
        Tatuquara("Tatuquara", 10);

        private final String descricao;
        private final int id;

        RegionalEnum(String descricao, int id) {
            this.descricao = descricao;
            this.id = id;
        }
    };

    /**
     * Matches nome ignoring case but not accents, e.g. "portão" gives 6. No match or a null nome
     * gives 0.
     */
    public static int getIdRegionalEnumByString(String nome) {
        for (RegionalEnum e : RegionalEnum.values()) {
            if (e.descricao.equalsIgnoreCase(nome))
                return e.id;
        }
        return 0;
    }
}
