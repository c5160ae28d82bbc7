/*
 * Array adapter of strings whose item ids come from a map of each string to its index, which lets
 * hasStableIds report true.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

public class TemasArrayAdapter extends ArrayAdapter<String> {

    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
    final int ID_INVALIDO = -1;

    public TemasArrayAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        InicializarHashMap(objects);
    }

    private void InicializarHashMap(List<String> objects) {
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i),i);
        }
    }

    @Override
    public long getItemId(int position) {
        // The bounds check uses the map's size. A duplicate string keeps its last index and makes
        // the map smaller; for example, ["A","B","A"] gives position 0 → id 2 and position 2 → -1.
        if (position < 0 || position >= mIdMap.size())
            return ID_INVALIDO;

        String item = getItem(position);
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
