// Stand-in for the permission groups of a permission helper library that can't be named; the app
// calls it by this name. See c.h.a.b.b_2.
package c.h.a.a;

import android.Manifest;

public enum a_2 {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

    public final String[] permissions;

    a_2(String... permissions) {
        this.permissions = permissions;
    }
}
