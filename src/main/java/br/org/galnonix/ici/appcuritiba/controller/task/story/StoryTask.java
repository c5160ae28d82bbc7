/*
 * Loads the story list with one GET and turns each returned StoryDTO into a Story carrying a
 * single media item. execute runs this only for task code 607; any other code does nothing. The
 * outcome reaches callers through the inherited result field, holding either the list or an error
 * string.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.story;

import android.util.Log;

import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.model.story.StoriesResponse;
import br.org.galnonix.ici.appcuritiba.model.story.Story;
import br.org.galnonix.ici.appcuritiba.model.story.StoryDTO;
import br.org.galnonix.ici.appcuritiba.model.story.StoryMidea;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.ArrayList;
import java.util.List;

public class StoryTask extends GestorTask {

    public StoryTask(TaskHandler taskHandler, int task, Object objParam) {
        super(taskHandler, task, objParam);
    }

    public StoryTask(TaskHandler taskHandler, int task, Object objParam, String descricao) {
        super(taskHandler, task, objParam, descricao);
    }

    @Override
    public void execute() {
        switch (task) {
            case 607:
                listarStories();
                break;
        } // switch
    }// execute


    public List<Story> listarStories() {
        try {
            Log.i("listarStories", "Entrou");
            StoriesResponse response = new AppCuritibaClient(true).doGet("/api/v4/stories/listar", StoriesResponse.class);
            Log.i("listarStories", String.valueOf(response.entidade.size()));
            List<Story> storys = new ArrayList<>();
            // When sucesso is false the loop is skipped and result becomes an empty list, not an
            // error.
            if (response.sucesso) {
                for (StoryDTO dto : response.entidade) {
                    List<StoryMidea> midias = new ArrayList<>();
                    // Each story gets exactly one media entry, built from the DTO's URL and the
                    // name of its multimedia type.
                    midias.add(new StoryMidea(dto.urlStorie, dto.tipoMultimidiaStorie.nome));
                    Story s = new Story(dto.stO_STR_TITULO, dto.urlAvatar, dto.stO_STR_LINK, midias);
                    storys.add(s);
                }
            }
            result = storys;

            return storys;
        } catch (Exception e) {
            result = "Não foi possível listar os eventos.";
        } // catch

        return null;
    }// listarStories

}// StoryTask
