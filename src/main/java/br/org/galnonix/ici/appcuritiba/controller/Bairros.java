/*
 * Maps a fixed list of 75 neighbourhood names to numeric ids. Each enum constant holds its display
 * text, with accents, and an id from 1 to 75 in declaration order. The two static lookups scan the
 * constants linearly and compare that text ignoring case, returning either the matching constant
 * or its id.
 */
package br.org.galnonix.ici.appcuritiba.controller;

class Bairros {

    /**
     * Ids are unique and run from 1 to 75 with no gaps, so 0 can serve as the not-found value in
     * getIdBairroEnumByString. A new constant needs an id that keeps this true.
     */
    public enum BairrosEnum {
        Abranches("Abranches", 1),
        AguaVerde("Água Verde", 2),
        Ahu("Ahu", 3),
        AltoBoqueirao("Alto Boqueirão", 4),
        AltoDaGlória("Alto da Glória", 5),
        AltoDaRuaXV("Alto da Rua XV", 6),
        Atuba("Atuba", 7),
        Augusta("Augusta", 8),
        Bacacheri("Bacacheri", 9),
        BairroAlto("Bairro Alto", 10),
        Barreirinha("Barreirinha", 11),
        Batel("Batel", 12),
        Bigorrilho("Bigorrilho", 13),
        BoaVista("Boa Vista", 14),
        BomRetiro("Bom Retiro", 15),
        Boqueirao("Boqueirão", 16),
        Butiatuvinha("Butiatuvinha", 17),
        Cabral("Cabral", 18),
        Cachoeira("Cachoeira", 19),
        Cajuru("Cajuru", 20),
        CampinaDoSiqueira("Campina do Siqueira", 21),
        CampoComprido("Campo Comprido", 22),
        CampoDeSantana("Campo de Santana", 23),
        CapaoDaImbuia("Capão da Imbuia", 24),
        CapaoRaso("Capão Raso", 25),
        Cascatinha("Cascatinha", 26),
        Caximba("Caximba", 27),
        Centro("Centro", 28),
        CentroCivico("Centro Cívico", 29),
        CidadeIndustrialDeCuritiba("Cidade Industrial de Curitiba", 30),
        CristoRei("Cristo Rei", 31),
        Fanny("Fanny", 32),
        Fazendinha("Fazendinha", 33),
        Ganchinho("Ganchinho", 34),
        Guabirotuba("Guabirotuba", 35),
        Guaira("Guaíra", 36),
        Hauer("Hauer", 37),
        HugoLange("Hugo Lange", 38),
        JardimBotanico("Jardim Botânico", 39),
        JardimDasAmericas("Jardim das Américas", 40),
        JardimSocial("Jardim Social", 41),
        Juveve("Juveve", 42),
        LamenhaPequena("Lamenha Pequena", 43),
        Lindoia("Lindóia", 44),
        Merces("Mercês", 45),
        Mossungue("Mossungue", 46),
        NovoMundo("Novo Mundo", 47),
        Orleans("Orleans", 48),
        Parolin("Parolin", 49),
        Pilarzinho("Pilarzinho", 50),
        Pinheirinho("Pinheirinho", 51),
        Portao("Portão", 52),
        PradoVelho("Prado Velho", 53),
        Reboucas("Rebouças", 54),
        Riviera("Riviera", 55),
        SantaCandida("Santa Cândida", 56),
        SantaFelicidade("Santa Felicidade", 57),
        SantaQuiteria("Santa Quitéria", 58),
        SantoInacio("Santo Inácio", 59),
        SaoBraz("São Braz", 60),
        SaoFrancisco("São Francisco", 61),
        SaoJoao("São João", 62),
        SaoLourenco("São Lourenço", 63),
        SaoMiguel("São Miguel", 64),
        Seminario("Seminário", 65),
        SitioCercado("Sítio Cercado", 66),
        Taboao("Taboão", 67),
        Taruma("Tarumã", 68),
        Tatuquara("Tatuquara", 69),
        Tingui("Tinguí", 70),
        Uberaba("Uberaba", 71),
        Umbara("Umbará", 72),
        VilaIzabel("Vila Izabel", 73),
        VistaAlegre("Vista Alegre", 74),
        Xaxim("Xaxim", 75);

        /**
         * The lookups match against this text. It keeps accents and spaces, so "Agua Verde" does
         * not match "Água Verde", because equalsIgnoreCase only folds case.
         */
        private final String descricao;
        private final int id;

        BairrosEnum(String descricao, int id) {
            this.descricao = descricao;
            this.id = id;
        }
    };

    /**
     * Returns the first constant whose descricao equals nome ignoring case, e.g. "centro cívico"
     * gives CentroCivico. An unknown or null nome gives null, since equalsIgnoreCase(null) is
     * false.
     */
    public static BairrosEnum getBairroEnumByString(String nome) {
        for (BairrosEnum e : BairrosEnum.values()) {
            if (e.descricao.equalsIgnoreCase(nome))
                return e;
        }
        return null;
    }

    /**
     * Same scan as getBairroEnumByString, but returns the id, e.g. "BATEL" gives 12. 0 means no
     * match and is never a real id.
     */
    public static int getIdBairroEnumByString(String nome) {
        for (BairrosEnum e : BairrosEnum.values()) {
            if (e.descricao.equalsIgnoreCase(nome))
                return e.id;
        }
        return 0;
    }


}
