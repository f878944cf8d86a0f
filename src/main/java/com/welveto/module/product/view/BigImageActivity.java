/*
 * Shows a full-screen gallery of images whose URLs arrive in the "imageURL" string-list extra.
 * initWidget creates one dot ImageView per URL and gives the dot array to the CustomGallery. The
 * gallery also gets a ProductDetailImageAdapter over the same URL list and opens at the position
 * carried in the intent's flags. Tapping an image or the close icon finishes the activity.
 */
package com.welveto.module.product.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welveto.R;
import com.welveto.base.BaseActivity;
import com.welveto.common.widget.CustomGallery;
import com.welveto.common.widget.ProductDetailImageAdapter;

import java.util.ArrayList;

public class BigImageActivity extends BaseActivity {
    private CustomGallery mGallery;
    private LinearLayout dotsLayout;
    private ArrayList<String> imageURL;
    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int setLayoutResID() {
        return R.layout.big_image_activity;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected void initWidget() {
        this.mGallery = ((CustomGallery) findViewById(R.id.gallery));
        // 圆点指示器
        this.dotsLayout = ((LinearLayout) findViewById(R.id.dot_list_layout));
        mImageView = (ImageView) findViewById(R.id.iv_off);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra must be present. Its size sets the number of dots, one per image, so the dot
        // array and the adapter always have the same length.
        imageURL = getIntent().getStringArrayListExtra("imageURL");
        int dotCount = imageURL.size();
        ImageView[] mdotViews = new ImageView[dotCount];
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < dotCount; i++) {
            ImageView dotView = new ImageView(this);
            dotView.setLayoutParams(params);
            dotsLayout.addView(dotView);
            // Six pixels of padding on each side keep the dots apart.
            dotView.setPadding(6, 6, 6, 6);
            mdotViews[i] = dotView;
        }

        ProductDetailImageAdapter mAdapter = new ProductDetailImageAdapter(this, imageURL);
        mGallery.setImageViewIds(mdotViews);
        mGallery.setAdapter(mAdapter);
        // The starting index comes from the launching intent's flags value rather than from an
        // extra, so the caller must set it there; for example, flags 2 opens on the third image.
        mGallery.setSelection(getIntent().getFlags());
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               finish();
            }
        });

    }
}
