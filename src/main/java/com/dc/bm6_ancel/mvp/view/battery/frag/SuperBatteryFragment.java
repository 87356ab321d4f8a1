/*
 * Hosts two child pages in a ViewPager2, BatteryFragment at index 0 and BatteryMuchFragment at
 * index 1. Pages change only through selectPage, which also saves the choice under "is_single" and
 * posts bus events, and the start page comes from that saved flag. While its view exists the
 * fragment is registered on EventBus. A login status event shows or hides unLoginRl and returns to
 * page 0, and onResume resyncs unLoginRl from the account.
 */
package com.dc.bm6_ancel.mvp.view.battery.frag;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;
import com.dc.bm6_ancel.mvp.main.adapt.MyPagerAdapt;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import app.core.AppLogger;

public class SuperBatteryFragment extends BaseFragment {

    @BindView(R.id.viewpager2)
    public ViewPager2 viewpager2;
    @BindView(R.id.un_login_rl)
    public RelativeLayout unLoginRl;

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_battery;
    }

    @Override
    public void initView() {
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new BatteryFragment());
        fragments.add(new BatteryMuchFragment());
        // With swiping off, selectPage is the only way the page changes.
        viewpager2.setUserInputEnabled(false);
        viewpager2.setAdapter(new MyPagerAdapt(getChildFragmentManager(), getLifecycle(), fragments));
        // A limit equal to the page count keeps both child pages created instead of rebuilding one
        // on each switch.
        viewpager2.setOffscreenPageLimit(fragments.size());
        // A missing key reads as true, so a first launch opens page 0; a stored false makes more
        // true and opens page 1.
        boolean more = !SPUtils.getInstance().getBoolean("is_single", true);
        // Runs before register below, so this fragment does not receive the events selectPage
        // posts here.
        selectPage(more);
        EventBus.getDefault().register(this);
    }


    /**
     * Uses index 1 for many and 0 otherwise, and stores the choice under "is_single". Event 16 is
     * posted only before switching to page 1.
     * Event 32 is posted in both cases, after the switch.
     */
    public void selectPage(boolean isMany) {
        if(isDetached())
            return;
        // The chosen page is kept as "is_single", which the start page and the service read.
        SPUtils.getInstance().put("is_single", !isMany);
        if (isMany) {
            EventBus.getDefault().post(new MsgEvent<>(Events.MSG_LOCATION));
            viewpager2.setCurrentItem(1, false);
        } else {
            viewpager2.setCurrentItem(0, false);
        }
        EventBus.getDefault().post(new MsgEvent<>(Events.MSG_SWITCH_MUCH_DEVICE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        AppLogger.logError("SuperBatteryFragment onDestroyView()");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Any login status change, in or out, goes back to page 0, which also stores "is_single"
        // as true.
        if (msgEvent.type == Events.MSG_LOGIN_STATUS) {
            // The event's data must be a non-null Boolean for this unboxing.
            boolean isLogin = (Boolean) msgEvent.data;
            unLoginRl.setVisibility(isLogin ? View.GONE : View.VISIBLE);
            selectPage(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AccountManager.getInstance().getUserInfo() != null)
            unLoginRl.setVisibility(View.GONE);
        else
            unLoginRl.setVisibility(View.VISIBLE);
    }

    /**
     * Assumes the host context is MainActivity; the cast fails otherwise.
     */
    @OnClick(R.id.btn_goin)
    public void onViewClicked() {
        ((MainActivity) context).showPrivacyDialog();
    }
}
