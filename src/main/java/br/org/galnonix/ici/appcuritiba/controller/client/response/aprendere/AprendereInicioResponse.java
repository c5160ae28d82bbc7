/*
 * Models the start reply: a description, a success flag, and an inner entity with a token, its
 * validity and the user's profiles.
 */
package br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere;

import java.util.List;

public class AprendereInicioResponse {
    public String descricao;
    public boolean sucesso;
    public Entidade entidade;
    public class Entidade {
        public String token;
        public String validade;
        public List<PerfilAprendereResponse> perfis;
    }
}
