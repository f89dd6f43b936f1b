// Stand-in for a permission helper library that can't be named; the app calls it by this name.
// Built with a() and the builder e_2: e(Activity) the host, b(int) the request code, d(callback),
// f(groups) the permissions, c(String) the reason shown first. e() hands the granted list to the
// callback when every permission is held; otherwise it shows the reason and, on OK, asks the
// system for the missing ones, whose answer reaches the host activity's onRequestPermissionsResult;
// on Cancel it calls the callback's d().
package c.h.a.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class b_2 {

    private final e_2 builder;

    private b_2(e_2 builder) {
        this.builder = builder;
    }

    public static e_2 a() {
        return new e_2();
    }

    public void e() {
        final Activity activity = builder.activity;
        ArrayList<String> granted = new ArrayList<>();
        final ArrayList<String> missing = new ArrayList<>();
        for (c.h.a.a.a_2 group : builder.groups) {
            for (String permission : group.permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            builder.callback.n(builder.requestCode, granted);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(builder.message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]),
                                builder.requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.callback.d();
                    }
                })
                .show();
    }

    public static class e_2 {
        private Activity activity;
        private int requestCode;
        private c.h.a.c.a_2 callback;
        private c.h.a.a.a_2[] groups = new c.h.a.a.a_2[0];
        private String message;

        public e_2 e(Activity activity) {
            this.activity = activity;
            return this;
        }

        public e_2 b(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public e_2 d(c.h.a.c.a_2 callback) {
            this.callback = callback;
            return this;
        }

        public e_2 f(c.h.a.a.a_2... groups) {
            this.groups = groups;
            return this;
        }

        public e_2 c(String message) {
            this.message = message;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }
}
