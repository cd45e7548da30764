/*
 * Holds one LiveData of State per view model, which the setters below fill from any thread.
 */
package com.symerex.passobank.Feature.Core.Base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.symerex.passobank.Feature.Core.Model.State;
import com.symerex.passobank.Network.Client.Models.Errors.ApiError;

/** A view model publishing its calls' progress as {@link State}. */
public abstract class BaseViewModel extends ViewModel {
    private final MutableLiveData<State> state = new MutableLiveData<>();

    public MutableLiveData<State> getState() {
        return state;
    }

    public void setLoadingState() {
        // postValue delivers on the main thread, and values posted before it runs collapse to the
        // last one. An observer may therefore miss Loading when Success follows quickly.
        state.postValue(State.Loading.INSTANCE);
    }

    public void setSuccessState(Object data) {
        state.postValue(new State.Success<>(data));
    }

    public void setErrorState() {
        setErrorState(null);
    }

    public void setErrorState(ApiError error) {
        state.postValue(new State.Error(error));
    }
}
