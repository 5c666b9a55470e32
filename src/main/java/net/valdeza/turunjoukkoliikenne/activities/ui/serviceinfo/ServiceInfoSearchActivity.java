/*
 * Lets the user pick service types of interest from a searchable list and keeps the picks across
 * visits. onCreate loads the list saved under the "srvInfoSelections" key of AppStorage, or starts
 * empty. It hands that list to the adapter together with the types from the SI_SUBJECT extra, and
 * each tap in the adapter toggles an id in it. Query text filters the adapter, and closing the
 * search view finishes the activity. The list is written back on every onStop, and the clear
 * button empties it after a confirmation.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.picasso.NetworkPolicy;

import java.util.ArrayList;

import storage.AppStorage;

import net.payiq.kilpilahti.R;

import app.binding.ServiceInfoSearchBinding;

import app.dialog.ConfirmDialog;

import util.BackgroundImageLoader;
import util.LocaleWrapper;

public class ServiceInfoSearchActivity extends AppCompatActivity {
    private final String tag = "SISearchActivity";
    private ServiceInfoSearchBinding binding;
    private ArrayList selections;
    private ServiceInfoSearchAdapter adapter = null;


    private void closeActivity() {
        finish();
    }

    private static void onEmptyClick(View v) {

    }

    /**
     * Only the positive button clears. The list is emptied in place rather than replaced, so every
     * holder of this list object sees the change. The stored key is removed, but onStop will store
     * the now empty list again.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            selections.clear();
            AppStorage.getInstance().remove("srvInfoSelections");
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    private void onClearClick(View v) {
        if (null != selections) {

            ConfirmDialog.showWithTextButtonResIds(getSupportFragmentManager(), "", getString(R.string.clear_all_selections),
                    R.string.dlg_common_button_yes,
                    R.string.dlg_common_button_cancel,
                    (dialog, which) -> onClearConfirmed(dialog, which));

        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * An id that is present is removed once and an absent one is appended, so repeated taps on the
     * same id cannot add duplicates.
     */
    private void toggleSelection(String id) {
        if (selections.contains(id)) {
            selections.remove(id);
        } else {
            selections.add(id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ServiceInfoSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        BackgroundImageLoader.load(this, binding.backgroundImage, "background_main", NetworkPolicy.OFFLINE);

        // Setting a listener makes the header clickable, so taps on it are consumed instead of
        // reaching views behind it.
        binding.header.container.setOnClickListener(ServiceInfoSearchActivity::onEmptyClick);


        // Starts empty so toggles and the clear button work when nothing was saved; a saved value
        // replaces it with the converted stored list.
        selections = new ArrayList();
        Object obj = AppStorage.getInstance().get("srvInfoSelections");
        if (null != obj) {
            selections = (ArrayList) AppStorage.toList(obj);
        }

        binding.toolbar.deleteButton.setVisibility(View.VISIBLE);
        binding.toolbar.deleteButton.setOnClickListener(this::onClearClick);
        binding.toolbar.backButton.setOnClickListener(this::onBackClick);

        ArrayList<String> serviceTypes = getIntent().getStringArrayListExtra("SI_SUBJECT");
        final String hint = getIntent().getStringExtra("SI_HINT");
        // The adapter reports taps through toggleSelection and is given the same selections list
        // that toggleSelection edits.
        adapter = new ServiceInfoSearchAdapter(id -> toggleSelection(id), serviceTypes, selections);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
        // A missing or empty hint falls back to the default text.
        if (null == hint || hint.isEmpty()) {
            binding.searchView.setQueryHint(getString(R.string.select_interests));
        }
        else {
            binding.searchView.setQueryHint(hint);
        }

        binding.searchView.setOnCloseListener(() -> onSearchClosed());

        binding.searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> onQueryFocusChanged(v, hasFocus));
        // Each change of query text re-filters the adapter; returning true on submit tells the
        // search view the submit is handled.
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (null != adapter) {
                    adapter.getFilter().filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });


    }

    private static void onQueryFocusChanged(View v, boolean hasFocus) {

    }

    /**
     * Returning true tells the search view the close is handled, after the activity has been asked
     * to finish.
     */
    private boolean onSearchClosed() {
        closeActivity();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Saves the picks each time the activity stops, so toggles made since the last save are kept
     * even when the activity is not finished.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (null != selections) {
            AppStorage.getInstance().put("srvInfoSelections", selections);
        }
    }
}
