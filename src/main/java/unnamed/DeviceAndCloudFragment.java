/*
 * Fragment that shows projects in a grid with swipe menus, two search fields, pull-to-refresh and
 * an onboarding tour overlay. onCreateView inflates the layout and initViews binds the views,
 * wires the listeners and builds a ProjectAdapter over the current items and AppConfig's
 * contracts. Text typed into either search field is lowercased and passed through filterItems to
 * the adapter. The column count comes from orientation and the is_tablet resource, and is
 * reapplied on configuration change. The host activity must be a ProjectListActivity, because the
 * listeners cast getActivity to it.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradenia.customviews.swipeview.EDSwipeMenuRecyclerview;
import com.dradenia.edcontrols.R;
import com.dradenia.project.ProjectListActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceAndCloudFragment extends Fragment {

    public RelativeLayout containerView;
    public EDSwipeMenuRecyclerview recyclerView;
    public ProjectAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    /**
     * The adapter is built over whatever list this holds at that moment, which is null until
     * setItems is called.
     */
    public ArrayList items;
    /**
     * Set from AppConfig's contracts in initViews and passed to each new adapter.
     */
    public HashMap filters;
    public EditText searchEdit;
    public EditText searchTabEdit;

    public ScrollView scrollView;
    public ImageView clearButton;
    public ImageView clearTabButton;

    /**
     * Hidden in initViews when the grid has more than one column.
     */
    public LinearLayout searchLayout;

    /**
     * Shown instead of searchLayout when the grid has more than one column.
     */
    public LinearLayout searchTabLayout;

    /**
     * These static helpers let the anonymous listeners in initViews reach the fragment's fields
     * and methods.
     */
    public static void scrollToBottom(DeviceAndCloudFragment deviceAndCloudFragment) {
        deviceAndCloudFragment.scheduleScrollToBottom();
    }

    public static SwipeRefreshLayout getRefreshLayout(DeviceAndCloudFragment x0) {
        return x0.refreshLayout;
    }

    public static EditText getSearchEdit(DeviceAndCloudFragment x0) {
        return x0.searchEdit;
    }

    public static EditText getSearchTabEdit(DeviceAndCloudFragment x0) {
        return x0.searchTabEdit;
    }

    public static ScrollView getScrollView(DeviceAndCloudFragment x0) {
        return x0.scrollView;
    }

    /**
     * Each setText fires that field's TextWatcher, so the adapter is refiltered with an empty
     * query. Any exception, for instance before the views exist, is swallowed.
     */
    public void clearSearchText() {
        try {
            this.searchTabEdit.setText("");
            this.searchEdit.setText("");
        } catch (Exception e) {
        }
    }

    /**
     * Deferred with post so it runs on the UI thread after the touch that triggered it. It first
     * tells the activity the search has focus, then scrolls vertically to the search field's
     * bottom coordinate.
     */
    public final void scheduleScrollToBottom() {
        this.scrollView.post(new Runnable() {
            @Override
            public void run() {
                ((ProjectListActivity) DeviceAndCloudFragment.this.getActivity()).onSearchFocused();
                DeviceAndCloudFragment.getScrollView(DeviceAndCloudFragment.this).scrollTo(0, DeviceAndCloudFragment.getSearchEdit(DeviceAndCloudFragment.this).getBottom());
            }
        });
    }

    public ArrayList getItems() {
        return this.items;
    }

    /**
     * Replaces the list reference only and leaves the current adapter as it is; resetAdapter is
     * what builds an adapter over the new list.
     */
    public void setItems(ArrayList array) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.items = array;
    }

    public void notifyAdapterChanged() {
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaches the old adapter and layout manager, then attaches a fresh adapter over the current
     * items and filters, plus a new grid manager sized for the current orientation.
     */
    public void resetAdapter() {
        this.recyclerView.setAdapter(null);
        this.recyclerView.setLayoutManager(null);
        this.adapter = new ProjectAdapter(this, this.items, this.filters, false);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount(getResources().getConfiguration().orientation).intValue()));
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Removes the overlay that showTour added, if it is present, and clears the adapter's tour
     * state; any failure is ignored.
     */
    public void dismissOnboarding() {
        try {
            View rootView = this.containerView.findViewById(R.id.onboarding_layout_root_view);
            if (rootView != null) {
                this.containerView.removeView(rootView);
            }
            this.adapter.hideTour();
        } catch (Exception e) {
        }
    }

    public void showRefreshing() {
        // Does nothing when the refresh layout has not been created yet.
        SwipeRefreshLayout srl = this.refreshLayout;
        if (srl != null) {
            srl.setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        SwipeRefreshLayout srl = this.refreshLayout;
        if (srl != null) {
            srl.setRefreshing(false);
        }
    }

    /**
     * Removes the entry from the adapter, then asks the recycler view to refresh that same
     * position.
     */
    public void refreshItemAt(int index) {
        this.adapter.removeItemAt(index);
        this.recyclerView.refreshPosition(index);
    }

    public void onItemUpdated(int index) {
        this.adapter.insertItemAt(index);
    }

    /**
     * Forces a full rebind first, then hands the query to the adapter's filter.
     */
    public void filterItems(String cs) {
        notifyAdapterChanged();
        this.adapter.filter(cs);
    }

    /**
     * Changes only the span count on the existing grid manager; for example, rotating a phone to
     * landscape changes 1 column to 2.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(getSpanCount(configuration.orientation).intValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_device_and_cloud, container, false);
        initViews(view);
        return view;
    }

    public void hideCursors() {
        this.searchTabEdit.setCursorVisible(false);
        this.searchEdit.setCursorVisible(false);
    }

    public final void initViews(View view) {
        this.containerView = (RelativeLayout) view.findViewById(R.id.fragment_device_and_cloud_container_view);
       this.recyclerView = (EDSwipeMenuRecyclerview) view.findViewById(R.id.fragment_device_and_cloud_recyclerView);
        // Declares that item changes do not change the recycler view's own size.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount(getResources().getConfiguration().orientation).intValue()));

        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        this.searchEdit = (EditText) view.findViewById(R.id.edtxt_search_by_name);
        this.scrollView = (ScrollView) view.findViewById(R.id.scrollview_root);
        this.clearButton = (ImageView) view.findViewById(R.id.img_clear);
        this.clearTabButton = (ImageView) view.findViewById(R.id.img_clear_text_tablayout);
        this.searchTabEdit = (EditText) view.findViewById(R.id.edtxt_search_by_name_tablayout);
        this.searchLayout = (LinearLayout) view.findViewById(R.id.layout_search);
        this.searchTabLayout = (LinearLayout) view.findViewById(R.id.layout_search_tab);
        // Tablet portrait (2 columns) or any landscape layout (2 or 3) switches to the tab-style
        // search bar.
        if (getSpanCount(getResources().getConfiguration().orientation).intValue() > 1) {
            this.searchLayout.setVisibility(View.GONE);
            this.searchTabLayout.setVisibility(View.VISIBLE);
        }
        // Returning false leaves the touch unconsumed, so the field still gets its normal focus
        // handling.
        this.searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceAndCloudFragment.scrollToBottom(DeviceAndCloudFragment.this);
                return false;
            }
        });
        // Pull-to-refresh asks the activity to refresh projects. The callback stops the spinner
        // whatever the result and reloads the list only on success.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            class RefreshResultCallback implements ProjectListActivity.RefreshCallback {
                RefreshResultCallback() {
                }

                @Override
                public void onRefreshFinished(Boolean isSuccess) {
                    DeviceAndCloudFragment.getRefreshLayout(DeviceAndCloudFragment.this).setRefreshing(false);
                    // isSuccess is unboxed, so it must not be null.
                    if (isSuccess.booleanValue()) {
                        ((ProjectListActivity) DeviceAndCloudFragment.this.getActivity()).reloadProjects();
                    }
                }
            }

            @Override
            public void onRefresh() {
                ProjectListActivity activity = (ProjectListActivity) DeviceAndCloudFragment.this.getActivity();
                activity.startRefresh();
                activity.refreshProjects(new RefreshResultCallback());
            }
        });
        // items is whatever setItems assigned before the view was created.
        this.filters = AppConfig.getInstance().contracts;
        this.adapter = new ProjectAdapter(this, this.items, this.filters, false);
        this.recyclerView.setAdapter(this.adapter);

        // setText("") also fires the main field's watcher, which sets the flag true, filters with
        // an empty query and then resets the flag to false because the text is empty.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppUtils.getInstance().connected = false;
                DeviceAndCloudFragment.getSearchEdit(DeviceAndCloudFragment.this).setText("");
            }
        });
        // Unlike the main clear button, this one leaves the AppUtils flag untouched.
        this.clearTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DeviceAndCloudFragment.getSearchTabEdit(DeviceAndCloudFragment.this).setText("");
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The flag stays true while the main field holds text. For example, typing "Ab"
            // filters with "ab" and leaves the flag true; emptying the field resets it to false.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AppUtils.getInstance().connected = true;
                DeviceAndCloudFragment.this.filterItems(s.toString().toLowerCase());
                if(s.toString().length() == 0){
                    AppUtils.getInstance().connected = false;
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Shows the cursor once the field gains focus; hideCursors turns it off again.
        this.searchTabEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (DeviceAndCloudFragment.getSearchTabEdit(DeviceAndCloudFragment.this).hasFocus()) {
                    DeviceAndCloudFragment.getSearchTabEdit(DeviceAndCloudFragment.this).setCursorVisible(true);
                }
            }
        });
        this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (DeviceAndCloudFragment.this.getSearchEdit(DeviceAndCloudFragment.this).hasFocus()) {
                    DeviceAndCloudFragment.getSearchEdit(DeviceAndCloudFragment.this).setCursorVisible(true);
                }
            }
        });
        this.searchTabEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // As with searchEdit, the query is lowercased before filtering.
                DeviceAndCloudFragment.this.filterItems(s.toString().toLowerCase());
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Adds the overlay only when AppHelper approves this tour by its enum name, and either
     * callback removes it through dismissOnboarding. Only the cloud and synced-device tours also
     * set the adapter's tour type. Exceptions are caught and not rethrown.
     */
    public void showTour(final OnboardingHelper.TourType tourType) {
        try {
            if (AppHelper.getInstance().shouldShowTour(getContext(), tourType.name())) {
                View view = OnboardingHelper.getInstance().createView(getActivity(), tourType, new OnboardingHelper.Callback2() {
                    @Override
                    public void onStopTour() {
                        DeviceAndCloudFragment.this.dismissOnboarding();
                    }

                    @Override
                    public void onDismiss() {
                        DeviceAndCloudFragment.this.dismissOnboarding();
                    }
                });
                this.containerView.addView(view);
                if (tourType.equals(OnboardingHelper.TourType.PROJECT_CLOUD_TOUR)) {
                    this.adapter.setTourType(OnboardingHelper.TourType.PROJECT_CLOUD_TOUR);
                } else if (tourType.equals(OnboardingHelper.TourType.PROJECT_DEVICE_SYNCED_TOUR)) {
                    this.adapter.setTourType(OnboardingHelper.TourType.PROJECT_DEVICE_SYNCED_TOUR);
                }
            }
        } catch (Exception e) {
            String exc = "beginEdControlsTourGuide" + e.getMessage();
        }
    }

    /**
     * Portrait (1) gives 1 column, or 2 on tablets; landscape (2) gives 2, or 3 on tablets, with
     * tablets detected by is_tablet being 1.
     */
    public final Integer getSpanCount(int screenOrientation) {
        Integer spanCount = 0;
        switch (screenOrientation) {
            case 1:
                spanCount = Integer.valueOf(getResources().getInteger(R.integer.is_tablet) == 1 ? 2 : 1);
                break;
            case 2:
                spanCount = Integer.valueOf(getResources().getInteger(R.integer.is_tablet) == 1 ? 3 : 2);
                break;
        }
        return spanCount;
    }
}
