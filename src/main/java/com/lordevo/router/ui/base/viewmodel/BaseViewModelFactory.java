package com.lordevo.router.ui.base.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

/**
 * Factory for ViewModelProviders.of: each subclass builds its view model, with the arguments it
 * holds, in createViewModel.
 */
public abstract class BaseViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) createViewModel();
    }

    @NonNull
    public abstract ViewModel createViewModel();
}
