/*
 * Takes the picker's chosen media and merges their paths into the feedback image strip, moving the
 * add tile to the end unless the strip then holds exactly eight entries.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class ImageResultListener implements OnResultCallbackListener<LocalMedia> {
    private final FeedBackActivity.ImageAdapter adapter;

    public ImageResultListener(FeedBackActivity.ImageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResult(ArrayList<LocalMedia> result) {
        List<String> imgs = adapter.getData();
        // A null or empty result leaves the list unchanged; for example, two images plus the tile
        // with three picks drops the tile, adds three paths and appends the tile again.
        if (null != result && result.size() > 0) {
            imgs.remove("");
            for (int j = 0; j < result.size(); j++)
                imgs.add(result.get(j).getAvailablePath());
            // The tile is appended only when the count is not exactly eight.
            if (imgs.size() != 8)
                imgs.add("");
        }
        adapter.setNewData(imgs);
    }

    @Override
    public void onCancel() {

    }
}
