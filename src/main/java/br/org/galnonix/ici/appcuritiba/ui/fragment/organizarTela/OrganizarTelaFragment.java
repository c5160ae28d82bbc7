/*
 * Lets the user reorder the theme list. getLayoutField takes the themes from
 * AppCuritiba.getListaTemas, drops MINHAPREFS, SERVICOS and DESTAQUES, turns the rest into
 * description strings and feeds them to a reorderable list view. When the done button is pressed,
 * onClick reads the strings back from that list view and maps each one to its enum in the order
 * found. It puts MINHAPREFS and DESTAQUES in front, saves the result through AppCuritiba and
 * leaves the screen.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.organizarTela;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.TemaDeInteresse;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.TemasArrayAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.orderby.OrdenavelListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class OrganizarTelaFragment extends BaseFragmentApp implements View.OnClickListener {

    public static final String TAG = "ORGANIZARTELA";
    /**
     * Bundle key under which setFragmentArguments writes the description list as JSON and
     * getFragmentArgs reads it back.
     */
    private static final String CHAVELISTAEMAS = "listaDeTemas";

    /**
     * Description strings of the reorderable themes, filled by getLayoutField and also by
     * getFragmentArgs.
     */
    private ArrayList<String> listaDeTemas;
    private TemasArrayAdapter adapterDinamica;
    private OrdenavelListView listDinamicaTemas;

    public static OrganizarTelaFragment newInstance() {
        OrganizarTelaFragment fragment = new OrganizarTelaFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organizar_tela, container, false);
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        args.putString(CHAVELISTAEMAS, new Gson().toJson(listaDeTemas));
    }

    @Override
    protected void getLayoutField(View view) {
        listDinamicaTemas = view.findViewById(R.id.listview_dinamica);
        List<TemaDeInteresse.TemaEnum> listaTemas = AppCuritiba.getListaTemas();
        List<TemaDeInteresse.TemaEnum> listaDinamicaTemaEnum = new ArrayList<>();

        // Only themes the user may move are kept here; the three fixed ones stay out of the list,
        // and two of them are put back at the head when saving.
        for (TemaDeInteresse.TemaEnum temaEnum : listaTemas) {
            if ((temaEnum != TemaDeInteresse.TemaEnum.MINHAPREFS &&
                    temaEnum != TemaDeInteresse.TemaEnum.SERVICOS &&
                    temaEnum != TemaDeInteresse.TemaEnum.DESTAQUES) )
                listaDinamicaTemaEnum.add(temaEnum);
        }

        listaDeTemas = (ArrayList<String>) TemaDeInteresse.getDescricaoDeTemas(listaDinamicaTemaEnum);
        // With no movable themes, no adapter is attached and the list view stays empty.
        if(listaDeTemas.size() > 0){
            adapterDinamica = new TemasArrayAdapter(getActivity(), R.layout.template_lista_temas, R.id.txt_tema, listaDeTemas);

            listDinamicaTemas.setValoresLista(listaDeTemas);
            listDinamicaTemas.setAdapter(adapterDinamica);
            listDinamicaTemas.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listDinamicaTemas.setVerticalScrollBarEnabled(true);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public Bundle getFragmentArgs(Bundle savedInstanceState) {
        Bundle args = super.getFragmentArgs(savedInstanceState);
        if(args != null){
            Gson gson = new Gson();
            listaDeTemas = gson.fromJson(args.getString(CHAVELISTAEMAS), new TypeToken<List<TemaDeInteresse.TemaEnum>>(){}.getType());
        }
        return args;
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        ((MainActivity) activity).esconderBottomNavigationView();
        super.atualizarStatusBar(R.color.app_white);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btn_pronto_organizar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_pronto_organizar){
            try {
                // The order used here is the one the list view holds at the moment of the click;
                // each string is mapped back to its enum with getTemaEnumByString.
                ArrayList<String> listaTemas = listDinamicaTemas.mValoresLista;
                List<TemaDeInteresse.TemaEnum> listaFinal = new ArrayList<>();
                // The fixed themes always lead the saved list: for movable themes A and B shown as
                // B, A, the saved list is MINHAPREFS, DESTAQUES, B, A.
                listaFinal.add(TemaDeInteresse.TemaEnum.MINHAPREFS);
                listaFinal.add(TemaDeInteresse.TemaEnum.DESTAQUES);

                for(int i = 0; i<listaTemas.size(); i++){
                    listaFinal.add(TemaDeInteresse.getTemaEnumByString(listaTemas.get(i)));
                }
                AppCuritiba.saveListDeTemasProperties(listaFinal);

                onBackPressed();
            } catch (Exception e) {
                showLongToast(R.string.msg_erro_generico);
            }
        }
        // The base class click handling runs for every click, after the done button has been
        // handled.
        super.onClick(v);
    }
}
