/*
 * Keeps the user's on/off choice for each event category and builds the event search URL from
 * those choices. atualizarPreferecias rebuilds the list from CategoriaEventoEnum and carries over
 * the ativo flag of entries saved through AppCuritiba, matching them by id. It then saves the list
 * and returns it. urlEventos calls it on each use and appends one parameter per active category.
 */
package br.org.galnonix.ici.appcuritiba.model.evento;

import android.net.Uri;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;

import java.util.ArrayList;
import java.util.List;

public class CategoriaEvento {
    /**
     * Categories made this way start switched on.
     */
    public CategoriaEvento() {
        ativo = true;
    }

    public CategoriaEvento(int id, String descricao, String param, boolean ativo) {
        this.id = id;
        this.descricao = descricao;
        this.param = param;
        this.ativo = ativo;
    }

    public String descricao;
    public String param;
    public int id;
    public boolean ativo;

    /**
     * The result follows enum declaration order. A category with no saved match starts active, and
     * a saved id no longer in the enum is dropped. For example, a saved Cinema entry with id 15
     * and ativo false keeps Cinema off.
     */
    public static List<CategoriaEvento> atualizarPreferecias() {
        List<CategoriaEvento> categoriaEventosAtuais = new ArrayList<>();
        CategoriaEventoEnum[] categoriaEventoEnums = CategoriaEventoEnum.values();

        List<CategoriaEvento> categoriaEventosShared;
        if (AppCuritiba.resgatarCategoriasEventos() != null)
            categoriaEventosShared = AppCuritiba.resgatarCategoriasEventos();
        else
            categoriaEventosShared = new ArrayList<>();

        for (CategoriaEventoEnum categoriaEventoEnum : categoriaEventoEnums) {
            CategoriaEvento categoriaEventoCurrent = new CategoriaEvento(categoriaEventoEnum.getPosicao(), categoriaEventoEnum.getDescricao(), categoriaEventoEnum.getParam(), true);
            for (CategoriaEvento categoriaEventoShared : categoriaEventosShared) {
                if (categoriaEventoCurrent.id == categoriaEventoShared.id) {
                    categoriaEventoCurrent.ativo = categoriaEventoShared.ativo;
                    break;
                }
            }
            categoriaEventosAtuais.add(categoriaEventoCurrent);
        }
        // The rebuilt entries replace the earlier contents of this list, and that same list is
        // what gets saved and returned.
        categoriaEventosShared.clear();
        categoriaEventosShared.addAll(categoriaEventosAtuais);

        AppCuritiba.salvarCategoriasEventos(categoriaEventosShared);
        return categoriaEventosShared;
    }

    public static String urlEventos() {
        String urlEventos = "";
        List<CategoriaEvento> categoriaEventos = atualizarPreferecias();
        // Adds one categoria parameter per active category, URL-encoded; for example, Cinema and
        // Festas e shows active give "&categoria=Cinema&categoria=Festas%20e%20shows".
        for (CategoriaEvento categoria : categoriaEventos) {
            if (categoria.ativo)
                urlEventos += "&categoria=" + Uri.encode(categoria.param);
        }
        // With every category switched off, no categoria parameter is added and only the base
        // filter remains.
        if (!urlEventos.isEmpty())
            return "https://www.prefeitura.example/app/busca/?filtro=3" + urlEventos;
        return "https://www.prefeitura.example/app/busca/?filtro=3";
    }
}
