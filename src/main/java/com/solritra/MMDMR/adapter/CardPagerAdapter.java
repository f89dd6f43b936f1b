/*
 * Backs a ViewPager with a list of TransactionCard objects, inflating one card view per page on
 * demand and showing that card's details text.
 */
package com.solritra.MMDMR.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.solritra.MMDMR.R;
import com.solritra.MMDMR.card.TransactionCard;

import java.util.ArrayList;

/**
 * The pages of MMMTReportDetails: one card per report row, in the order they were added.
 */
public class CardPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<TransactionCard> cards = new ArrayList<>();

    public CardPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify the pager, so cards added after the adapter is attached need
     * notifyDataSetChanged before the pager sees them.
     */
    public void addCardItem(TransactionCard card) {
        cards.add(card);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false and the view is added by hand, so the returned view is both the
        // page and the key that isViewFromObject compares by identity and destroyItem removes.
        View view = LayoutInflater.from(context).inflate(R.layout.mm_transaction_card, container, false);
        ((TextView) view.findViewById(R.id.card_details)).setText(cards.get(position).getDetails());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
