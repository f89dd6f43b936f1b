// Stand-in for the listener of a location helper library that can't be named; the app calls it by
// this name. See c.e.a.b.a_2.
package c.e.a.b;

import android.location.Location;

public interface b_2 {
    /** Called with the missing permission when updates could not be started. */
    void a(String permission);

    /** Called with each new fix. */
    void b(Location location);
}
