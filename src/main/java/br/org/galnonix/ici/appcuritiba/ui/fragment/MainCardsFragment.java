/*
 * Builds the home screen: a strip of stories, a list of cards with tabs above it, and a greeting
 * with the user's first name. Data arrives through tasks added to the task service, each with a
 * numeric id, and postExecuteTask routes their results by that id: 500 for the start data, 598 for
 * bulletin neighborhoods, 607 for stories and 1021 for transport cards. The start data is taken
 * from MainActivity when it already holds it and is otherwise fetched. Tabs and list stay in step
 * both ways: picking a tab scrolls the list, and a list that comes to rest moves the tab
 * indicator.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.TemaDeInteresse;
import br.org.galnonix.ici.appcuritiba.controller.client.request.Notificacao;
import br.org.galnonix.ici.appcuritiba.controller.client.response.InicioResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.boletim.BoletimBairrosVinculadosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.onibus.CartoesURBSResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.boletimTrasito.BoletimTransitoTask;
import br.org.galnonix.ici.appcuritiba.controller.task.inicio.InicioTask;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.CartaoTransporteTask;
import br.org.galnonix.ici.appcuritiba.controller.task.story.StoryTask;
import br.org.galnonix.ici.appcuritiba.model.story.Story;
import br.org.galnonix.ici.appcuritiba.ui.activity.BaseNavigation;
import br.org.galnonix.ici.appcuritiba.ui.activity.FullScreenActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.MainActivity;
import br.org.galnonix.ici.appcuritiba.ui.activity.base.BaseAppActivity;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.MainCardAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.StoryAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainCardsFragment extends BaseFragmentApp implements StoryAdapter.StoryAdapterListener {

    public static final String TAG = "MAIN_CARDS";
    private MainCardAdapter adapterMenu;
    private RecyclerView reciclerMenu, recyclerViewStory;

    private InicioResponse inicioResponse;

    private LinearLayoutManager linearLayoutManager;

    private StoryAdapter storyAdapter;
    private List<Story> storyList;
    private CartoesURBSResponse cartaoUrbs;
    private TabLayout tabLayout;
    private TextView txtNomeProcura;
    /**
     * canScroll and scrollToPosition hold a pending second step of moveToPosition, which the
     * scroll listener takes. lastPos is the tab index last shown as current.
     */
    private boolean canScroll;
    private int scrollToPosition;
    private int lastPos;
    private List<TemaDeInteresse.TemaEnum> listaTemas;

    public static MainCardsFragment newInstance() {
        MainCardsFragment fragment = new MainCardsFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_cards, container, false);
        // Null here means the start data is not loaded yet, and carregarEstruturaInicio then
        // fetches it. The cast requires the host to be MainActivity.
        inicioResponse = ((MainActivity)this.activity).getInicioResponse();
        return view;
    }

    @Override
    protected void setFragmentArguments(Bundle parametros) {
    }

    @Override
    protected void getLayoutField(View view) {
        reciclerMenu = view.findViewById(R.id.recycler_card_menu);
        recyclerViewStory = view.findViewById(R.id.rcv_story);
        tabLayout = view.findViewById(R.id.tab_menu_principal);
        txtNomeProcura = view.findViewById(R.id.txt_nome_procura);
        // Creates adapterMenu, which carregarEstruturaInicio and the 1021 result later fill.
        getLayoutMenu();

        ((MainActivity)activity).exibirBottomNavigationView();
        atualizarStatusBar(R.color.statusbar);


        atualizarNome();
        esconderTecladoClickFora(view, mTxtPesquisa);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {

        carregarEstruturaInicio();
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        selectPage();
    }

    @Override
    protected void loadData() {
        // Without a user no task is added, so the refresh indicator is stopped here instead of by
        // a result.
        if ( AppCuritiba.usuario == null ){
            BaseNavigation.goToLogin(activity);
            stopSwipeRefresh();
        } else {
            getTaskService().addTask(new StoryTask(this, 607, null, null));

            // Neighborhoods are fetched only when the bulletin is enabled and none are cached yet.
            if (AppCuritiba.getBoletimTransitoHabilitado() && AppCuritiba.getBairrosBoletim() == null){
                getTaskService().addTask(new BoletimTransitoTask(this, 598, null));
            }

            getTaskService().addTask(new CartaoTransporteTask(this, 1021, null, AppCuritiba.usuario.documento));

        }

    }


    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void postExecuteTask(final Object response, int id) {
        switch (id) {
            case 500:
                if ( response instanceof InicioResponse){
                    // Storing the result in MainActivity as well lets onCreateView pick it up the
                    // next time the view is built, so it is not fetched again.
                    this.inicioResponse = (InicioResponse)response;

                    MainActivity mainAct = (MainActivity) activity;
                    mainAct.setInicioResponse(inicioResponse);
                    mainAct.atualizarBadgeAlerta();
                    carregarEstruturaInicio();
                }
                // A failure is told once; the start data is asked for again when the screen is
                // built again.
                else
                    showLongToast("Não foi possível carregar as informações.");
                stopSwipeRefresh();
                break;
            case 598:
                // Any other response, such as a failure, writes null for the neighborhood topic.
                if ( response instanceof BoletimBairrosVinculadosResponse)
                    AppCuritiba.escreverTopicoBairro((BoletimBairrosVinculadosResponse)response);
                else
                    AppCuritiba.escreverTopicoBairro(null);
                stopSwipeRefresh();
                break;
            case 607:
                    // The result is copied into a list owned here, which onSelectStory later
                    // indexes, and a new adapter is made for each result. A response that is not a
                    // list leaves the old stories on screen.
                    if(response instanceof List){
                        storyList = new ArrayList<>();
                        storyList.addAll(((List<Story>)response));
                        storyAdapter = new StoryAdapter(storyList, this, getActivity());
                        recyclerViewStory.setAdapter(storyAdapter);
                        storyAdapter.notifyDataSetChanged();
                    }
                break;
            case 1021:
                    // The cards are kept so that a later carregarEstruturaInicio passes them to
                    // the adapter too. Setting the adapter again rebinds the list.
                    if(response instanceof CartoesURBSResponse){
                        cartaoUrbs = (CartoesURBSResponse) response;
                        adapterMenu.setDataCartao(cartaoUrbs);
                        reciclerMenu.setAdapter(adapterMenu);
                    }
                break;
            default:
                super.postExecuteTask(response, id);
                break;
        }
    }

    /**
     * Needs adapterMenu and tabLayout to exist. Without start data it only starts InicioTask,
     * whose result under id 500 calls this method again.
     */
    private void carregarEstruturaInicio() {
        if (inicioResponse != null) {
            // getNotificacao clears the pending notification, so the redirect below happens once.
            // The early return skips building tabs and cards on that pass.
            final Notificacao notificacao = ((BaseAppActivity) activity).getNotificacao();

            if (notificacao != null) {
                if (notificacao.getTipoNotificacao() == Notificacao.tipoNotificacao.BOLETIM)
                    ((MainActivity) activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_boletim_transito, null);
                else if (notificacao.getTipoNotificacao() == Notificacao.tipoNotificacao.PARQUES)
                    ((MainActivity) activity).navigatePage(R.id.action_navigation_inicio_to_mobile_navigation_parques, null);
                else
                    ((MainActivity) activity).navigatePage(R.id.action_navigation_inicio_to_navigation_notificacoes, null);
                return;
            }
            listaTemas = AppCuritiba.getListaTemas();

            // Each topic becomes a tab at its own index, so tab i matches the list position i that
            // selectPage asks moveToPosition to scroll to.
            for(int i = 0; i < listaTemas.size(); i++)
                tabLayout.addTab(tabLayout.newTab().setText(listaTemas.get(i).getDescricao()), i);

            adapterMenu.setData((listaTemas), inicioResponse, cartaoUrbs);
            reciclerMenu.setAdapter(adapterMenu);
        }
        else
            getTaskService().addTask(new InicioTask(this, 500, null));
    }

    private void getLayoutMenu() {
        if(adapterMenu == null)
            adapterMenu = new MainCardAdapter(this);

        linearLayoutManager = new LinearLayoutManager(activity);
        reciclerMenu.setLayoutManager(linearLayoutManager);
        reciclerMenu.setAdapter(adapterMenu);

        reciclerMenu.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // This is the second step of moveToPosition. The target scrolled in from below is
                // now visible, so calling it again aligns the target's top with the top of the
                // list.
                if(canScroll){
                    canScroll = false;
                    moveToPosition(linearLayoutManager, recyclerView, scrollToPosition);
                }

                // Once the list stops, the tab is chosen from where the list rests: tab 0 at the
                // very top, tab 3 at the very bottom, otherwise the first visible item's position.
                // For example, resting with item 2 first and room to scroll both ways selects tab
                // 2.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

                    int currentPos = firstVisibleItem;
                    if(!recyclerView.canScrollVertically(-1))
                        currentPos = 0;
                    else if(!recyclerView.canScrollVertically(1))
                        currentPos = 3;

                    // setScrollPosition moves the indicator without selecting the tab, so
                    // onTabSelected does not fire and scroll the list again.
                    if(lastPos != currentPos)
                        tabLayout.setScrollPosition(currentPos, 0,true);

                    lastPos = currentPos;
                }
            }
        });
    }

    void selectPage(){
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                moveToPosition(linearLayoutManager, reciclerMenu, position);
                hideKeyboard(mTxtPesquisa);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Three cases, by where the target lies relative to the visible range. At or above the first
     * visible item, smooth scrolling brings it to the top. Inside the range, the list scrolls by
     * the target view's top offset: with items 2 to 5 visible and target 4, a child top of 300 px
     * scrolls 300 px and puts the target first. Below the range, smooth scrolling only brings it
     * into view at the bottom, so the flag asks the scroll listener to repeat the call.
     */
    public void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int position) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // getChildAt counts from the first visible child, hence the subtraction.
            int top = mRecyclerView.getChildAt(position - firstItem).getTop();
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            scrollToPosition = position;
            canScroll = true;
        }
    }

    /**
     * The chosen story and every story after it go to FullScreenActivity as JSON, so choosing C
     * from A, B, C, D sends C and D. The story must be an element of storyList, since an indexOf
     * result of -1 would make get(-1) throw.
     */
    @Override
    public void onSelectStory(Story story) {
        List<Story> temp = new ArrayList<>();

        int index =storyList.indexOf(story);

        for (int i = index; i < storyList.size(); i++){
            temp.add(storyList.get(i));
        }

        Intent intent = new Intent(getContext(), FullScreenActivity.class);
        intent.putExtra("storyList",new Gson().toJson(temp));
        startActivity(intent);
    }

    /**
     * The social name is used when it is set and non-empty. Only the first run of non-space
     * characters is shown, so "Ana Maria" is greeted as "Ana". A name of only spaces finds no
     * match and leaves the text as it was.
     */
    public void atualizarNome() {
        if (AppCuritiba.usuario != null) {
            String nome = "";
            if (AppCuritiba.usuario.nomeSocial != null && !AppCuritiba.usuario.nomeSocial.isEmpty()) {
                nome = AppCuritiba.usuario.nomeSocial;
            } else {
                nome = AppCuritiba.usuario.nome;
            }

            Pattern firstWord = Pattern.compile("\\S+");

            Matcher matcher = firstWord.matcher(nome);

            if (matcher.find()) {
                String primeiroNome = matcher.group(0);
                txtNomeProcura.setText(primeiroNome + ", o que você procura?");
            }

        } else {
            // Without a signed-in user a generic greeting is shown.
            txtNomeProcura.setText("Olá, o que você procura?");
        }
    }
}
