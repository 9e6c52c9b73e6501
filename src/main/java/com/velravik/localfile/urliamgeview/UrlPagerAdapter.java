/*
 * Pages through a list of file paths with one ImageView per page, loading each file with Glide
 * when its page is created and fitting the whole picture into the page.
 */
package com.velravik.localfile.urliamgeview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velravik.localfile.R;

import java.util.List;

/**
 * One page a picture file, shown whole.
 */
public class UrlPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mPaths;

    public UrlPagerAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity check is enough, and
     * destroyItem can remove it by casting.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(mContext).load("file://" + mPaths.get(position))
                .error(R.drawable.local_file_default_picture)
                .into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
