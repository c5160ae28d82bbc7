/*
 * Lists services either for one category or for the user's saved favorites, chosen by the
 * "favorito" argument. In category mode loadData first reads a cached list from a file and queues
 * a ServicoTask by category id only when the file gives nothing; the network result is saved to a
 * file named with the category id. In favorites mode it reads the local favorite records for the
 * user's documento and sends them to a ServicoTask. Both results land in postExecuteTask, and
 * tapping a service hands it as JSON to the detail screen.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.servico;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ServicoResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.categoria.CategoriaResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.servico.ServicoTask;
import br.org.galnonix.ici.appcuritiba.model.Servico;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.ServicoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.gson.Gson;

import java.util.List;

public class ServicoFragment extends BaseFragmentApp  implements ServicoAdapter.ServicoAdapterListener {

    //TAG
    public final static String TAG = "SERVICO";

    // valores de mensagem de tarefa
    private final static int TASK_SERVICO_GET = 504;
    /**
     * A separate request code lets postExecuteTask tell a favorites load from a category load.
     */
    private final static int TASK_SERVICO_GET_FAV = 517;

    //Data
    private boolean favoritos;
    private RecyclerView recycler;
    private ServicoAdapter adapter;
    /**
     * Parsed from the argument JSON; it is null when no category JSON was passed, which
     * onSelectServico checks for.
     */
    private CategoriaResponse categoria;
    private View msgNot;

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        // Reads the same keys as onCreateView; setFragmentArguments writes both back.
        Bundle bundle =super.getFragmentArgs(args);

        Gson gson = new Gson();

        if (bundle != null) {
            categoria = gson.fromJson(bundle.getString("categoria"), CategoriaResponse.class);
            favoritos=bundle.getBoolean("favorito",false);
        }
        return bundle;
    }

    @Override
    protected void setFragmentArguments(Bundle args) {
         args.putString("categoria", new Gson().toJson(categoria));
        args.putBoolean("favorito",favoritos);
    }

    @Override
    protected void getLayoutField(View view) {
        //Layouts
        recycler = (RecyclerView) view.findViewById(R.id.recyclerView);
        msgNot = view.findViewById(R.id.template_sem_registro);
        ((MainActivity)activity).exibirBottomNavigationView();

        //Cor da StatusBar
        atualizarStatusBar(R.color.app_white);
    }

    @Override
    public View onCreateView (LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Categoria recebida nos argumentos
        categoria = new Gson().fromJson(getArguments().getString("categoria"), CategoriaResponse.class);
        favoritos=getArguments().getBoolean("favorito",false);

        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_servico, container, false);
        return swipeRefresh;
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // todo o prework necessario acontece aqui, como criar listas, setar adapters, etc
        if(favoritos) {
            //Título do Fragment
            setTitle("Favoritos");
            // In category mode categoria must be non-null here, since its name and image are used.
            view.findViewById(R.id.imgServico).setVisibility(View.GONE);
        } else {
            //Título do Fragment
            setTitle(categoria.getNome());
            Util.getBitmapFromCacheTask(activity, categoria, false, 200, (ImageView) view.findViewById(R.id.imgServico));
        }
        // The adapter is created once, with 2 as the second argument for favorites and 3 for a
        // category; that value is fixed for the adapter's lifetime.
        if(adapter==null) {
            if(favoritos) {
                adapter = new ServicoAdapter(this, 2);
            } else {
                adapter = new ServicoAdapter(this, 3);
            }
        }

        //Recycler View
        recycler.setLayoutManager(new  LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
        //Caso seja Favoritos
        if(favoritos) {
            //Busca os Favoritos
            try
            {
                final String documento= AppCuritiba.usuario.documento;
                List<Servico> listFavoritos = Servico.getListFavoritos(documento);
                // An empty favorites list skips the task: the list is cleared and the empty
                // message shown at once.
                if (listFavoritos.size() > 0)
                    //Atualiza o View
                    getTaskService().addTask(new ServicoTask(this, TASK_SERVICO_GET_FAV, listFavoritos));
                else {
                    adapter.setData(null);
                    msgNot.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception ex)
            {
                // Errors while reading favorites are only printed; the screen keeps its current
                // state.
                ex.printStackTrace();
            }
        } else {
            // Reads the cached list for this category; null or an empty list both count as having
            // no cache.
            List serviceList =(List) Util.readArgumentsFromFile(TAG, "/servicos.list" + categoria.getId(), ServicoResponse.class, true);
            //Caso o arquivo não exista ou seja o primeiro acesso faz a atualização
            if (serviceList == null || serviceList.size() == 0) {
                //Busca os serviços da categoria selecionada
                getTaskService().addTask(new ServicoTask(this, TASK_SERVICO_GET, categoria.getId()));
            } else {
                // Cached data is shown directly and no network request is made.
                adapter.setData(serviceList);
                stopSwipeRefresh();
            }
        }
    }

    //Swipe to Refresh
    @Override
    public void onRefresh() {
        // Calls Util.setPath with this fragment's TAG, then repeats the same load path as the
        // first display.
        Util.setPath(Util.getFile(2,TAG),2,true);
        loadData();
    }

    @Override
    public void postExecuteTask(Object resultObject, int requestCode) {
        switch (requestCode) {
            case TASK_SERVICO_GET:
                if (resultObject != null && resultObject instanceof List) {
                    //noinspection unchecked
                    List<ServicoResponse> listResposta = (List<ServicoResponse>)resultObject;
                    // The fresh list, even an empty one, is written under the category id before
                    // it is shown.
                    Util.saveArgumentsToFile(TAG, "servicos.list" + categoria.getId(), listResposta);
                    if (listResposta.size() > 0) {
                        msgNot.setVisibility(View.GONE);
                    } else {
                        msgNot.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(listResposta);
                } else
                    msgNot.setVisibility(View.VISIBLE);
                // Runs for both outcomes so the refresh indicator stops; on a non-list result only
                // the message was shown and the adapter keeps its previous data.
                stopSwipeRefresh();
                break;
            case TASK_SERVICO_GET_FAV:
                if (resultObject != null && resultObject instanceof List) {
                    //noinspection unchecked
                    List<ServicoResponse> listResposta = (List<ServicoResponse>)resultObject;
                    if (listResposta.size() > 0) {
                        msgNot.setVisibility(View.GONE);
                    } else {
                        msgNot.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(listResposta);
                }
                // Se não houveram resultados
                else {
                    msgNot.setVisibility(View.VISIBLE);
                    // For favorites a failure also shows a toast, unlike the category case.
                    showLongToast("Não foi possível carregar as informações sobre serviços.");
                }
                stopSwipeRefresh();
                break;
        }
    }

    @Override
    public void onSelectServico(ServicoResponse servico) {
        Bundle args = new Bundle();

        //Usa a imagem e o nome da categoria no serviço selecionado
        if (this.categoria!=null) {
            // Copies the category image and name into the selected service, and the detail screen
            // keeps them after its reload; with no category they stay as they were, and in
            // favorites mode with no image the detail screen hides it.
            servico.setLinkImagem(this.categoria.getLinkImagem());
            servico.setTitulo(this.categoria.getNome());
        }

        Gson gson = new Gson();

        args.putSerializable("servico", gson.toJson(servico));
        // Passing the mode lets the detail screen choose its header.
        args.putBoolean("favorito",favoritos);
        ((MainActivity)activity).navigatePage(R.id.action_navigation_servicos_to_navigation_servico_detalhe, args);
    }
}
