/*
 * Holds one preference entry: its kind from EMinhaPrefs, a title, a description and an optional
 * complement. All fields are public and mutable. The three-argument constructor leaves complemento
 * null.
 */
package br.org.galnonix.ici.appcuritiba.model;

public class MinhaPrefs {

    public MinhaPrefs(EMinhaPrefs eMinhaPrefs, String titulo, String descricao) {
        this.eMinhaPrefs = eMinhaPrefs;
        this.titulo = titulo;
        this.descricao = descricao;
    }

    public MinhaPrefs(EMinhaPrefs eMinhaPrefs, String titulo, String descricao, String complemento) {
        this.eMinhaPrefs = eMinhaPrefs;
        this.titulo = titulo;
        this.descricao = descricao;
        this.complemento = complemento;
    }

    public EMinhaPrefs eMinhaPrefs;
    public String titulo;
    public String descricao;
    public String complemento;
}
