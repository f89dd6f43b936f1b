/*
 * Presents a two-page bottom filter sheet, Date and Status, where tapping chips records choices in
 * a map from category key to chosen values. onCreate takes that map from the host activity, which
 * must be a TopupReceiveList, and logs each value already in it; setupDialog then builds the
 * pager, the tabs and the apply and refresh buttons. The pager adapter builds each page through
 * buildChips, which takes the options from the activity and marks chips already present in the
 * map. Chip taps go through addSelection and removeSelection, refresh clears every chip and the
 * map, and apply hands the map to closeFilter.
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
import com.dalsavio.R;
import com.dalsavio.TopupReceiveList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Filter sheet with Date and Status tabs. Tapping a chip edits selections, and the apply button
 * passes the whole map to closeFilter.
 */
public class TopupFilterSheet extends AAH_FabulousFragment {

    /**
     * Category key ("date" or "status") to the values chosen under it; onCreate swaps this empty
     * map for the activity's before the dialog and its pages are built.
     */
    private ArrayMap<String, List<String>> selections = new ArrayMap<>();

    public static TopupFilterSheet newInstance() {
        return new TopupFilterSheet();
    }

    /**
     * Every chip made by buildChips, kept so refresh can reach chips on both pages.
     */
    private List<TextView> chips = new ArrayList<>();

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.recharge_report_filter_view, null);
        RelativeLayout rl_content = contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = contentView.findViewById(R.id.ll_buttons);
        ImageButton imgbtn_refresh = contentView.findViewById(R.id.imgbtn_refresh);
        ImageButton imgbtn_apply = contentView.findViewById(R.id.imgbtn_apply);
        ViewPager vp_types = contentView.findViewById(R.id.vp_types);
        TabLayout tabs_types = contentView.findViewById(R.id.tabs_types);

        // closeFilter receives the live map, which is empty if refresh was tapped and nothing was
        // chosen since.
        imgbtn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFilter(selections);
            }
        });

        imgbtn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every chip built so far, including those on pages not in view, then
                // empties the map. Nothing reaches closeFilter until apply is tapped.
                for (TextView textView : chips) {
                    textView.setTag("unselected");
                    textView.setBackgroundResource(R.drawable.chip_unselected);
                    textView.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                }
                selections.clear();
            }
        });

        TopupFilterPagerAdapter adapter = new TopupFilterPagerAdapter();
        // With two pages, a limit of 2 keeps both alive, so instantiateItem() runs once per page and
        // chips never collects duplicates from rebuilt pages.
        vp_types.setOffscreenPageLimit(2);
        vp_types.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Must follow setAdapter so the tabs take their titles from getPageTitle().
        tabs_types.setupWithViewPager(vp_types);

        setAnimationDuration(400);
        setPeekHeight(400);
        // Both casts throw ClassCastException unless the result of getActivity() implements Callbacks and AnimationListener.
        setCallbacks((Callbacks) getActivity());
        setAnimationListener((AnimationListener) getActivity());
        setViewgroupStatic(ll_buttons);
        setViewPager(vp_types);
        setViewMain(rl_content);
        setMainContentView(contentView);
        super.setupDialog(dialog, style);
    }

    /**
     * With no list for the key yet, a new one-element list is stored; otherwise the value is
     * appended. A value already listed replaces the list with a single-element list of that value,
     * e.g. ["Success", "Pending"] plus "Success" becomes ["Success"].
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
     * Expects the key to be present: a missing key makes get() return null and size() throw. When
     * the list has one entry the key itself is dropped, so the date check in buildChips then sees
     * null and accepts a new date.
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
        // Adopts the activity's map so chips open showing earlier choices; throws
        // ClassCastException unless the host is a TopupReceiveList.
        selections = ((TopupReceiveList) Objects.requireNonNull(getActivity())).getFilterMap();

        // Logs every value inherited from the activity, one line per value across all keys.
        for (Map.Entry<String, List<String>> stringListEntry : selections.entrySet()) {
            List<String> vals = stringListEntry.getValue();
            for (String val : vals) {
                Log.d("k9res", "from activity val: " + val);
            }
        }
    }

    public class TopupFilterPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container below, because PagerAdapter
            // leaves adding the page to the adapter.
            ViewGroup v = (ViewGroup) LayoutInflater.from(TopupFilterSheet.this.getContext()).inflate(R.layout.view_filters_sorters, container, false);
            FlexboxLayout flex_fbl = v.findViewById(R.id.fbl);

            // Position 0 builds date chips and position 1 status chips; any other position would
            // get an empty page.
            switch (position) {
                case 0: {
                    buildChips("date", flex_fbl);
                    break;
                }
                case 1: {
                    buildChips("status", flex_fbl);
                    break;
                }
            }
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem() returns the inflated page itself as its key, so identity is the match.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; chips from it remain in the chips list.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Date";
                case 1:
                    return "Status";
            }
            return "";
        }
    }

    /**
     * Builds one chip per option of the given key inside the page's flex layout. Options are
     * fetched from the activity for "date" and "status"; any other key yields an empty list and no
     * chips.
     */
    private void buildChips(final String key, FlexboxLayout flex_fbl) {
        View card;
        TextView txt_data;
        final List<String> filterOptions;

        switch (key) {
            case "date": {
                filterOptions = ((TopupReceiveList) Objects.requireNonNull(getActivity())).getDateOptions();
                break;
            }
            case "status": {
                filterOptions = ((TopupReceiveList) Objects.requireNonNull(getActivity())).getStatusOptions();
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

            // Final copies let the anonymous listener capture this chip and its option index.
            final int finalI = i;
            final TextView chip = txt_data;
            final List<String> finalFilterOptions = filterOptions;
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the chip's state; a null tag, kept by chips not preselected,
                    // is treated as unselected.
                    if (chip.getTag() != null && chip.getTag().equals("selected")) {
                        chip.setTag("unselected");
                        chip.setBackgroundResource(R.drawable.chip_unselected);
                        chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
                        removeSelection(key, finalFilterOptions.get(finalI));
                    } else {
                        // Only one date may be chosen: if the date list already has a value,
                        // another date tap shows a toast and returns before the chip or the map
                        // changes. Tapping the chosen date off first removes the key, after which
                        // another date is accepted.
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

            // Initial state mirrors the map: a chip whose text is listed under its key gets the
            // selected background here and the selected tag below, so its first tap deselects it.
            chip.setBackgroundResource((selections != null && selections.get(key) != null
                    && selections.get(key).contains(filterOptions.get(i)))
                    ? R.drawable.chip_selected
                    : R.drawable.chip_unselected);

            if (selections != null && selections.get(key) != null && selections.get(key).contains(filterOptions.get(i)))
                chip.setTag("selected");

            // White text in both states; selection shows only in the background.
            chip.setTextColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.white));
            // Registered so refresh can reset it.
            chips.add(chip);
            flex_fbl.addView(card);
        }
    }
}
