/*
 * Draws the tiles of an image-picker grid on top of the library's CustomGenericAdapter, reusing
 * tile views through an ImageHolder stored as the view's tag. Tile 0 always shows the
 * select_from_camera image, and every other tile loads its file path with Glide. Selection order
 * comes from the shared list in AMTApplication.getSelectedImages(). On every getView, each
 * matching Image gets its name rewritten to its 1-based place in that list. Selected tiles show
 * that number over a half-transparent overlay.
 */
package com.brarolia.sbpf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.darsh.multipleimageselect.adapters.CustomGenericAdapter;
import com.darsh.multipleimageselect.models.Image;
import com.brarolia.sbpf.R;
import com.brarolia.sbpf.app.AMTApplication;
import com.brarolia.sbpf.image.ImageLoader;

import java.util.ArrayList;

public class ImageSelectAdapter extends CustomGenericAdapter<Image> {
    public ImageSelectAdapter(Context context, ArrayList<Image> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ImageHolder imageHolder;
        // Inflates the tile and looks up its children only when the grid has no view to recycle.
        // Otherwise the cached holder is read back from the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
            imageHolder = new ImageHolder();
            imageHolder.imageView = view.findViewById(R.id.image_view_image_select);
            imageHolder.alphaView = view.findViewById(R.id.view_alpha);
            imageHolder.numberView = view.findViewById(R.id.num_tv);
            view.setTag(imageHolder);

        } else {
            imageHolder = (ImageHolder) view.getTag();
        }
        // size comes from CustomGenericAdapter. Both the image and the overlay are forced square
        // to it on every call.
        imageHolder.imageView.getLayoutParams().width = size;
        imageHolder.imageView.getLayoutParams().height = size;
        imageHolder.alphaView.getLayoutParams().width = size;
        imageHolder.alphaView.getLayoutParams().height = size;
        // Numbers the selected images in their selection order, matching by id. Example: selected
        // ids [7, 3] give the image with id 7 the name "1" and the one with id 3 the name "2". The
        // loop walks the whole list on each getView, so the numbers follow any change to the
        // selection.
        int m = 1;
        for (int i = 0; i < AMTApplication.getSelectedImages().size(); i++) {
            for (int j = 0; j < arrayList.size(); j++) {
                if (AMTApplication.getSelectedImages().get(i).id == arrayList.get(j).id) {
                    arrayList.get(j).name = m + "";
                    m++;
                }
            }
        }
        // Selected tiles show their order number and dim the overlay to 50%. Unselected ones clear
        // the text and make the overlay fully transparent.
        if (arrayList.get(position).isSelected) {
            imageHolder.numberView.setText(arrayList.get(position).name + "");
            imageHolder.alphaView.setAlpha(0.5f);
            imageHolder.numberView.setBackgroundResource(R.drawable.shape_bg_img_select);
            //已选中
        } else {//未选中
            imageHolder.numberView.setText("");
            imageHolder.alphaView.setAlpha(0.0f);
            imageHolder.numberView.setBackgroundResource(R.drawable.shape_bg_img_unselect);
        }

        // Position 0 hides the number badge and loads the select_from_camera resource with an
        // empty url, so it never shows a selection number.
        if (position == 0) {
            imageHolder.numberView.setVisibility(View.GONE);
            ImageLoader.getInstance().loadPlaceholderImage(imageHolder.imageView, "", R.mipmap.select_from_camera);
        } else {
            imageHolder.numberView.setVisibility(View.VISIBLE);
            // The placeholder shows while Glide loads the file at path into the reused ImageView.
            // Glide replaces any request still pending on that view from an earlier position.
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.image_placeholder);
            Glide
                    .with(context)
                    .load(arrayList.get(position).path)
                    .apply(requestOptions)
                    .into(imageHolder.imageView);
        }
        return view;
    }

    /**
     * Caches a tile's image, overlay and number views so that recycled tiles skip findViewById.
     */
    private static class ImageHolder {
        public ImageView imageView;
        public View alphaView;
        public TextView numberView;
    }
}
