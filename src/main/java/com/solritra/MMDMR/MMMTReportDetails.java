/*
 * Shows the results of the last report query as swipeable cards. onCreate copies each
 * MTReportModel from MMMTReport.transactions into a TransactionCard and adds it to a
 * CardPagerAdapter. Only if the list is non-empty does it attach that adapter and a
 * CardPageTransformer to the ViewPager. Back navigation finishes the screen with the reverse slide
 * animation.
 */
package com.solritra.MMDMR;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

public class MMMTReportDetails extends MMBasePage {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(AnimationRes.pull_in_left, AnimationRes.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.mm_mtreportdetails);
        setupToolbar();
        showToolbarTitle(getResources().getString(StringRes.ip_report));
        ((ImageView) findViewById(com.solritra.MMDMR.IdRes.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(IdRes.viewPager);
        com.solritra.MMDMR.adapter.CardPagerAdapter adapter = new com.solritra.MMDMR.adapter.CardPagerAdapter(this);

        // With an empty list the pager gets no adapter and shows nothing.
        if(MMMTReport.transactions.size() > 0)
        {
            for(int i=0;i<MMMTReport.transactions.size();i++)
            {
                // Arguments follow TransactionCard's constructor order, which differs from the
                // model's field order: amount and reference come after remarks, and the mobiles
                // come near the end. Reordering either side pairs values with the wrong fields.
                adapter.addCardItem(new com.solritra.MMDMR.card.TransactionCard(
                        MMMTReport.transactions.get(i).getTransactionId(),
                        MMMTReport.transactions.get(i).getTransactionDate(),
                        MMMTReport.transactions.get(i).getSenderName(),
                        MMMTReport.transactions.get(i).getRecipientName(),
                        MMMTReport.transactions.get(i).getBankName(),
                        MMMTReport.transactions.get(i).getAccountNo(),
                        MMMTReport.transactions.get(i).getCharge(),
                        MMMTReport.transactions.get(i).getChannel(),
                        MMMTReport.transactions.get(i).getStatus(),
                        MMMTReport.transactions.get(i).getRemarks(),
                        MMMTReport.transactions.get(i).getAmount(),
                        MMMTReport.transactions.get(i).getReferenceNo(),
                        MMMTReport.transactions.get(i).getSenderMobile(),
                        MMMTReport.transactions.get(i).getRecipientMobile(),
                        MMMTReport.transactions.get(i).getNetCommission(),
                        MMMTReport.transactions.get(i).getIfsc()
                        ));
            }

            // The transformer is given both the pager and the adapter it renders, and it is
            // installed right after the adapter is set.
            com.solritra.MMDMR.card.CardPageTransformer listener =
                    new com.solritra.MMDMR.card.CardPageTransformer(viewPager,adapter);
            viewPager.setAdapter(adapter);
            viewPager.setPageTransformer(false, listener);
            // Keeps up to three pages on each side of the current one alive, so neighbouring cards
            // stay laid out for the transformer.
            viewPager.setOffscreenPageLimit(3);
        }
    }
}
