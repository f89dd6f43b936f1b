// Stand-in for the callback of a permission helper library that can't be named; the app calls it
// by this name. See c.h.a.b.b_2.
package c.h.a.c;

import java.util.ArrayList;

public interface a_2 {
    /** Called with the request code and the permissions that are granted. */
    void n(int requestCode, ArrayList<String> granted);

    /** Called when the user turns down the reason dialog; HomePage overrides it. */
    default void d() {
    }
}
