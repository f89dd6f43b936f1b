package com.norvalia;

import android.app.DialogFragment;
import android.content.Context;

/**
 * Opened by TransactionListAdapter (complaint icon) for a transaction number and customer mobile.
 * Only the constructor is written so far, for the list to compile.
 */
public class ComplaintDialog extends DialogFragment {

    final String trnNo, mobileNo;

    public ComplaintDialog(Context context, String trnNo, String mobileNo) {
        this.trnNo = trnNo;
        this.mobileNo = mobileNo;
    }
}
