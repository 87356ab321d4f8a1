package com.dc.bm6_ancel.mvp.view.battery.adapt;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;

import java.util.List;

/**
 * The batteries to switch to, each as "name (serial)", with the current one highlighted. Rows are
 * the ones of ChargeActivity's device list.
 */
public class BatterySelectAdapt extends BaseQuickAdapter<BatteryInfo, BaseViewHolder> {
    public BatteryInfo current;

    public BatterySelectAdapt(@Nullable List<BatteryInfo> data, BatteryInfo current) {
        super(R.layout.item_device, data);
        this.current = current;
    }

    @Override
    protected void convert(BaseViewHolder helper, BatteryInfo item) {
        TextView itemView = helper.getView(R.id.tv_device);
        itemView.setText(mContext.getString(R.string.device_name_mac, item.getDeviceName(), item.getMac().replaceAll(":", "")));
        itemView.setSelected(item.equals(current));
    }
}
