/*
 * Shows the trips of one trip type for a device and period, grouped under floating date headers,
 * above a header with total mileage and fee. refreshTrips and pull-to-refresh ask the presenter
 * for offset 0, and load-more passes the start timestamp of the last shown row; replies arrive
 * through showTripList. The refreshing flag, set before each request, decides whether a reply
 * replaces or extends allTrips, and the grouped list and header map are rebuilt from it every
 * time. Tapping a trip opens its detail screen, and an OK result there makes the parent fragment
 * reload.
 */
package com.dc.bm6_ancel.mvp.view.trip.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dc.bm6_ancel.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.mvp.base.MvpFragment;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.TripListAllBean;
import com.dc.bm6_ancel.mvp.model.TripPageBean;
import com.dc.bm6_ancel.mvp.view.trip.activity.TripDetailActivity;
import com.dc.bm6_ancel.util.recycler.FloatingItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import views.TripListView;

import presenters.TripPresenter;

import app.core.BatteryUtils;
import app.core.TimeFormatter;

public class SuperTripFragment extends MvpFragment<TripPresenter> implements OnRefreshLoadMoreListener, TripListView {
    @BindView(2131296969)
    public RecyclerView recycler;

    @BindView(2131297173)
    public TextView tripMileage;
    @BindView(2131297170)
    public TextView tripFee;
    @BindView(2131297171)
    public LinearLayout tripHeader;
    @BindView(2131296971)
    public SmartRefreshLayout refresh;

    /**
     * tripList is allTrips regrouped by date; it is the list the adapter shows, so adapter
     * positions index it.
     */
    public TravelAdapter adapter;
    public List<TravelBean> tripList = new ArrayList<>();
    /**
     * Maps the adapter position of each date group's first trip to that date, for the floating
     * decoration.
     */
    public SparseArray<String> dateHeaders = new SparseArray<>();
    /**
     * Distinct dates in the order they first appear in allTrips.
     */
    public List<String> dates = new ArrayList<>();
    public FloatingItemDecoration itemDecoration;

    public View emptyView;

    /**
     * 指示当前要加载的 trip 类型
     */
    public int tripType;

    /**
     * True makes the next reply replace allTrips, and false makes it append.
     */
    public boolean refreshing;
    /**
     * mac, calendar and wholeYear hold the last query, so that onRefresh and onLoadMore can repeat
     * it.
     */
    public String mac;
    public Calendar calendar = Calendar.getInstance();
    public boolean wholeYear;

    /**
     * The type is stored under "type" and read back in initData.
     */
    public static SuperTripFragment newInstance(int tripType) {
        Bundle args = new Bundle();
        args.putInt("type", tripType);
        SuperTripFragment fragment = new SuperTripFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every trip received since the last refresh, in arrival order.
     */
    public List<TravelBean> allTrips = new ArrayList<>();

    @Override
    public void showTripList(TripListAllBean mTripListAllBean) {
        refresh.finishRefresh(0);
        try {
            // A page with fewer than 20 items is taken as the last one, which turns off load-more.
            // A null page bean or list ends in the catch and leaves the load-more state unchanged.
            if (mTripListAllBean.getTripPageBean().getList().size() < 20) {
                refresh.finishLoadMoreWithNoMoreData();
            } else {
                refresh.finishLoadMore(0);
            }
        } catch (Exception e) {
        }

        List<TravelBean> newTrips = mTripListAllBean.getTypeBeanList();

        // A refresh reply replaces the accumulated trips. An empty one also hides the totals
        // header and shows the empty view.
        if (refreshing) {
            allTrips.clear();
            allTrips.addAll(newTrips);

            if (newTrips.size() == 0) {
                recycler.removeItemDecoration(itemDecoration);

                tripHeader.setVisibility(View.GONE);
                adapter.setNewData(null);
                adapter.setEmptyView(emptyView);
            }
        } else {
            allTrips.addAll(newTrips);
        }

        dateHeaders.clear();
        dates.clear();
        tripList.clear();

        // The count check re-adds the decoration after an empty refresh removed it, without adding
        // it twice.
        if (recycler.getItemDecorationCount() == 0) {
            recycler.addItemDecoration(itemDecoration);
        }

        for (TravelBean travelBean : allTrips) {
            String date = TimeFormatter.formatDate(travelBean.getStartTimestamp());
            if (!dates.contains(date)) {
                dates.add(date);
            }
        }

        // For each date, the header key is the position its first trip will take, and then all
        // trips of that date are appended. Example: trips dated A, B, A give dates [A, B], headers
        // {0: A, 2: B} and tripList [t1, t3, t2].
        for (int i = 0; i < dates.size(); i++) {
            String date = dates.get(i);
            dateHeaders.put(tripList.size(), date);
            for (TravelBean travelBean : allTrips) {
                if (date.equalsIgnoreCase(TimeFormatter.formatDate(travelBean.getStartTimestamp()))) {
                    tripList.add(travelBean);
                }
            }
        }

        adapter.setNewData(tripList);
        itemDecoration.setDateHeaders(dateHeaders);

        // The header is shown only when the list has rows.
        tripHeader.setVisibility(adapter.getData().size() == 0 ? View.GONE : View.VISIBLE);

        float totalMileage = 0;
        float totalFee = 0;
        int type0 = 0;
        int type1 = 0;
        int type2 = 0;

        // Server totals come from the page bean and stay zero when it is missing.
        TripPageBean mTripPageBean = mTripListAllBean.getTripPageBean();
        if (mTripPageBean != null) {
            totalMileage = mTripPageBean.getTotalMileage();
            totalFee = mTripPageBean.getTotalFee();
            type0 = mTripPageBean.getType0Num();
            type1 = mTripPageBean.getType1Num();
            type2 = mTripPageBean.getType2Num();
        }

        // This local variable is the reply's local list, not the field. Every trip is counted by
        // type, but mileage and fee are summed only for this fragment's type.
        List<TravelBean> allTrips = mTripListAllBean.getAllLocalList();

        float tempMileage = 0;
        float tempFee = 0;
        int tempType0 = 0;
        int tempType1 = 0;
        int tempType2 = 0;

        for (TravelBean travelBean : allTrips) {
            if (travelBean.getTripType() == 0) {
                ++tempType0;
            } else if (travelBean.getTripType() == 1) {
                ++tempType1;
            } else if (travelBean.getTripType() == 2) {
                ++tempType2;
            }

            if (tripType == travelBean.getTripType()) {
                tempMileage += travelBean.getMileage();
                tempFee += travelBean.getTotalFee();
            }
        }

        // For a month, each figure is the larger of the server value and the local tally. For
        // example, server 12.5 km and local 14.0 km show 14.0. For a whole year, only server values
        // are shown, or zeros when there is no page bean.
        if (!wholeYear) {
            totalMileage = Math.max(totalMileage, tempMileage);
            totalFee = Math.max(totalFee, tempFee);
            type0 = Math.max(type0, tempType0);
            type1 = Math.max(type1, tempType1);
            type2 = Math.max(type2, tempType2);
        }

        ((TripFragment) requireParentFragment()).updateTabTitles(type0, type1, type2);

        // 单位
        SpanUtils.with(tripMileage)
                .append(BatteryUtils.formatDistance(totalMileage))
                .setFontSize(22, true).setBold()
                .append(BatteryUtils.getDistanceUnit())
                .setFontSize(12, true)
                .create();

        // The currency symbol is drawn small and the fee large with one decimal, using English
        // digits, so 3.46 shows as 3.5.
        SpanUtils.with(tripFee)
                .append(BatteryUtils.getCurrencySymbol())
                .setFontSize(12, true)
                .append(String.format(Locale.ENGLISH,"%.1f", totalFee))
                .setFontSize(22, true).setBold()
                .create();
    }

    /**
     * Stops both spinners whenever the dialog is hidden.
     */
    @Override
    public void hideDialog() {
        super.hideDialog();
        refresh.finishRefresh(0);
        refresh.finishLoadMore(0);
    }

    @Override
    public int getContentLayoutId() {
        return 2131492975;
    }

    @Override
    public TripPresenter createPresenter() {
        return new TripPresenter(this);
    }

    /**
     * Must run before refreshTrips or showTripList, which use the adapter, the decoration and the
     * empty view made here. The adapter starts with no data.
     */
    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            tripType = args.getInt("type");
        }

        itemDecoration = new FloatingItemDecoration(context);
        itemDecoration.setOffset(ConvertUtils.dp2px(30.0F));
        itemDecoration.setSticky(true);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(itemDecoration);

        adapter = new TravelAdapter(null);
        recycler.setAdapter(adapter);
        emptyView = LayoutInflater.from(context).inflate(2131493044, null);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The position indexes the adapter's data, which is tripList in grouped order.
                TravelBean mTravelBean = SuperTripFragment.this.adapter.getData().get(position);
                if (mTravelBean == null) {
                    return;
                }
                Intent intent = new Intent(context, TripDetailActivity.class);
                intent.putExtra("mac", mTravelBean.getMac());
                // The start timestamp is sent as a string.
                intent.putExtra("startTime", mTravelBean.getStartTimestamp() + "");
                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent, 101);
                MobclickAgent.onEvent(context, "TripDetail");
            }
        });

        refresh.setOnRefreshLoadMoreListener(this);
    }


    /**
     * Stores the query for later refreshes and load-more calls. It clears the no-more-data state
     * so load-more works again, then asks for offset 0.
     */
    public void refreshTrips(String mac, Calendar calendar, boolean wholeYear) {
        this.mac = mac;
        this.calendar = calendar;
        this.wholeYear = wholeYear;
        refreshing = true;
        refresh.resetNoMoreData();
        presenter.requestTrips(mac, calendar, tripType, 0, wholeYear);
    }

    /**
     * Sends an empty reply through showTripList as a refresh. This clears the lists and shows the
     * empty view, and with no page bean and no local trips every total and tab count becomes 0.
     */
    public void showEmptyState() {
        refreshing = true;
        showTripList(new TripListAllBean(new ArrayList<>(), null, new ArrayList<>()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            ((TripFragment) getParentFragment()).refreshData();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        refreshing = false;
        List<TravelBean> original = adapter.getData();
        // The offset is the start time of the last row in grouped order, or 0 when the list is
        // empty.
        long offsetTimestamp = original.size() > 0 ? original.get(original.size() - 1).getStartTimestamp() : 0;
        presenter.requestTrips(mac, calendar, tripType, offsetTimestamp, wholeYear);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshing = true;

        // A pull-to-refresh before any refreshTrips call sends an empty mac rather than null.
        if (mac == null) {
            mac = "";
        }
        presenter.requestTrips(mac, calendar, tripType, 0, wholeYear);
    }


    public class TravelAdapter extends BaseQuickAdapter<TravelBean, BaseViewHolder> {

        public TravelAdapter(@Nullable List<TravelBean> data) {
            super(2131493112, data);
        }

        @Override
        public void convert(BaseViewHolder holder, TravelBean item) {

            // Drive time is split into whole hours and the remaining minutes: 3725 gives 1h 2m.
            // When both are 0, 1 minute is shown instead.
            int h = (int) (item.getDriveTime() / (60 * 60));
            int m = (int) (item.getDriveTime() / 60 % 60);
            m = h == 0 && m == 0 ? 1 : m;

            TextView mileage = holder.getView(2131297173);
            TextView time = holder.getView(2131297174);
            TextView fee = holder.getView(2131297170);
            ImageView mapView = holder.getView(2131296758);

            holder.setText(R.id.add, getString(2131821236, item.getSpeedUp()))
                    .setText(2131296970, getString(2131821250, item.getSpeedDown()))
                    .setText(2131297086, item.getStartTimeString())
                    .setText(2131296593, item.getEndTimeString());

            // Map snapshot; the fallback image depends on whether the end coordinates are known
            Glide.with(mContext)
                    .load(item.getMapImg())
                    .placeholder(item.getEndLatitude() != 0 && item.getEndLongitude() != 0 ? 2131624105 : 2131624108)
                    .error(item.getEndLatitude() == 0 || item.getEndLongitude() == 0 ? 2131624108 : 2131624105)
                    .into(mapView);

            // 单位
            SpanUtils.with(mileage)
                    .append(BatteryUtils.formatDistance(item.getMileage()))
                    .setFontSize(18, true).setBold()
                    .append(BatteryUtils.getDistanceUnit())
                    .setFontSize(12,true)
                    .create();
            // Digits are drawn large and bold, and the "h" and "m" letters small.
            SpanUtils.with(time)
                    .append(h + "").setFontSize(18, true).setBold().append("h").setFontSize(12, true)
                    .append(m + "").setFontSize(18, true).setBold().append("m").setFontSize(12, true)
                    .create();

            SpanUtils.with(fee)
                    .append(BatteryUtils.getCurrencySymbol())
                    .setFontSize(12, true)
                    .append(item.getTotalFeeString())
                    .setFontSize(18, true).setBold()
                    .create();

        }
    }
}
