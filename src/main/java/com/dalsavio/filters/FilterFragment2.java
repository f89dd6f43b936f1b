/*
 * Builds a bottom-sheet filter dialog on top of AAH_FabulousFragment. It offers three pager pages
 * of tappable chips, for date, service and status, and records the chosen option texts per type in
 * selectedFilters. The map comes from the TransactionReportInput host in onCreate. The chip click
 * handlers and the refresh button change that map in place, and the apply button hands it to
 * closeFilter. Each chip's tag string records whether it is selected, and chipViews keeps every
 * chip so that refresh can reset them all together.
 */
package com.dalsavio.filters;

import android.app.Dialog;
import android.os.Bundle;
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
import com.dalsavio.R;
import com.dalsavio.TransactionReportInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FilterFragment2 extends AAH_FabulousFragment {

    //views
    TabLayout tabLayout;
    ImageButton applyButton, refreshButton;

    FilterPagerAdapter pagerAdapter;
    /**
     * Maps a filter type key ("date", "service" or "status") to the option texts chosen for it.
     * removeFilterValue drops a key together with its last value, so a key stays only while its
     * list holds something. onCreate replaces this empty map with the activity's map.
     */
    ArrayMap<String, List<String>> selectedFilters = new ArrayMap<>();

    /**
     * Holds every chip TextView that populateChips builds, across all pages, so the refresh button
     * can reset them in one pass.
     */
    List<TextView> chipViews = new ArrayList<>();

    public static FilterFragment2 newInstance() {
        return new FilterFragment2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //initializing
        TransactionReportInput activity =((TransactionReportInput) Objects.requireNonNull(getActivity()));
        // From here on, the chip handlers add to and remove from the map the activity returned,
        // and the apply button passes that same object on.
        selectedFilters = activity.getFilterSelections();

        getResources().getDisplayMetrics();

        for (Map.Entry<String, List<String>> entry : selectedFilters.entrySet()) {
            List<String> values = entry.getValue();
            for (String s : values) {
            }
        }

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.recharge_report_filter_view, null);
        RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = (LinearLayout) contentView.findViewById(R.id.ll_buttons);
        refreshButton = (ImageButton) contentView.findViewById(R.id.imgbtn_refresh);
        applyButton = (ImageButton) contentView.findViewById(R.id.imgbtn_apply);
        ViewPager vp_types = (ViewPager) contentView.findViewById(R.id.vp_types);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabs_types);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map given here is the object read in onCreate, already changed in place by
                // the chip clicks and by refresh.
                closeFilter(selectedFilters);

            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets each chip's tag as well as its look, because later clicks read the tag,
                // so a chip reset here becomes selected on its next tap. Clearing the map
                // afterwards empties every type, which also lifts the single-date limit.
                for (TextView cp : chipViews) {
                    cp.setTag("unselected");
                    cp.setBackgroundResource(R.drawable.chip_unselected);
                    cp.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                }
                selectedFilters.clear();
            }
        });
        pagerAdapter = new FilterPagerAdapter();
        // With three pages, a limit of 4 keeps every page alive once built. Swiping then does not
        // inflate chips again, which would add further entries to chipViews.
        vp_types.setOffscreenPageLimit(4);
        vp_types.setAdapter(pagerAdapter);

        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(vp_types);

        setAnimationDuration(400);
        setPeekHeight(400);

        // The host activity must also implement AAH_FabulousFragment.Callbacks and AAH_FabulousFragment.AnimationListener, or these casts throw
        // ClassCastException.
        setCallbacks((AAH_FabulousFragment.Callbacks) getActivity());
        setAnimationListener((AAH_FabulousFragment.AnimationListener) getActivity());

        // The library gets the button bar, the pager, the main layout and the whole content view
        // before super.setupDialog runs at the end of this method.
        setViewgroupStatic(ll_buttons);
        setViewPager(vp_types);
        setViewMain(rl_content);
        setMainContentView(contentView);

        super.setupDialog(dialog, style);
    }

    /**
     * Serves three pages, each a FlexboxLayout of chips for one filter type. Positions 0, 1 and 2
     * map to date, service and status, both in the titles and in the chip contents.
     */
    public class FilterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Date";
                case 1:
                    return "Service";
                case 2:
                    return "Status";
                case 3:
                    return "QUALITY";
                default:
                    return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The page is inflated without attaching it and then added by hand, so the same view
            // can be returned as the page key that isViewFromObject and destroyItem compare
            // against.
            ViewGroup parentView = (ViewGroup) LayoutInflater.from(getContext())
                    .inflate(R.layout.view_filters_sorters, container, false);
            FlexboxLayout fbl = (FlexboxLayout) parentView.findViewById(R.id.fbl);
            switch (position) {
                case 0:
                    populateChips("date", fbl);
                    break;
                case 1:
                    populateChips("service", fbl);
                    break;
                case 2:
                    populateChips("status", fbl);
                    break;
                case 3:
                    populateChips("quality", fbl);
                    break;

            }
            container.addView(parentView);
            return parentView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    //helpers

    /**
     * add chips to flexbox
     */
    private void populateChips(String type, FlexboxLayout parent) {

        // The list starts empty, so a type that matches no case below, such as "quality", gets no
        // chips. Each option string becomes one chip whose click toggles that text in
        // selectedFilters.
        List<String> options = new ArrayList<>();

        switch (type) {
            case "date":
                options = ((TransactionReportInput)Objects.requireNonNull(getActivity())).getTransactionPeriods();
                break;
            case "service":
                options = ((TransactionReportInput)Objects.requireNonNull(getActivity())).getServiceNames();
                break;
            case "status":
                options = ((TransactionReportInput)Objects.requireNonNull(getActivity())).getStatusNames();
                break;
        }

        for (int i = 0; i < options.size(); i++) {

            // j and finalOptions are final copies, so the click listener can still reach this
            // option's text when it fires later.
            final int j = i;
            View chip = Objects.requireNonNull(getActivity()).getLayoutInflater()
                    .inflate(R.layout.single_chip, null);
            final TextView chipView = (TextView) chip.findViewById(R.id.txt_title);
            chipView.setText(options.get(j));
            //setting
            final List<String> finalOptions = options;
            chipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // A null tag counts as unselected: chips that are built unselected below get a
                    // background but no tag.
                    if (chipView.getTag() == null || !chipView.getTag().equals("selected")) {


                        if (type.equals("date")) {
                            // Date allows only one value. Once the date list holds one entry,
                            // tapping a second date chip only shows the toast, and neither the
                            // chip nor the map changes. Deselecting the first chip removes the
                            // date key and frees the slot.
                            if (selectedFilters.get("date") != null && selectedFilters.get("date").size() > 0) {
                                Toast.makeText(getContext(), "Only Single Selection Allow", Toast.LENGTH_LONG).show();
                                return;
                            }


                            chipView.setTag("selected");
                            chipView.setBackgroundResource(R.drawable.chip_selected);
                            chipView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                            addFilterValue(type, finalOptions.get(j));


                        }
                        else {


                            chipView.setTag("selected");
                            chipView.setBackgroundResource(R.drawable.chip_selected);
                            chipView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                            addFilterValue(type, finalOptions.get(j));

                        }
                    } else {
                        chipView.setTag("unselected");
                        chipView.setBackgroundResource(R.drawable.chip_unselected);
                        chipView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                        removeFilterValue(type, finalOptions.get(j));
                    }
                }
            });

            // Chips whose text is already stored under this type, for example from an earlier
            // opening that used the activity's map, start selected with the matching tag, so their
            // first tap deselects them.
            if (selectedFilters == null || selectedFilters.get(type) == null || !selectedFilters.get(type).contains(options.get(j))) {
                chipView.setBackgroundResource(R.drawable.chip_unselected);

            } else {
                chipView.setTag("selected");
                chipView.setBackgroundResource(R.drawable.chip_selected);

            }

            chipView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));

            //storing chip view references
            chipViews.add(chipView);

            // The inflated root is added rather than the bare TextView, so the single_chip layout
            // around the text is kept.
            parent.addView(chip);
        }
    }

    /**
     * removes one filter keyword from for a type
     */
    private void removeFilterValue(String type, String filterValue) {

        // A list of one is taken to hold the value being removed, and the whole key is dropped, so
        // the map never keeps an empty list. With more values, only the matching string is
        // removed.
        if (selectedFilters.get(type).size() == 1) {
            selectedFilters.remove(type);
        } else {
            selectedFilters.get(type).remove(filterValue);
        }
    }

    /**
     * add one filter keyword for a type
     */
    private void addFilterValue(String type, String filterValue) {
        if ((selectedFilters.get(type) != null) && (!selectedFilters.get(type).contains(filterValue))) {
            // temp refers to the same map object, so adding to its list changes selectedFilters
            // directly, and the reassignment leaves the field pointing where it already did.
            ArrayMap<String, List<String>> temp = selectedFilters;
            temp.get(type).add(filterValue);
            selectedFilters = temp;
        } else {
            // With no list yet, or one already holding the value, a new one-element list is stored.
            List<String> list = new ArrayList<>();
            list.add(filterValue);
            ArrayMap<String, List<String>> temp = selectedFilters;
            temp.put(type, list);
            selectedFilters = temp;
        }
    }

}
