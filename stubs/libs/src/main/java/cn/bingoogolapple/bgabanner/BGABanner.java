// Stand-in for BGABanner 2.x (cn.bingoogolapple.bgabanner): a ViewPager of item views, one per model, filled by an adapter and clicked through a delegate.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class BGABanner extends RelativeLayout {
    private final ViewPager mViewPager;
    private Adapter mAdapter;
    private Delegate mDelegate;
    private List<View> mViews = new ArrayList<>();
    private List<Object> mModels = new ArrayList<>();

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        fillItems();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * One page per model, each inflated from layoutResId. The caller passes no tips, so none are shown.
     */
    public void setData(int layoutResId, List<? extends Object> models, List<String> tips) {
        mModels = models == null ? new ArrayList<>() : new ArrayList<Object>(models);
        mViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mModels.size(); i++) {
            final View itemView = inflater.inflate(layoutResId, mViewPager, false);
            final int position = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDelegate != null) {
                        mDelegate.onBannerItemClick(BGABanner.this, itemView, mModels.get(position), position);
                    }
                }
            });
            mViews.add(itemView);
        }
        fillItems();
        // Pages neither loop nor advance on their own in this stub, unlike BGABanner, which
        // auto-plays by default.
        mViewPager.setAdapter(new BannerPagerAdapter(mViews));
    }

    private void fillItems() {
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mViews.size(); i++) {
            mAdapter.fillBannerItem(this, mViews.get(i), mModels.get(i), i);
        }
    }

    private static class BannerPagerAdapter extends PagerAdapter {
        private final List<View> mPages;

        BannerPagerAdapter(List<View> pages) {
            mPages = pages;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = mPages.get(position);
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }
}
