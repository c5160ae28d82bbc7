/*
 * Raw server shape: the media type arrives nested as tipoMultimidiaStorie.nome rather than as a
 * plain string, and the field names keep the server's capitalisation.
 */
package br.org.galnonix.ici.appcuritiba.model.story;

/**
 * A story as /api/v4/stories/listar sends it; the field names are the server's.
 */
public class StoryDTO {

    public String stO_STR_TITULO;
    public String stO_STR_LINK;
    public String urlAvatar;
    public String urlStorie;
    public TipoMultimidia tipoMultimidiaStorie;

    /**
     * Media type of urlStorie, such as "PNG" or "MP4".
     */
    public class TipoMultimidia {
        public String nome;
    }
}
