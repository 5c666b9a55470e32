/*
 * Lists the consumer's payment methods in a RecyclerView; each row's icon, title and description
 * are looked up from the account type. The list is a local copy refilled from the session account
 * on every onStart, so returning from the add screen shows a new method without a separate reload.
 * The add screen's RESULT_OK becomes this screen's result, and other results leave the result
 * unchanged.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import api.AppSession;

import app.binding.ConsumerAccountsBinding;

import net.payiq.kilpilahti.R;

import results.PaymentMethod;

import util.LocaleWrapper;
import util.TextHelper;

/**
 * The consumer's payment methods, with Add opening AddConsumerAccountActivity. RESULT_OK once a
 * method was added here.
 */
public class ConsumerAccountsActivity extends AppCompatActivity {
    private ConsumerAccountsBinding binding;
    /**
     * Owned by this screen and read by the adapter by position. It is refilled as a whole and
     * never edited row by row.
     */
    private final ArrayList<PaymentMethod> accounts = new ArrayList<>();

    /**
     * Registered at construction, because the Activity Result API needs registration before the
     * screen starts.
     */
    private final ActivityResultLauncher<Intent> addAccountLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAddAccountResult);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ConsumerAccountsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        binding.paymentMethodList.setLayoutManager(new LinearLayoutManager(this));
        binding.paymentMethodList.setAdapter(new AccountAdapter());
        binding.addButton.setOnClickListener(v -> addAccountLauncher.launch(new Intent(this, AddConsumerAccountActivity.class)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing before addAll keeps the list from doubling when onStart runs again, after the
        // add screen or a return from the background.
        accounts.clear();
        accounts.addAll(AppSession.getInstance().getAccount().getAccountsCopy());
        // Every row is redrawn because the whole list may have changed.
        binding.paymentMethodList.getAdapter().notifyDataSetChanged();
    }

    private void onAddAccountResult(ActivityResult result) {
        // Once the result is OK it stays OK even if a later add is cancelled. Without any success
        // the activity's default RESULT_CANCELED remains.
        if (result.getResultCode() == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    private class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_add_tablerow, parent, false);
            // An empty anonymous ViewHolder is enough because onBindViewHolder finds the row's
            // views by id on each bind.
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only the type is read from the account, so two accounts of the same type give
            // identical rows.
            String type = accounts.get(position).getType();
            Context context = holder.itemView.getContext();
            ((ImageView) holder.itemView.findViewById(R.id.add_account_imageView)).setImageDrawable(
                    ContextCompat.getDrawable(context, TextHelper.getInstance().getIconResource(type)));
            ((TextView) holder.itemView.findViewById(R.id.add_account_titleView)).setText(TextHelper.getInstance().getTitle(type, context));
            ((TextView) holder.itemView.findViewById(R.id.add_account_descriptionView)).setText(TextHelper.getInstance().getDescription(type, context));
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
    }
}
