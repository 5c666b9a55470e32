/*
 * Shows a choice list taken from an option JSON object's "values" array in a titleless dialog with
 * a transparent window. It marks the row whose "value" equals the selected object's "value", and
 * hands a tapped row to a listener before dismissing. setData stores the option, the current
 * selection and the availability list, then calls refresh. refresh reloads the title and rows but
 * does nothing until onCreateView has built the adapter, and onCreateView calls it again, so
 * setData works before or after the view exists. When availableItems is non-empty, rows not
 * matched by any of its entries are greyed and ignore taps.
 */
package app.booking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.DialogFragment;

import app.binding.ListItemOptionBinding;
import app.binding.OptionDialogBinding;

import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionPickerDialog extends DialogFragment {
    private OptionDialogBinding binding = null;
    private OptionAdapter adapter = null;
    /**
     * Rows currently listed, indexed by list position; refresh replaces it and both the adapter
     * and the click handler read it.
     */
    private JSONArray values = new JSONArray();

    private JSONObject option = null;
    private JSONObject selected = null;
    /**
     * Empty means no restriction: every row is drawn normally and can be picked.
     */
    private JSONArray availableItems = new JSONArray();
    private OnOptionSelectedListener listener = null;

    /**
     * The position indexes the same values array the adapter draws from, so the tapped row and the
     * reported item are the same object.
     */
    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        JSONObject item = values.optJSONObject(position);

        // when available items are given, only those can be selected
        if (availableItems.length() > 0) {
            boolean available = false;
            for (int i = 0; i < availableItems.length(); i++) {
                JSONObject availableItem = availableItems.optJSONObject(i);
                // The option's "key" names which field of an available entry to compare, e.g. key
                // "id" lets item value "A" match entry {"id":"A"}; with no key the empty name is
                // looked up.
                String key = option.optString("key", "");
                if (item.optString("value").equals(availableItem
                    .optString(key)
                )) {
                    available = true;
                    break;
                }
            }
            if (!available) {
                return;
            }
        }

        // Without a listener a tap on an available row neither reports anything nor closes the
        // dialog.
        if (listener != null) {

            listener.onOptionSelected(option, item);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        // Any exception from the window setup is swallowed, so the dialog is still returned even
        // if the background or the no-title request fails.
        try {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ex) {
            // ignoring given error
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = OptionDialogBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();

        adapter = new OptionAdapter();
        binding.list.setAdapter(adapter);


        binding.list.setOnItemClickListener((parent, view1, position, id) ->
            onItemClicked(parent, view1, position, id)
        );
        // Picks up data that setData stored before the view existed, since that earlier refresh
        // returned early.
        refresh();

        return view;
    }

    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(JSONObject option, JSONObject selected, JSONArray availableItems) {
        this.option = option;
        this.selected = selected;
        this.availableItems = availableItems;

        refresh();
    }

    public void refresh() {
        // Before onCreateView has created the adapter, or before any option is set, there is
        // nothing to draw; the data is kept for the later call.
        if (adapter == null || this.option == null) {
            return;
        }

        String name = option.optString("name", "");
        binding.title.setText(name);

        // An option without a "values" array shows an empty list.
        JSONArray innerValues = option.optJSONArray("values");
        if (innerValues != null) {
            values = innerValues;
        } else {
            values = new JSONArray();
        }
        adapter.notifyDataSetChanged();
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(JSONObject option, JSONObject selected);
    }

    /**
     * Reads the outer fields values, selected, availableItems and option directly, so refresh only
     * has to call notifyDataSetChanged.
     */
    private class OptionAdapter extends BaseAdapter {

        /**
         * Text colors captured from the layout before the first greying; 0 marks them as not yet
         * captured.
         */
        int defaultNameColor = 0;
        int defaultDescColor = 0;

        @Override
        public int getCount() {
            return values.length();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row identity comes only from the position.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return values.optJSONObject(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A new row view is inflated on every call; the recycled view passed in is replaced.
            ListItemOptionBinding adapterBinding = ListItemOptionBinding.inflate(
                LayoutInflater.from(parent.getContext()));

            view = adapterBinding.getRoot();

            Context context = getContext();
            Drawable unchecked = ContextCompat.getDrawable(context, R.drawable.ic_circle);
            Drawable checked = ContextCompat.getDrawable(context, R.drawable.ic_check_circle);

            String cardSelected = getResources().getString(R.string.card_selected_text);


            JSONObject item = values.optJSONObject(position);
            if (item != null) {
                String name = item.optString("name", "");
                String description = item.optString("description", "");
                adapterBinding.title.setText(name);

                if (!description.isEmpty()) {
                    adapterBinding.meta.setText(description);
                    adapterBinding.meta.setVisibility(View.VISIBLE);
                } else {
                    adapterBinding.meta.setVisibility(View.GONE);
                }
            }

            // Every row starts unchecked with no content description, and only a row whose "value"
            // equals the selected one's is switched to the check icon and spoken label.
            adapterBinding.checkImage.setImageDrawable(unchecked);
            adapterBinding.checkImage.setContentDescription("");

            if (selected != null) {
                String value = item.optString("value");
                if (selected.optString("value").equals(value)) {
                    adapterBinding.checkImage.setImageDrawable(checked);
                    adapterBinding.checkImage.setContentDescription(cardSelected);
                } else {
                    adapterBinding.checkImage.setImageDrawable(unchecked);
                    adapterBinding.checkImage.setContentDescription("");
                }
            }

            // grey out everything, then restore the default colors of available items
            if (availableItems.length() > 0) {
                // Read before this row is recolored below, so the stored colors are the layout's
                // own, not the disabled color.
                if (defaultNameColor == 0) {
                    defaultNameColor = adapterBinding.title.getCurrentTextColor();
                }

                if (defaultDescColor == 0) {
                    defaultDescColor = adapterBinding.meta.getCurrentTextColor();
                }

                int color = ContextCompat.getColor(parent.getContext(),
                    R.color.app_disabled_element);

                adapterBinding.title.setTextColor(color);
                adapterBinding.meta.setTextColor(color);

                // Restores the default colors as soon as any entry matches; the test mirrors the
                // one in onItemClicked, so greyed rows are exactly the ones that ignore taps.
                for (int i = 0; i < availableItems.length(); i++) {
                    JSONObject availableItem = availableItems.optJSONObject(i);
                    String key = option.optString("key", "");

                    if (item.optString("value").equals(availableItem
                        .optString(key)
                    )) {
                        adapterBinding.title.setTextColor(defaultNameColor);
                        adapterBinding.meta.setTextColor(defaultDescColor);
                    }
                }
            }

            return view;
        }
    }
}
