/*
 * Contract for request bodies passed to the API clients, each naming a class.
 */
package br.org.galnonix.ici.icilibrary.controller.client.request;

public interface Request {
    String getClassName();

}
