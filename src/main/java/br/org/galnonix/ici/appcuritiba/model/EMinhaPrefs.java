/*
 * Names the preference kinds used to tag each MinhaPrefs entry.
 */
package br.org.galnonix.ici.appcuritiba.model;

public enum EMinhaPrefs {
    Identidade,
    Cartao,
    Onibus,
    Noticias,
    Locais,
    Saude,
    Central
}
