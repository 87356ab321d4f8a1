/*
 * Firmware update panel for one device: it shows a slot label, the installed or offered version,
 * and a progress bar that also acts as the upgrade button. Callers feed it state through
 * setDeviceBlueStatus, setLastVersion and setNewVersion. A click runs startUpgrade, which
 * downloads the file on an io thread, and on success flashFirmware sends it to the connected
 * device. Upload callbacks are posted to the UI thread through the hosting Activity and end in
 * onUpgradeComplete or onUpgradeFailed, which reset the panel and notify the UpgradeListener. The
 * context must be a BaseActivity, since several paths cast it to one.
 */
package com.dc.bm6_ancel.util.upgrade;

import store.VersionStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.core.AppLogger;
import app.core.BatteryUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.model.UpgradeBean;
import com.dc.bm6_ancel.mvp.model.VersionBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

import ble.ota.BleConnection;

import upload.FileUploader;

import transfer.UploadListener;

public class UpgradeLayout extends LinearLayout {

    public ProgressBar progressBar;
    /**
     * Holds the pending download subscription. It is cleared on disconnect and in cancelUpgrade,
     * and a non-zero size tells setDeviceBlueStatus that a loading dialog is showing.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    public LinearLayoutCompat newVersionLayout;
    public TextView messageText;
    public ImageView statusIcon;
    public LinearLayoutCompat downloadLayout;
    public FrameLayout container;
    public TextView upgradeButton;
    public TextView versionText;
    public TextView actionText;
    public LinearLayoutCompat lastVersionLayout;
    public TextView newVersionText;
    public TextView versionDetailText;
    /**
     * Version the device reports. A value of 0 is shown as a "- -" placeholder.
     */
    public float lastVersion;
    public Context context;
    public BleConnection device;
    /**
     * Offered update. When it is null there is nothing to flash, and startUpgrade fails at once.
     */
    public UpgradeBean newVersion;
    public UpgradeListener listener;

    /**
     * onStatusChanged fires after completion or failure with the device address, or "" when no
     * device is set. onUpgradeStarted fires once flashing begins.
     */
    public interface UpgradeListener {
        void onStatusChanged(String mac);

        void onUpgradeStarted(String mac);
    }

    public UpgradeLayout(Context context) {
        this(context, null);
    }

    /**
     * Runs on the io scheduler. The download always targets the same path in MyApp.downloadDir,
     * named from a fixed stem plus newVersion.fileType. A null result is turned into an error so
     * that the subscriber's error path runs.
     */
    private void downloadFirmware(ObservableEmitter<File> observableEmitter) throws Exception {
        File file = BatteryUtils.downloadFile(newVersion.url, new File(MyApp.downloadDir,
                "bm6_upgrade" + "." + newVersion.fileType));
        if (file != null) {
            observableEmitter.onNext(file);
        } else {
            observableEmitter.onError(new Throwable("Error"));
        }
    }

    /**
     * Called on the main thread because of observeOn. The loading dialog is closed before the
     * upload UI takes over.
     */
    private void onDownloadSuccess(File file) throws Exception {
        ((BaseActivity) context).dismissLoadingDialog();
        flashFirmware(file);
    }

    /**
     * A failed download resets the panel the same way a failed upload does.
     */
    private void onDownloadError(Throwable e) throws Exception {
        ((BaseActivity) context).dismissLoadingDialog();
        onUpgradeFailed();
    }

    /**
     * flashFirmware marks the button selected for the length of an upload, so this check blocks a
     * second upload. isFastClick adds a debounce for rapid taps.
     */
    private void onUpgradeClick(View view) {
        if (upgradeButton.isSelected())
            return;
        if (BatteryUtils.isFastClick()) {
            AppLogger.logError("下载固件按钮点击频繁,已阻止");
            return;
        }

        startUpgrade();
    }

    /**
     * Public, so it can also be started without a click. The subscription goes into disposables,
     * which lets a disconnect or cancelUpgrade drop an unfinished download.
     */
    public void startUpgrade() {
        if (newVersion == null) {
            ToastUtils.showShort("OnError!");
            onUpgradeFailed();
            return;
        }
        AppLogger.logError("开始下载固件");

        ((BaseActivity) context).showLoading(context.getString(2131820755));
        disposables.add(Observable.create(this::downloadFirmware)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDownloadSuccess, this::onDownloadError));
    }

    /**
     * The layout is inflated into this view, and the upgradeSlot attribute defaults to 0 when
     * absent. bindViews must run before showSlotLabel, which writes to messageText. The panel
     * starts on the download layout with the status icon hidden.
     */
    public UpgradeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(2131493115, this, true);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.UpgradeLayout);
        int slot = array.getInt(R.styleable.UpgradeLayout_upgradeSlot, 0);
        array.recycle();

        bindViews();

        showSlotLabel(slot, null);
        showDownloadLayout();
    }

    /**
     * The click handler is attached to the progress bar. The upgradeButton text only displays
     * state.
     */
    public final void bindViews() {
        messageText = findViewById(R.id.upgrade_status_text);
        statusIcon = findViewById(R.id.upgrade_blue_status);
        versionText = findViewById(R.id.dev_version_text);
        actionText = findViewById(R.id.dev_action_text);
        lastVersionLayout = findViewById(R.id.last_version_layout);
        newVersionText = findViewById(R.id.new_version_text);
        versionDetailText = findViewById(R.id.new_version_detail_text);
        progressBar = findViewById(R.id.upgrade_progress);
        upgradeButton = findViewById(R.id.upgrade_hint_text);
        newVersionLayout = findViewById(R.id.new_version_layout);
        downloadLayout = findViewById(R.id.download_version_layout);
        container = findViewById(R.id.upgrade_top_fl);

        progressBar.setOnClickListener(this::onUpgradeClick);
    }

    /**
     * A null device is treated as disconnected. When connected, the controls are enabled and the
     * panel shows newVersion if known, otherwise lastVersion. When disconnected, the controls are
     * disabled, progress goes to zero and the button text is reset.
     */
    public void setDeviceBlueStatus(BleConnection device) {
        statusIcon.setVisibility(VISIBLE);

        this.device = device;
        if (device != null && device.isConnected()) {
            statusIcon.setSelected(true);
            upgradeButton.setEnabled(true);
            upgradeButton.setSelected(false);
            progressBar.setEnabled(true);
            if (newVersion != null)
                setNewVersion(newVersion);
            else
                setLastVersion(lastVersion);
        } else {
            statusIcon.setSelected(false);
            upgradeButton.setEnabled(false);
            upgradeButton.setSelected(false);
            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            upgradeButton.setText(context.getString(2131820787));
            // A download of this panel still running stops here, and its loading with it.
            if (disposables.size() > 0)
                ((BaseActivity) context).dismissLoadingDialog();
            disposables.clear();
        }
    }

    /**
     * The number is shown by string concatenation. For example, 1.2f appears as "1.2" and 0 shows
     * the placeholder. Different action text is used for an unknown version and a known one.
     */
    public void setLastVersion(float versionNumber) {
        statusIcon.setVisibility(VISIBLE);
        this.lastVersion = versionNumber;
        container.bringChildToFront(lastVersionLayout);

        if (versionNumber == 0) {
            versionText.setText(context.getString(2131820729, "- -"));
            actionText.setText(2131820629);
        } else {
            versionText.setText(context.getString(2131820729, versionNumber + ""));
            actionText.setText(2131820830);
        }
    }

    /**
     * The installed-version line uses whatever lastVersion holds at call time, next to "V " plus
     * version.vm. Progress is reset and the button is unselected so that it accepts clicks again.
     */
    @SuppressLint("SetTextI18n")
    public void setNewVersion(UpgradeBean version) {
        statusIcon.setVisibility(VISIBLE);

        newVersion = version;
        container.bringChildToFront(newVersionLayout);

        progressBar.setProgress(0);
        upgradeButton.setText(context.getString(2131820787));
        newVersionText.setText(context.getString(2131820729, lastVersion + ""));
        versionDetailText.setText("V " + version.vm);
        upgradeButton.setSelected(false);
    }

    public void setOnUpgradeProgressListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Drops any download subscription, then cancels the device transfer if a device is set.
     */
    public void cancelUpgrade() {
        disposables.clear();
        if (device != null)
            device.cancel();
    }

    /**
     * Upload callbacks may arrive off the main thread, so the work is posted to the UI thread.
     * When both newVersion and device exist, a VersionBean is saved with the MAC address, the
     * first character of vflag, vm parsed as a float, and ptype.
     */
    public final void onUpgradeComplete() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (newVersion != null && device != null) {
                    VersionBean bean = new VersionBean();
                    bean.setMac(device.getAddress());
                    bean.setFlag(newVersion.vflag.charAt(0));
                    bean.setVersion(Float.parseFloat(newVersion.vm));
                    bean.setpType(newVersion.ptype);
                    VersionStore.getInstance().saveVersion(bean);
                }
                // Clearing newVersion makes the next connect show the installed version. For
                // example, vm "2.1" becomes lastVersion 2.1f.
                setLastVersion(newVersion != null ? Float.parseFloat(newVersion.vm) : 0f);
                newVersion = null;
                if (listener != null)
                    listener.onStatusChanged(device != null ? device.getAddress() : "");
            }
        });
    }

    /**
     * Reapplying setDeviceBlueStatus with the current device either re-enables the panel with its
     * version or, if the link dropped, disables it and stops any download.
     */
    public final void onUpgradeFailed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDeviceBlueStatus(device);
                if (listener != null)
                    listener.onStatusChanged(device != null ? device.getAddress() : "");
            }
        });
    }

    /**
     * Slots 1 to 3 each pick their own default text and icon, and any other value falls to the
     * default case. A non-null name replaces the default text.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void showSlotLabel(int slot, String name) {
        Drawable drawable;
        switch (slot) {
            case 1: {
                messageText.setText(name == null ? context.getString(2131820637) : name);
                drawable = getResources().getDrawable(2131231122);
                break;
            }
            case 2: {
                messageText.setText(name == null ? context.getString(2131820638) : name);
                drawable = getResources().getDrawable(2131231123);
                break;
            }
            case 3: {
                messageText.setText(name == null ? context.getString(2131820639) : name);
                drawable = getResources().getDrawable(2131231117);
                break;
            }
            default: {
                messageText.setText(name == null ? context.getString(2131820636) : name);
                drawable = getResources().getDrawable(2131231120);
                break;
            }
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // here. Without this the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // A 5 dp gap between icon and text is converted to pixels.
        messageText.setCompoundDrawablePadding(ConvertUtils.dp2px(5.0F));

        messageText.setCompoundDrawables(drawable, null, null, null);
    }

    public void showDownloadLayout() {
        statusIcon.setVisibility(INVISIBLE);
        container.bringChildToFront(downloadLayout);
    }

    /**
     * Returns silently without a connected device. Selecting the button blocks new clicks until
     * the panel is reset.
     */
    public void flashFirmware(File file) {
        if (device == null || !device.isConnected())
            return;

        upgradeButton.setSelected(true);
        upgradeButton.setText("0%");
        progressBar.setProgress(0);

        // Two callback sets report progress. UploadMode gives a float percentage, and
        // UploadListener gives packet counts.
        device.sendFile(file, new FileUploader.UploadMode() {
            @Override
            public void onProgress(float progress) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress((int) progress);
                        // For example, 42.5 becomes "42.50%". Locale.ENGLISH keeps the dot as the
                        // decimal separator.
                        upgradeButton.setText(String.format(Locale.ENGLISH, "%.2f%%", progress));
                    }
                });
            }

            @Override
            public void onFailed() {
                onUpgradeFailed();
            }

            @Override
            public void onFinished() {
                onUpgradeComplete();
            }
        }, new UploadListener() {
            @Override
            public void onStart() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(0);
                        upgradeButton.setText(2131820627);
                    }
                });
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onPacketProgress(final int writedPackets, final int maxPackets) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division drives the bar, and the float form drives the text. For
                        // example, 37 of 120 packets gives 3700/120 = 30 for the bar and 30.83 for
                        // the text.
                        int progress = writedPackets * 100 / maxPackets;
                        progressBar.setProgress(progress);
                        float p = (float) (writedPackets * 100) / maxPackets;
                        upgradeButton.setText(context.getString(2131821266, p));
                    }
                });
            }

            @Override
            public void onImageProgress(final int writedPackets, final int maxPackets) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same calculation as packet progress, shown with a different message
                        // string.
                        int progress = writedPackets * 100 / maxPackets;
                        progressBar.setProgress(progress);
                        float p = (float) (writedPackets * 100) / maxPackets;
                        upgradeButton.setText(context.getString(2131821258, p));
                    }
                });
            }

            @Override
            public void onDisconnected() {

            }

            @Override
            public void onError(String msg) {
                onUpgradeFailed();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {
                onUpgradeComplete();
            }

            @Override
            public void onPrepare() {

            }

            @Override
            public void onConnected() {

            }
        });
        // The listener is told after the sendFile call returns, using the device address.
        if (listener != null)
            listener.onUpgradeStarted(device.getAddress());
    }

}
