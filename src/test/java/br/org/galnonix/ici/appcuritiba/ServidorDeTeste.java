/*
 * JUnit rule that, around a test class, starts a ServidorStandIn and publishes its URL in
 * ici.servidor; after undoes both.
 */
package br.org.galnonix.ici.appcuritiba;

import org.junit.rules.ExternalResource;

import standin.ServidorStandIn;

/** Sobe o servidor stand-in e aponta o app para ele (ici.servidor) durante a classe de teste. */
public class ServidorDeTeste extends ExternalResource {

    public ServidorStandIn servidor;

    @Override
    protected void before() {
        servidor = ServidorStandIn.iniciar();
        System.setProperty("ici.servidor", servidor.getUrl());
    }

    @Override
    protected void after() {
        // Runs first so FluxoDoApp closes while the server is still up.
        FluxoDoApp.encerrar();
        System.clearProperty("ici.servidor");
        servidor.parar();
    }
}
