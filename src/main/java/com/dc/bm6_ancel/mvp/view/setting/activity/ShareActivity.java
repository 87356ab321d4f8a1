/*
 * Lets the user pick one saved battery and a month, then asks the presenter to export that
 * battery's data. init sets the shared calendar to the start of the current month, shows it, and
 * builds a list from BatteryRepository in which tapping a row makes it the only checked item. The
 * date picker overwrites the calendar. The export button passes the checked row's mac and the
 * calendar to SharePresenter.exportData. The handlers share three pieces of state: the adapter's
 * data, the checked flag on each BatteryInfo, and the calendar.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import app.trip.BatteryRepository;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.DatePickDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import contract.ShareView;

import presenter.SharePresenter;

import app.core.TimeFormatter;

public class ShareActivity extends MvpActivity<SharePresenter> implements ShareView {

  @BindView(R.id.date)
  public TextView date;
  @BindView(R.id.export)
  public TextView export;
  @BindView(R.id.device_rv)
  public RecyclerView deviceRv;

  public DeviceAdapter adapter;

  /**
   * Shared by the date label, the picker and exportData. It starts at the current time.
   */
  public Calendar calendar = Calendar.getInstance();

  public DatePickDialog datePickerDialog;

  @Override
  public int getContentLayoutId() {
    return R.layout.activity_share;
  }

  @Override
  public SharePresenter createPresenter() {
    return new SharePresenter(this);
  }

  @Override
  public void init() {
    setTitleText(getString(2131820766));
    // Moves to day 1 of the current month at 00:00:00; for example, the 17th at 14:32 becomes the
    // 1st at 00:00:00. Milliseconds are left unchanged.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    date.setText(TimeFormatter.formatMonthYear(calendar.getTime().getTime()));
    setupDeviceList();
  }

  public final void setupDeviceList() {
    List<BatteryInfo> list = BatteryRepository.getInstance().getBatteryList();
    // Pre-checks only the first battery whose seq is 1. If no battery has seq 1, no row starts
    // checked, and export does nothing until a row is tapped.
    if (list.size() > 0) {
      for (BatteryInfo b : list) {
        if (b.getSeq() ==1){
          b.setChecked(true);
          break;
        }
      }
    }
    deviceRv.setLayoutManager(new LinearLayoutManager(this));
    deviceRv.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds a 10 dp gap under every row, converted to pixels for the screen density.
        outRect.bottom = ConvertUtils.dp2px(10.0F);
      }
    });

    adapter = new DeviceAdapter(list);
    deviceRv.setAdapter(adapter);
    // With no batteries, the empty layout is shown and export is disabled. Only a row tap turns
    // export back on.
    if (list.size() == 0) {
      adapter.setEmptyView(R.layout.empty_view, deviceRv);
      adapter.setNewData(null);
      export.setEnabled(false);
    }

    // Single selection: clear every flag, check the tapped row, then call notifyDataSetChanged so
    // each row rebinds its select icon.
    adapter.setOnItemClickListener((adapter, view, position) -> {
      List<BatteryInfo> rows = adapter.getData();
      BatteryInfo pairedDevice = rows.get(position);
      for (BatteryInfo b : rows) {
        b.setChecked(false);
      }

      pairedDevice.setChecked(true);
      export.setEnabled(true);
      adapter.notifyDataSetChanged();
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dismissing an open picker keeps its window from outliving the activity.
    if (datePickerDialog != null && datePickerDialog.isShowing())
      datePickerDialog.dismiss();
  }

  @OnClick({R.id.date, R.id.export})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.date:
        showDatePicker();
        break;
      case R.id.export:
        MobclickAgent.onEvent(this, "exportClick");
        List<BatteryInfo> list = adapter.getData();
        // At most one battery is exported: the first checked one in list order.
        if (list.size() == 0)
          return;
        for (BatteryInfo b : list) {
          if (b.isChecked()) {
            presenter.exportData(b.getMac(), calendar);
            break;
          }
        }
        break;
    }
  }

  public final void showDatePicker() {
    datePickerDialog = new DatePickDialog(this);
    datePickerDialog.show();
    // The picker opens on the calendar's current time.
    datePickerDialog.setDate(calendar.getTime().getTime(), false, false);
    datePickerDialog.setOnDateListener(new DatePickDialog.OnDateListener() {
      @Override
      public void onDateChanged(long milliseconds) {
      }

      @Override
      public void onTimeChanged(long milliseconds) {
      }

      @Override
      public void onDateConfirmed(long milliseconds, boolean positive) {
        // The confirmed instant replaces the calendar as is, so after a pick exportData receives
        // that exact time, not the first of the month.
        calendar.setTimeInMillis(milliseconds);
        calendar.setTimeInMillis(milliseconds);
        date.setText(TimeFormatter.formatMonthYear(calendar.getTime().getTime()));
      }
    });
  }

  public class DeviceAdapter extends BaseQuickAdapter<BatteryInfo, BaseViewHolder> {

    public DeviceAdapter(@Nullable List<BatteryInfo> data) {
      super(R.layout.device_item, data);
    }

    @Override
    public void convert(BaseViewHolder helper, BatteryInfo item) {
      // The row shows the device name and its mac, formatted through a string resource.
      helper.setText(R.id.name, item.getDeviceName())
          .setText(2131297039, getString(R.string.mz_mac, item.mac));

      ImageView select = helper.getView(2131296694);
      // The icon's selected state mirrors the item's checked flag, which the row-tap handler sets.
      select.setSelected(item.isChecked());
    }
  }
}
