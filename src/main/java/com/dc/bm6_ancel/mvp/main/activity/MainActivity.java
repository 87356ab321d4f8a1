/*
 * The app's main screen hosts a drawer listing the user's bound batteries, four tab pages in a
 * ViewPager2, and the dialogs for permissions, login, Bluetooth, firmware upgrade and restart
 * countdowns. Reloads go through presenter.syncBatteryInfo, and the presenter answers through the
 * BatteryView callbacks. onBatteriesLoaded fills the adapter, switches the battery page by mode
 * and posts a SELECT_DEVICE event. Other parts of the app reach this screen through EventBus
 * events handled on the main thread in onMsgEvent. The editMode field is shared by the drawer
 * buttons, the row renderer and the row click handler. onResume checks fine location first, then
 * BLUETOOTH_SCAN on API 31 and above, and only after both does it check login and whether
 * Bluetooth is on.
 */
package com.dc.bm6_ancel.mvp.main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import account.AccountManager;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.ble.BleService;
import com.dc.bm6_ancel.mvp.base.BaseFragment;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.main.adapt.MyPagerAdapt;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.UpgradeBean;
import com.dc.bm6_ancel.mvp.view.battery.activity.AddBatteryActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.AddNoActivity;
import com.dc.bm6_ancel.mvp.view.battery.activity.BatteryActivity;
import com.dc.bm6_ancel.mvp.view.battery.frag.SuperBatteryFragment;
import com.dc.bm6_ancel.mvp.view.login.LoginActivity;
import com.dc.bm6_ancel.mvp.view.seek.frag.SuperSeekFragment;
import com.dc.bm6_ancel.mvp.view.setting.activity.UpgradeActivity;
import com.dc.bm6_ancel.mvp.view.setting.activity.UpgradeSingleActivity;
import com.dc.bm6_ancel.mvp.view.setting.fragment.SettingFragment;
import com.dc.bm6_ancel.mvp.view.trip.frag.TripFragment;
import com.dc.bm6_ancel.mvp.view.web.WebActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import contract.BatteryView;

import dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mvp.presenter.BatteryPresenter;

import app.trip.BatteryRepository;

import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.PermissionX;

import app.core.BatteryUtils;

/**
 * Acts as the view for BatteryPresenter, whose results arrive in onLoginResult, onBatteriesLoaded,
 * onBindResult and onRequestFinished, and as the pull-to-refresh listener for the drawer list.
 */
public class MainActivity extends MvpActivity<BatteryPresenter> implements BatteryView,OnRefreshListener {
    @BindView(R.id.add)
    public TextView add;
    @BindView(R.id.recycler)
    public RecyclerView recycler;
    @BindView(R.id.refresh)
    public SmartRefreshLayout refresh;
    @BindView(R.id.menu_layout)
    public LinearLayoutCompat menuLayout;
    @BindView(R.id.drawer_layout)
    public DrawerLayout drawerLayout;
    @BindView(R.id.view_pager2)
    public ViewPager2 viewPager2;
    @BindView(R.id.tab_layout)
    public TabLayout tabLayout;
    @BindView(R.id.un_login_rl)
    public RelativeLayout unLoginRl;
    /**
     * These two views are looked up only when the upgrade dialog is built, and they are reused to
     * rewrite its text when another upgrade event arrives while it is still showing.
     */
    public TextView versionText;
    public TextView contentText;

    /**
     * Shared by showCountdownTip and showCountdownDialog. Each returns while this dialog is
     * showing, so at most one countdown dialog is up at a time, and MSG_CANCEL_RESTART_PHONE_BT
     * dismisses whichever one it is.
     */
    public Dialog tipDialog;
    public Dialog upgradeDialog;
    public Dialog addDialog;
    public Dialog loginDialog;
    public Dialog bluetoothDialog;
    public Dialog locationDialog;
    //隐私协议
    public Dialog privacyDialog;
    public ConfirmDialog confirmDialog;
    public Dialog bleHintDialog;

    /**
     * These parallel arrays are indexed by tab position. addTabs loops over titles.length and
     * reads icons[i] at the same index, so icons needs at least as many entries. The order must
     * match the fragments in initTabs and the analytics switch in onTabSelected.
     */
    public final int[] tabTitles = {R.string.string00000097, R.string.string00000215, R.string.string00000291, R.string.string00000026};
    public final int[] tabIcons = {R.drawable.bottom1, R.drawable.bottom2, R.drawable.bottom3, R.drawable.bottom4};
    /**
     * Index 0 is cast to SuperBatteryFragment in onBatteriesLoaded, so the order set in initTabs
     * is a precondition of that cast.
     */
    public List<BaseFragment> fragments;
    public BatteryAdapter batteryAdapter;

    /**
     * When true, rows show a check mark, a row tap toggles its check, and the add button starts
     * deletion of the checked items. Closing the drawer always resets it to false.
     */
    public boolean editMode = false;

    @BindView(R.id.delete)
    public TextView delete;

    @Override
    public void init() {
        hideDialog(false);

        refresh.setOnRefreshListener(this);
        refresh.setRefreshHeader(new ClassicsHeader(this).setPrimaryColor(Color.parseColor("#e6000000")));

        // The adapter and the fragments list must exist before any onBatteriesLoaded callback,
        // because that callback writes to batteryAdapter and casts fragments.get(0). That is why
        // both are set up before refreshData.
        initRecycler();
        initTabs();
        // 第一次进Tab0,需要加载数据
        refreshData();

        BatteryUtils.setupActivity(this);
        // The subscriber is registered last and unregistered in onDestroy. Events posted before
        // this point are not delivered to this screen.
        EventBus.getDefault().register(this);

    }

    @SuppressLint("SetTextI18n")
    public final void showUpgradeDialog(final String mac, UpgradeBean bean){
        if(upgradeDialog!=null&&upgradeDialog.isShowing()){
            String name = BatteryRepository.getInstance().getDeviceName(mac);
            versionText.setText("V"+bean.vm);
            contentText.setText(getString(R.string.string00000160,name));
            return;
        }
        upgradeDialog = new Dialog(this, 2131887214);
        View view = View.inflate(this, R.layout.upgrade_dialog, null);
        versionText = view.findViewById(R.id.version_text);
        contentText = view.findViewById(R.id.content_text);
        // The device name for the message comes from the repository by MAC and is placed into the
        // formatted string, and the version is shown with a "V" prefix, so vm 2.1 reads "V2.1".
        String name = BatteryRepository.getInstance().getDeviceName(mac);
        versionText.setText("V"+bean.vm);
        contentText.setText(getString(R.string.string00000160,name));
        view.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
           // The target screen is chosen when the button is pressed, from the display mode at
           // that moment, not from the state when the dialog opened.
           Intent intent = new Intent(this, BleManager.getInstance().isSingleMode() ? UpgradeSingleActivity.class : UpgradeActivity.class);
            intent.putExtra("mac",mac);
            ActivityUtils.startActivity(intent);
            upgradeDialog.dismiss();
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
            // Cancel stores the current time in milliseconds under "fire_gradle_time" before
            // closing.
            long time = System.currentTimeMillis();
            SPUtils.getInstance().put("fire_gradle_time",time);
            upgradeDialog.dismiss();
        });
        upgradeDialog.setContentView(view);
        // With both cancel options off, back and outside taps do not close the dialog; only the
        // buttons or onDestroy do.
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();

        // Sizing is applied after show(). If there is no window the dialog stays at its default
        // size.
        Window window = upgradeDialog.getWindow();
        if (window == null) {
            return;
        }
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * 打开侧边菜单
     */
    public void openDrawer() {
        drawerLayout.openDrawer(menuLayout);
    }

    /**
     * 关闭侧边菜单
     */
    public void closeDrawer() {
        // The close is posted 200 ms later. Callers such as the row handlers start an activity
        // first and then call this. onDrawerClosed then leaves edit mode.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(menuLayout);
            }
        }, 200);
    }

    /**
     * 是否为编辑模式
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 设置是否为编辑模式
     */
    public void setEditMode(boolean editMode) {
        // Entering or leaving edit mode clears every item's check, so a new selection always
        // starts empty. The full notify makes convert redraw each row in the right mode. On an
        // empty list the loop is skipped and only the buttons change.
        this.editMode = editMode;
        delete.setSelected(editMode);
        delete.setText(getString(editMode ? R.string.string00000083 : R.string.string00000047));
        add.setSelected(editMode);
        add.setText(getString(editMode ? R.string.string00000048 : R.string.string00000107));
        List<BatteryInfo> list = batteryAdapter.getData();
        if (list.size() > 0) {
            for (BatteryInfo info : list) {
                info.setChecked(false);
            }
        }
        batteryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==100){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account==null){
                    return;
                }
                presenter.loginWithThirdParty(account.getId(),account.getIdToken(),"google",null,account.getDisplayName());

            } catch (ApiException e) {
                e.printStackTrace();
                ToastUtils.showShort(getString(R.string.string00000103)+":"+e.getStatusCode());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onLoginResult(boolean isLogin) {
        if (isLogin) {
            refreshData();

        }
    }

    /**
     * 加载绑定的多个电池信息
     */
    @Override
    public void onBatteriesLoaded(List<BatteryInfo> infos) {
        // The refresh animation stops and BATTERY_UPDATE_RESULT is posted before the list is
        // touched, for both empty and non-empty results. An empty result hides the delete button
        // with INVISIBLE, so it keeps its space, shows the empty view and tries the add-device
        // prompt. That prompt returns early while the login dialog is up.
        refresh.finishRefresh();
        EventBus.getDefault().post(new MsgEvent<>(Events.BATTERY_UPDATE_RESULT));
        if (infos == null || infos.size() <= 0) {
            delete.setVisibility(View.INVISIBLE);
            batteryAdapter.setEmptyView(R.layout.view_empty, recycler);
            batteryAdapter.setNewData(null);
            showAddDeviceDialog();
        } else {
            delete.setVisibility(View.VISIBLE);
            batteryAdapter.setNewData(infos);
            dismissAddDialog();
        }
        BleManager manager = BleManager.getInstance();
        boolean singleMode = manager.isSingleMode();
        // The battery tab is told which page to show: true for four-slot mode, false for single
        // mode.
        SuperBatteryFragment batteryPage = (SuperBatteryFragment) fragments.get(0);
        batteryPage.selectPage(!singleMode);
        if (infos != null && infos.size() > 0) {
            if (singleMode) {
                for(BatteryInfo info:infos){
                    // In single mode, the item with seq 1 is sent, and onBindResult gives that
                    // value to exactly one item. In four-slot mode, the first item with seq above
                    // 1 is sent. If no item matches, no event 18 is sent at all; only a null or
                    // empty list sends it with null.
                    if(info.getSeq()==1){
                        EventBus.getDefault().post(new MsgEvent<BatteryInfo>(Events.SELECT_DEVICE, info));
                        break;
                    }
                }
            } else {
                for(BatteryInfo info:infos){
                    if(info.getSeq()>1){
                        EventBus.getDefault().post(new MsgEvent<BatteryInfo>(Events.SELECT_DEVICE, info));
                        break;
                    }
                }
            }
        } else {
            // 空设备
            EventBus.getDefault().post(new MsgEvent<BatteryInfo>(Events.SELECT_DEVICE, null));
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(menuLayout)) {
            closeDrawer();
        } else {
            // Back closes the drawer if it is open. Otherwise the task goes to the background
            // instead of finishing, so back does not reach onDestroy or stop BleService.
            moveTaskToBack(true);
        }
    }

    /**
     * 选择电池
     *
     * @param info 电池信息
     */
    public void chooseBattery(BatteryInfo info) {
        // Binding runs through the presenter by MAC. The outcome comes back in onBindResult with
        // the same info object.
        presenter.bindDeviceMac(info.getMac(), info);
    }

    @Override
    public void onBindResult(boolean isBind, BatteryInfo info) {
        // A failed bind leaves the list, storage and selection unchanged.
        if (isBind) {
            List<BatteryInfo> infos = batteryAdapter.getData();
            for (int i = 0; i < infos.size(); i++) {
                BatteryInfo item = infos.get(i);
                // Exactly one item, matched by MAC ignoring case, gets seq 1 and every other item
                // gets 0. If info's MAC is not in the list, all items end at 0. The seq values are
                // set before saving and before setBatteryList, so the stored list and
                // BleManager's list get the same values.
                if (item.getMac().equalsIgnoreCase(info.getMac())) {
                    item.setSeq(1);
                } else {
                    item.setSeq(0);
                }
            }
            // The steps run in this order: redraw, persist, announce the selection with the passed
            // info rather than the list item, hand the updated list to BleManager, then close the
            // drawer.
            batteryAdapter.notifyDataSetChanged();
            BatteryRepository.getInstance().insertAll(infos);
            EventBus.getDefault().post(new MsgEvent<>(Events.SELECT_DEVICE, info));
            BleManager.getInstance().setBatteryList(infos);
            closeDrawer();
        }
    }

    @Override
    public BatteryPresenter createPresenter() {
        return new BatteryPresenter(this);
    }

    @Override
    public void onRequestFinished() {
        // The pull-to-refresh header is stopped whenever the presenter reports that a request
        // ended, not only when a list arrives.
        super.onRequestFinished();
        refresh.finishRefresh();
    }

    public final void dismissLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }
    public final void dismissBleHintDialog() {
        if (bleHintDialog != null && bleHintDialog.isShowing()) {
            bleHintDialog.dismiss();
        }
    }

    public final void dismissAddDialog() {
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }
    }

    //刷新数据
    public void refreshData() {
        // This is the single reload path used by init, onLoginResult, the BATTERY_UPDATE event, a
        // successful login status and pull-to-refresh. The result always comes back through
        // onBatteriesLoaded.
        presenter.syncBatteryInfo();
    }

    public final void initRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recycler.setLayoutManager(manager);
        // Each row gets a 10 dp gap below it, and the first row gets the same gap above it so the
        // list does not touch the top edge. At a density of 3.0 that is 30 px.
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = com.blankj.utilcode.util.ConvertUtils.dp2px(10f);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = outRect.bottom;
                }
            }
        });
        // The adapter starts with no data. onBatteriesLoaded later sets its data or its empty
        // view.
        batteryAdapter = new BatteryAdapter(null);
        recycler.setAdapter(batteryAdapter);

        batteryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from the adapter's current data by the clicked position before
                // the switch, so all the branches below act on the same BatteryInfo.
                BatteryInfo info = batteryAdapter.getData().get(position);
                switch (view.getId()) {
                    // Ignored in edit mode. Otherwise it opens AddBatteryActivity with the item
                    // and change_type set to true, logs an analytics event and closes the drawer.
                    case R.id.bt_click: {
                        if (isEditMode()) {
                            return;
                        }
                        Intent intent = new Intent(MainActivity.this, AddBatteryActivity.class);
                        intent.putExtra("info", info);
                        intent.putExtra("change_type", true);
                        ActivityUtils.startActivity(intent);
                        MobclickAgent.onEvent(MainActivity.this,"DeviceEditClick");
                        closeDrawer();
                        break;
                    }
                    // Both of these child ids lead to the same editor as bt_click but without the
                    // change_type extra. They are also ignored in edit mode.
                    case 2131296579:
                    case 2131296716: {
                        if (isEditMode()) {
                            return;
                        }
                        Intent intent = new Intent(MainActivity.this, AddBatteryActivity.class);
                        intent.putExtra("info", info);
                        ActivityUtils.startActivity(intent);
                        MobclickAgent.onEvent(MainActivity.this,"DeviceEditClick");
                        closeDrawer();
                        break;
                    }
                    // In edit mode this view only toggles the item's check. Otherwise, in single
                    // mode, tapping the item that already has seq 1 returns before the
                    // analytics event; any other item is bound through chooseBattery. In four-slot
                    // mode, the item's detail screen opens instead.
                    case 2131296986:
                        if (isEditMode()) {
                            info.setChecked(!info.isChecked());
                            batteryAdapter.notifyItemChanged(position);
                            return;
                        }
                        BleManager manager = BleManager.getInstance();
                        boolean singleMode = manager.isSingleMode();
                        if (singleMode) {
                            if(info.getSeq() == 1){
                                return;
                            }else {
                                chooseBattery(info);
                            }
                        } else {
                            Intent intent = new Intent(MainActivity.this, BatteryActivity.class);
                            intent.putExtra("info", info);
                            ActivityUtils.startActivity(intent);
                        }
                        // The choose event is logged only on paths that get this far: not edit
                        // mode, and not a tap on the already selected item in single mode.
                        MobclickAgent.onEvent(MainActivity.this,"DeviceChooseClick");
                        break;
                }
            }
        });
    }

    public final void initTabs() {
        // The four pages are created once. An offscreen limit of 4 keeps every page alive, and
        // with user input off the pager moves only when a tab is selected, with no animation.
        fragments = new ArrayList<>();
        fragments.add(new SuperBatteryFragment());
        fragments.add(new SuperSeekFragment());
        fragments.add(new TripFragment());
        fragments.add(new SettingFragment());
        viewPager2.setAdapter(new MyPagerAdapt(this, fragments));
        viewPager2.setOffscreenPageLimit(4);
        viewPager2.setUserInputEnabled(false);
        // Tabs are added before the listener is attached, so the automatic selection of the first
        // tab does not log TabbarBattery.
        addTabs(tabLayout, getLayoutInflater(), tabTitles, tabIcons);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager2.setCurrentItem(tab.getPosition(), false);
                switch (tab.getPosition()){
                    case 0:
                        MobclickAgent.onEvent(MainActivity.this,"TabbarBattery");
                        break;
                    case 1:
                        MobclickAgent.onEvent(MainActivity.this,"TabbarFindCar");
                        break;
                    case 2:
                        MobclickAgent.onEvent(MainActivity.this,"TabbarTrip");
                        break;
                    case 3:
                        MobclickAgent.onEvent(MainActivity.this,"TabbarSetting");
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Any way of closing the drawer, by swipe, back or the close button, drops edit
                // mode so the list opens in normal mode next time.
                if (isEditMode()) {
                    setEditMode(false);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Each tab gets an inflated custom view with its title and icon. The language is compared to
     * "de", the language of Locale.GERMANY, so any German locale such as de-AT or de-CH gets the
     * smaller 11 sp text.
     */
    public final void addTabs(TabLayout tabLayout, LayoutInflater inflater, int[] titles, int[] icons) {
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = inflater.inflate(R.layout.layout_tab_item, null);
            tab.setCustomView(view);
            TextView textView = view.findViewById(R.id.name);
            textView.setText(titles[i]);
            ImageView img = view.findViewById(R.id.img);
            img.setImageResource(icons[i]);
            if (Locale.getDefault().getLanguage().equals(Locale.GERMANY.getLanguage())) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            }
            tabLayout.addTab(tab);
        }
    }

    /**
     * Returns while the location or Bluetooth permission dialog is showing, so permission prompts
     * come first. onResume calls this again once they are granted. Its button only opens the
     * privacy sheet, and the dialog stays up until a successful login status or onResume finds
     * user info.
     */
    public final void showLoginDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            return;
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        loginDialog = new Dialog(this, R.style.dialog_style);
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
        view.findViewById(R.id.login_in).setOnClickListener(v -> {
            showPrivacyDialog();
        });
        loginDialog.setContentView(view);
        loginDialog.create();
        loginDialog.show();
        Window window = loginDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }
    public final void showBleHintDialog() {
        // On API 31 and above this returns while PermissionX.isGranted is false for BLUETOOTH_SCAN; that state is
        // left to showBluetoothPermissionDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionX.isGranted(this, Manifest.permission.BLUETOOTH_SCAN)) {
                return;
            }
        }
        if (bleHintDialog != null && bleHintDialog.isShowing()) {
            return;
        }
        // Not cancelable. The dialog closes through dismissBleHintDialog on the BLUETOOTH_ON
        // event, in onResume when Bluetooth is on, or in onDestroy.
        bleHintDialog = new Dialog(this, R.style.dialog_style);
        bleHintDialog.setCancelable(false);
        bleHintDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ble_hint, null);
        // The button asks to turn Bluetooth on but does not close the dialog itself.
        view.findViewById(R.id.login_in).setOnClickListener(v -> {
            BatteryUtils.requestEnableBluetooth();
        });
        bleHintDialog.setContentView(view);
        bleHintDialog.create();
        bleHintDialog.show();
        Window window = bleHintDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }
    @RequiresApi(api = Build.VERSION_CODES.S)
    public final void showBluetoothPermissionDialog() {
        // A dialog is built only while BLUETOOTH_SCAN is missing. Its button requests both SCAN
        // and CONNECT. If both are granted it closes and posts MSG_LOCATION. Otherwise it shows a
        // toast and opens app settings, and the dialog stays until onResume finds the permission
        // granted.
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            return;
        }
            if (!PermissionX.isGranted(this, Manifest.permission.BLUETOOTH_SCAN)) {
                bluetoothDialog = new Dialog(this, R.style.dialog_style);
                bluetoothDialog.setCancelable(false);
                bluetoothDialog.setCanceledOnTouchOutside(false);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_bluetooth, null);
                view.findViewById(R.id.login_in).setOnClickListener(v -> {
                    // 蓝牙权限访问
                    PermissionX.init(MainActivity.this)
                            .permissions(
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_CONNECT

                            )
                            .request(new RequestCallback() {

                                @Override
                                public void onResult(boolean allGranted, @NonNull List<String> granted, @NonNull List<String> denied) {
                                    if (allGranted) {
                                        bluetoothDialog.dismiss();
                                        EventBus.getDefault().post(new MsgEvent<>(Events.MSG_LOCATION));
                                    } else {
                                        ToastUtils.showShort(R.string.string00000323);
                                        BatteryUtils.openAppSettings();
                                    }

                                }
                            });
                });
                bluetoothDialog.setContentView(view);
                bluetoothDialog.create();
                bluetoothDialog.show();
                Window window = bluetoothDialog.getWindow();
                if (window == null) {
                    return;
                }
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
    }

    public final void showLocationPermissionDialog() {
        // This follows the same pattern for coarse and fine location. After both are granted, API
        // 29 and above gets a second request for background location with no callback, so its
        // outcome is not handled here.
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        if (!PermissionX.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationDialog = new Dialog(this, R.style.dialog_style);
            locationDialog.setCancelable(false);
            locationDialog.setCanceledOnTouchOutside(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_location, null);
            view.findViewById(R.id.login_in).setOnClickListener(v -> {
                // 定位权限访问
                PermissionX.init(MainActivity.this)
                        .permissions(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        )
                        .request(new RequestCallback() {

                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> granted, @NonNull List<String> denied) {
                                if (allGranted) {
                                    locationDialog.dismiss();

                                    EventBus.getDefault().post(new MsgEvent<>(Events.MSG_LOCATION));

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        PermissionX.init(MainActivity.this)
                                                .permissions(
                                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                                )
                                                .request(null);

                                    }
                                } else {
                                    ToastUtils.showShort(R.string.string00000321);
                                    BatteryUtils.openAppSettings();
                                }

                            }
                        });

            });
            locationDialog.setContentView(view);
            locationDialog.create();
            locationDialog.show();
            Window window = locationDialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    public final void showDeleteDialog(final String macs) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.show();
        confirmDialog.setMessageWithIcon(getString(R.string.string00000148),getResources().getDrawable(R.mipmap.alarm_bluetooth));
        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                setEditMode(false);
                String deviceMac = macs;
                // Input from onViewClicked always ends with a comma, so this branch runs:
                // "AA:BB:CC:DD:EE:01,AA:BB:CC:DD:EE:02," becomes "AABBCCDDEE01,AABBCCDDEE02".
                // Colons are removed only inside this branch.
                if(deviceMac.endsWith(",")) {
                    deviceMac = deviceMac.substring(0, deviceMac.length() - 1);
                    deviceMac = deviceMac.replaceAll(":","");
                }
                presenter.removeDevices(deviceMac);
                MobclickAgent.onEvent(MainActivity.this,"DeviceDelete");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Skipped while the login dialog is showing, so a logged-out user sees the login prompt rather
     * than this one. Its button opens AddNoActivity without closing the dialog. The dialog goes
     * away when onBatteriesLoaded receives a non-empty list.
     */
    public final void showAddDeviceDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        if (addDialog != null && addDialog.isShowing()) {
            return;
        }
        addDialog = new Dialog(this, R.style.dialog_style);
        addDialog.setCancelable(false);
        addDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_device, null);
        view.findViewById(R.id.login_in).setOnClickListener(v -> {
            ActivityUtils.startActivity(AddNoActivity.class);
        });
        addDialog.setContentView(view);
        addDialog.create();
        addDialog.show();
        Window window = addDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * 处理事件消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Runs on the main thread, so each branch can touch views. The type of each event's data
        // is assumed by its cast, for example UpgradeBean for MSG_UPGRADE and boolean for
        // MSG_LOGIN_STATUS.
        switch (msgEvent.type) {
            case Events.MSG_UPGRADE:
                showUpgradeDialog(msgEvent.mac,(UpgradeBean) msgEvent.data);
                break;
            case Events.WEICHAT_AUTH_SUCCESS:
                // The same WeChat token string is passed as both the id and the token argument,
                // with "weixin" as the source.
                String token = (String) msgEvent.data;
                presenter.loginWithThirdParty(token,token,"weixin",null,null);
                break;
            case Events.WEICHAT_AUTH_FAIL:
                ToastUtils.showShort(R.string.string00000103);
                break;
            case Events.BATTERY_UPDATE:
                refreshData();
                break;
            case Events.MSG_LOGIN_STATUS:
                // On success the overlay hides, the old list is cleared and a reload starts. On
                // failure the login dialog is shown first and then onBatteriesLoaded(null) empties
                // the list and posts SELECT_DEVICE with null. Its add-device prompt returns early
                // whenever the login dialog actually came up.
                boolean isSuccess = (boolean) msgEvent.data;
                if (isSuccess) {
                    dismissLoginDialog();
                    unLoginRl.setVisibility(View.GONE);
                    batteryAdapter.setNewData(null);
                    refreshData();
                } else {

                    showLoginDialog();
                    onBatteriesLoaded(null);
                    unLoginRl.setVisibility(View.VISIBLE);
                    batteryAdapter.setEmptyView(R.layout.view_empty, recycler);
                    batteryAdapter.setNewData(null);
                }
                break;
            case Events.MSG_LOGIN_OUT:
                // If the alert is already showing, the method returns at once instead of stacking
                // a second one. The alert has a single button and does not close on an outside
                // touch.
                ConfirmDialog deviceDialog = getAlertDialog();
                if (deviceDialog.isShowing()) {
                    return;
                }
                deviceDialog.show();
                deviceDialog.setCanceledOnTouchOutside(false);
                deviceDialog.setTitle(getString(R.string.string00000274));
                deviceDialog.setMessage(getString(R.string.string00000113));
                deviceDialog.setSingleButton(true);
                deviceDialog.setButtonText(getString(R.string.string00000195));
                break;
            case Events.MSG_HISTORY_PROGRESS:
                if (!BleManager.getInstance().isSingleMode()) {
                    return;
                }
                // The cast needs an Integer in data; a missing or differently typed value throws.
                // 100 ends the loading view. Any other value shows progress only while this MAC's
                // connection reports historyReceiving.
                int progress = (int) msgEvent.data;
                if (progress == 100) {

                    dismissLoading();
                    return;
                }
                String mac = msgEvent.mac;
                BleConnection connection = BleManager.getInstance().getConnection(mac);
                if(connection!=null&&connection.getDataOperation().historyReceiving){
                    showLoading(getString(R.string.string00000250,progress));
                }else {
                    dismissLoading();
                }

                break;
            case Events.MSG_BLE_CONNECT_STATUS:
                // Only 100 maps to 1, and only a state of 0 dismisses loading. For example, data
                // 100 leaves the loading view alone, while data 3 becomes 0 and dismisses it.
                int state = (int) msgEvent.data;
                state = state==100?1:0;
                if( state==0)
                dismissLoading();
                break;
            case Events.MSG_UNIT_MONEY:
                // Rows are redrawn so the fuel price picks up the current currency symbol from
                // BatteryUtils.getCurrencySymbol.
                batteryAdapter.notifyDataSetChanged();
                break;
            case Events.BLUETOOTH_OFF:
                showBleHintDialog();
                break;
            case Events.BLUETOOTH_ON:
                dismissBleHintDialog();
                break;
            case Events.MSG_HISTORY_DATA_START:
                // The loading text is shown only in single mode.
                if (!BleManager.getInstance().isSingleMode()) {
                    return;
                }
                showLoading(getString(R.string.string00000036));
                break;
            case Events.MSG_RESTART_BT:
                // The int in data is placed into the countdown message. Both restart events are
                // ignored while tipDialog is already showing.
                showCountdownDialog((int)msgEvent.data);
                break;
            case Events.MSG_RESTART_PHONE:
                showCountdownTip((int)msgEvent.data);
                break;
            case Events.MSG_CANCEL_RESTART_PHONE_BT:
                if(tipDialog!=null&&tipDialog.isShowing()){
                    tipDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 首先确认定位权限是否获取
        if (!PermissionX.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showLocationPermissionDialog();
            return;
        } else {
            if (locationDialog != null && locationDialog.isShowing()) {
                locationDialog.dismiss();
                EventBus.getDefault().post(new MsgEvent<>(Events.MSG_LOCATION));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PermissionX.init(MainActivity.this)
                            .permissions(
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            )
                            .request(null);
                }
            }

            // The same handling applies to BLUETOOTH_SCAN on API 31 and above. A return here also
            // skips the login and Bluetooth-enabled checks below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!PermissionX.isGranted(this, Manifest.permission.BLUETOOTH_SCAN)) {
                    showBluetoothPermissionDialog();
                    return;
                } else {
                    if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
                        bluetoothDialog.dismiss();
                        EventBus.getDefault().post(new MsgEvent<>(Events.MSG_LOCATION));
                    }
                }
            }
        }

        // Login state is taken only from whether AccountManager holds user info. It decides the
        // overlay and the login dialog on every resume.
        boolean isLogin = AccountManager.getInstance().getUserInfo() != null;
        if (!isLogin) {
            unLoginRl.setVisibility(View.VISIBLE);
            showLoginDialog();
        } else {
            unLoginRl.setVisibility(View.GONE);
            dismissLoginDialog();
        }

        if(!BatteryUtils.isBluetoothEnabled()){
            showBleHintDialog();
        }else{
            dismissBleHintDialog();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every dialog still showing is dismissed so none outlives the activity. The screen then
        // stops receiving events and stops BleService.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }

        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }

        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
        if (bluetoothDialog != null && bluetoothDialog.isShowing()) {
            bluetoothDialog.dismiss();
        }
        dismissBleHintDialog();
        EventBus.getDefault().unregister(this);
        ServiceUtils.stopService(BleService.class);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshData();
    }

    @OnClick({R.id.close, R.id.add, R.id.delete, 2131296640})
    public void onViewClicked(View view) {
        // Delete toggles edit mode but does nothing on an empty list. In edit mode, add collects
        // the checked MACs, and when none are checked no dialog appears. Outside edit mode it
        // opens AddNoActivity and closes the drawer.
        switch (view.getId()) {
            case 2131296640:
                showPrivacyDialog();
                break;
            case R.id.close:
                closeDrawer();
                break;
            case R.id.delete:
                if (batteryAdapter.getData().size() == 0) {
                    return;
                }
                setEditMode(!editMode);
                break;
            case R.id.add:
                if (isEditMode()) {
                    // Each checked MAC is followed by a comma, so two checked items give "A,B,",
                    // the form that showDeleteDialog trims.
                    StringBuilder builder = new StringBuilder();
                    List<BatteryInfo> infos = batteryAdapter.getData();
                    for (BatteryInfo info : infos) {
                        if (info.isChecked()) {
                            builder.append(info.getMac()).append(",");
                        }
                    }
                    if (!TextUtils.isEmpty(builder.toString())) {
                        showDeleteDialog(builder.toString());
                    }
                } else {
                    ActivityUtils.startActivity(AddNoActivity.class);
                    closeDrawer();
                }
                break;
        }
    }

    private void dismissTipDialog(View v) {
        tipDialog.dismiss();
    }

    /**
     * Confirm in the countdown dialog turns Bluetooth off through BatteryUtils and then closes the
     * dialog.
     */
    private void confirmTipAndDismiss(View v) {
        BatteryUtils.disableBluetooth();
        tipDialog.dismiss();
    }

    /**
     * This single-button variant shows the seconds from the event in its message, and its button
     * only closes the dialog.
     */
    public final void showCountdownTip(int time) {
        if(tipDialog!=null&&tipDialog.isShowing()){
            return;
        }
        tipDialog = new Dialog(this,R.style.dialog_style);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_single_count_down,null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(getString(R.string.string00000129,time));
        view.findViewById(R.id.confirm_btn).setOnClickListener(this::dismissSingleTipDialog);
        tipDialog.setContentView(view);
        tipDialog.create();
        tipDialog.show();

        Window window = tipDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is 80 percent of ScreenUtils.getScreenWidth(), truncated to int. For example, 1080 gives 864.
        attributes.width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * This two-button variant's confirm turns Bluetooth off and its cancel only closes the dialog.
     * Neither one changes the shown time.
     */
    public final void showCountdownDialog(int time) {
        if(tipDialog!=null && tipDialog.isShowing()){
            return;
        }
        tipDialog = new Dialog(this,R.style.dialog_style);
        tipDialog.setCancelable(false);
        tipDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_count_down,null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(getString(R.string.string00000128,time));
        view.findViewById(R.id.confirm_btn).setOnClickListener(this::confirmTipAndDismiss);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this::dismissTipDialog);
        tipDialog.setContentView(view);
        tipDialog.create();
        tipDialog.show();

        Window window = tipDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (ScreenUtils.getScreenWidth() * 0.8f);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    private void dismissSingleTipDialog(View v){
        tipDialog.dismiss();
    }


    /**
     * Being an inner class lets the adapter read isEditMode and call getString, so each redraw
     * reflects the activity's current mode.
     */
    public class BatteryAdapter extends BaseQuickAdapter<BatteryInfo, BaseViewHolder> {

        public BatteryAdapter(@Nullable List<BatteryInfo> data) {
            super(R.layout.layout_battery_item, data);
        }

        @Override
        public void convert(BaseViewHolder helper, BatteryInfo item) {
            // Whole numbers drop the decimal: an avgFuel of 8.0 shows "8" and 8.5 shows "8.5". The
            // price works the same way after the currency symbol. The MAC is shown with its colons
            // removed.
            helper.setText(R.id.nick_name, item.getNickName())
                    .setText(R.id.city_fuel, getString(R.string.string00000217) + ": " + ((int)item.getAvgFuel() == item.getAvgFuel() ? (String.valueOf((int)item.getAvgFuel())):String.valueOf(item.getAvgFuel())))
                    .setText(R.id.fuel_price, getString(R.string.string00000221) + ": " + BatteryUtils.getCurrencySymbol() + " " + (item.getFuelPrice() == (int)item.getFuelPrice() ? (String.valueOf((int)item.getFuelPrice())):String.valueOf(item.getFuelPrice())))
                    .addOnClickListener(2131296579, 2131296986, R.id.bt_click, 2131296716)
                    .setText(R.id.mac, getString(R.string.string00000302, item.getMac().replace(":","")))
            ;
            ImageView selected = helper.getView(R.id.selected);
            ImageView iconIv = helper.getView(R.id.icon_iv);
            ImageView edit = helper.getView(R.id.edit);
            LinearLayoutCompat content = helper.getView(R.id.content);
            TextView btClick = helper.getView(R.id.bt_click);
            // A type of 1 chooses both the button's label and its selected state. Any other type
            // gets the other label and is unselected.
            btClick.setText(getString(item.getType()==1 ? R.string.string00000198 : R.string.string00000004));
            btClick.setSelected(item.getType()==1);
            selected.setSelected(item.isChecked());
            // The visibility of add_notification depends only on whether the default language is
            // "ru", compared ignoring case.
            helper.setGone(R.id.add_notification,Locale.getDefault().getLanguage().equalsIgnoreCase("ru"));
            // Edit mode hides the details, edit icon and device icon and shows the check mark,
            // which mirrors isChecked. Normal mode marks the edit icon selected for any item with
            // seq above 0.
            if (isEditMode()) {
                content.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                iconIv.setVisibility(View.GONE);
                selected.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                iconIv.setVisibility(View.VISIBLE);
                selected.setVisibility(View.GONE);
                edit.setSelected(item.getSeq()>0);
            }
        }
    }

    /**
     * Each of the four login paths requires the agreement box. Without it they show the same toast
     * and leave the sheet open. With it they record acceptance, close the sheet and go on to their
     * route.
     */
    private void openLoginActivity(CheckBox agreementBox, View v) {
        if (!agreementBox.isChecked()) {
            ToastUtils.showShort(R.string.string00000354);
            return;
        }
        acceptPrivacy();
        privacyDialog.dismiss();
        ActivityUtils.startActivity(LoginActivity.class);
    }

    private void loginWithThirdParty(CheckBox agreementBox, View v) {
        if (!agreementBox.isChecked()) {
            ToastUtils.showShort(R.string.string00000354);
            return;
        }
        acceptPrivacy();
        privacyDialog.dismiss();
        BatteryUtils.loginWechat(this);
    }

    /**
     * Asks Google for the email, account id and an ID token for the configured web client id. The
     * result returns in onActivityResult with request code 100.
     */
    private void signInWithGoogle(CheckBox agreementBox, View v) {
        if (!agreementBox.isChecked()) {
            ToastUtils.showShort(R.string.string00000354);
            return;
        }
        acceptPrivacy();
        privacyDialog.dismiss();
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this,gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent,100);
    }

    private void loginWithAccount(CheckBox agreementBox, View v) {
        if (!agreementBox.isChecked()) {
            ToastUtils.showShort(R.string.string00000354);
            return;
        }
        acceptPrivacy();
        privacyDialog.dismiss();
        // The guest login runs through the presenter.
        presenter.loginAsGuest();
    }

    /**
     * The agreement is stored once; analytics, push and WeChat start now, as MyApp starts them on
     * later launches.
     */
    private void acceptPrivacy() {
        // The flag is checked first, so initUmeng runs only on the first acceptance. Later
        // acceptances find the flag true and do nothing.
        if (!SPUtils.getInstance().getBoolean("first_tip_privacy")) {
            SPUtils.getInstance().put("first_tip_privacy", true);
            MyApp.getInstance().initUmeng();
        }
    }

    private void dismissPrivacyDialog(View v) {
        privacyDialog.dismiss();
    }

    /**
     * A new dialog is built on each call and replaces the privacyDialog reference, with no check
     * for one already showing. It slides in as a bottom sheet and, unlike the other dialogs, can
     * be closed by back or an outside tap.
     */
    public void showPrivacyDialog() {
        privacyDialog = new Dialog(this, R.style.action_sheet_dialog_style);
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_privacy, null);
        CheckBox agreementBox = contentView.findViewById(R.id.check_box);
        TextView privacyContentTv = contentView.findViewById(R.id.content_tv);
        // The text alternates grey plain segments with two clickable links. Each link needs a
        // network connection, otherwise it shows a toast, and the link is drawn blue, bold and
        // without an underline.
        SpanUtils
                .with(privacyContentTv)
                .append(getString(R.string.string00000355))
                .setForegroundColor(Color.parseColor("#E6E6E6"))
                .append(getString(R.string.string00000356,getString(R.string.string00000235)))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (!NetworkUtils.isConnected()) {

                            ToastUtils.showShort(R.string.string00000312);

                            return;
                        }
                        String title = getString(R.string.string00000235);
                        BatteryUtils.isFastClick();
                        WebActivity.start(MainActivity.this,title,"https://docs.example/privacy-policy/index.html");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#0fa6f9"));
                        ds.setFakeBoldText(true);
                        ds.setUnderlineText(false);
                    }
                })
                .append(getString(R.string.string00000357))
                .setForegroundColor(Color.parseColor("#E6E6E6"))
                .append(getString(R.string.string00000356,getString(R.string.string00000142)))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (!NetworkUtils.isConnected()) {

                            ToastUtils.showShort(R.string.string00000312);
                            return;
                        }

                        String title = getString(R.string.string00000142);
                        BatteryUtils.isFastClick();
                        WebActivity.start(MainActivity.this,title,"https://docs.example/terms-of-service/index.html");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(Color.parseColor("#0fa6f9"));
                        ds.setFakeBoldText(true);
                        ds.setUnderlineText(false);
                    }
                })
                .create();

        // Each button lambda captures the same agreementBox, so all four login paths read the
        // box's state at the moment of the click.
        contentView.findViewById(R.id.close).setOnClickListener(this::dismissPrivacyDialog);
        contentView.findViewById(R.id.account_login).setOnClickListener(v -> loginWithAccount(agreementBox, v));
        contentView.findViewById(R.id.google_login).setOnClickListener(v -> signInWithGoogle(agreementBox, v));
        contentView.findViewById(R.id.third_party_login).setOnClickListener(v -> loginWithThirdParty(agreementBox, v));
        contentView.findViewById(R.id.forgot_password).setOnClickListener(v -> openLoginActivity(agreementBox, v));

        privacyDialog.setContentView(contentView);
        privacyDialog.setCanceledOnTouchOutside(true);
        privacyDialog.setCancelable(true);
        Window window = privacyDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        privacyDialog.show();
    }
}
