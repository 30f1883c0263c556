/*
 * Shows a swipeable gallery of images passed in the launching intent as two parallel lists, names
 * and URLs, plus the name of the image to open first. onCreate checks the lists, pairs them into
 * an insertion-ordered map, hands the map to ImagePagerAdapter and moves the pager to the selected
 * name's index. A page listener keeps the title in step with the current page, and the toolbar's
 * home item closes the screen.
 */
package com.vmware.socialcast.ui.gallery;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.u;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ixlerio.R;
import com.vmware.socialcast.SocialcastApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GalleryActivity extends e
{
    private ViewPager viewPager;

    private ImagePagerAdapter adapter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);

        toolbar = (Toolbar) findViewById(R.id.sc_toolbar);
        // setElevation only exists from Lollipop on, so the call is skipped on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            toolbar.setElevation(0);
        }
        a(toolbar);
        f().b(true);
        f().b(R.drawable.chat_backbutton_default);

        Intent intent = getIntent();

        // With no intent, nothing past the toolbar is set up: no pager adapter, no page listener
        // and no toolbar styling.
        if (intent != null)
        {
            final ArrayList<String> allImagesName = intent.getStringArrayListExtra("com.ixlerio.AllImagesName");
            final ArrayList<String> allImagesValue = intent.getStringArrayListExtra("com.ixlerio.AllImagesValue");

            String selectedImage = intent.getStringExtra("com.ixlerio.SelectedImage");

            // Missing or unequal lists close the screen at once, because names and URLs are paired
            // by index.
            if(allImagesName == null || allImagesValue == null)
            {
                finish();
                return;
            }

            if(allImagesName.size() != allImagesValue.size())
            {
                finish();
                return;
            }

            LinkedHashMap<String, String> imageAndUrlHashMap = new LinkedHashMap<>();

            for(int i = 0, len = allImagesName.size(); i < len; i++)
            {
                // A repeated name keeps its first position but takes the URL of its last
                // occurrence. For example, names [a, b, a] with URLs [u1, u2, u3] give two pages:
                // a with u3, then b with u2.
                imageAndUrlHashMap.put(allImagesName.get(i), allImagesValue.get(i));
            }

            // The selected name is looked up among the map keys; a name that equals none of the
            // given names opens the first page.
            final ArrayList<String> imageNames = new ArrayList<>(imageAndUrlHashMap.keySet());
            // imageNames follows the map's order, so its indices match the pages the adapter
            // builds from the same map.
            int selectedImagePosition = Math.max(0, imageNames.indexOf(selectedImage));

            u fm = e();
            adapter = new ImagePagerAdapter(fm, imageAndUrlHashMap);

            viewPager = (ViewPager) findViewById(R.id.images_pager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(selectedImagePosition);
            // With empty lists the position is 0 and the name list is empty, so no title is set.
            if(selectedImagePosition < imageNames.size())
            {
                setActionBarTitle(imageNames.get(selectedImagePosition));
            }

            viewPager.a(new ViewPager.f()
            {
                @Override
                public void a(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void a(int position)
                {
                }

                @Override
                public void b(int position)
                {
                    // A position outside the name list leaves the title unchanged.
                    if(position < imageNames.size())
                    {
                        setActionBarTitle(imageNames.get(position));
                    }
                }
            });

            ((SocialcastApplication) getApplication()).getCommonManager().styleToolbar(toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home item finishes the activity; every other item goes to the superclass.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void setActionBarTitle(CharSequence imageTitle)
    {
        // No title is set once the activity is finishing, for a null or empty title, or before the
        // pager has been created.
        if(!this.isFinishing() && !TextUtils.isEmpty(imageTitle) && viewPager != null)
        {
                f().a(imageTitle);
        }
    }
}
