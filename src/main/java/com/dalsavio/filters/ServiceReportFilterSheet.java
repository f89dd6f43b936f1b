/*
 * Shows a bottom filter sheet whose pages hold tappable chips, one page per filter category, and
 * records the tapped values in a map from category key to chosen values. onCreate takes that map
 * from the hosting activity, which must be an OSerRptInput, and setupDialog then wires the pager,
 * the tabs and the apply and refresh buttons. Each page the adapter builds calls buildChips, which
 * fetches the options from the activity, marks chips already in the map as selected and attaches
 * click handlers that call addSelection or removeSelection. The chips list collects every chip so
 * refresh can reset them together, and apply hands the map to closeFilter.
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
import com.dalsavio.OSerRptInput;
import com.dalsavio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Filter sheet for the service report. Chip taps edit selections, and the apply button passes the
 * map to closeFilter. Refresh clears every chip and the map.
 */
public class ServiceReportFilterSheet extends AAH_FabulousFragment {
    TabLayout tabs;
    ImageButton applyButton;
    ImageButton refreshButton;

    public static ServiceReportFilterSheet newInstance() {
        return new ServiceReportFilterSheet();
    }

    // This map stores the user's selected values per filter category
    ArrayMap<String, List<String>> selections = new ArrayMap<>();
    /**
     * Every chip built by buildChips across all pages, so refresh can reset chips even when their
     * page is not shown; entries are only appended here.
     */
    List<TextView> chips = new ArrayList<>();

    // Initializing the bottom sheet
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // get the views and attach the listener
        View view = View.inflate(getContext(), R.layout.recharge_report_filter_view, null);

        RelativeLayout rl_content = view.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = view.findViewById(R.id.ll_buttons);

        refreshButton = view.findViewById(R.id.imgbtn_refresh);
        applyButton = view.findViewById(R.id.imgbtn_apply);

        ViewPager vp_types = view.findViewById(R.id.vp_types);
        tabs = view.findViewById(R.id.tabs_types);

        // The map handed over is the same object that chip taps edit, so apply reports whatever
        // state the chips show at that moment.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilter(selections);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the tag back to "unselected" matters because the chip click handler
                // treats any tag other than "selected" as unselected, so the next tap selects
                // again; nothing is reported until apply is tapped.
                for (TextView textView : chips) {
                    textView.setTag("unselected");
                    textView.setBackgroundResource(R.drawable.chip_unselected);
                    textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                }
                selections.clear();
            }
        });

        pagerAdapter = new ServiceFilterPagerAdapter();
        // A limit of 4 exceeds the number of pages, so the pager keeps every page alive once built
        // and instantiateItem normally runs once per page, which keeps the chips list free of
        // duplicates.
        vp_types.setOffscreenPageLimit(4);
        vp_types.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // Must follow setAdapter so the tabs read their titles from getPageTitle().
        tabs.setupWithViewPager(vp_types);

        setAnimationDuration(400);
        setPeekHeight(400);
        // Both casts throw ClassCastException unless the result of getActivity() implements Callbacks and AnimationListener.
        setCallbacks((Callbacks) getActivity());
        setAnimationListener((AnimationListener) getActivity());
        setViewgroupStatic(ll_buttons);
        setViewPager(vp_types);
        setViewMain(rl_content);
        setMainContentView(view);
        super.setupDialog(dialog, style);
    }

    /**
     * Starts a fresh one-element list when the key has no list yet, otherwise appends. Example:
     * with {"status": ["Paid"]}, adding "Failed" gives ["Paid", "Failed"], while adding "Paid"
     * again replaces the list with just ["Paid"].
     */
    private void addSelection(String key, String value) {
        if (selections.get(key) == null || selections.get(key).contains(value)) {
            List<String> tempList = new ArrayList<>();
            tempList.add(value);
            selections.put(key, tempList);
        } else {
            selections.get(key).add(value);
        }
    }

    /**
     * Precondition: the key must already be in the map, or selections.get(key) is null and size()
     * throws. A one-element list drops the whole key rather than the value, so an emptied category
     * leaves no empty list behind, and the date check in buildChips then finds null.
     */
    private void removeSelection(String key, String value) {

        if (selections.get(key).size() == 1) {
            selections.remove(key);
        } else {
            selections.get(key).remove(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the empty map from the field initialiser with the activity's map, so chips
        // built later start from the activity's current selections. Throws ClassCastException
        // unless the host is an OSerRptInput, and NullPointerException if the fragment is not
        // attached.
        selections = ((OSerRptInput) Objects.requireNonNull(getActivity())).getSelectedFilters();

        getResources().getDisplayMetrics();
        for (Map.Entry<String, List<String>> stringListEntry : selections.entrySet()) {
            List<String> vals = stringListEntry.getValue();
            for (String val : vals) {
            }
        }
    }

    ServiceFilterPagerAdapter pagerAdapter;

    public class ServiceFilterPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and added to the container explicitly below,
            // because PagerAdapter leaves adding the page to the adapter.
            ViewGroup v = (ViewGroup) LayoutInflater.from(ServiceReportFilterSheet.this.getContext()).inflate(R.layout.view_filters_sorters, container, false);
            FlexboxLayout flex_fbl = v.findViewById(R.id.fbl);

            // Each position maps to one category key, and that key decides both the option list
            // and where taps are stored in selections.
            switch (position) {
                case 0: {
                    buildChips("date", flex_fbl);
                    break;
                }
                case 1: {
                    buildChips("service", flex_fbl);
                    break;
                }
                case 2: {
                    buildChips("status", flex_fbl);
                    break;
                }
                case 3: {
                    buildChips("quality", flex_fbl);
                    break;
                }
            }
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem() returns the inflated page itself as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; its chips stay in the chips list and keep their listeners.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 3 gets an empty title.
            switch (position) {
                case 0:
                    return "Date";
                case 1:
                    return "Service";
                case 2:
                    return "Status";
                case 3:
                    return "QUALITY";
            }
            return "";
        }
    }

    /**
     * Fills one page with a chip per option for the given key. Options come from the activity by
     * key; any key not matched, such as "quality", gets an empty list and so no chips. Each chip's
     * initial background and tag depend on whether its text is already in selections under that
     * key.
     */
    private void buildChips(final String key, FlexboxLayout flex_fbl) {
        View card;
        TextView txt_data;
        final List<String> filterOptions;

        switch (key) {
            case "date": {
                filterOptions = ((OSerRptInput) Objects.requireNonNull(getActivity())).getDateFilterItems();
                break;
            }
            case "status": {
                filterOptions = ((OSerRptInput) Objects.requireNonNull(getActivity())).getStatusFilterItems();
                break;
            }
            case "service": {
                filterOptions = ((OSerRptInput) Objects.requireNonNull(getActivity())).getServiceFilterItems();
                break;
            }
            default: {
                filterOptions = new ArrayList<>();
            }
        }

        for (int i = 0; i < filterOptions.size(); i++) {
            card = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.single_chip, null);
            txt_data = card.findViewById(R.id.txt_title);
            txt_data.setText(filterOptions.get(i));

            // Effectively final copies let the anonymous listener capture this chip and its index;
            // the listener reads the option by index rather than from the chip's text.
            final int finalI = i;
            final TextView chip = txt_data;
            final List<String> finalFilterOptions = filterOptions;
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null tag, which chips that were not preselected keep, counts as
                    // unselected, so the first tap on such a chip selects it.
                    if (chip.getTag() != null && chip.getTag().equals("selected")) {
                        chip.setTag("unselected");
                        chip.setBackgroundResource(R.drawable.chip_unselected);
                        chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                        removeSelection(key, finalFilterOptions.get(finalI));
                    } else {
                        // Date allows one value: while the date list is non-empty, tapping another
                        // date chip only shows a toast and leaves both chip and map unchanged.
                        // Example: with "Today" selected, tapping "Yesterday" is refused until
                        // "Today" is tapped off, which removes the key in removeSelection.
                        if (key.equals("date") && selections.get("date") != null && selections.get("date").size() > 0) {
                            Toast.makeText(getContext(), "Only Single Selection Allow", Toast.LENGTH_LONG).show();
                            return;
                        }

                        chip.setTag("selected");
                        chip.setBackgroundResource(R.drawable.chip_selected);
                        chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));

                        addSelection(key, finalFilterOptions.get(finalI));
                    }
                }
            });
            // Chips whose text is already in the map start with the selected background and tag,
            // matching what a tap would set, so their first tap deselects them.
            chip.setBackgroundResource((selections != null && selections.get(key) != null && selections.get(key).contains(filterOptions.get(i)))
                    ? R.drawable.chip_selected
                    : R.drawable.chip_unselected);
            if (selections != null && selections.get(key) != null && selections.get(key).contains(filterOptions.get(i))) {
                chip.setTag("selected");
            }
            // Text is white in both states; only the background shows selection.
            chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            // Registered so refresh can reset it.
            chips.add(chip);
            flex_fbl.addView(card);
        }
    }
}
