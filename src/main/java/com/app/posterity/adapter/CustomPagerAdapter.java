/*
 * Supplies ViewPager pages that each show one string from the given list in the suggestion_txt
 * view of row_pager_item. The page count follows the list size. Each page view is added to the
 * container when it is created and removed when it is destroyed.
 */
package com.app.posterity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.R;

import java.util.ArrayList;

/**
 * Custom adapter class for pager
 */

public class CustomPagerAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<String> mstringArrayList;


    public CustomPagerAdapter(Context context, ArrayList<String> list) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mstringArrayList = list;

    }

    @Override
    public int getCount() {

        return mstringArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches them. The cast requires the root of row_pager_item to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.row_pager_item, container, false);

        TextView textView = (TextView) itemView.findViewById(R.id.suggestion_txt);
        textView.setText(mstringArrayList.get(position));

        // PagerAdapter requires instantiateItem to attach the page to the container itself.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
