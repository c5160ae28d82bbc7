/*
 * The constructor sets all four fields and only getters follow, so once built the object is only
 * read. Gson works through the private fields directly when the object is passed as JSON.
 */
package br.org.galnonix.ici.appcuritiba.model.story;

import java.util.List;

/**
 * One story of the home screen: the title and avatar shown in the row, the link of its "see more"
 * button and its media items. Passed to FullScreenActivity as Gson JSON.
 */
public class Story {

    private String nome;
    private String urlAvatar;
    private String urlLink;
    /**
     * Holds StoryMidea objects in play order. The list passed in is kept, not copied, so later
     * changes made by the caller show here.
     */
    private List<StoryMidea> urlStorie;

    public Story(String nome, String urlAvatar, String urlLink, List<StoryMidea> urlStorie) {
        this.nome = nome;
        this.urlAvatar = urlAvatar;
        this.urlLink = urlLink;
        this.urlStorie = urlStorie;
    }

    public String getNome() {
        return nome;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public String getUrlLink() {
        return urlLink;
    }

    /**
     * The media items, in the order they are played.
     */
    public List<StoryMidea> getUrlStorie() {
        return urlStorie;
    }
}
