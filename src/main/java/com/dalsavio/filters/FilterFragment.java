/*
 * Shows a bottom-sheet filter with a single "Patterns" tab whose chips come from
 * DiscountMatrix.getPatternLabels(). onCreate takes the host activity's filter map, and
 * setupDialog builds the sheet, whose pager adapter then calls buildChips. Chip taps add or remove
 * values in that map and allow at most one pattern. Refresh resets every chip and clears the map,
 * and apply passes the map to closeFilter.
 */
package com.dalsavio.filters;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.dalsavio.DiscountMatrix;
import com.dalsavio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FilterFragment extends AAH_FabulousFragment {
    /**
     * Maps a filter key to its chosen values; onCreate replaces this empty map with the one the
     * activity returns.
     */
    private ArrayMap<String, List<String>> selectedFilters = new ArrayMap<>();
    /**
     * Collects every chip built, so the refresh button can reset all of them without searching the
     * views.
     */
    private List<TextView> chipViews = new ArrayList<>();


    private void addSelection(String key, String value) {
        // With no list for the key, or one that already holds the value, a fresh one-element list
        // is put in its place; otherwise the value is appended.
        if (selectedFilters.get(key) == null || selectedFilters.get(key).contains(value)) {
            List<String> selections = new ArrayList<>();
            selections.add(value);
            selectedFilters.put(key, selections);
        } else {
            selectedFilters.get(key).add(value);
        }
    }

    /**
     * Only the "pattern" key has entries, so any other key builds no chips. getActivity() is cast to
     * DiscountMatrix, so it must be one or the cast throws.
     */
    private void buildChips(final String key, FlexboxLayout fbl) {
        // Starts empty, so a key with no case below builds no chips.
        List<String> entries = new ArrayList<>();
        switch (key) {
            case "pattern":
                entries = ((DiscountMatrix) Objects.requireNonNull(getActivity())).getPatternLabels();
                break;
        }

        for (int i = 0; i < entries.size(); i++) {
            // Inflated with no parent, and later attached through fbl.addView.
            View itemView = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.single_chip, null);
            final TextView chip = (TextView) itemView.findViewById(R.id.txt_title);
            // Final copies let the click listener read this chip's own entry after the loop has
            // moved on.
            final List<String> finalEntries = entries;
            final int finalI = i;
            chip.setText(entries.get(i));
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tag holds the selection state; a chip with no tag yet counts as
                    // unselected.
                    if (chip.getTag() == null || !chip.getTag().equals("selected")) {
                        // Single choice: any stored pattern value blocks a new one. For example,
                        // with "Stripe" already selected, tapping "Dots" only shows the toast.
                        if(selectedFilters.get("pattern") != null && Objects.requireNonNull(selectedFilters.get("pattern")).size() > 0) {
                            Toast.makeText(getContext(),"Only Single Selection Allow",Toast.LENGTH_LONG).show();
                        } else {
                            chip.setTag("selected");
                            chip.setBackgroundResource(R.drawable.chip_selected);
                            chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                            addSelection(key, finalEntries.get(finalI));
                        }

                    } else {
                        // Tapping a selected chip clears its tag and removes its value from the
                        // map.
                        chip.setTag("unselected");
                        chip.setBackgroundResource(R.drawable.chip_unselected);
                        chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                        removeSelection(key, finalEntries.get(finalI));
                    }
                }
            });

            // Chips start in the state saved in the map, so reopening the sheet shows the earlier
            // choice as selected.
            if (selectedFilters == null || selectedFilters.get(key) == null || !selectedFilters.get(key).contains(entries.get(i))) {
                chip.setBackgroundResource(R.drawable.chip_unselected);
            } else {
                chip.setTag("selected");
                chip.setBackgroundResource(R.drawable.chip_selected);
            }

            // Text stays white in both states; only the background shows the selection.
            chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));

            chipViews.add(chip);
            fbl.addView(itemView);
        }
    }

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    /**
     * The key must already be in the map, or get(key) returns null. A single-entry list drops the
     * whole key, so the map never holds an empty list; this keeps the size check in buildChips
     * correct. For example, {"pattern": ["Dots"]} becomes {}.
     */
    private void removeSelection(String key, String value) {
        if (selectedFilters.get(key).size() == 1) {
            selectedFilters.remove(key);
        } else {
            selectedFilters.get(key).remove(value);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.recharge_report_filter_view, null);

        RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = (LinearLayout) contentView.findViewById(R.id.ll_buttons);
        ImageButton imgbtn_refresh = (ImageButton) contentView.findViewById(R.id.imgbtn_refresh);
        ImageButton imgbtn_apply = (ImageButton) contentView.findViewById(R.id.imgbtn_apply);
        ViewPager vp_types = (ViewPager) contentView.findViewById(R.id.vp_types);
        TabLayout tabs_types = (TabLayout) contentView.findViewById(R.id.tabs_types);

        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the live map, including any changes made since the sheet opened.
                closeFilter(selectedFilters);
            }
        });
        imgbtn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TextView chip : chipViews) {
                    chip.setTag("unselected");
                    chip.setBackgroundResource(R.drawable.chip_unselected);
                    chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));


                }
                // Cleared after the chips are reset, so the chips and the map both end up with
                // nothing selected.
                selectedFilters.clear();

            }
        });

        FilterPagerAdapter filtersPagerAdapter = new FilterPagerAdapter();
        // Keeps up to two pages alive beside the current one, though only one page exists.
        vp_types.setOffscreenPageLimit(2);

        vp_types.setAdapter(filtersPagerAdapter);
        filtersPagerAdapter.notifyDataSetChanged();
        // Linking the tabs to the pager gives one tab per page, titled by getPageTitle.
        tabs_types.setupWithViewPager(vp_types);

        setAnimationDuration(400);
        setPeekHeight(400);
        // getActivity() is cast to both AAH_FabulousFragment.Callbacks and AAH_FabulousFragment.AnimationListener, so it must implement both.
        setCallbacks((AAH_FabulousFragment.Callbacks) getActivity());
        setAnimationListener((AAH_FabulousFragment.AnimationListener) getActivity());
        setViewgroupStatic(ll_buttons);
        setViewPager(vp_types);
        setViewMain(rl_content);
        setMainContentView(contentView);

        super.setupDialog(dialog, style);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before setupDialog, so the chips built later see the activity's stored
        // choices.
        selectedFilters = ((DiscountMatrix) Objects.requireNonNull(getActivity())).getFilterMap();

        for (Map.Entry<String, List<String>> entry : selectedFilters.entrySet()) {
            for (String value : entry.getValue()) {
                Log.d("k9res", "from activity val: " + value);
            }
        }
    }

    /**
     * Has one page, and its content is built in instantiateItem by calling buildChips.
     */
    public class FilterPagerAdapter extends PagerAdapter {
        public FilterPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position with no case gets an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = "Patterns";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in instantiateItem and getPageTitle.
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated unattached and then added explicitly, because a PagerAdapter has to add its
            // own page views to the container.
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.view_filters_sorters, container, false);
            final FlexboxLayout fbl = (FlexboxLayout) itemView.findViewById(R.id.fbl);
            switch (position) {
                case 0:
                    buildChips("pattern", fbl);
                    break;
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // instantiateItem returns the page view itself, so checking identity is enough to
            // match them.
            return v == obj;
        }
    }
}
