/*
 * Mutable holder of share text, links, image and ids, used through its public fields.
 */
package com.brarolia.sbpf.bean;

import android.graphics.Bitmap;

public class ShareInfoBean {

    public String share_title, share_intr, share_url, share_img, userId, trendId;
    public String[] urlArray;
    public Bitmap share_bitmap;
}
