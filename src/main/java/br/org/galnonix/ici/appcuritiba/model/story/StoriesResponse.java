/*
 * entidade lists the stories in StoryDTO form, with the field names the server uses.
 */
package br.org.galnonix.ici.appcuritiba.model.story;

import java.util.List;

/**
 * Reply of /api/v4/stories/listar.
 */
public class StoriesResponse {

    public boolean sucesso;
    public List<StoryDTO> entidade;
}
