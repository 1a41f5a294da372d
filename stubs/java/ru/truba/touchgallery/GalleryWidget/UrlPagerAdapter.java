/*
 * Stand-in for TouchGallery (ru.truba.touchgallery): one page per image address, each a Volley
 * NetworkImageView loaded through the app's ImageLoader. There is no pinch zoom.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.zalraria.android.application.FMApplication;

import java.util.List;

public class UrlPagerAdapter extends BasePagerAdapter {

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView image = new NetworkImageView(mContext);
        image.setImageUrl(mResources.get(position), FMApplication.getImageLoader());
        container.addView(image);
        return image;
    }
}
