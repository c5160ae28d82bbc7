/*
 * Defines the app's themes, each tying a display text to a fragment class and a new-theme flag.
 * Helpers list the themes, turn them into their texts, and find where a fragment's theme sits in
 * the list returned by AppCuritiba.getListaTemas. Lookups by text are case-insensitive scans in
 * declaration order.
 */
package br.org.galnonix.ici.appcuritiba.controller;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.ui.fragment.corona.CardCovid19Fragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.iptu.TributosIPTUFragment;
import br.org.galnonix.ici.appcuritiba.ui.fragment.parques.CardParquesFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemaDeInteresse {

    /**
     *  Cada tema recebe a descrição, a classe do fragment correspondente
     *  e um boolean indicando se deve ser marcado como NOVO.
     */

    public enum TemaEnum {
        /**
         * Three themes share TributosIPTUFragment, so lookups by fragment class cannot tell them
         * apart.
         */
        MINHAPREFS("Minha Prefs", TributosIPTUFragment.class, false),
        DESTAQUES("Minhas notificações",TributosIPTUFragment.class, false),
        CATEGORIAS("Principais serviços",TributosIPTUFragment.class, false),
        INTEGRADOS("Integrados", CardCovid19Fragment.class, false),
        SERVICOS("Serviços", CardParquesFragment.class, false);


        private final String descricao;
        private final Class classe;
        private final boolean temaNovo;

        public Class getFragmentClass() {
            return classe;
        }

        public String getDescricao() {
            return descricao;
        }

        public boolean getTemaNovo() { return temaNovo; }

        TemaEnum(String descricao, Class fragment, boolean novo) {
            this.descricao = descricao;
            this.classe = fragment;
            this.temaNovo = novo;
        }
    }

    /**
     * Returns the first theme whose descricao matches nome ignoring case. No match or a null nome
     * gives null.
     */
    public static TemaEnum getTemaEnumByString(String nome) {
        for (TemaEnum e : TemaEnum.values()) {
            if (e.descricao.equalsIgnoreCase(nome))
                return e;
        }
        return null;
    }

    /**
     * Arrays.asList gives a fixed-size list in declaration order. Calling add or remove on it
     * throws UnsupportedOperationException.
     */
    public static List<TemaEnum> getTemasDeInteresseSemOrdenacao() {
        return Arrays.asList(TemaEnum.values());
    }


    /**
     * A null list yields an empty list and null entries are skipped, so the result can be shorter
     * than the input while keeping its order.
     */
    public static List<String> getDescricaoDeTemas(List<TemaEnum> lista) {
        List<String> tags = new ArrayList<>();
        if (lista != null) {

            for (int i = 0; i < lista.size(); i++) {

                if(lista.get(i) != null) {
                    tags.add(lista.get(i).getDescricao());
                }
            }
        }

        return tags;
    }

    /**
     * Returns the descriptions of every theme in declaration order, as a new mutable ArrayList.
     */
    public static ArrayList<String> getDescricaoDeTemas() {
        ArrayList<String> result = new ArrayList<>();

        List<TemaEnum> lista = getTemasDeInteresseSemOrdenacao();

        if (lista != null) {

            for (int i = 0; i < lista.size(); i++) {

                if(lista.get(i) != null)
                    result.add(lista.get(i).getDescricao());
            }
        }

        return result;
    }

    /**
     * Returns the index of the first theme in AppCuritiba.getListaTemas whose fragment class
     * equals classe. For TributosIPTUFragment that is whichever of its three themes comes first. A
     * class that is not found also gives 0, the same as a match at the first position.
     */
    public static int getPosicaoTema(Class classe){
        List<TemaEnum> listaTema = AppCuritiba.getListaTemas();
        for (int i = 0; i < listaTema.size(); i++) {
            if (listaTema.get(i).getFragmentClass().equals(classe) ){
                return i;
            }
        }
        return 0;
    }

}
