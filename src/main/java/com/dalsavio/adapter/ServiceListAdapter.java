/*
 * Lists the operators or services of one service type in a RecyclerView and opens the matching
 * entry screen on tap. The type string given at construction drives three things: the label
 * suffix, how each row's logo is located, and which activity the tap starts with which extras. A
 * logo comes from a bundled drawable named by the image key, else from a cached file under the
 * image storage directory; otherwise a placeholder is shown while BasePage fetches the logo. The
 * context must be an Activity, because the click handler casts it to finish the current screen.
 */
package com.dalsavio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.OSerDynamicDetail;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.dalsavio.DTH;
import com.dalsavio.Postpaid;
import com.dalsavio.Prepaid;
import com.dalsavio.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder> {

	ArrayList<OperatorItem> items = null;
	/**
	 * Holds a short type code such as "pr", "po", "d", "roffer" or one of the bill categories, and
	 * it is always compared case-insensitively.
	 */
	private String serviceType = "";
	String serviceId;
	int layoutId;
	Context context;
	/**
	 * imageFile and imageKey are overwritten by every bind and read only within that same bind, so
	 * they hold the values of the last row bound.
	 */
	File imageFile;
	private BasePage basePage;
	private File imageDir;
	String imageKey;

	/**
	 * The image storage directory is resolved once here through a BasePage instance, which is also
	 * used later to fetch missing logos.
	 */
	public ServiceListAdapter(Context context, int resourceId, ArrayList<OperatorItem> serviceItems,
			String type, String imgfolder) {
		this.layoutId = resourceId;
		this.context = context;
		this.items = serviceItems;
		this.serviceType = type;
		basePage = new BasePage();
		imageDir = basePage.getImageStorageDir();

	}

	class  ServiceViewHolder extends RecyclerView.ViewHolder {

		TextView label;
		ImageView image;

		ServiceViewHolder( View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.item_text);
			image = (ImageView) itemView.findViewById(R.id.item_image);
		}

	}

	@Override
	public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(layoutId, parent, false);
		ServiceViewHolder holder = new ServiceViewHolder(view);

		return holder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(final ServiceViewHolder holder, int position) {

		final OperatorItem item = items.get(position);
		if(serviceType.equalsIgnoreCase("roffer"))
		{
			holder.label.setText(item.getName() + " R-Offer");
		}
		else
		{
			holder.label.setText(item.getName());
		}

		// Types pr, po and d name the logo by type plus operator id: type "pr" with operator id
		// "12" gives key "pr12" and the file <storage>/<directory>/pr12.jpg. Every other type
		// names the file by service id and uses the fixed key "0".
		if(serviceType.equalsIgnoreCase("pr") || serviceType.equalsIgnoreCase("po") || serviceType.equalsIgnoreCase("d"))
		{
			imageFile = new File(imageDir.getAbsoluteFile() + "/" +  UserSession.getDirectoryName() + "/" + serviceType+  item.getOperatorId() + ".jpg");
			imageKey = serviceType+  item.getOperatorId();
		}
		else
		{
			imageFile = new File(imageDir.getAbsoluteFile() + "/" + UserSession.getDirectoryName() + "/" + item.getServiceId() + ".jpg");
			imageKey = "0";
		}

		// Bundled drawable first, then the cached file; otherwise show the placeholder and fetch the logo
		int resid = context.getResources().getIdentifier(imageKey, "drawable", context.getPackageName());
		RequestCreator pic ;
		// When neither a drawable nor a cached file exists, the placeholder image is shown and
		// fetchServiceLogo is asked for the logo under imageKey. Exceptions from this path are
		// printed only.
		if (resid ==0 && !imageFile.exists()) {
			try {
				pic = Picasso.get().load(R.drawable.imagenotavailable);
				pic.resize(80,80);
				pic.centerCrop();
				pic.placeholder(R.drawable.imagenotavailable);
				pic.error(R.drawable.imagenotavailable);
				pic.into(holder.image);
				basePage.fetchServiceLogo(context, item.getServiceId(), imageKey, "960");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A bundled drawable takes precedence over a cached file when both exist.
			if(resid!=0) {
				pic = Picasso.get().load(resid);
			}else {
				pic=Picasso.get().load(imageFile);
			}
			// Either source is scaled to 80x80 and centre-cropped, and the placeholder shows while
			// loading and on error.
			pic.resize(80,80);
			pic.centerCrop();
			pic.placeholder(R.drawable.imagenotavailable);
			pic.error(R.drawable.imagenotavailable);
			pic.into(holder.image);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value is read at tap time from the current adapter position, so a moved
				// row still opens its own item. serviceId is stored in the field and so keeps the
				// last tapped value.
				String optrid = items.get(holder.getAdapterPosition()).getOperatorId();
				serviceId = items.get(holder.getAdapterPosition()).getServiceId();
				String oprCode = items.get(holder.getAdapterPosition()).getOperatorCode();
				String serName = items.get(holder.getAdapterPosition()).getName() ;
				String planlink = items.get(holder.getAdapterPosition()).getPlanLink();
				String remarks = items.get(holder.getAdapterPosition()).getRemarks();
				String oprservicetype =  items.get(holder.getAdapterPosition()).getOperatorServiceType();
				String operhelp =  items.get(holder.getAdapterPosition()).getOperatorHelp();
				Intent i;
				// Prepaid, Postpaid and the DTH fallback receive the keys oprid, oprCode, serName
				// and planLink. Every bill category below instead sends OSerDynamicDetail the keys
				// sernm, planlink and opcode, plus a "pre" heading and no operator id, so each
				// receiver must read the key set of its own branch.
				if(serviceType.equalsIgnoreCase("pr"))
				{
					i = new Intent(context, Prepaid.class);
					i.putExtra("oprid", optrid);
					i.putExtra("serid", serviceId);
					i.putExtra("oprCode", oprCode);
					i.putExtra("serName", serName);
					i.putExtra("planLink",planlink);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("po"))
				{
					 i = new Intent(context, Postpaid.class);
					i.putExtra("oprid", optrid);
					i.putExtra("serid", serviceId);
					i.putExtra("serName", serName);
					i.putExtra("oprCode", oprCode);
					i.putExtra("planLink",planlink);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("ele"))
				{
					 // All bill categories share one detail screen and differ only in the "pre"
					 // heading. That heading comes from a string resource, except for EMI and
					 // insurance, whose headings are literal text.
					 i = new Intent(context, OSerDynamicDetail.class);
					i.putExtra("pre", context.getString(R.string.lbl_electricity));
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("gas"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);
					i.putExtra("pre", context.getString(R.string.lbl_gas));
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("wat"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);
					i.putExtra("pre", context.getString(R.string.lbl_water));
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("emi"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);
					i.putExtra("pre","EMI Collection");
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("int"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);

					i.putExtra("pre", context.getResources().getString(R.string.lbl_internet));
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("ins"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);

					i.putExtra("pre", "Insurance");
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("land"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);

					i.putExtra("pre", context.getString(R.string.lbl_landline));
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("os"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);

					i.putExtra("pre", context.getString(R.string.lbl_otherservice));
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else if(serviceType.equalsIgnoreCase("ot"))
				{
					 i = new Intent(context, OSerDynamicDetail.class);

					 i.putExtra("pre", context.getString(R.string.lbl_otherutility));
					i.putExtra("serid", serviceId);
					i.putExtra("sernm", serName);
					i.putExtra("planlink",planlink);
					i.putExtra("opcode", oprCode);
					i.putExtra("position",holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}
				else
				{
					i = new Intent(context, DTH.class);
					i.putExtra("oprid", optrid);
					i.putExtra("serid", serviceId);
					i.putExtra("oprCode", oprCode);
					i.putExtra("serName", serName);
					i.putExtra("planLink",planlink);
					i.putExtra("position", holder.getAdapterPosition());
					i.putExtra("remarks",remarks);
					i.putExtra("oprservicetype",oprservicetype);
					i.putExtra("operhelp",operhelp);
					context.startActivity(i);
				}

				((Activity)context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				((Activity)context).finish();
			}
		});

	}

}
