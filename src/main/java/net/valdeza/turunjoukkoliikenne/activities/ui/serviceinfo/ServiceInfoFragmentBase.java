/*
 * Sets the calls a host makes on the service-info screen: selections and loaded JSON are required,
 * while the loader and apply hooks are optional.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import loader.ContentLoader;

import org.json.JSONObject;

public abstract class ServiceInfoFragmentBase extends Fragment {

    abstract void setSelections(ArrayList selections);
    void setListener(ContentLoader listener) {}
    void applySelections() {}
    abstract void onServicesLoaded(JSONObject response);
}
