/*
 * ViewPager adapter that shows one share picture for each entry of a URL array. Each page inflates
 * share_single_page and loads its URL through ImageLoader, with a default drawable. The page view
 * is itself the key object, so isViewFromObject compares identity and destroyItem removes that
 * same view.
 */
package com.zallarix.zmgamesdk.share;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;

public class SharePagerAdapter extends PagerAdapter {

    private String[] urls;

    class ShareImagePage {
        private View view;
        String imageUrl;

        public ShareImagePage(String imageUrl) {
            this.imageUrl = imageUrl;

            LayoutInflater inflater = (LayoutInflater) ZMGameSDK.defaultSDK().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.share_single_page, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_single_share_img);

            ImageLoader.loadImage(imageUrl, imageView, R.drawable.zm_sdk_share_default);
        }

        public View getView() {
            return view;
        }
    }

    public SharePagerAdapter(String[] data) {
        urls = data;
    }

    @Override
    public int getCount() {
        // A null array, as loadShareImages returns when listing fails, gives zero pages.
        return urls == null ? 0 : urls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = urls[position];

        ShareImagePage page = new ShareImagePage(url);
        View view = page.getView();
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so no stale view is
        // kept.
        return POSITION_NONE;
    }
}
