/*
 * Builds a fresh AppStartViewModel whatever class is asked for. The unchecked cast suits that
 * class only, and the provider keeps one instance per owner.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.appstart;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Makes the AppStartViewModel that the activity and its fragments share.
 */
public class AppStartViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new AppStartViewModel();
    }
}
