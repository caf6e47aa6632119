/*
 * Feeds a ListView with the names held in a SaveStore, one row per name. For each row, getView
 * loads that name's TestData and sets a coloured circle and a localized risk title, with an orange
 * variant for the hu_HU locale when ctAdviced is set. Row taps and the row's delete button are
 * forwarded with the row's name to ItemInteractionListener, which decides what happens. After the
 * store changes, the owner must call refreshNames and then notifyDataSetChanged.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.database.SaveStore;
import hu.daltavik.lungtumourfilter.models.MyLocale;
import hu.daltavik.lungtumourfilter.models.TestData;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class SavedListAdapter extends BaseAdapter implements ListAdapter {

    private List<String> list;

    private Context context;
    private SaveStore saveStore;
    private ItemInteractionListener listener;
    private MyLocale locale;

    public SavedListAdapter(SaveStore saveStore, Context context, ItemInteractionListener listener, MyLocale locale) {
        this.saveStore = saveStore;
        // saveStore must be assigned first because refreshNames reads it, and the sort must follow
        // because list is null until then.
        refreshNames();
        Collections.sort(list);
        this.context = context;
        this.listener = listener;
        this.locale = locale;
    }

    /**
     * Only the constructor sorts; this replaces the list in the order getNames returns and
     * notifies no one, so callers follow it with notifyDataSetChanged.
     */
    public void refreshNames() {
        list = saveStore.getNames();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0; rows are identified by their name, not by id.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // A recycled row is reused as is; only a new row is inflated.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.saved_item, null);
        }

        final TextView nameLabel = (TextView) view.findViewById(R.id.nameLabel);
        TextView riskLabel = (TextView) view.findViewById(R.id.riskLabel);
        ImageView circle = (ImageView) view.findViewById(R.id.circle);

        final String name = list.get(pos);

        // Storage is read each time a row is bound.
        TestData data = saveStore.getData(name);

        switch (data.getRisk()){
            case GREEN:
                circle.setImageResource(R.drawable.circle_green);
                riskLabel.setText(locale.getValue("advice_green_title"));
                break;
            case YELLOW:
                circle.setImageResource(R.drawable.circle_yellow);
                riskLabel.setText(locale.getValue("advice_yellow_title"));
                break;
            case RED:
                circle.setImageResource(R.drawable.circle_red);
                riskLabel.setText(locale.getValue("advice_red_title"));
                break;
        }


        // Applied after the switch, so it replaces the risk colour, but only for the hu_HU locale.
        if (data.ctAdviced && locale.getId().equals("hu_HU")) {
            circle.setImageResource(R.drawable.circle_orange);
            riskLabel.setText(locale.getValue("advice_orange_title"));
        }
        // The empty name is the user's own result, as stored by SaveActivity; other names are
        // capitalized per word, so "my dad" becomes "My Dad".
        nameLabel.setText(name.isEmpty() ? locale.getValue("myself") : WordUtils.capitalize(name));

        // Both listeners are set again on each bind, so a recycled row reports the name it now
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(name);
            }
        });

        Button btn = (Button) view.findViewById(R.id.delete_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.delete(name);
            }
        });

        return view;
    }

    public interface ItemInteractionListener {
        public void onClick(String name);

        public void delete(String name);
    }
}
