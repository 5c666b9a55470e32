/*
 * Shows the user's travel cards in a vertical list, with one extra row at the end for adding a
 * card, and each card holds a nested list of its products. onCreate builds the list, opens the
 * loading dialog and asks the session to refresh consumer data. onResume fetches the cards each
 * time it runs, and onCardsLoaded hides the dialog, reveals the list, reports any error and
 * rebinds the adapter. TravelcardAdapter binds card rows, LineAdapter binds time, value and series
 * product lines, and the two click listeners open the detail screen or request a top-up and then
 * open the top-up screen. The loadingDialog field is shared by all of these and is non-null only
 * while a dialog is showing.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import api.AppSession;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.TravelcardListBinding;
import dialogs.LoadingDialogs;

import callbacks.ResultCallback;

import dates.DateFormatting;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.valdeza.turunjoukkoliikenne.activities.ui.help.HelpActivity;
import net.payiq.kilpilahti.R;

import org.json.JSONArray;
import org.json.JSONObject;

import results.ApiResponse;

import util.CurrencyFormatter;
import util.DrawableUtils;
import util.ErrorDialogs;
import util.LocaleWrapper;
import util.StatusBarUtils;

public class TravelcardListActivity extends AppCompatActivity
{
    private TravelcardListBinding binding;
    /**
     * Null whenever no loading dialog is showing; showLoadingDialog and hideLoadingDialog keep
     * this rule, so repeated show calls never stack a second dialog.
     */
    private DialogFragment loadingDialog;

    /**
     * Created once with the activity and kept for its lifetime; each load only swaps its JSON
     * array through setCards.
     */
    private final TravelcardAdapter adapter = new TravelcardAdapter();

    /**
     * Marks the travel card feature as enabled in the session after the list has been shown, and
     * writes the flag only when it is not already set.
     */
    private void enableSetting() {
        if (!AppSession.getInstance().isTravelcardEnabled()) {
            AppSession.getInstance().setTravelcardEnabled(true);
        }
    }

    /**
     * Called after a card fetch and also from the consumer-refresh error path, so the list becomes
     * visible and the dialog closes even when loading fails.
     */
    private void showCardList() {
        hideLoadingDialog();

        // If we have no cards, fade the list in
        if ((adapter.cards == null) || (adapter.cards.length() == 0)) {
            // onCardsLoaded calls this before setCards, so the check sees the previous data: the
            // fade runs on the first display, when nothing has been loaded yet, and later reloads
            // from onResume show the list without animation.
            Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            binding.travelcardList.startAnimation(fadeIn);
        }

        binding.travelcardList.setVisibility(View.VISIBLE);
        enableSetting();
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP stops a second tap from stacking another help screen when one is
     * already on top, and the extra picks the travelcard help topic.
     */
    private void openHelp(View v) {
        Intent help = new Intent(this, HelpActivity.class);
        help.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        help.putExtra("HELP_TOPIC", "travelcard");
        startActivity(help);
    }


    /**
     * Receives the fetchCards result, where a non-null status means an error. The cards are still
     * stored after an error; if they are null, getItemCount falls back to 1 and only the add-card
     * row is bound. notifyDataSetChanged is used because the whole array is replaced.
     */
    private void onCardsLoaded(final JSONArray cards, final ApiResponse status) {
        showCardList();

        // If error then show it
        if (status != null) {
            ErrorDialogs.showError(getSupportFragmentManager(), this, status);
        }

        adapter.setCards(cards);
        adapter.notifyDataSetChanged();
    }

    /**
     * The first onResume follows onCreate, which already opened the dialog, so showLoadingDialog
     * does nothing on that pass and only one dialog appears.
     */
    private void loadCards() {
        beginLoading();
        AppSession.getInstance().getTravelCards().fetchCards((cards,err) -> onCardsLoaded(cards, err));
    }

    private void closeScreen() {
        finish();
    }

    private void setupAdapter(final RecyclerView rv) {
        rv.setAdapter(adapter);
    }

    private void beginLoading() {
        showLoadingDialog();
    }

    /**
     * May be called when no dialog is open; in that case it only clears the field. Clearing the
     * field lets the next showLoadingDialog create a new dialog.
     */
    public void hideLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            this.loadingDialog = LoadingDialogs.show(getSupportFragmentManager());
        }
    }

    /**
     * Wraps the base context with LocaleWrapper before the activity uses it, so the resources and
     * strings loaded later come through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    /**
     * The binding must be set as the content view before any of its views are configured. The
     * layout manager is set before the adapter so the list can lay out its rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = TravelcardListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        StatusBarUtils.setStatusBarColor(this, R.color.statusBarColor);
        binding.travelcardList.setLayoutManager(new LinearLayoutManager(TravelcardListActivity.this));
        setupAdapter(binding.travelcardList);
        beginLoading();

        binding.toolbar.toolbarTitle.setText(R.string.manage_travel_cards);

        binding.toolbar.helpButton.setVisibility(View.VISIBLE);
        binding.toolbar.helpButton.setOnClickListener(view -> openHelp(view));


        // Passes an empty parameter map, "force_skip_cache" and false. Cards are not loaded here;
        // the list is filled by loadCards from onResume.
        AppSession.getInstance().refreshConsumer(new ResultCallback() {
            @Override
            public boolean onSuccess(ApiResponse status) {
                // Show status code 64 to the user
                if (status.getStatus() == 64) ErrorDialogs.showError(getSupportFragmentManager(), TravelcardListActivity.this, status);
                // Any status other than 64 is handled silently here; the list itself is revealed
                // later by onCardsLoaded.
                return false;
            }

            @Override
            public boolean onError(ApiResponse status) {
                ErrorDialogs.showError(getSupportFragmentManager(), TravelcardListActivity.this, status);
                // Hides the loading dialog and reveals the list so the screen does not stay
                // covered after a failed refresh.
                showCardList();
                return false;
            }
        }, new HashMap<String, String>(),"force_skip_cache",false);
    }

    /**
     * Reloads on every resume, so coming back from the detail or top-up screens shows fresh card
     * data.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCards();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Positions 0 to n-1 hold card rows and position n holds the add row. For example, 2 cards
     * give 3 items, and position 2 is bound through the branch with no card data.
     */
    public class TravelcardAdapter extends RecyclerView.Adapter<TravelcardAdapter.CardViewHolder> {

        /**
         * Null until the first fetch completes, and also null when a fetch returns no array.
         */
        private JSONArray cards = null;

        public class CardViewHolder extends RecyclerView.ViewHolder {
            final View rootView;
            final CardView dataTable;
            final TextView numberText;
            final TextView typeText;
            final TextView nameText;
            final Button addCardButton;
            final Button shopLinkButton;
            final View editButton;
            final RecyclerView linesView;
            final View topUpButton;
            /**
             * Set to the card's JSON for card rows and to null for the add row; cardId becomes
             * "ADD_CARD" on an add row that has addable cards.
             */
            public JSONObject cardData;
            String cardId = "";

            public CardViewHolder(View cardView) {
                super(cardView);
                this.rootView = cardView;

                this.dataTable = cardView.findViewById(R.id.card_data_table);
                this.numberText = cardView.findViewById(R.id.card_number);
                this.typeText = cardView.findViewById(R.id.card_type);
                this.nameText = cardView.findViewById(R.id.card_name_label);
                this.addCardButton = cardView.findViewById(R.id.add_new_card);
                this.shopLinkButton = cardView.findViewById(R.id.shop_link_button);
                this.editButton = cardView.findViewById(R.id.edit_details);
                this.linesView = cardView.findViewById(R.id.card_lines);
                this.topUpButton = cardView.findViewById(R.id.topUpTravelCardBtn);
            }
        }

        @Override
        public int getItemCount() {
            // One extra item for the add-card row after the cards
            if (cards != null) return 1 + cards.length(); else return 1;
        }

        @Override
        public void onBindViewHolder(CardViewHolder cardViewHolder, int i) {
            bindCardHolder(cardViewHolder, i);
        }

        /**
         * A position past the end of the array, or an entry that is not a JSON object
         * (optJSONObject then returns null), is bound as the add row.
         */
        public void bindCardHolder(CardViewHolder card, int position) {
            JSONObject cardData = null;
            String ID = "";

            if ((cards != null) && (cards.length() > position)) {
                cardData = cards.optJSONObject(position);
            }

            if (cardData != null) {
                card.cardData = cardData;

                ID = cardData.optString("id");
                // The display name comes from the travel cards store by card id and not from the
                // card JSON; an empty result is replaced by the default travelcard name string.
                String name = AppSession.getInstance().getTravelCards().getCardName(cardData.optString("id"));
                String number = cardData.optString("number", "");
                String type = cardData.optString("type", "");
                String desc = cardData.optString("description", "");

                // The raw type string is turned into a display name for the type label, while the
                // raw type is kept for the virtual-card check and the top-up request.
                String cardType = DrawableUtils.getTypeName(TravelcardListActivity.this, type);

                if (name.isEmpty()) {
                    name = TravelcardListActivity.this.getResources().getString(R.string.default_travelcard_name);
                }

                // Virtual cards are shown without the data table
                if (type.contains("UMVIRTUAL"))
                {
                    // Visibility is set in both branches because RecyclerView reuses holders, and
                    // a reused holder may carry the state of a different card.
                    card.dataTable.setVisibility(View.GONE);
                }
                else
                {
                    card.dataTable.setVisibility(View.VISIBLE);
                }

                card.nameText.setText(name);
                card.cardId = ID;
                card.numberText.setText(number);
                card.typeText.setText(cardType);
                // Hides the add and shop buttons on card rows, since a reused holder may last have
                // been bound as the add row.
                card.addCardButton.setVisibility(View.GONE);
                card.shopLinkButton.setVisibility(View.GONE);

                // We have card to show
                TopUpClickListener topUp = new TopUpClickListener(name, number, type);
                // The listener captures the resolved display name and the raw type, and these are
                // what the top-up request receives.
                card.topUpButton.setOnClickListener(topUp);

                // Show product data
                LinearLayoutManager layoutLinear = new LinearLayoutManager(binding.travelcardList.getContext(), RecyclerView.VERTICAL, false);
                // Each card's product list gets its own vertical layout manager built from the
                // outer list's context; setHasFixedSize applies to the nested list's own size.
                card.linesView.setLayoutManager(layoutLinear);
                card.linesView.setHasFixedSize(true);

                // A new LineAdapter is created on every bind. A missing "product" array leaves
                // products null, which gives zero lines. This local name hides the activity's
                // adapter field inside this block.
                LineAdapter adapter = new LineAdapter();
                adapter.products = cardData.optJSONArray("product");
                card.linesView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                card.cardData = null;

                // No cards add button to put new one
                final ArrayList<JSONObject> list = AppSession.getInstance().getTravelCards().getAddableCards();
                // When the store has no addable cards, only the data table is hidden and ID stays
                // an empty string, so the edit listener below receives "".
                if ((list == null) || (list.isEmpty())) {
                    // We have no addable cards set so skip it
                    card.dataTable.setVisibility(View.GONE);
                }
                else {
                    card.cardId = "ADD_CARD";

                    card.dataTable.setVisibility(View.GONE);
                    card.addCardButton.setVisibility(View.VISIBLE);
                    card.shopLinkButton.setVisibility(View.VISIBLE);

                    ID = "ADD_CARD";
                }
            }

            // Listeners are replaced on every bind so a reused holder never keeps an earlier row's
            // card id. The edit button gets the row's ID, and the add button always targets
            // "ADD_CARD".
            card.editButton.setOnClickListener(new CardDetailClickListener(ID));
            card.addCardButton.setOnClickListener(new CardDetailClickListener("ADD_CARD"));
            // Pressing this button finishes the activity through onCloseClicked.
            card.shopLinkButton.setOnClickListener(view -> onCloseClicked(view));
        }

        private void onCloseClicked(View v) {
            TravelcardListActivity.this.closeScreen();
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The view is inflated with the parent but not attached (false); RecyclerView attaches
            // it itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_travelcard, viewGroup, false);
            return new CardViewHolder(view);
        }

        /**
         * Only stores the array; the caller must notify the adapter afterwards, as onCardsLoaded
         * does.
         */
        void setCards(JSONArray cards) {
            this.cards = cards;
        }
    }

    /**
     * Binds one row per entry in products, which bindCardHolder assigns directly before it
     * attaches the adapter.
     */
    public class LineAdapter extends RecyclerView.Adapter<LineAdapter.LineViewHolder> {

        private JSONArray products = null;

        @Override
        public int getItemCount() {
            return (products != null) ? products.length() : 0;
        }

        /**
         * Builds "from - to" from the "from" and "to" strings. With only "from" the result is the
         * start time, with only "to" it is the end time, and with neither it is "", which bindLine
         * treats as "hide the time row". Both ends are parsed through DateFormatting.parseMillis.
         */
        private String formatValidity(JSONObject data) {
            if (data == null)
                return "";

            String ret = "";

            String from = data.optString("from", "");
            String till = data.optString("to", "");

            // java.time is available from API 26, so newer devices get the locale's SHORT
            // date-time style in the system zone, and older ones get the fixed pattern below.
            if (Build.VERSION.SDK_INT >= 26) {
                DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(Locale.getDefault()).withZone(ZoneId.systemDefault());

                if (!from.isEmpty()) {
                    Instant inst = Instant.ofEpochMilli(DateFormatting.getInstance().parseMillis(from));
                    ret = formatter.format(inst);
                }

                if (!till.isEmpty()) {
                    Instant inst = Instant.ofEpochMilli(DateFormatting.getInstance().parseMillis(till));
                    if (!ret.isEmpty()) ret += " - ";
                    ret += formatter.format(inst);
                }

            } else {
                // SimpleDateFormat formats in the device's default time zone with a fixed
                // day/month/year pattern, whatever the locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

                if (!from.isEmpty()) {
                    Date date = new Date(DateFormatting.getInstance().parseMillis(from));
                    ret = formatter.format(date);
                }

                if (!till.isEmpty()) {
                    Date date = new Date(DateFormatting.getInstance().parseMillis(till));
                    if (!ret.isEmpty()) ret += " - ";
                    ret += formatter.format(date);
                }
            }

            return ret;
        }

        /**
         * For example, "12.345" parses to 12.345, BigDecimal.valueOf rounds it HALF_UP to 12.35,
         * and %.2f prints it with the decimal separator of the locale from DrawableUtils, followed
         * by a space and the formatted currency. A non-numeric value throws, is logged, and
         * returns "", which hides the value row.
         */
        private String formatPrice(JSONObject data) {
            if (data == null)
                return "";

            String value = data.optString("value", "");
            String currency = data.optString("currency", "");

            if (value.isEmpty())
                return "";

            try {
                double number = Double.parseDouble(value);

                CurrencyFormatter formatter = new CurrencyFormatter();
                Double numberRounded = BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).doubleValue();

                String price = String.format(DrawableUtils.getLocale(TravelcardListActivity.this),"%.2f", numberRounded);
                price += " " + formatter.format(currency);
                return price;
            }
            catch (Exception e) {
                Log.e("TravelcardListActivity",  "error in price", e);
            }
           return "";
        }

        /**
         * Returns the raw "value" string unchanged, or "" when the object or its value is missing.
         */
        private String extractValue(JSONObject data) {
            if (data == null)
                return "";

            String value = data.optString("value", "");

            if (value.isEmpty())
                return "";

            return value;
        }

        /**
         * Reads "to" from the nested "time" object and turns the text red when that moment is at
         * or before the current time. This method sets no other colour.
         */
        private void applyExpiryColor(final JSONObject data, final TextView field) {
            if (data != null) {
                final JSONObject time = data.optJSONObject("time");
                if (time != null) {
                    final String until = time.optString("to","");
                    if (!until.isEmpty()) {
                        Long t = DateFormatting.getInstance().parseMillis(until);
                        if (t <= System.currentTimeMillis()) {
                            field.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.red));
                        }
                    }
                }
            }
        }

        /**
         * The remaining-trips label is the same for every row, so it is read and set once when the
         * holder is created rather than on each bind.
         */
        public class LineViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            final TextView timeText;
            final TextView valueText;
            final TextView tripsRemainingText;
            final LinearLayout tripRow;
            final TextView tripLabel;
            final String remainingTripsLabel;
            final LinearLayout timeRow;
            final LinearLayout valueRow;
            final TextView descriptionText;


            LineViewHolder(View lineView) {
                super(lineView);

                rootView = lineView;
                timeText = lineView.findViewById(R.id.card_time_text);
                valueText = lineView.findViewById(R.id.card_value_text);

                tripsRemainingText = lineView.findViewById(R.id.card_trips_remaining_value);
                tripRow = lineView.findViewById(R.id.card_trip_row);
                tripLabel = lineView.findViewById(R.id.card_trip_label);

                remainingTripsLabel = getString(R.string.travelcard_remaining_trips);
                tripLabel.setText(remainingTripsLabel + ":");

                timeRow = lineView.findViewById(R.id.card_time_row);
                valueRow = lineView.findViewById(R.id.card_value_row);

                descriptionText = lineView.findViewById(R.id.card_description);
            }
        }

        @Override
        public LineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_travelcard_line, viewGroup, false);
            return new LineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LineViewHolder lineViewHolder, int i) {
            bindLine(lineViewHolder, i);
        }

        public void bindLine(LineViewHolder holder, int position) {

            // Every optional row is hidden first, so a reused holder shows only the rows that the
            // current product's type turns back on.
            holder.timeRow.setVisibility(View.GONE);
            holder.valueRow.setVisibility(View.GONE);
            holder.tripRow.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);

            if (products != null) {
                JSONObject lineData = products.optJSONObject(position);
                if (lineData != null) {
                    String type = lineData.optString("type", "");
                    switch (type) {
                        // formatValidity receives the nested "time" object, while applyExpiryColor
                        // receives the whole line and looks up "time" itself.
                        case "time" -> {
                            String time = formatValidity(lineData.optJSONObject("time"));
                            if (!time.isEmpty()) {

                                applyExpiryColor(lineData, holder.timeText);
                                holder.timeText.setText(time);
                                holder.timeRow.setVisibility(View.VISIBLE);
                            }
                        }
                        case "value" -> {
                            String value = formatPrice(lineData);
                            if (!value.isEmpty()) {

                                holder.valueText.setText(value);
                                holder.valueRow.setVisibility(View.VISIBLE);
                            }
                        }
                        // Unlike the other types, the trip row is shown even when the value is
                        // empty. Unknown types show no data row, only the description.
                        case "series" -> {
                            String value = extractValue(lineData);
                            holder.tripRow.setVisibility(View.VISIBLE);
                            holder.tripsRemainingText.setText(value);
                        }
                    }

                    // The description does not depend on the product type and is shown whenever it
                    // is non-empty.
                    String desc = lineData.optString("description","");
                    if (!desc.isEmpty()) {
                        holder.descriptionText.setVisibility(View.VISIBLE);
                        holder.descriptionText.setText(desc);
                    }
                }
            }
        }
    }

    /**
     * A static class that holds only the id. It starts the detail screen from the clicked view's
     * context, passing the card id, "ADD_CARD" or "" as SELECTED_CARD_ID.
     */
    private static class CardDetailClickListener implements View.OnClickListener {
        private final String cardId;

        CardDetailClickListener(String cardId) {
            this.cardId = cardId;
        }

        @Override
        public void onClick(View view) {
            final Context ctx = view.getContext();

            Intent intent = new Intent(ctx, TravelcardDetailActivity.class);
            intent.putExtra("SELECTED_CARD_ID", cardId);
            ctx.startActivity(intent);
        }
    }

    /**
     * An inner class, because it uses the activity's loading dialog, error dialogs and
     * startActivity. A click shows the loading dialog and requests a top-up, and the result
     * decides between an error and the top-up screen.
     */
    private class TopUpClickListener implements View.OnClickListener {

        private final String cardName;
        private final String cardNumber;
        private final String cardType;

        TopUpClickListener(String name, String number, String type) {
            this.cardName = name;
            this.cardNumber = number;
            this.cardType = type;
        }

        @Override
        public void onClick(View view) {
            showLoadingDialog();
            AppSession.getInstance().getTravelCards().topUp(cardName, cardNumber, cardType, (status, error) -> onTopUpResult(status, error));
        }

        /**
         * Only the error decides the outcome; the boolean status is not read. The loading dialog
         * is hidden first on both paths.
         */
        private void onTopUpResult(boolean status, ApiResponse error) {
            hideLoadingDialog();

            if (error != null) {
                ErrorDialogs.showError(getSupportFragmentManager(), TravelcardListActivity.this, error);
            } else {
                Intent intent = new Intent(TravelcardListActivity.this, TravelcardTopUpActivity.class);
                startActivity(intent);
            }
        }

    }
}
