/*
 * Checks that FilterableArrayAdapter's filter keeps items containing the query as a substring, in
 * any letter case, and that an empty query brings every item back. Filter results are published
 * through the main looper. Each filter call is therefore followed by idling it before the count is
 * read.
 */
package com.dalsavio.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterableArrayAdapterTest {

    @Test
    public void filterMatchesSubstringIgnoringCaseAndEmptyQueryRestoresAll() {
        FilterableArrayAdapter adapter = new FilterableArrayAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, android.R.id.text1,
                new ArrayList<>(Arrays.asList("State Bank", "Axis BANK", "Canara")));

        adapter.getFilter().filter("bank");
        shadowOf(Looper.getMainLooper()).idle();
        // "bank" matches two of the three items, and they keep their original order, so the second
        // match sits at index 1.
        assertEquals(2, adapter.getCount());
        assertEquals("Axis BANK", adapter.getItem(1));

        adapter.getFilter().filter("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
    }
}
