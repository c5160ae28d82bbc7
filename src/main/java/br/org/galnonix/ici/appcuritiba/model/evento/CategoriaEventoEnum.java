/*
 * Lists the event categories, each with a display name, the text sent as the categoria URL
 * parameter, and a numeric id. CategoriaEvento matches saved choices on the id, so changing an id
 * loses that category's stored on/off state. Declaration order sets the order of the rebuilt list
 * and of the URL parameters.
 */
package br.org.galnonix.ici.appcuritiba.model.evento;

public enum CategoriaEventoEnum {
    ARTESANATO("Artesanato", "Artesanato", 37),
    CINEMA("Cinema", "Cinema", 15),
    CONGRESSOSEPALESTRAS("Congressos e Palestras", "Congressos e palestras", 17),
    CURSOSEWORKSHOPS("Cursos e Workshops", "Cursos e workshops", 23),
    DANCA("Dança", "Dança", 38),
    ESPACOSCULTURAIS("Espaços Culturais", "Espaços Culturais", 29),
    ESPORTES("Esportes", "Esportes", 27),
    ESPOSICOES("Exposições", "Exposições", 26),
    FEIRAS("Feiras", "Feiras", 39),
    FESTASESHOWS("Festas e Shows", "Festas e shows", 22),
    FESTIVADAPALVRADECURITIBA("Festival da Palavra de Curitiba", "Festival da Palavra de Curitiba", 36),
    GASTRONOMIA("Gastronomia", "Gastronomia", 18),
    LEILOES("Leilões", "Leilões", 40),
    LITERATURA("Literatura", "Literatura", 32),
    MUSEUS("Museus", "Museus", 31),
    NATALDECURITIBA("Natal de Curitiba", "Natal de Curitiba", 19),
    OFICINADEMUSICADECURITIBA("Oficina de Música de Curitiba", "Oficina de Música de Curitiba", 35),
    ONLINE("Online", "Online", 24),
    PARQUES("Parques", "Parques", 30),
    PASSEIOSETOURS("Passeios e Tours", "Passeios e Tours", 20),
    REGIAOMETROPOLITANA("Região Metropolitana", "Região Metropolitana", 33),
    SAUDEEBEMESTAR("Saúde e Bem-estar", "Saúde e bem-estar", 21),
    SERVICOS("Serviços", "Serviços", 28),
    TEATROEESPETACULOS("Teatro e Espetáculos", "Teatro e espetáculos", 16),
    VALEDOPIB("Vale do Pinhão", "Vale do Pinhão", 25),
    VERAOCURITIBA("Verão Curitiba", "Verão Curitiba", 34);

    private String descricao;
    /**
     * Can differ in case from descricao, as with "Festas e Shows" shown and "Festas e shows" sent.
     */
    private String param;
    private int id;

    CategoriaEventoEnum(String descricao, String param, int id) {
        this.descricao = descricao;
        this.param = param;
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getParam() {
        return param;
    }

    /**
     * Returns the fixed id, not the ordinal: CINEMA gives 15 though it is declared second.
     */
    public int getPosicao() {
        return id;
    }


}
