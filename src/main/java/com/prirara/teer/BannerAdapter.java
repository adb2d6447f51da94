/*
 * Backs a pager with one ImageView per banner, created on demand and removed when the pager drops
 * it. Each image is fetched through the hosting screen's Volley queue, so the context must be an
 * App_Helper whose onCreate has run. A tap hands the banner's link to gotoUrl.
 */
package com.prirara.teer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageRequest;

import java.util.List;

/** One page per banner: its image, loaded with Volley; a tap opens its link. */
public class BannerAdapter extends PagerAdapter {
    Context context;
    List<BannersModel> banners;

    public BannerAdapter(Context context, List<BannersModel> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page objects are the ImageViews themselves, returned from instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BannersModel banner = banners.get(position);
        ImageView image = new ImageView(context);
        // In the request below, a width and height of 0 ask for the image at full size, and
        // RGB_565 uses half the memory of ARGB_8888. A failed load is ignored and leaves the page
        // blank.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ((App_Helper) context).mRequestQueue.add(new ImageRequest(banner.image, image::setImageBitmap,
                0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, error -> { }));
        image.setOnClickListener(v -> ((App_Helper) context).gotoUrl(banner.link));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
