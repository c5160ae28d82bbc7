/*
 * Pairs a key string with a long time; both fields are public and mutable.
 */
package br.org.galnonix.ici.icilibrary.controller.client;

public class ApiKey {
    public String key;
    public long time;

    public ApiKey(String key, long time) {
        this.key = key;
        this.time = time;
    }
}
