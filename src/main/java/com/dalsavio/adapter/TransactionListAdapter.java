/*
 * Binds transaction records to RecyclerView rows. Each row shows number, date, mobile, amounts and
 * discount, plus a status coloured by value, an operator logo, an optional customer name, and
 * complaint and receipt icons. The logo comes from a bundled drawable when one matches the derived
 * name, otherwise from a cached file, otherwise a placeholder is shown while fetchServiceLogo is
 * asked for the logo. The fields imageName, imageUrl, imageFile and cacheDir are shared by all
 * rows, so each bind and each receipt tap rebuilds them for its own transaction before use. The
 * complaint icon, shown only for successful transactions, opens ComplaintDialog; the receipt icon
 * opens showTransactionReceipt.
 */
package com.dalsavio.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.ComplaintDialog;
import com.norvalia.model.UserSession;
import com.dalsavio.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

@SuppressWarnings("ALL")
public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.TransactionViewHolder> {

    private List<com.norvalia.model.TransactionRecord> items;
    private int layoutResId;
    private Context context;
    private File cacheDir;
    /**
     * A single BasePage serves the adapter for its whole lifetime; it supplies the storage
     * directory and handles logo fetches and receipts.
     */
    private BasePage basePage = new BasePage();
    /**
     * Scratch values written during binds and receipt taps; imageUrl is read only by the receipt
     * handler.
     */
    String imageName, imageUrl = "";
    File imageFile;

    /**
     * Keeps the caller's list itself; the context must be an Activity for the complaint dialog.
     */
    public TransactionListAdapter(Context context, List<com.norvalia.model.TransactionRecord> items, int layoutResId) {
        this.items = items;
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final TransactionViewHolder holder, int position) {

        // The record comes from the holder's adapter position, while the complaint handler below
        // uses the position captured at bind time.
        final com.norvalia.model.TransactionRecord transaction = items.get(holder.getAdapterPosition());
        holder.transactionNoView.setText(transaction.getTransactionNo());
        holder.dateView.setText(transaction.getTransactionDate());
        holder.mobileNoView.setText(transaction.getMobileNo());
        // Amounts get a fixed prefix, for example "250" shows as "Rs : 250"; the discount percent
        // gets a trailing %.
        holder.amountView.setText("Rs : " + transaction.getAmount());
        holder.operatorIdView.setText(transaction.getOperatorId());
        holder.discountRsView.setText("Rs : " + transaction.getDiscountRs());
        holder.discountPercentView.setText(transaction.getDiscountPercent() + "%");

        // Fetched again on every bind; the receipt handler reads this shared field too, so it gets
        // the value from whichever row was bound last.
        cacheDir = basePage.getImageStorageDir();
        // Logo names by service type: "1" gives "pr"+code, "2" gives "d"+code, "3" gives
        // "po"+code. For example, type "2" with operator code "45" gives "d45" and the file
        // <dir>/<session dir>/d45.jpg. Other types use the drawable name "0" and the service code
        // as the file name, as does a missing type.
        switch (String.valueOf(transaction.getServiceType())) {
            case "1":
                imageName = "pr" + transaction.getOperatorCode();
                // The path joins the storage directory, the session's directory name and the logo
                // name, followed by .jpg.
                imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + imageName + ".jpg");
                break;
            case "2":
                imageName = "d" + transaction.getOperatorCode();
                imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + imageName + ".jpg");
                break;
            case "3":
                imageName = "po" + transaction.getOperatorCode();
                imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + imageName + ".jpg");
                break;
            default:
                imageName = "0";
                imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + transaction.getServiceCode() + ".jpg");
                break;
        }
        // Operator logo: bundled drawable, cached file, or download it
        int imageResourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (imageResourceId != 0) {
            RequestCreator creator = Picasso.get().load(imageResourceId);
            // fit() scales the image to the ImageView's size; the placeholder shows while loading
            // and on error.
            creator.fit();
            creator.placeholder(R.drawable.imagenotavailable);
            creator.error(R.drawable.imagenotavailable);
            creator.into(holder.operatorImage);
        } else {
            // exists() is checked on every bind, so a file that appears later is used the next
            // time the row is bound.
            if (imageFile.exists()) {
                RequestCreator creator = Picasso.get().load(imageFile);
                creator.fit();
                creator.placeholder(R.drawable.imagenotavailable);
                creator.error(R.drawable.imagenotavailable);
                creator.into(holder.operatorImage);
            } else {
                // When neither a bundled drawable nor a cached file exists, the row shows the
                // placeholder and the logo is requested through fetchServiceLogo. Failures are only
                // printed.
                try {
                    if (!imageName.equalsIgnoreCase("imagenotavailable")) {
                        Picasso.get().load(R.drawable.imagenotavailable).into(holder.operatorImage);
                        basePage.fetchServiceLogo(context, transaction.getServiceCode(), imageName, "269");
                    } else {
                        RequestCreator creator = Picasso.get().load(R.drawable.imagenotavailable);
                        creator.fit();
                        creator.placeholder(R.drawable.imagenotavailable);
                        creator.error(R.drawable.imagenotavailable);
                        creator.into(holder.operatorImage);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Six statuses, compared ignoring case, get colours; for example, "success" becomes dark
        // green rgb(0,100,0). Any other status keeps the colour the view already had.
        if(transaction.getStatus().equalsIgnoreCase("PENDING")) {
            holder.statusView.setTextColor(Color.BLUE);
        }else if((transaction.getStatus().equalsIgnoreCase("Success"))) {
            holder.statusView.setTextColor(Color.rgb(0,100,0));
        }else if((transaction.getStatus().equalsIgnoreCase("Failed"))) {
            holder.statusView.setTextColor(Color.RED);
        }else if((transaction.getStatus().equalsIgnoreCase("Hold"))){
            holder.statusView.setTextColor(Color.YELLOW);
        }else if((transaction.getStatus().equalsIgnoreCase("Refunded"))) {
            holder.statusView.setTextColor(Color.MAGENTA);
        }else if((transaction.getStatus().equalsIgnoreCase("Under Queue"))) {
            holder.statusView.setTextColor(Color.CYAN);
        }
        holder.statusView.setText(transaction.getStatus());

        // Customer name is shown for services above the postpaid service id. A recycled row's name
        // is cleared and hidden first.
        holder.customerNameView.setText("");
        holder.customerNameView.setVisibility(View.GONE);
        // A null or empty type leaves the name hidden.
        if (transaction.getServiceType() != null && !transaction.getServiceType().equals("")) {
            // parseInt throws NumberFormatException on a non-numeric type. With postpaidserviceid
            // "3", type "5" shows the name and type "3" does not. A name of "-" means no name.
            if (Integer.parseInt(transaction.getServiceType()) > Integer.parseInt(context.getResources().getString(R.string.postpaidserviceid))) {
                if (!transaction.getCustomerName().equals("-")) {
                    holder.customerNameView.setText(transaction.getCustomerName());
                    holder.customerNameView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Complaints are offered only for successful transactions; a recycled row is reset either
        // way.
        if (transaction.getStatus().equalsIgnoreCase("Success")) {
            holder.complaintImage.setVisibility(View.VISIBLE);
        } else {
            holder.complaintImage.setVisibility(View.GONE);
        }


        // The receipt icon is shown on every row.
        holder.downloadReceiptButton.setVisibility(View.VISIBLE);

        holder.downloadReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (String.valueOf(transaction.getServiceType())) {
                    case "1":
                        imageName = "pr" + transaction.getOperatorCode();
                        imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + imageName + ".jpg");
                        imageUrl = "file:///android_asset/images/" + imageName + ".png";
                        break;
                    case "2":
                        imageName = "d" + transaction.getOperatorCode();
                        imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + imageName + ".jpg");
                        imageUrl = "file:///android_asset/images/" + imageName + ".png";
                        break;
                    case "3":
                        imageName = "po" + transaction.getOperatorCode();
                        imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + imageName + ".jpg");
                        imageUrl = "file:///android_asset/images/" + imageName + ".png";
                        break;
                    default:
                        imageName = "0";
                        imageFile = new File(cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + transaction.getServiceCode() + ".jpg");
                        imageUrl = "file://" + cacheDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + transaction.getServiceCode() + ".jpg";
                        // For these types, the tap also fills and shows the row's name view with
                        // the customer name, which then becomes the receipt's name.
                        holder.customerNameView.setText(transaction.getCustomerName());
                        holder.customerNameView.setVisibility(View.VISIBLE);
                        break;
                }
                // The name passed is whatever the row's name view holds, so for types 1 to 3 it is
                // the name set at bind time, or empty.
                basePage.showTransactionReceipt(context, transaction.getTransactionNo(), transaction.getTransactionDate(), transaction.getOperatorName(), transaction.getMobileNo(), transaction.getStatus(), transaction.getAmount(), imageUrl, transaction.getOperatorId(), holder.customerNameView.getText().toString());
            }
        });

        holder.complaintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures while opening the dialog, such as a context that is not an Activity,
                // are only printed.
                try {
                    android.app.FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
                    // Uses the position captured at bind rather than the holder's current
                    // position; the lint warning about this is suppressed on this method.
                    ComplaintDialog dialog = new ComplaintDialog(context, items.get(position).getTransactionNo(), items.get(position).getMobileNo());
                    dialog.show(fragmentManager, "dialog");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }


    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Every row uses the single layout id given to the constructor; the type argument is not
        // read.
        return new TransactionViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    /**
     * Looks up all twelve views once per inflated row; the receipt control is an ImageView, not a
     * Button.
     */
    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView transactionNoView, mobileNoView, dateView, amountView, statusView, operatorIdView, discountRsView, discountPercentView, customerNameView;
        ImageView complaintImage, operatorImage, downloadReceiptButton;

        TransactionViewHolder(View vi) {
            super(vi);
            complaintImage = (ImageView) vi
                    .findViewById(R.id.cmplnt_image);
            operatorImage = (ImageView) vi.findViewById(R.id.opr_image);
            downloadReceiptButton = (ImageView) vi.findViewById(R.id.downloadrecip);
            transactionNoView = (TextView) vi
                    .findViewById(R.id.trnNo);
            mobileNoView = (TextView) vi
                    .findViewById(R.id.mobNo);
            dateView = (TextView) vi.findViewById(R.id.trndate);
            amountView = (TextView) vi.findViewById(R.id.trnamount);
            statusView = (TextView) vi.findViewById(R.id.trnstatus);
            operatorIdView = (TextView) vi.findViewById(R.id.oprid);
            discountRsView = (TextView) vi.findViewById(R.id.disc_R);
            discountPercentView = (TextView) vi
                    .findViewById(R.id.disc_P);
            customerNameView = (TextView) vi.findViewById(R.id.custnm);
        }
    }
}
