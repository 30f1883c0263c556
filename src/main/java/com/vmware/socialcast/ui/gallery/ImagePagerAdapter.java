/*
 * Builds one ImageFragment per map entry up front, in the map's iteration order, and keeps the
 * fragments and their titles in two parallel lists. a, b and c read those lists by position.
 */
package com.vmware.socialcast.ui.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.support.v4.app.u;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends aa
{
    private List<ImageFragment> fragments = new ArrayList<ImageFragment>();
    private List<String> titles = new ArrayList<String>();

    public ImagePagerAdapter(u fm, Map<String, String> imagesAndUrls)
    {
        super(fm);

        for (Map.Entry<String, String> entry : imagesAndUrls.entrySet())
        {
            String title = entry.getKey();
            String uri = entry.getValue();

            Bundle extras = new Bundle();
            // These keys must match the ones ImageFragment.onCreate reads.
            extras.putString("title", title);
            extras.putString("url", uri);
            fragments.add(ImageFragment.newInstance(extras));
            titles.add(title);
        }
    }

    @Override
    public Fragment a(int position)
    {
        // The position indexes the list directly, so a value outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int b()
    {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position)
    {
        return titles.get(position);
    }
}
