/*
 * Lists operator or service names in a RecyclerView, gives each row an icon, and opens
 * OperatorGrid when a row is tapped. On bind, the icon is chosen in three steps: first a bundled
 * drawable picked by the row's position in the list, then a JPEG named after the item in the
 * session's image folder, then a not-available image. The category passed in switches both the
 * icon mapping and the TAG extra sent to OperatorGrid. imageFile, currentItem and iconResId are
 * adapter fields rewritten on every bind, while the click handler uses only its own captured copy
 * of the item.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.dalsavio.OperatorGrid;
import com.dalsavio.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class OperatorAdapter2 extends RecyclerView.Adapter<OperatorAdapter2.OperatorHolder>{
    Context context;
    ArrayList<String> items = null;
    int layoutId,iconResId;
    File imageFile;
    String currentItem,category;
    private File imageDirectory;
    private BasePage basePage;


    public OperatorAdapter2(Context context, int layoutId,
                                    ArrayList<String> items,String category) {
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
        this.category=category;

        basePage = new BasePage();
        // The base image folder is read once here, but the session directory name is fetched and
        // file existence is checked on every bind.
        imageDirectory = basePage.getImageStorageDir();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final OperatorHolder holder, int position) {


        final String item = items.get(position);

        holder.itemText.setText(item);

        // For example, the item "Gas" maps to the folder's absolute path, then the session
        // directory name, then "Gas.jpg". The item text is used as is, so its spaces and case must
        // match the file name.
        imageFile = new File(imageDirectory.getAbsoluteFile()+"/"+ UserSession.getDirectoryName()+"/" + item + ".jpg");

        currentItem = item;

        // Icons follow list positions, not names. In the general-info category the list is
        // expected in the order prepaid, DTH, electricity, gas, EMI, internet, insurance, water,
        // landline, prepaid; otherwise it starts at electricity. Reordering the list reorders the
        // icons. Matching uses string equality, so a name listed twice takes the icon of its first
        // index. A row past the mapped positions gets no icon id and falls back below.
        iconResId = 0;
        // Each chain stops at the first index whose text equals the item, and the item sits at its
        // own position or earlier. So items.get never runs past the list's end, even when the list
        // is shorter than the mapped positions.
        if(category.equals(context.getResources().getString(R.string.genralinfo)))
        {
            if (currentItem.equals(items.get(0))) {
                iconResId = context.getResources().getIdentifier("ic_prepaid", "drawable", context.getPackageName());
            } else if (currentItem.equals(items.get(1))) {

                iconResId = context.getResources().getIdentifier("ic_dth", "drawable", context.getPackageName());
            }  else if (currentItem.equals(items.get(2))) {
                iconResId = context.getResources().getIdentifier("electricity", "drawable", context.getPackageName());
            }


            else if (currentItem.equals(items.get(3))) {
                iconResId = context.getResources().getIdentifier("gas", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(4))) {
                iconResId = context.getResources().getIdentifier("emi", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(5))) {
                iconResId = context.getResources().getIdentifier("ic_wireless_internet", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(6))) {
                iconResId = context.getResources().getIdentifier("insurance", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(7))) {
                iconResId = context.getResources().getIdentifier("water", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(8))) {
                iconResId = context.getResources().getIdentifier("landline", "drawable", context.getPackageName());
            }
            else if (currentItem.equals(items.get(9))) {
                iconResId = context.getResources().getIdentifier("ic_prepaid", "drawable", context.getPackageName());
            }

        }
        else{
            if (currentItem.equals(items.get(0))) {
                iconResId = context.getResources().getIdentifier("electricity", "drawable", context.getPackageName());
            } else if (currentItem.equals(items.get(1))) {
                iconResId = context.getResources().getIdentifier("gas", "drawable", context.getPackageName());
            } else if (currentItem.equals(items.get(2))) {
                iconResId = context.getResources().getIdentifier("emi", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(3))) {
                iconResId = context.getResources().getIdentifier("ic_wireless_internet", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(4))) {
                iconResId = context.getResources().getIdentifier("insurance", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(5))) {
                iconResId = context.getResources().getIdentifier("water", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(6))) {
                iconResId = context.getResources().getIdentifier("landline", "drawable", context.getPackageName());
            }else if (currentItem.equals(items.get(7))) {
                iconResId = context.getResources().getIdentifier("ic_prepaid", "drawable", context.getPackageName());
            }

        }

        // getIdentifier returns 0 when no drawable has that name, so a missing drawable also falls
        // through to the stored file or to the not-available image.
        if (iconResId != 0) {
            Picasso.get().load(iconResId).resize(80, 80).centerInside().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable).into(holder.itemImage);

        } else if (!imageFile.exists()) {
            // Only this branch catches exceptions, and when one occurs it is printed and binding
            // continues.
            try {
                Picasso.get().load(R.drawable.imagenotavailable).resize(80, 80).centerInside().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable).into(holder.itemImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            Picasso.get().load(imageFile).resize(80, 80).centerInside().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable).into(holder.itemImage);
        }

        // setOnClickListener replaces the handler from an earlier bind of this recycled row. The
        // new handler captures the final local item, so it stays tied to this row's text.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, OperatorGrid.class);
                String TAGVal =item;

                // In the general-info category the item text gets "tollfree" appended with no
                // separator, so "Water" is sent as "Watertollfree".
                if(category.equals(context.getResources().getString(R.string.genralinfo)))
                 TAGVal =item+"tollfree";

                intent.putExtra("TAG",TAGVal);
                // The context must be an Activity. The transition call after startActivity casts
                // it, so any other Context throws ClassCastException once the new activity has
                // already been started.
                context.startActivity(intent);

                ((Activity)context).overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);

            }
        });

    }

    @Override
    public OperatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The caller's layout must contain a LinearLayout named rootLayout, plus item_text and
        // item_image, because the holder casts them directly.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        return new OperatorHolder(itemview);
    }


    class OperatorHolder extends RecyclerView.ViewHolder {
        TextView itemText;
        ImageView itemImage;
        LinearLayout rootLayout;

        OperatorHolder(View itemView){
            super(itemView);


            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
            itemText = (TextView)itemView.findViewById(R.id.item_text);
            itemImage = (ImageView) itemView.findViewById(R.id.item_image);

        }
    }
}
