/*
 * Builds the home screen. It shows the name and mobile number from ApiResponse and a placeholder
 * profile picture loaded through Picasso. It also shows a six-slide banner with images from the
 * session base URL and a four-column service grid. The grid uses AppGlobals.serviceList and fills
 * it through MenuBuilder the first time it is null. Taps on the notification icon reach onClick,
 * which opens NotificationList.
 */
package com.dalsavio.filters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.MenuBuilder;
import com.norvalia.model.ApiResponse;
import com.norvalia.model.UserSession;
import com.dalsavio.BannerImageLoader;
import com.dalsavio.NotificationList;
import com.dalsavio.R;
import com.dalsavio.adapter.ServiceGridAdapter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Collections;
import java.util.List;

import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private TextView nameText, mobileText;
    ImageView profileImage;
    private RecyclerView categoryList;
    private Slider bannerSlider;


    public HomeFragment()
    {
        new BasePage();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar();
        nameText = (TextView) view.findViewById(R.id.name);
        mobileText = (TextView) view.findViewById(R.id.mobile);
        TextView balText = (TextView) view.findViewById(R.id.bal);
        categoryList = (RecyclerView) view.findViewById(R.id.home_recycler_view);
        profileImage = (ImageView) view.findViewById(R.id.profile_pic);
        // The fragment is the click listener, and onClick picks the action from the view id.
        view.findViewById(R.id.notification).setOnClickListener(this);

        // The slider's image loader is set up before the slider is configured and given its
        // adapter.
        Slider.init(new BannerImageLoader(getContext()));


        bannerSlider = (Slider) view.findViewById(R.id.banner_slider1);
        bannerSlider.setIndicatorStyle(2);
        bannerSlider.setAdapter(new HomeBannerAdapter());


        // Opens on the first of the six slides.
        bannerSlider.setSelectedSlide(0);

        // Loads the bundled no-image drawable, skipping both the memory and network caches, with
        // the same drawable as placeholder.
        Picasso picasso = Picasso.get();
        RequestCreator creator = picasso.load(R.drawable.profileimagenotavailable);
        creator.networkPolicy(NetworkPolicy.NO_CACHE);
        creator.memoryPolicy(MemoryPolicy.NO_CACHE);
        creator.fit();
        creator.placeholder(R.drawable.profileimagenotavailable);
        creator.into(profileImage);


        nameText.setText(ApiResponse.getName());
        // Wrapped in parentheses, so a number 12345 shows as "(12345)".
        mobileText.setText("(" + ApiResponse.getMobileNumber() + ")");



        if (ApiResponse.getUserType().equals("3")) {
            for (int i = 0; i < ApiResponse.getServiceIds().length; i++) {
                List<String> CurrentServiceID = Collections.singletonList(ApiResponse.getCurrentId());
                if (CurrentServiceID.contains("439")) {
                } else {
                }
            }
        } else if (ApiResponse.getUserType().equals("2")) {
            for (int i = 0; i < ApiResponse.getServiceIds().length; i++) {
                List<String> CurrentServiceID = Collections.singletonList(ApiResponse.getCurrentId());
                if (CurrentServiceID.contains("318")) {
                } else {
                }
            }
        } else if (ApiResponse.getUserType().equals("1")) {
            for (int i = 0; i < ApiResponse.getServiceIds().length; i++) {
                List<String> CurrentServiceID = Collections.singletonList(ApiResponse.getCurrentId());
                if (CurrentServiceID.contains("218")) {
                } else {
                }
            }
        }
        // Loaded once, so later fragments reuse the global list as it is.
        if (AppGlobals.serviceList == null) {
            MenuBuilder.loadServiceList();
            MenuBuilder.loadServiceGrid();
        }
        ServiceGridAdapter adapter = new ServiceGridAdapter(getContext(), AppGlobals.serviceList);
        // Services are laid out four to a row, so eight services take two rows.
        categoryList.setLayoutManager(new GridLayoutManager(getContext() ,4));
        categoryList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        categoryList.setAdapter(adapter);


        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


        // The slide transition is applied after startActivity so that it covers this particular
        // navigation.
        if (id == R.id.notification) {
            Intent i = new Intent(getActivity(), NotificationList.class);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }


    /**
     * Six fixed slides. getItemCount() returns 6 and onBindImageSlide() covers positions 0 to 5 only, so changing one needs
     * the other changed too.
     */
    public class HomeBannerAdapter extends SliderAdapter {
        @Override
        public int getItemCount() {
            return 6;
        }

        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder holder) {
            // Each position adds a fixed path to the session base URL, with files 011 to 016 for
            // positions 0 to 5; any other position binds nothing.
            String imageUrl;
            switch(position) {
                case 0:
                    imageUrl = UserSession.getBaseUrl() + "Admin/Images/Front/slider/1/011.jpg";
                    holder.bindImageSlide(imageUrl, R.drawable.imagenotavailable, R.drawable.imagenotavailable);
                    return;
                case 1:
                    imageUrl = UserSession.getBaseUrl() + "Admin/Images/Front/slider/1/012.jpg";
                    holder.bindImageSlide(imageUrl, R.drawable.imagenotavailable, R.drawable.imagenotavailable);
                    return;
                case 2:
                    imageUrl = UserSession.getBaseUrl() + "Admin/Images/Front/slider/1/013.jpg";
                    holder.bindImageSlide(imageUrl, R.drawable.imagenotavailable, R.drawable.imagenotavailable);
                    return;
                case 3:
                    imageUrl = UserSession.getBaseUrl() + "Admin/Images/Front/slider/1/014.jpg";
                    holder.bindImageSlide(imageUrl, R.drawable.imagenotavailable, R.drawable.imagenotavailable);
                    return;
                case 4:
                    imageUrl = UserSession.getBaseUrl() + "Admin/Images/Front/slider/1/015.jpg";
                    holder.bindImageSlide(imageUrl, R.drawable.imagenotavailable, R.drawable.imagenotavailable);
                    return;
                case 5:
                    imageUrl = UserSession.getBaseUrl() + "Admin/Images/Front/slider/1/016.jpg";
                    holder.bindImageSlide(imageUrl, R.drawable.imagenotavailable, R.drawable.imagenotavailable);
                    return;
            }
        }
    }

}
