/*
 * Lets the user pick an alert tag group to search and clear saved alert selections. onCreate binds
 * the layout and toolbar, loads the background and tints icons. populateTags then reads tag_groups
 * from a stored alerts.json and shows one button per group found, titled in the current language.
 * onStart sets the explanation text by whether any group button is visible. A visible group button
 * opens ServiceInfoSearchActivity for that group with a hint, the select button opens it for all
 * five groups, and the toolbar delete button confirms before removing the stored
 * srvInfoSelections.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.binding.ActivityManageSubjectsBinding;
import app.binding.ToolbarBinding2;

import com.squareup.picasso.NetworkPolicy;

import app.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.payiq.kilpilahti.R;

import org.json.JSONObject;

import storage.AppStorage;

import util.BackgroundImageLoader;
import util.DrawableUtils;
import util.LanguageHelper;
import util.LocaleWrapper;

public class ServiceInfoManageSubjectsActivity extends AppCompatActivity {
    private ActivityManageSubjectsBinding binding;
    /**
     * Parsed alerts.json, read from storage on first need and reused on later calls.
     */
    private JSONObject alertsCache = null;

    /**
     * Every resource lookup in this activity goes through the context LocaleWrapper returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    private JSONObject loadAlerts() {
        return AppStorage.getInstance().readJson(this.alertsFile());
    }

    /**
     * Builds the search hint from the "select" string, a space and the matching button's text,
     * which populateTags set from the group title. Example: tags_lines with a button reading Lines
     * gives the select text followed by " Lines". A null or unknown tag gives "", and openSearch
     * then sends no hint.
     */
    private String hintFor(String subjectTag) {
        String hint = this.getResources().getString(R.string.select);
        if (subjectTag != null) {
            if (subjectTag.equals("tags_lines")) {
                hint += " " + this.binding.linesButton.getText().toString();
            } else if (subjectTag.equals("tags_stops")) {
                hint += " " + this.binding.stopsButton.getText().toString();
            } else if (subjectTag.equals("tags_subjects")) {
                hint += " " + this.binding.subjectsButton.getText().toString();
            } else if (subjectTag.equals("tags_categories")) {
                hint += " " + this.binding.categoriesButton.getText().toString();
            } else if (subjectTag.equals("tags_areas")) {
                hint += " " + this.binding.areasButton.getText().toString();
            } else {
                hint = "";
            }
        } else {
            hint = "";
        }

        return hint;
    }

    /**
     * A null read is not cached, so the next call tries the file again.
     */
    private JSONObject getAlerts() {
        if (this.alertsCache == null) {
            JSONObject data = this.loadAlerts();
            if (data != null) {
                this.alertsCache = data;
            }
        }

        return this.alertsCache;
    }

    private File alertsFile() {
        return AppStorage.getInstance().fileFor("alerts.json");
    }

    /**
     * which is -1 for DialogInterface.BUTTON_POSITIVE, so only the yes button removes the stored
     * selections and cancel leaves them.
     */
    private static void onClearConfirmed(DialogInterface dlg, int which) {
        if (which == -1) {
            // Removes the same key that ServiceInfoActivity reads to fill its own-selections tab.
            AppStorage.getInstance().remove("srvInfoSelections");
        }
    }

    /**
     * The confirm listener is static, so the dialog holds no reference to this activity.
     */
    private void onClearClick(View v) {
        ConfirmDialog.showWithTextButtonResIds(this.getSupportFragmentManager(), this.getString(R.string.clear), this.getString(R.string.clear_all_selections), R.string.dlg_common_button_yes, R.string.dlg_common_button_cancel, ServiceInfoManageSubjectsActivity::onClearConfirmed);
    }

    private void onBackClick(View v) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * All five group buttons hidden means no group was shown, so the text says no messages are
     * available instead of explaining the choices.
     */
    private void updateEmptyState() {
        if (this.binding.areasButton.getVisibility() == View.GONE && this.binding.linesButton.getVisibility() == View.GONE && this.binding.stopsButton.getVisibility() == View.GONE && this.binding.subjectsButton.getVisibility() == View.GONE && this.binding.categoriesButton.getVisibility() == View.GONE) {
            this.binding.explanationText.setText(this.getString(R.string.no_messages_available_at_the_moment));
        } else {
            this.binding.explanationText.setText(this.getString(R.string.edit_interests_explanation));
        }
    }

    /**
     * Finishes the activity when there is no data or no tag_groups object. Each group present gets
     * its localized title, icon and visibility, while absent groups keep the visibility the layout
     * gave them.
     */
    private void populateTags() {
        JSONObject data = this.getAlerts();
        JSONObject tagGroups = data == null ? null : data.optJSONObject("tag_groups");
        if (tagGroups == null) {
            this.finish();
        } else {
            JSONObject tagGroup;
            String title;
            tagGroup = tagGroups.optJSONObject("tags_areas");
            if (tagGroup != null) {
                title = this.localizedTitle(tagGroup);
                this.binding.areasButton.setText(title);
                this.setTagIcon(this.binding.areasButton, "tags_areas");
                this.binding.areasButton.setVisibility(View.VISIBLE);
            }

            tagGroup= tagGroups.optJSONObject("tags_lines");
            if (tagGroup != null) {
                title = this.localizedTitle(tagGroup);
                this.binding.linesButton.setText(title);
                this.setTagIcon(this.binding.linesButton, "tags_lines");
                this.binding.linesButton.setVisibility(View.VISIBLE);
            }

            tagGroup = tagGroups.optJSONObject("tags_stops");
            if (tagGroup != null) {
                title = this.localizedTitle(tagGroup);
                this.binding.stopsButton.setText(title);
                this.setTagIcon(this.binding.stopsButton, "tags_stops");
                this.binding.stopsButton.setVisibility(View.VISIBLE);
            }

            tagGroup = tagGroups.optJSONObject("tags_subjects");
            if (tagGroup != null) {
                title = this.localizedTitle(tagGroup);
                this.binding.subjectsButton.setText(title);
                this.setTagIcon(this.binding.subjectsButton, "tags_subjects");
                this.binding.subjectsButton.setVisibility(View.VISIBLE);
            }

            tagGroup = tagGroups.optJSONObject("tags_categories");
            if (tagGroup != null) {
                title = this.localizedTitle(tagGroup);
                this.binding.categoriesButton.setText(title);
                this.setTagIcon(this.binding.categoriesButton, "tags_categories");
                this.binding.categoriesButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Passes the tag as a one-element list, the same extra that onSelectDeleteClick fills with all
     * five tags. SINGLE_TOP reuses a search activity already at the top of the stack instead of
     * starting a second one.
     */
    private void openSearch(String subjectTag) {
        Intent intent = new Intent(this, ServiceInfoSearchActivity.class);
        intent.putStringArrayListExtra("SI_SUBJECT", new ArrayList(Collections.singletonList(subjectTag)));
        String hint = this.hintFor(subjectTag);
        if (!hint.isEmpty()) {
            intent.putExtra("SI_HINT", hint);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityManageSubjectsBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        ToolbarBinding2 toolbar = ToolbarBinding2.bind(this.binding.getRoot());
        // Passes Picasso's OFFLINE policy, which loads from cache without using the network.
        BackgroundImageLoader.load(this, this.binding.backgroundImage, "background_main", NetworkPolicy.OFFLINE);
        DrawableUtils.tint(this.binding.selectDeleteButton.getCompoundDrawablesRelative(), ContextCompat.getColor(this, R.color.app_button_icon_color));
        toolbar.deleteButton.setVisibility(View.VISIBLE);
        toolbar.deleteButton.setOnClickListener(this::onClearClick);
        toolbar.backButton.setOnClickListener(this::onBackClick);
        // Runs in onCreate, before onStart, so updateEmptyState sees the final button visibility.
        this.populateTags();
    }

    /**
     * Picks an icon per group; lines and categories share the bus icon. The drawable is set at the
     * button's start and tinted with the app button icon color.
     */
    private void setTagIcon(Button button, String tagId) {
        Drawable image = null;
        if (tagId.equals("tags_lines")) {
            image = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
        } else if (tagId.equals("tags_stops")) {
            image = ContextCompat.getDrawable(this, R.drawable.ic_arrow_rotate_left_light);
        } else if (tagId.equals("tags_subjects")) {
            image = ContextCompat.getDrawable(this, R.drawable.ic_square_info_light);
        } else if (tagId.equals("tags_categories")) {
            image = ContextCompat.getDrawable(this, R.drawable.ic_bus_simple_light);
        } else if (tagId.equals("tags_areas")) {
            image = ContextCompat.getDrawable(this, R.drawable.ic_location_dot_light);
        }

        ScaleDrawable scaled = new ScaleDrawable(image, 0, 150.0F, 150.0F);
        Drawable img = scaled.getDrawable();
        button.setCompoundDrawablesWithIntrinsicBounds(img, (Drawable)null, (Drawable)null, (Drawable)null);
        DrawableUtils.tint(button.getCompoundDrawables(), ContextCompat.getColor(this, R.color.app_button_icon_color));
    }

    /**
     * Returns the title in LanguageHelper's language code, falling back to the first language the
     * title object lists when that entry is missing or empty. It returns "" when there is no title
     * object. Example: {"title":{"fi":"A"}} with language en gives A.
     */
    private String localizedTitle(JSONObject data) {
        String defVal = "";
        if (data != null) {
            String language = LanguageHelper.getLanguageCode();
            String languageMessage = "language " + language;
            JSONObject title = data.optJSONObject("title");
            if (title == null) {
                return defVal;
            }
            defVal = title.optString(language, "");
            defVal = title.optString(language);
            // Only the first key the object yields is tried, even if its value is empty too.
            if (defVal.isEmpty() && title.keys().hasNext()) {
                String firstLanguage = (String)title.keys().next();
                defVal = title.optString(firstLanguage);
            }
        }

        return defVal;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the search over all five tag groups at once, whichever buttons are visible.
     */
    public void onSelectDeleteClick(View v) {
        Intent intent = new Intent(this, ServiceInfoSearchActivity.class);
        intent.putStringArrayListExtra("SI_SUBJECT", new ArrayList(Arrays.asList("tags_subjects", "tags_lines", "tags_areas", "tags_stops", "tags_categories")));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    /**
     * Adds no items; returning true keeps the options menu enabled though it is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Refreshes the explanation text each time the activity becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.updateEmptyState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each of the five OnClickBtn handlers opens the search for its group only when that group's
     * button is visible, so a group absent from tag_groups cannot be opened.
     */
    public void OnClickBtn1(View v) {
        if (this.binding.areasButton.getVisibility() == View.VISIBLE) {
            this.openSearch("tags_areas");
        }

    }

    public void OnClickBtn2(View v) {
        if (this.binding.linesButton.getVisibility() == View.VISIBLE) {
            this.openSearch("tags_lines");
        }

    }

    public void OnClickBtn3(View v) {
        if (this.binding.stopsButton.getVisibility() == View.VISIBLE) {
            this.openSearch("tags_stops");
        }

    }

    public void OnClickBtn4(View v) {
        if (this.binding.subjectsButton.getVisibility() == View.VISIBLE) {
            this.openSearch("tags_subjects");
        }

    }

    public void OnClickBtn5(View v) {
        if (this.binding.categoriesButton.getVisibility() == View.VISIBLE) {
            this.openSearch("tags_categories");
        }

    }
}
