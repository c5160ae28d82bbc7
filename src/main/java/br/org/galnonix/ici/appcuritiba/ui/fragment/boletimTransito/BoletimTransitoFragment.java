/*
 * Shows the traffic bulletin for the user's linked bairros, with a row of bairro tags that filters
 * the event list. Each resume or pull-to-refresh queues task 590. Its result arrives in
 * postExecuteTask, which stores it in boletim and calls motartela. motartela matches the selected
 * filter against the response's bairros, then refilters the events, refreshes the tags and
 * relabels the button. Tapping a tag toggles it in bairrosFiltro and refilters, and tapping an
 * event opens a detail dialog. The selected filter is stored as JSON under "bairrosFiltro" in both
 * the saved state and the fragment arguments.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.boletimTransito;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimEventosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.boletimTrasito.BoletimTransitoTask;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.BoletimTransitoAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.TagBairroAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.listener.AdapterListener;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;
import br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog.CustomDialog;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BoletimTransitoFragment extends BaseFragmentApp implements AdapterListener {

    public static final String TAG = "BOLETIM_TRANSITO";

    /**
     * Last response from task 590. It is null when no response has arrived or the task returned
     * something other than a BoletimResponse; the filtering and view switching read its boletim
     * and bairrosVinculados lists.
     */
    private BoletimResponse boletim;
    /*REFERENCIA DOS CAMPOS*/
    private RecyclerView rvBairrosVinculados;
    private RecyclerView rvBoletim;
    private Button mBtnBairros;

    /*ADAPTERS*/
    private BoletimTransitoAdapter adapter;
    private TagBairroAdapter tagsBairroVinculadosAdapter;

    private View mViewComBoletim;
    private View mViewSemBoletim;
    private View mMsgNot;
    /**
     * Bairros selected as filter, where empty means every event is shown. After motartela it holds
     * the same objects as boletim.bairrosVinculados, so their vinculado flag matches membership
     * here.
     */
    private ArrayList<BoletimBairroResponse> bairrosFiltro;
    private TextView mTextTodosBairros;


    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //RESTAURAR VALORES AO RETORNAR
        if (savedInstanceState != null){
            // The filter is read back from the fragment arguments rather than from
            // savedInstanceState, so it depends on setFragmentArguments having written it there.
            final Bundle savedArgs = super.getArguments();
            if (savedArgs != null){
                String filtro = (String) savedArgs.get("bairrosFiltro");
                bairrosFiltro = new Gson().fromJson(filtro,new TypeToken<List<BoletimBairroResponse>>() {}.getType());
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setFragmentArguments(Bundle args) {
        args.putString("bairrosFiltro", new Gson().toJson(bairrosFiltro));
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bairrosFiltro", new Gson().toJson(bairrosFiltro));
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    @Override
    public Bundle getFragmentArgs(Bundle args) {
        return super.getFragmentArgs(args);
    }


    @Override
    protected void getLayoutField(View view) {
        // Binding the layout fields starts with an empty filter.
        bairrosFiltro = new ArrayList<>();

        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.app_white);

        setTitle(getString(R.string.title_boletim_transito));

        rvBairrosVinculados = view.findViewById(R.id.rv_bairros);
        rvBoletim = view.findViewById(R.id.rv_boletim);
        mBtnBairros = view.findViewById(R.id.bt_bairros);

        mViewComBoletim = view.findViewById(R.id.view_com_boletim);
        mViewSemBoletim = view.findViewById(R.id.view_sem_boletim);
        mMsgNot = view.findViewById(R.id.template_sem_registro);
        mTextTodosBairros = view.findViewById(R.id.txt_todos_bairros);

    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // Adapters are kept when the view is recreated, but layout managers are built fresh
        // because each one belongs to a single RecyclerView.
        if (adapter == null) {
            adapter = new BoletimTransitoAdapter(this);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        rvBoletim.setLayoutManager(linearLayoutManager);
        rvBoletim.setAdapter(adapter);

        if (tagsBairroVinculadosAdapter == null) {
            tagsBairroVinculadosAdapter = new TagBairroAdapter(this,activity, TagBairroAdapter.TipoTag.BAIRROS_FILTRO_BOLETIM_DIA);
        }
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        rvBairrosVinculados.setLayoutManager(flexboxLayoutManager);
        rvBairrosVinculados.setAdapter(tagsBairroVinculadosAdapter);

    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        mBtnBairros.setOnClickListener(this);
    }

    /**
     * Queues the fetch; postExecuteTask uses the same id 590 to recognise the result.
     */
    private void incializar(){
        // 590 identifica a tarefa do boletim de transito
        getTaskService().addTask(new BoletimTransitoTask(this, 590));
    }

    @Override
    public void onResume() {
        super.onResume();
        incializar();
    }

    @Override
    public void onRefresh() {
        // Clearing both before fetching means the new response is shown unfiltered, since
        // motartela keeps bairros only when the filter is non-empty.
        boletim = null;
        bairrosFiltro = new ArrayList<>();
        incializar();
        super.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in the inherited swipeRefresh field so stopSwipeRefresh can end the
        // spinner once the task returns.
        swipeRefresh = (SwipeRefreshLayout) inflater.inflate(
                R.layout.fragment_boletim_transito, container, false);

        return swipeRefresh;
    }

    @Override
    public void postExecuteTask(Object result, int task) {
        if (task == 590 ){
            // Any other result, including null, clears the bulletin, so the screen falls back to
            // the no-bulletin view.
            if (result instanceof BoletimResponse){
                boletim = (BoletimResponse) result;
            }else{
                boletim = null;
            }
            motartela();
            stopSwipeRefresh();
        }else{
            super.postExecuteTask(result, task);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_bairros ){
            Bundle bundle = new Bundle();
            if (boletim != null) {
                // The linked bairros are sent only when a bulletin exists; otherwise the next page
                // gets an empty bundle.
                bundle.putString("bairrosVinculados", new Gson().toJson(boletim.bairrosVinculados));
            }
            ((MainActivity)activity).navigatePage(R.id.action_navigation_boletim_transito_to_navigation_boletim_transito_bairros,bundle);
        }
         // super.onClick runs for every click, the bairros button included.
         super.onClick(v);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Picks the full or the filtered event list and toggles the list against the empty message.
     * Example: filter ids 7 then 3 and events with ids 3, 7, 3 give the order 7, 3, 3, because the
     * outer loop follows the filter's order. A bairro listed twice in the filter adds its events
     * twice.
     */
    public synchronized void filtrar() {
        boolean valid = validarBairrosViculados();
        if (valid && (bairrosFiltro != null) && (bairrosFiltro.size() > 0)){
            ArrayList<BoletimEventosResponse> boletinsFiltrados = new ArrayList<>();
            BoletimResponse boletimFiltro = new BoletimResponse();

            for(BoletimBairroResponse item: bairrosFiltro) {
                for(int i =0; i < boletim.boletim.size();i++){
                    if (boletim.boletim.get(i).idBairro == item.idBairro){
                        boletinsFiltrados.add(boletim.boletim.get(i));
                    }
                }
            }

            boletimFiltro.boletim = boletinsFiltrados;
            adapter.setData(boletimFiltro);
        }else{
            // Without a valid bulletin the adapter receives boletim as it is, which may be null.
            adapter.setData(boletim);
        }


        // The empty message is toggled only when the bulletin view is the visible one.
        if (valid) {
            if (adapter.getItemCount() > 0){
                mMsgNot.setVisibility(View.GONE);
                rvBoletim.setVisibility(View.VISIBLE);
            }
            else {
                rvBoletim.setVisibility(View.GONE);
                mMsgNot.setVisibility(View.VISIBLE);
            }
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Returns false when there is no bulletin or it has no linked bairros, and shows the
     * no-bulletin view. Otherwise it shows the bulletin view and shows the "all bairros" text only
     * while no filter is selected.
     */
    private boolean validarBairrosViculados(){
        if ((boletim == null) || (boletim.bairrosVinculados == null) || (boletim.bairrosVinculados.size() <= 0)) {
            mViewComBoletim.setVisibility(View.GONE);
            mViewSemBoletim.setVisibility(View.VISIBLE);
            return false;
        }
        mViewSemBoletim.setVisibility(View.GONE);
        mViewComBoletim.setVisibility(View.VISIBLE);

        mTextTodosBairros.setVisibility(bairrosFiltro != null && bairrosFiltro.size() > 0 ? View.GONE : View.VISIBLE);
        return true;
    }

    public synchronized void atualizarTagsBairro() {
        if (boletim != null) {
            tagsBairroVinculadosAdapter.setData(boletim.bairrosVinculados);
        }else{
            tagsBairroVinculadosAdapter.setData(null);
        }
        tagsBairroVinculadosAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the filter from the new response. Each linked bairro whose idBairro matches a
     * filter entry is marked vinculado and kept, and filter entries with no match are dropped.
     * Example: filter {2, 5} and linked {1, 2} leave the filter as [bairro 2] with bairro 1
     * unmarked. With an empty filter or no response the filter ends empty and the flags stay as
     * received.
     */
    private void motartela(){
        ArrayList<BoletimBairroResponse> filtro = new ArrayList<>();

        if (boletim != null && boletim.bairrosVinculados != null && boletim.bairrosVinculados.size() > 0) {

            if (bairrosFiltro != null && bairrosFiltro.size() > 0) {
                for (BoletimBairroResponse bairroResponse : boletim.bairrosVinculados) {

                    for (BoletimBairroResponse item : bairrosFiltro) {
                        // A false set on a miss is overwritten when a later entry matches, so the
                        // flag ends true exactly when some filter entry has the same id.
                        if (bairroResponse.idBairro == item.idBairro) {
                            bairroResponse.vinculado = true;
                            filtro.add(bairroResponse);
                            break;
                        } else {
                            bairroResponse.vinculado = false;
                        }
                    }
                }
            }
        }

        // Must come before filtrar, which reads bairrosFiltro.
        bairrosFiltro = filtro;
        filtrar();
        atualizarTagsBairro();
        atualizarButton();
    }


    private void atualizarButton(){

        if ((boletim != null) && (boletim.bairrosVinculados != null) && (boletim.bairrosVinculados.size() > 0)) {
            mBtnBairros.setText("Editar Bairros");
        }else{
            mBtnBairros.setText("Selecionar Bairros");
        }
    }

    @Override
    public void onSelected(Object obj, int position, int layoutRef) {
       // Any other positive layout reference is treated as a tag tap carrying a
       // BoletimBairroResponse.
       if (layoutRef == R.layout.template_boletim_transito_item){
          abrirModalDetalhesBoletim((BoletimEventosResponse) obj);
          return;
       }else if (layoutRef > 0) {
           BoletimBairroResponse item = (BoletimBairroResponse) obj;

           // The current flag decides the direction. Adding is guarded by contains, which relies
           // on the item's equals, while removal matches by idBairro.
           if (!item.vinculado) {
               if (!bairrosFiltro.contains(item)) {
                   bairrosFiltro.add(item);
               }
           } else {
               for (int i = 0; i < bairrosFiltro.size(); i++) {
                   if (item.idBairro == bairrosFiltro.get(i).idBairro) {
                       bairrosFiltro.remove(i);
                   }
               }
           }

           // The flag flips only after the list is updated, then just this tag is redrawn and the
           // events are refiltered.
           item.vinculado = !item.vinculado;
           tagsBairroVinculadosAdapter.notifyItemChanged(position);
           filtrar();
       }
    }

    private void abrirModalDetalhesBoletim(BoletimEventosResponse item){

        View view = activity.getLayoutInflater().inflate(R.layout.template_modal_detalhes_boletim,null);

        ImageView mImg = view.findViewById(R.id.img_boletim);
        mImg.setImageResource(item.getIcon(false));

        TextView mTitulo = view.findViewById(R.id.txt_titulo_boletim);
        mTitulo.setText(item.titulo);

        TextView mDescricao = view.findViewById(R.id.txt_descricao_boletim);

        // Example: a colour resolving to 0xFF1A2B3C formats as "FF1A2B3C", and substring(2) leaves
        // "1A2B3C", the RGB part for the font tag. The text becomes <font
        // color="#1A2B3C">CENTRO</font> - informe.
        Object[] formatArgs = {String.format("%X",getResources().getColor(R.color.app_titulo)).substring(2),
                item.bairro.toUpperCase(), item.informe};
        String string = String.format("<font color=\"#%s\">%s</font> - %s", formatArgs);

        mDescricao.setText(Html.fromHtml(string), TextView.BufferType.SPANNABLE);

        TextView mHorario = view.findViewById(R.id.txt_horario_boletim);
        mHorario.setText(item.horaEvento);

        // The dialog has no button panel and closes only through its close icon.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setTitle("Detalhes")
                .setPainelButtonsVisible(View.GONE)
                .setIconClosedVisible(View.VISIBLE)
                .setmTitleColor(R.color.app_titulo)
                .setTitleStyle(0)
                .setBacgroundColor(R.color.app_white)
                .setContentView(view);

        builder.show();
    }


}
