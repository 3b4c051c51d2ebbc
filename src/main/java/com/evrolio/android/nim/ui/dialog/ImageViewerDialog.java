/*
 * Pager dialog for browsing a list of chat images, with an "n / total" counter. setImages must be
 * called before show or showImage, because both hand the stored list to ChatImagePagerAdapter and
 * read its size. The page listener updates the counter as the user swipes.
 */
package com.evrolio.android.nim.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.nim.message2.ImageMessage;
import com.evrolio.android.nim.ui.adapter.ChatImagePagerAdapter;

import java.util.List;

public class ImageViewerDialog extends Dialog {

    private ViewPager viewPager;

    private ChatImagePagerAdapter adapter;

    private TextView imageCountTab;

    private List<ImageMessage> images;

    public ImageViewerDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_image_view);

        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        adapter = new ChatImagePagerAdapter(this);

        imageCountTab = (TextView) findViewById(R.id.image_count_tab);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                imageCountTab.setText((position + 1) + " / " + images.size());
            }
        });
    }

    public void showImage(ImageMessage imageMessage) {
        adapter.setItems(images);
        // indexOf matches by ImageMessage.equals. Example: the third of five images shows "3 / 5".
        // A message missing from the list gives index -1.
        int currentImagePosition = images.indexOf(imageMessage);
        imageCountTab.setText((currentImagePosition + 1) + " / " + images.size());
        viewPager.setCurrentItem(currentImagePosition);
        super.show();
    }

    public void setImages(List<ImageMessage> images) {
        this.images = images;
    }

    @Override
    public void show() {
        adapter.setItems(images);
        imageCountTab.setText("1 / " + images.size());
        super.show();
    }
}
