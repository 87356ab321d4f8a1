/*
 * Stand-in for BigImageViewPager's ImagePreview (cc.shinichi.library.ImagePreview), which is not
 * served here (JitPack only). The builder keeps the images and the start index and opens
 * cc.shinichi.library.view.ImagePreviewActivity, a plain pager of the images (the activity needs
 * its manifest entry).
 */
package cc.shinichi.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.shinichi.library.view.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private List<String> imageList = new ArrayList<>();
    private int index = 0;
    private boolean isEnableClickClose = true;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setImageList(List<String> imageList) {
        this.imageList = new ArrayList<>(imageList);
        return this;
    }

    public ImagePreview setImage(String image) {
        this.imageList = new ArrayList<>();
        this.imageList.add(image);
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enableClickClose) {
        this.isEnableClickClose = enableClickClose;
        return this;
    }

    /**
     * The stand-in's pager has no drag gesture, so this changes nothing.
     */
    public ImagePreview setEnableDragClose(boolean enableDragClose) {
        return this;
    }

    /**
     * The stand-in's pager has no drag gesture, so this changes nothing.
     */
    public ImagePreview setEnableUpDragClose(boolean enableUpDragClose) {
        return this;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnableClickClose() {
        return isEnableClickClose;
    }

    /**
     * Opens the preview at the start index (clamped to the list).
     */
    public void start() {
        if (context == null) {
            Log.e("ImagePreview", "Context can not be null");
            return;
        }
        if (imageList == null || imageList.isEmpty()) {
            Log.e("ImagePreview", "Image list can not be empty");
            return;
        }
        if (index < 0 || index >= imageList.size()) {
            index = Math.max(0, Math.min(index, imageList.size() - 1));
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        context = null;
    }
}
