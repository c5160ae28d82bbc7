/*
 * Tab host that shows one child fragment at a time in R.id.fragment_main. Tabs are given as fully
 * qualified class names. setFragment builds a tab by reflection the first time its index is
 * chosen, caches the instance per index, gives it this menu and its index, and swaps it in without
 * a back stack entry. The selected index and the name array are saved as an int and a JSON string
 * and read back by getFragmentArgs; the cache is not saved, so tabs are rebuilt after recreation.
 */
package br.org.galnonix.ici.icilibrary.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import br.org.galnonix.ici.icilibrary.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class BaseFragmentMenu extends BaseFragment {
    public static final String TAG = "BASE_FRAGMENT_MENU";
    private String[] menus = null;
    /**
     * One slot per entry in menus, filled on first selection, so a tab instance and its fields are
     * reused while this menu lives.
     */
    private BaseFragment[] cache = null;
    private String ID = BaseFragmentMenu.TAG;
    private int selected = 0;

    /**
     * The cache length follows the array length; each string must name a class that is a
     * BaseFragment with a public no-argument constructor.
     */
    public static BaseFragmentMenu newInstance(String[] menus) {
        BaseFragmentMenu menu = new BaseFragmentMenu();
        menu.menus = menus;
        menu.cache = new BaseFragment[menus.length];
        menu.setArguments();
        return menu;
    }

    /**
     * Only the class names are kept, so these classes are later loaded through Class.forName
     * exactly like the String version.
     */
    public static BaseFragmentMenu newInstance(Class<BaseFragmentMenuTab>[] menus) {
        BaseFragmentMenu menu = new BaseFragmentMenu();
        menu.cache = new BaseFragment[menus.length];
        menu.menus = new String[menus.length];
        for(int i=0;i<menus.length;i++) {
            menu.menus[i] = menus[i].getName();
        }
        menu.setArguments();
        return menu;
    }

    @Override
    public Bundle getFragmentArgs(Bundle arguments) {
        Bundle bundle = super.getFragmentArgs(arguments);
        // These keys come from the saved state, so they are restored only on recreation, while a
        // new menu keeps what newInstance set.
        if(arguments != null) {
            selected = arguments.getInt("selected",0);
            menus = new Gson().fromJson(arguments.getString("menus"), new TypeToken<String[]>(){}.getType());
        }
        return bundle;
    }

    @Override
    protected void getLayoutField(View view) { }

    @Override
    protected void setFragmentArguments(Bundle arguments) { }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) { }

    @Override
    protected void loadData() { }

    @Override
    public String getTAG() {
        return TAG;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        this.ID = id;
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.template_fragment_menu, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected",selected);
        outState.putString("menus",new Gson().toJson(menus));
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // With no menus nothing is shown. After recreation the cache is null and is rebuilt empty
        // with the restored menu count.
        if(menus != null && menus.length > 0) {
            if(cache == null) {
                cache = new BaseFragment[menus.length];
            }
            setFragment(selected);
        }
    }

    /**
     * index must be within menus. If the class cannot be loaded, created or cast, the error is
     * printed, the slot stays null, and the current child is left in place; selected has already
     * changed.
     */
    public void setFragment(int index) {
        selected = index;
        if (cache[index] == null) {
            try {
                Class<?> clss = Class.forName(menus[index]);
                cache[index] = (BaseFragment) clss.newInstance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if(cache[index] != null) {
            cache[index].setTabManager((BaseFragmentMenu)this);
            cache[index].indexTab = index;
            replaceChildFragmentNoStack(R.id.fragment_main,cache[index]);
        }
    }
}
