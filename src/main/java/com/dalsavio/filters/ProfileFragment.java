/*
 * Builds the profile screen. The header texts come from static ApiResponse and UserSession
 * getters, the picture slot loads a bundled drawable through Picasso, and a RecyclerView shows
 * four fixed menu entries through MenuAdapter. Clicks go three ways: the footer opens baseUrl with
 * a view intent, the logout text delegates to a BaseActivity instance, and the edit-profile text
 * is routed to this fragment's own onClick, which starts EditProfile. The footer and edit-profile
 * navigations slide in with the same pull_in_right and push_out_left animation pair.
 */
package com.dalsavio.filters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.dalsavio.BaseActivity;
import com.dalsavio.EditProfile;
import com.dalsavio.R;
import com.dalsavio.adapter.MenuAdapter;
import com.dalsavio.model.MenuItem2;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Objects;

public class ProfileFragment extends Fragment implements View.OnClickListener{
    RecyclerView menuList;
    ArrayList<MenuItem2> menuItems;
    ImageView profilePic;
    TextView logoutView, editProfileView, navHeaderName, navHeaderMobile, footerLogin;
    TextView outstandingValue;
    /**
     * Static, so it is shared by every instance; the footer click parses it into the URI of an
     * ACTION_VIEW intent.
     */
    static String  baseUrl = "http://www.appmaker.example/";
    /**
     * Created directly with new rather than obtained from the host; only its logout method is
     * used, and it receives this fragment's context.
     */
    BaseActivity baseActivity = new BaseActivity();
    public ProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.profile_fregment, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar();
        menuList = (RecyclerView) rootView.findViewById(R.id.manu_list);
        profilePic = rootView.findViewById(R.id.profile_pic);
        editProfileView = rootView.findViewById(R.id.nav_header_edit_profile);
        logoutView = rootView.findViewById(R.id.logout);
        navHeaderName = rootView.findViewById(R.id.nav_header_name);
        navHeaderMobile = rootView.findViewById(R.id.nav_header_mobile);
        outstandingValue = rootView.findViewById(R.id.outstandingValue);
        footerLogin = (TextView) rootView.findViewById(R.id.footer_login);
        footerLogin.setText("Version: " + UserSession.getVersionName());

        navHeaderName.setText(ApiResponse.getName());
        navHeaderMobile.setText(ApiResponse.getMobileNumber());
        outstandingValue.setText("O/S: \u20B9 " + ApiResponse.getOutstanding());
        menuItems = new ArrayList<>();

        footerLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent urlintent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
                startActivity(urlintent);
                ((Activity) getContext()).overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });

        // The same drawable is both the load source and the placeholder, and the network and
        // memory caches are skipped, so each view creation loads it again rather than reusing a
        // cached copy.
        RequestCreator picasso = Picasso.get().load(R.drawable.profileimagenotavailable);

        picasso.networkPolicy(NetworkPolicy.NO_CACHE);
        picasso.memoryPolicy(MemoryPolicy.NO_CACHE);

        picasso.fit().placeholder(R.drawable.profileimagenotavailable).into(profilePic);

        // The fragment itself is the listener, and its onClick tells the source apart by view ID.
        editProfileView.setOnClickListener(this);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                baseActivity.logout(getContext());
            }
        });
        String kyc;
        String setting;
        String rateus;
        String shareapp;

        kyc = getResources().getString(R.string.kyc_upload);
        setting = getResources().getString(R.string.setting);
        rateus = getResources().getString(R.string.rateus);
        shareapp = getResources().getString(R.string.shareapp);

        kyc = getResources().getString(R.string.kyc_upload);
        setting = getResources().getString(R.string.setting);
        rateus = getResources().getString(R.string.rateus);
        shareapp = getResources().getString(R.string.shareapp);
        MenuItem2 menuItem;

       // Each entry is a fresh MenuItem2 given only a title and an icon name. They go to
       // MenuAdapter in the order added: KYC, settings, rate us, share.
       menuItem = new MenuItem2(0, "");
        menuItem.setTitle(kyc);
        menuItem.setIconName("ic_kyc");
        menuItems.add(menuItem);

        menuItem = new MenuItem2(0, "");
        menuItem.setTitle(setting);
        menuItem.setIconName("ic_settings");
        menuItems.add(menuItem);

        menuItem = new MenuItem2(0, "");
        menuItem.setTitle(rateus);
        menuItem.setIconName("ic_rateus");
        menuItems.add(menuItem);

        menuItem = new MenuItem2(0, "");
        menuItem.setTitle(shareapp);
        menuItem.setIconName("ic_share");
        menuItems.add(menuItem);
        MenuAdapter profileAdapter = new MenuAdapter(getContext(), menuItems);

        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuList.setItemAnimator(new DefaultItemAnimator());
        menuList.setAdapter(profileAdapter);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the edit-profile view is registered with this listener, so any other ID falls
        // through and nothing happens.
        if (v.getId() == R.id.nav_header_edit_profile) {
            Intent edit_profile = new Intent(getActivity(), EditProfile.class);
            getContext().startActivity(edit_profile);
            // requireNonNull throws a NullPointerException here instead of continuing when getActivity()
            // returns null.
            Objects.requireNonNull(getActivity())
                    .overridePendingTransition(R.anim.pull_in_right,
                            R.anim.push_out_left);
        }
    }
}
