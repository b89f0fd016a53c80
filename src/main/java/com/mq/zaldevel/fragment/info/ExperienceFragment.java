/*
 * Loads the 3G/4G experience data once, when a new view is inflated, and hands the parsed
 * ModelExperience3G4G to a single ExperienceAdapter. Typing in the header search sets the
 * adapter's keyword and runs its filter. The adapter's auto-scroll is stopped in onPause and
 * restarted in onResume, so it runs only while the screen is in the foreground.
 */
package com.mq.zaldevel.fragment.info;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.ExperienceAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelExperience3G4G;
import com.vtg.app.mymytel.R;

/**
 * The 3G/4G experience page (MoreFragment's more_ic_state_3g4g case): banners and links from the
 * gateway, shown by ExperienceAdapter, with a search over the links.
 */
public class ExperienceFragment extends BaseFragment {

    /**
     * No params; answers a ModelExperience3G4G.
     */
    public static final String WS_GET_EXPERIENCE = "wsGetExperience3G4G";

    /**
     * Created with the fragment, not the view, so its data and filter outlive a reused rootView.
     */
    private ExperienceAdapter adapter = new ExperienceAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view here also skips the request below, so the data is fetched only
        // once per view.
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_experience, container, false);
        initHeader(view);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycleview);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
        showLoading();
        request(WS_GET_EXPERIENCE, null, ModelExperience3G4G.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                hideLoading();
                // The cast has no success check; on failure result is null and is passed to
                // addData as it is.
                adapter.addData((ModelExperience3G4G) result);
            }
        });
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_more_experience);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both calls get the same trimmed text, for example "  4G " becomes "4G". The
                // keyword is set first because Filter.filter works asynchronously and the keyword
                // must already be in place when its results arrive.
                adapter.setSearchKeyword(s.toString().trim());
                adapter.getFilter().filter(s.toString().trim());
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the screen is not in the foreground.
        adapter.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.restartAutoScroll();
    }
}
