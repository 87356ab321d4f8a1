/*
 * Shows the current and newest firmware version for one device, whose address comes from the
 * launching intent's "mac" extra, and drives a firmware upgrade over a Bluetooth LE connection.
 * The presenter sends upgrade info to onUpgradeInfo, which stores it through showNewVersion. A
 * click on the progress bar then either downloads the firmware on an IO thread or picks a local
 * hex file, and startFirmwareUpdate passes that file to the connection's sendFile. Upgrade
 * callbacks post their work to the UI thread and end in onUpgradeSuccess or onUpgradeFailed, which
 * clear the upgrading flag; while that flag is set, touches and Back are swallowed. EventBus
 * messages about connection status and reported versions refresh the screen, and every path shares
 * the fields upgrader, upgradeInfo and currentVersion.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import store.VersionStore;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import dialog.ConfirmDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.AppUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.UpgradeBean;
import com.dc.bm6_ancel.mvp.model.VersionBean;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import contract.UpgradeView;

import upgrade.UpgradePresenter;

import ble.ota.BleConnection;
import ble.ota.BleManager;

import upload.FileUploader;

import transfer.UploadListener;

import app.core.BatteryUtils;
import app.core.AppLogger;

public class UpgradeSingleActivity extends MvpActivity<UpgradePresenter> implements UpgradeView {

    @BindView(R.id.c_version_tv)
    public TextView mLastVersion;
    @BindView(R.id.c_version_tip_tv)
    public TextView mLastVersionTip;
    @BindView(R.id.c_version_ll)
    public LinearLayoutCompat mLastVersionLayout;
    @BindView(R.id.n_version_tv)
    public TextView mNewLastVersion;
    @BindView(R.id.v)
    public TextView mNewVersion;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.upgrade)
    public TextView mUpgrade;
    @BindView(R.id.upgrade_tip)
    public TextView mUpgradeTip;
    @BindView(R.id.ll_new_version)
    public LinearLayoutCompat mHasNewVersionLayout;
    @BindView(R.id.no_device_ll)
    public LinearLayoutCompat noDeviceLayout;
    @BindView(R.id.content_fl)
    public FrameLayout mDeviceFl;

    @BindView(R.id.radio_v_net)
    public RadioButton VNet;
    @BindView(R.id.radio_v_17)
    public RadioButton V17;
    @BindView(R.id.radio_v_18)
    public RadioButton V18;
    @BindView(R.id.firmware_ver_ll)
    public LinearLayoutCompat firmwareVerLl;

    /**
     * Set from the intent in init; when it is null or empty the screen stays on the no-device
     * layout. Event MACs are compared with it case-insensitively.
     */
    public String mac;

    /**
     * Last value passed to setLastVersion; 0 stands for an unknown version and selects the other
     * icon and tip.
     */
    public float currentVersion;

    /**
     * Set only after sendFile has been called, and cleared by onUpgradeSuccess or onUpgradeFailed.
     * While it is true, touches, Back and MSG_BLE_UPGRADE events are ignored.
     */
    public boolean upgrading;
    /**
     * Holds the firmware download subscription; clearing it on disconnect or in onDestroy disposes
     * a pending download.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest info from the presenter. While it is null, startUpgrade fails at once, and it is
     * reset to null after a successful upgrade.
     */
    public UpgradeBean upgradeInfo;
    /**
     * Connection last passed to updateDeviceState; it may be null or disconnected.
     */
    public BleConnection upgrader;
    /**
     * Time of the last confirmed debug disconnect. Because it starts at 0, the first attempt
     * always passes the 15-second wait.
     */
    public long lastRetryTime;

    /**
     * Runs on the IO scheduler and saves to MyApp.downloadDir as "bm6_upgrade." plus fileType,
     * e.g. "hex" gives bm6_upgrade.hex. A null result becomes onError, and Observable.create also
     * routes a thrown exception to onError.
     */
    private void downloadFirmware(ObservableEmitter<File> emitter) throws Exception {
        File targetFile = new File(MyApp.downloadDir, "bm6_upgrade." + upgradeInfo.fileType);
        File downloaded = BatteryUtils.downloadFile(upgradeInfo.url, targetFile);
        if (downloaded != null) {
            emitter.onNext(downloaded);
        } else {
            emitter.onError(new Throwable("Error"));
        }
    }

    /**
     * Delivered on the main thread by observeOn. startFirmwareUpdate returns silently if the
     * connection dropped during the download.
     */
    private void onDownloadComplete(File file) throws Exception {
        hideLoading();
        startFirmwareUpdate(file);
    }

    private void onDownloadError(Throwable throwable) throws Exception {
        ToastUtils.showShort(2131820756);
        hideLoading();
        // Resets the screen from the current upgrader state and clears the upgrading flag.
        onUpgradeFailed();
    }

    @Override
    public void closeActivity() {
        super.closeActivity();
    }

    /**
     * While upgrading, returning true consumes every touch event before any view sees it, so no
     * radio button or click can start a second transfer. Each event also shows a toast and calls
     * confirmDisconnect.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (upgrading) {
            ToastUtils.showShort(2131820824);
            confirmDisconnect();
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * The local-file options V17 and V18 are enabled only when fileType is "hex", ignoring case,
     * and the matching file exists. If the external files directory is unavailable, the method
     * returns and leaves both buttons as they were.
     */
    @Override
    public void onUpgradeInfo(String mac, UpgradeBean bean) {
        showNewVersion(bean);


        if (bean.fileType.equalsIgnoreCase("hex")) {
            File rootFolder = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (rootFolder == null) {
                return;
            }
            // Resolves to <app external files>/Documents/Update/BM6-V1.7.hex; startUpgrade builds
            // the same paths.
            File V17hexFile = new File(rootFolder.getPath() + "/Update/" + "BM6-V1.7" + ".hex");
            File V18hexFile = new File(rootFolder.getPath() + "/Update/" + "BM6-V1.8" + ".hex");

            V17.setEnabled(V17hexFile.exists());
            V18.setEnabled(V18hexFile.exists());
        } else {
            V17.setEnabled(false);
            V18.setEnabled(false);
        }

    }

    @Override
    public void init() {
        setTitleText(getString(2131820787));

        mac = getIntent().getStringExtra("mac");
        // Returning here skips EventBus registration and the presenter request, so the screen only
        // shows the no-device layout.
        if (TextUtils.isEmpty(mac)) {// must have mac

            mDeviceFl.bringChildToFront(noDeviceLayout);
            return;
        }
        setRightIcon(2131230851);
        VersionBean version = VersionStore.getInstance().getVersion(mac);
        // No stored version gives 0, which setLastVersion shows as unknown.
        float currentVer = version == null ? 0 : version.getVersion();
        setLastVersion(currentVer);
        BleConnection connection = BleManager.getInstance().getConnection(mac);
        // Sets upgrader and the enabled state of the controls before any upgrade info arrives.
        updateDeviceState(connection);
        presenter.requestVersion(mac);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Does anything only in a debug build during an upgrade. It enforces 15 s between confirmed
     * disconnects: confirming at t and tapping again 6 s later gives deltaTime 6, a "9s" toast and
     * a return. Integer division truncates, so 14.9 s counts as 14 and is still blocked.
     */
    public void confirmDisconnect() {
        if (!AppUtils.isAppDebug()) {
            return;
        }
        if (upgrading) {
            int deltaTime = (int) ((System.currentTimeMillis() - lastRetryTime) / 1000);
            if (deltaTime < 15) {
                ToastUtils.showShort((15 - deltaTime) + "s后再试");
                return;
            }
            ConfirmDialog alertDialog = getAlertDialog();
            alertDialog.show();
            alertDialog.setMessage("(Debug模式)是否断开连接 ?");
            alertDialog.setPositiveText("断开");
            alertDialog.setNegativeText("取消");
            alertDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    lastRetryTime = System.currentTimeMillis();
                    BleConnection connection = BleManager.getInstance().getConnection(mac);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @Override
    public UpgradePresenter createPresenter() {
        return new UpgradePresenter(this);
    }

    @Override
    public int getContentLayoutId() {
        return 2131492913;
    }

    @Override
    public void onBackPressed() {
        if (upgrading) {
            ToastUtils.showShort(2131820824);
            confirmDisconnect();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clearing disposables stops a pending download from calling onDownloadComplete after destroy,
     * and cancel stops a running transfer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
        if (upgrader != null) {
            upgrader.cancel();
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.type) {
            case Events.MSG_BLE_CONNECT_STATUS: {
                // Status events for other devices are ignored; for this one, upgrader and the
                // controls are refreshed.
                if (!event.mac.equalsIgnoreCase(mac)) {
                    return;
                }
                BleConnection connection = BleManager.getInstance().getConnection(mac);
                updateDeviceState(connection);
                break;
            }
            case Events.MSG_BLE_UPGRADE: {
                // A version report during a transfer is ignored so it cannot replace the
                // new-version panel mid-upgrade.
                if (upgrading) {
                    return;
                }
                // This local shadows the field, so the check below compares it with this.mac.
                String mac = event.mac;
                VersionBean version = (VersionBean) event.data;
                if (!mac.equalsIgnoreCase(this.mac)) {
                    return;
                }
                float currentVer = version.getVersion();

                setLastVersion(currentVer);
                // Asks again for upgrade info against the version just reported.
                presenter.requestVersion(mac);
                break;
            }
            default: {
            }
        }
    }

    @OnClick({R.id.progress_bar, 2131297211})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.progress_bar:
                // mUpgrade stays selected from the start of a transfer until showNewVersion or
                // updateDeviceState clears it, so this blocks a second start.
                if (mUpgrade.isSelected()) {
                    return;
                }
                if (BatteryUtils.isFastClick()) {
                    AppLogger.logError("下载固件按钮点击频繁,已阻止");
                    return;
                }
                startUpgrade();
                break;
            case 2131297211:
                presenter.checkUpgrade(mac);
                break;
        }
    }

    /**
     * The checked radio button picks the firmware source, and with none checked nothing happens.
     * The local options do not recheck that the file exists; onUpgradeInfo disables their buttons
     * when it is missing.
     */
    public void startUpgrade() {
        if (upgradeInfo == null) {
            ToastUtils.showShort("OnError!");
            onUpgradeFailed();
            return;
        }
        AppLogger.logError("开始下载固件");

        if (VNet.isChecked()) {
            showLoading(getString(2131820755));
            // Adding the subscription to disposables lets a disconnect or onDestroy cancel the
            // download.
            disposables.add(
                    Observable.<File>create(emitter -> downloadFirmware(emitter))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(file -> onDownloadComplete(file),
                                    throwable -> onDownloadError(throwable))
            );

        } else if (V17.isChecked()) {
            if (!upgradeInfo.fileType.equalsIgnoreCase("hex")) {
                ToastUtils.showShort("旧固件版本仅支持网络获取");
                return;
            }
            File rootFolder = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (rootFolder == null) {
                return;
            }
            File hexFile = new File(rootFolder.getPath() + "/Update/" + "BM6-V1.7" + ".hex");
            startFirmwareUpdate(hexFile);
        } else if (V18.isChecked()) {
            if (!upgradeInfo.fileType.equalsIgnoreCase("hex")) {
                ToastUtils.showShort("旧固件版本仅支持网络获取");
                return;
            }
            File rootFolder = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if (rootFolder == null) {
                return;
            }
            File hexFile = new File(rootFolder.getPath() + "/Update/" + "BM6-V1.8" + ".hex");
            startFirmwareUpdate(hexFile);
        }
    }

    /**
     * Callers may be on any thread, so the work is posted to the UI thread. Both completion
     * callbacks of sendFile route here.
     */
    public final void onUpgradeSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (upgradeInfo != null && upgrader != null) {
                    VersionBean v = new VersionBean();
                    v.setMac(upgrader.getAddress());
                    // Stores the first character of vflag and vm parsed as a float, e.g. "1.8"
                    // gives 1.8f, under the upgrader's address.
                    v.setFlag(upgradeInfo.vflag.charAt(0));
                    v.setVersion(Float.parseFloat(upgradeInfo.vm));
                    v.setpType(upgradeInfo.ptype);
                    VersionStore.getInstance().saveVersion(v);
                }
                // Reads upgradeInfo before the next line clears it. After that, startUpgrade fails
                // until the presenter sends new info.
                setLastVersion(upgradeInfo == null ? 0 : Float.parseFloat(upgradeInfo.vm));
                upgradeInfo = null;
                upgrading = false;
                mUpgradeTip.setVisibility(View.GONE);
            }
        });
    }

    public final void onUpgradeFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps upgradeInfo, so when connected the new-version panel is shown again and
                // the user can retry. When disconnected, the controls are reset.
                updateDeviceState(upgrader);
                upgrading = false;
                mUpgradeTip.setVisibility(View.GONE);
            }
        });
    }

    public void updateDeviceState(BleConnection connection) {
        // Stored even when null, which makes startFirmwareUpdate return silently.
        upgrader = connection;
        if (connection != null && connection.isConnected()) {
            getRightText().setSelected(true);
            mUpgrade.setEnabled(true);
            mUpgrade.setSelected(false);
            mProgressBar.setEnabled(true);
            // Returns to the new-version panel if info is known, otherwise to the current-version
            // panel.
            if (upgradeInfo != null) {
                showNewVersion(upgradeInfo);
            } else {
                setLastVersion(currentVersion);
            }
        } else {
            getRightText().setSelected(false);
            mUpgrade.setEnabled(false);
            mUpgrade.setSelected(false);
            mProgressBar.setEnabled(false);
            mProgressBar.setProgress(0);
            mUpgrade.setText(getString(2131820787));
            // A download still running stops here, and its loading with it.
            disposables.clear();
            hideLoading();
        }
    }


    public void setLastVersion(float version) {
        currentVersion = version;
        mDeviceFl.bringChildToFront(this.mLastVersionLayout);
        // 0 means unknown: no version text, and a different icon and tip.
        if (version == 0) {
            setLastVersionIcon(2131624067);
            mLastVersion.setText(null);
            mLastVersionTip.setText(2131820629);
        } else {
            setLastVersionIcon(2131624045);
            // version + "" formats the float, e.g. 1.8f gives "1.8".
            mLastVersion.setText(getString(2131820729, version + ""));
            mLastVersionTip.setText(2131820830);
        }
    }

    @SuppressLint("SetTextI18n")
    public void showNewVersion(UpgradeBean upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
        mDeviceFl.bringChildToFront(mHasNewVersionLayout);
        mProgressBar.setProgress(0);
        mUpgrade.setText(getString(2131820787));
        // Uses currentVersion, so setLastVersion must have run first or this shows 0.0.
        mNewLastVersion.setText(getString(2131820729, currentVersion + ""));
        mNewVersion.setText("V " + upgradeInfo.vm);
        mUpgrade.setSelected(false);
    }

    public void setLastVersionIcon(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws by bounds, so without setBounds the icon would have zero
        // size; it sits above the text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mLastVersion.setCompoundDrawables(null, drawable, null, null);
    }

    public void startFirmwareUpdate(File hexFile) {
        // Returns without setting upgrading, so the screen stays idle.
        if (upgrader == null || !upgrader.isConnected()) {
            return;
        }

        // Selecting mUpgrade blocks more progress-bar clicks until the state is reset.
        mUpgrade.setSelected(true);
        mUpgrade.setText("0%");
        mProgressBar.setProgress(0);
        upgrader.sendFile(hexFile, new FileUploader.UploadMode() {
            @Override
            public void onProgress(float progress) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        mProgressBar.setProgress((int) progress);
                        // Two decimals with a dot whatever the device locale, e.g. 42.5 gives
                        // "42.50%"; the bar gets the truncated int.
                        mUpgrade.setText(String.format(Locale.ENGLISH, "%.2f%%", progress));
                    }
                });
            }

            @Override
            public void onFinished() {
                onUpgradeSuccess();
            }

            @Override
            public void onFailed() {
                onUpgradeFailed();
            }
        }, new UploadListener() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onFinished() {
                onUpgradeSuccess();
            }

            @Override
            public void onProgress(int page, int total) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Integer percent for the bar and float percent for the text, e.g. page 37
                        // of 120 gives 30 and 30.83.
                        int progress = page * 100 / total;
                        mProgressBar.setProgress(progress);
                        mUpgrade.setText(
                                getString(
                                        2131821258,
                                        (float) (page * 100) / total
                                )
                        );
                    }
                });
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onRetry() {
            }

            @Override
            public void onReset() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns the bar and the button text to their start state.
                        mProgressBar.setProgress(0);
                        mUpgrade.setText(2131820627);
                    }
                });
            }

            @Override
            public void onWriting(int writtenPackets, int maxPackets) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        // Same split as the page callback: 37 of 120 packets gives bar 30 and text
                        // 30.83.
                        int progress = writtenPackets * 100 / maxPackets;
                        mProgressBar.setProgress(progress);
                        mUpgrade.setText(
                                getString(
                                        2131821266,
                                        (float) (writtenPackets * 100) / maxPackets
                                )
                        );
                    }
                });
            }

            @Override
            public void onError(String msg) {
                onUpgradeFailed();
            }

            @Override
            public void onCancel() {

            }
        });

        // From here touches and Back are blocked until a success or failure callback clears the
        // flag.
        upgrading = true;
        mUpgradeTip.setVisibility(View.VISIBLE);
    }
}
