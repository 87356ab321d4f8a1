/*
 * Runs the first step of adding a battery monitor: it scans for nearby Bluetooth LE devices that
 * advertise as BM6 or Battery Guard and lists them, showing a voltage when one can be decrypted
 * from the advertisement. The user can tap a listed device, type a 12-character serial, or fill in
 * the serial from the code-scanning screen. Any of these routes leads to AddBatteryActivity with
 * serial_no and the incoming seq. initView starts a scan 300 ms after setup; each scan rotates the
 * refresh icon and is stopped after 6 seconds. A refresh tap, a pull-to-refresh or a BLUETOOTH_ON
 * event starts a new scan. When the add screen returns RESULT_OK, this screen passes RESULT_OK to
 * its own caller and finishes.
 */
package com.dc.bm6_ancel.mvp.view.battery.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.NearByDevice;
import com.dc.bm6_ancel.mvp.view.web.CodeActivity;
import com.dc.bm6_ancel.util.recycler.DeviceItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

import com.permissionx.guolindev.PermissionX;

import com.permissionx.guolindev.callback.RequestCallback;

import app.core.AdvertisementParser;
import app.core.AesCipher;
import app.core.AppLogger;
import app.core.BatteryUtils;
import app.core.BleScanner;
import app.core.SerialNumberTransformation;
import app.trip.BatteryRepository;

public class AddNoActivity extends BaseActivity {

    @BindView(R.id.input_serial_number)
    public EditText inputSerialNumber;
    @BindView(R.id.refresh_iv)
    public ImageView refreshIv;
    @BindView(R.id.refresh)
    public SmartRefreshLayout refresh;
    @BindView(R.id.equip_rv)
    public RecyclerView equipRv;

    /**
     * Holds the scanned devices. Both scanCallback and the click handlers read its data list
     * directly.
     */
    public DeviceAdapter deviceAdapter;

    /**
     * Spins refreshIv while a scan runs; isRunning() also serves as the "scan in progress" flag
     * for the refresh button and startScan.
     */
    public ObjectAnimator refreshAnimator;

    /**
     * Created on first need and reused, so repeated checks never stack several location dialogs.
     */
    public AlertDialog locationDialog;
    /**
     * emptyView is shown while the list is empty during a scan. tipsEmptyView replaces it when a
     * scan ends with no devices.
     */
    public View emptyView;
    public View tipsEmptyView;

    public ActivityResultLauncher<Intent> addBatteryLauncher;//扫描添加电池的回调
    public ActivityResultLauncher<Intent> scanLauncher;//扫描Code的回调


    /**
     * Read from the launching intent and passed unchanged to AddBatteryActivity on both the
     * list-tap path and the manual-entry path.
     */
    public String seq;

    /**
     * Receives each advertisement seen during a scan. It filters by name, builds an entry keyed by
     * the colon-free address, and tries to decrypt a voltage; then it either updates the matching
     * list row or appends a new one.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Android 12+ needs the Bluetooth connect permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(AddNoActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // Every result is dropped while this permission is missing, so the list stays
                // empty on those devices.
                AppLogger.logError("Android 12 , 无蓝牙连接权限");
                return;
            }
            // The name comes from AdvertisementParser, which is given both the system device name
            // and the raw record bytes, or null when the result carries no scan record.
            String bleName = AdvertisementParser.getDeviceName(result.getDevice().getName(), result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            if (!"BM6".equalsIgnoreCase(bleName) && !"Battery Guard".equalsIgnoreCase(bleName)) {
                AppLogger.logError("非BM6,非Battery Guard, return; " + " bleName:" + bleName);
                return;
            }
            // Removing the colons gives the 12-character form shown in the list and later passed
            // as serial_no, e.g. "A1:B2:C3:D4:E5:F6" becomes "A1B2C3D4E5F6".
            String mac = result.getDevice().getAddress().replaceAll(":", "");

            NearByDevice nearByDevice = new NearByDevice(mac);

            String strRecord = ConvertUtils.bytes2HexString(result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            // Looks for the "11FF" marker in the hex text of the record. Without it the device is
            // still listed, with no voltage set.
            int index = strRecord.indexOf("11FF");
            if (index != -1) {
                String plaintext = null;
                try {
                    // Takes the 32 hex characters after the marker, i.e. 16 bytes, which is the
                    // block handed to AesCipher.decrypt. A record that is too short throws here;
                    // the exception is caught below and the device is still added.
                    String ciphertext = strRecord.substring(index + 4, index + 36);
                    plaintext = ConvertUtils.bytes2HexString(AesCipher.decrypt(ConvertUtils.hexString2Bytes(ciphertext)));
                    // The first 12 hex characters of the decrypted text must equal this device's
                    // own address. Otherwise the voltage is ignored, so data that does not belong
                    // to this sender is never shown against it.
                    String macFromRetransmissionBle = plaintext.substring(0, 12);
                    if (macFromRetransmissionBle.equalsIgnoreCase(mac)) {
                        String realVol = plaintext.substring(12, 16);
                        // The next 4 hex characters are a voltage in hundredths of a volt, e.g.
                        // "04EC" is 1260, which becomes 12.6 V.
                        nearByDevice.setVol(Integer.valueOf(realVol, 16) / 100f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            List<NearByDevice> data = deviceAdapter.getData();
            // Matching relies on NearByDevice equality, so a device seen again replaces its entry
            // instead of adding a duplicate row.
            int knownIndex = data.indexOf(nearByDevice);
            if (knownIndex >= 0) {
                data.set(knownIndex, nearByDevice);//替换
                // The "vol" payload sends this update to the partial-bind branch of
                // DeviceAdapter.onBindViewHolder, which rewrites only the voltage text.
                deviceAdapter.notifyItemChanged(knownIndex,"vol");//刷新当前View
            } else {
                deviceAdapter.addData(nearByDevice);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_no;
    }


    @Override
    public void initView() {
        // The location check runs first, so the dialog can appear even if the scan later bails out
        // for another reason.
        checkLocationEnabled();

        // One turn per second at constant speed, repeated until stopScan cancels it, so the icon
        // keeps spinning for the whole 6-second scan.
        refreshAnimator = ObjectAnimator.ofFloat(refreshIv, "rotation", 0f, 360f);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.setDuration(1000);
        refreshAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Result of the code-scanning screen: its "text" extra fills the serial field in upper
        // case, and is ignored when it is empty or missing.
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data == null) return;
                    String text = data.getStringExtra("text");
                    if (!TextUtils.isEmpty(text)) {
                        inputSerialNumber.setText(text.toUpperCase());
                        // Puts the cursor after at most 12 characters, the serial length go_next
                        // requires; e.g. a 15-character result leaves the cursor at position 12.
                        inputSerialNumber.setSelection(Math.min(text.length(), 12));
                    }
                }
            }
        });

        // Success on the add screen finishes this step as well, returning RESULT_OK so the screen
        // that opened this one also sees the battery as added.
        addBatteryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        // Both empty views are inflated with no parent, because the adapter attaches whichever one
        // is current.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_enable_wifi_layout, null);
        tipsEmptyView = LayoutInflater.from(this).inflate(R.layout.empty_ble_tips_layout, null);
        tipsEmptyView.findViewById(R.id.i_get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startActivity(BleTipsActivity.class);
            }
        });
        // "(1/2)" marks this as the first of the two add steps; AddBatteryActivity is the next
        // one.
        setTitleText(getString(R.string.electric_add_electric) + "(1/2)");
        seq = getIntent().getStringExtra("seq");
        // Changes only how the typed serial is displayed; the raw text is still what go_next
        // validates.
        inputSerialNumber.setTransformationMethod(new SerialNumberTransformation());
        initRecyclerView();
        refresh.setOnRefreshListener(this::onPullRefresh);
        // The scan starts 300 ms after setup instead of immediately. It goes through startScan, so
        // it is still subject to the Bluetooth and permission checks.
        refreshIv.postDelayed(() -> {
            startScan();
        }, 300);

        // Registered here and unregistered in onDestroy; while registered, BLUETOOTH_ON events
        // restart scanning.
        EventBus.getDefault().register(this);
    }

    /**
     * Each row shows a device's address and voltage. A voltage of exactly 0 displays as blank,
     * which is how rows without a decrypted reading look.
     */
    public static class DeviceAdapter extends BaseQuickAdapter<NearByDevice, BaseViewHolder> {
        public DeviceAdapter(@Nullable List<NearByDevice> data) {
            super(R.layout.item_nearby_device, data);
        }

        @Override
        public void convert(BaseViewHolder helper, NearByDevice item) {
            helper.setText(R.id.serial_no, item.getMac())
                    .setText(R.id.vol, item.getVol() == 0f ? null : item.getVol() + "V");
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.size() == 0) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            // The adapter position is shifted by the header count to get the data index.
            NearByDevice item = getItem(position - getHeaderLayoutCount());
            if (item == null) return;
            holder.setText(R.id.vol, item.getVol() == 0f ? null : item.getVol() + "V");
        }
    }

    public final void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        equipRv.setLayoutManager(layoutManager);
        equipRv.addItemDecoration(new DeviceItemDecoration(this, LinearLayoutManager.VERTICAL));
        RecyclerView.ItemAnimator animator = equipRv.getItemAnimator();
        // Throws if the RecyclerView has no item animator, because the cast on the next line needs
        // one.
        Objects.requireNonNull(animator);
        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);

        // Passing null starts the list with no devices; scanCallback fills it.
        deviceAdapter = new DeviceAdapter(null);
        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String mac = deviceAdapter.getData().get(position).getMac();
                // The repository stores addresses in formatted form, so the raw 12-character
                // address is formatted before the lookup. A device that is already added only
                // shows a toast.
                boolean exist = BatteryRepository.getInstance().contains(BatteryUtils.formatMacAddress(mac));

                if (exist) {
                    ToastUtils.showShort(R.string.device_added);
                    return;
                }
                Intent intent = new Intent(AddNoActivity.this, AddBatteryActivity.class);
                intent.putExtra("serial_no", mac);
                intent.putExtra("seq", AddNoActivity.this.seq);
                addBatteryLauncher.launch(intent);
            }
        });
        equipRv.setAdapter(deviceAdapter);
        // Set after the adapter is attached, so the empty view is shown until the first device
        // arrives.
        deviceAdapter.setEmptyView(emptyView);
    }

    /**
     * Both parameters are ignored; the method only opens the system location settings screen.
     */
    public static void openLocationSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Only shows the dialog when location services are off. onResume dismisses it once the user
     * comes back with location turned on.
     */
    public final void checkLocationEnabled() {
        if (!BatteryUtils.isLocationEnabled(this)) {
            if (locationDialog == null) {
                locationDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.location_permission)
                        .setIcon(R.mipmap.icon_warning_red)
                        .setMessage(R.string.location_permissions_needed)
                        .setPositiveButton(R.string.open_e, (dialog, which) -> openLocationSettings(dialog, which))
                        .create();
            }
            locationDialog.show();
        }
    }


    @OnClick({R.id.go_next, R.id.add_battery_icon, R.id.refresh_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.go_next:
                // Upper-casing before the checks lets lowercase input pass the hex pattern below.
                String mac = inputSerialNumber.getText().toString().trim().toUpperCase();
                // The checks run in order: empty input, wrong length, then pattern, each with its
                // own toast. For example, 11 characters fails the length check before the pattern
                // is tried.
                if (mac.length() == 0) {
                    ToastUtils.showShort(R.string.no_battery_tips);
                    return;
                }
                if (mac.length() != 12) {
                    ToastUtils.showShort(R.string.input_right_serial_number);
                    return;
                }
                // The formatted value must contain six colon-separated pairs of 0-9 or A-F, so a
                // 12-character entry with any non-hex character is rejected here.
                boolean isMac = Pattern.compile("([A-F0-9]{2}:){5}[A-F0-9]{2}").matcher(BatteryUtils.formatMacAddress(mac)).find();
                if (!isMac) {
                    ToastUtils.showShort(R.string.input_right_serial_number);
                    return;
                }
                boolean exist = BatteryRepository.getInstance().contains(BatteryUtils.formatMacAddress(mac));
                if (exist) {
                    ToastUtils.showShort(R.string.device_added);
                    return;
                }
                Intent intent = new Intent(this, AddBatteryActivity.class);
                intent.putExtra("serial_no", mac);
                intent.putExtra("seq", this.seq);
                addBatteryLauncher.launch(intent);
                break;
            case R.id.add_battery_icon:
                // The camera permission is requested each time the icon is tapped; scanLauncher is
                // used only when it is granted.
                PermissionX.init(this)
                        .permissions(Manifest.permission.CAMERA)
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> granted, @NonNull List<String> denied) {
                                if (allGranted) {
                                    Intent intent = new Intent(AddNoActivity.this, CodeActivity.class);
                                    scanLauncher.launch(intent);
                                } else {
                                    ToastUtils.showShort(R.string.please_grant_camera_permission);
                                }
                            }
                        });
                break;
            case R.id.refresh_iv:
                // Ignored while a scan is running. A new scan starts only after stopScan has
                // cancelled the animator.
                if (refreshAnimator != null && refreshAnimator.isRunning()) return;
                startScan();
                // Clears the old rows so devices out of range do not stay listed, and shows the
                // scanning empty view instead of the tips view.
                deviceAdapter.setNewData(null);
                deviceAdapter.setEmptyView(emptyView);
                break;
        }
    }

    /**
     * Returns with a toast if Bluetooth is off, if fine location is not granted, or, on Android 12
     * and later, if BLUETOOTH_SCAN is not granted. In those cases the animator is not started and
     * no stop is scheduled.
     */
    public final void startScan() {
        if (!BatteryUtils.isBluetoothEnabled()) {
            ToastUtils.showShort(R.string.bluetooth_is_closed);
            return;
        }
        if (!PermissionX.isGranted(MyApp.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            ToastUtils.showShort(R.string.no_location_permission);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(MyApp.getInstance(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShort(R.string.no_bluetooth_permission);
            return;
        }
        // The scan is requested before the running check. On a repeat call while a scan runs, only
        // this request happens: the first call's 6-second timer still ends the scan, and no second
        // timer is added.
        BleScanner.getInstance().startScan(scanCallback);
        if (refreshAnimator != null && refreshAnimator.isRunning()) {
            AppLogger.logError("正在扫描,return");
            return;
        }
        if (refreshAnimator != null) refreshAnimator.start();
        // Each scan lasts 6 seconds from the call that started the animator; stopScan then ends
        // it.
        refreshIv.postDelayed(() -> stopScan(), 6000);
    }

    /**
     * Closes the pull indicator at once and goes through the refresh icon's click, so the same
     * "already scanning" guard and list reset apply.
     */
    private void onPullRefresh(RefreshLayout refreshLayout) {
        refresh.finishRefresh();
        refreshIv.performClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it is not left attached to a destroyed activity.
        dismissDialog();
        if (addBatteryLauncher != null) addBatteryLauncher.unregister();
        if (scanLauncher != null) scanLauncher.unregister();
        // Stops any scan still running, so scanCallback stops receiving results and the delayed
        // stop has nothing left to do.
        stopScan();

        EventBus.getDefault().unregister(this);
    }

    public final void stopScan() {
        try {
            // Cancelling the animator clears isRunning(), which lets the refresh button start a
            // new scan.
            if (refreshAnimator != null && refreshAnimator.isRunning()) refreshAnimator.cancel();
            BleScanner.getInstance().stopScan(scanCallback);
            // A scan that found nothing switches to the tips view, which offers the
            // BleTipsActivity help screen.
            if (deviceAdapter.getData().size() == 0) {
                deviceAdapter.setEmptyView(tipsEmptyView);
            }
        } catch (Exception e) {
            // Any failure while stopping is logged and does not propagate.
            AppLogger.logError(e.getCause());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Delivered on the main thread, so startScan can touch the views and the animator
        // directly.
        if (msgEvent.type == Events.BLUETOOTH_ON) startScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BatteryUtils.isLocationEnabled(this)) {
            dismissDialog();
        }
    }

    public final void dismissDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }
}
