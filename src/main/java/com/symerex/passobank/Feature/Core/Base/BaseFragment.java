/*
 * Gives every screen a common base. onCreateView inflates the subclass's layout resource, and two
 * init hooks run in lifecycle order. Helper methods forward toolbar, progress and permission
 * requests to the hosting activity only when it is a BaseActivity or BaseActivityOperations, and
 * do nothing otherwise. Row taps from the recycler components arrive through empty default
 * listeners. A short-lived flag lets screens ignore repeated taps.
 */
package com.symerex.passobank.Feature.Core.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.symerex.passobank.Feature.Core.Utils.NavigationManager;
import com.symerex.passobank.Feature.Core.interfaces.BaseActivityOperations;
import com.symerex.passobank.Feature.Core.interfaces.PermissionListener;
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerClickListener;
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABRecyclerOperationsListener;

import java.util.List;

/**
 * Base of the SDK's screens: inflates {@link #getLayoutResource()}, reaches the hosting
 * {@link BaseActivity} (toolbar, progress, permissions) and navigates through
 * {@link NavigationManager}.
 */
public abstract class BaseFragment extends Fragment implements ABRecyclerClickListener, ABRecyclerOperationsListener {
    /**
     * Milliseconds the row-click flag stays set after disableRecyclerClickTemporarily.
     */
    private static final long RECYCLER_CLICK_DELAY = 500;
    private boolean recyclerClickDisabled = false;

    public abstract int getLayoutResource();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Passing the container still gives the root its layout params.
        View view = inflater.inflate(getLayoutResource(), container, false);
        initViewsOnCreateView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super, so getView() already returns this view when the hook runs.
        initViewsOnViewCreated(view);
    }

    public void initViewsOnCreateView(View view) {
    }

    public void initViewsOnViewCreated(View view) {
    }

    /** True when the screen used the back press itself. */
    public boolean onInterruptBackPress() {
        return false;
    }

    /** Goes back one screen, or closes the container on its first screen. */
    public void backPressFromFragment() {
        View view = getView();
        // popBackStack returns false on the graph's first screen, and a missing view leaves
        // nothing to navigate from. In either case the activity is finished instead.
        if (view == null || !Navigation.findNavController(view).popBackStack()) {
            if (getActivity() != null) getActivity().finish();
        }
    }

    @Nullable
    public BaseActivity getBaseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    @Nullable
    public BaseActivityOperations getBaseActivityOperations() {
        return getActivity() instanceof BaseActivityOperations ? (BaseActivityOperations) getActivity() : null;
    }

    @NonNull
    public NavigationManager getNavigationManager() {
        // A new manager is built on each call from the current context and view. requireContext
        // throws if the fragment is not attached.
        return new NavigationManager(requireContext(), getView());
    }

    public void showProgress() {
        BaseActivityOperations operations = getBaseActivityOperations();
        if (operations != null) operations.showProgress();
    }

    public void hideProgress() {
        BaseActivityOperations operations = getBaseActivityOperations();
        if (operations != null) operations.hideProgress();
    }

    public String getToolbarTitle() {
        BaseActivity activity = getBaseActivity();
        return activity != null ? activity.getToolbarTitle() : "";
    }

    public void setToolbarTitle(String title) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) activity.setToolbarTitle(title);
    }

    public void updateToolbarTitle(String title) {
        setToolbarTitle(title);
    }

    public void setToolbarVisibility(boolean visible) {
        BaseActivity activity = getBaseActivity();
        // Uses GONE rather than INVISIBLE, so a hidden toolbar gives its space to the content.
        if (activity != null) activity.setToolbarVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void checkPermissions(List<String> permissions, PermissionListener listener) {
        BaseActivityOperations operations = getBaseActivityOperations();
        // Without a host implementing BaseActivityOperations, the request is dropped and the
        // listener is never called.
        if (operations != null) operations.checkPermissions(permissions, listener);
    }

    /** True for a short while after a row was tapped, so a double tap opens one screen. */
    public boolean isRecyclerClickDisabled() {
        return recyclerClickDisabled;
    }

    public void disableRecyclerClickTemporarily() {
        recyclerClickDisabled = true;
        // Each call posts its own reset. Taps at 0 and 300 ms set the flag twice, but the first
        // reset still clears it at 500 ms, not 800.
        new Handler(Looper.getMainLooper()).postDelayed(() -> recyclerClickDisabled = false, RECYCLER_CLICK_DELAY);
    }

    /**
     * Empty defaults, so subclasses override only the click and no-data callbacks they use.
     */
    @Override
    public void onABRecyclerItemClick(Object item) {
    }

    @Override
    public void onABRecyclerItemClick(Object item, int position) {
    }

    @Override
    public void onABRecyclerItemClick(Object item, int position, int type) {
    }

    @Override
    public void onNoDataViewRequired(boolean show) {
    }
}
