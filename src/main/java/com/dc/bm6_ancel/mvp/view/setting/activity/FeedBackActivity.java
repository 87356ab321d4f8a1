/*
 * Collects a feedback form (type, text, contact email and up to eight picked images) and hands it
 * to the presenter. It can also run a step-by-step Bluetooth diagnosis whose text report is sent
 * the same way. Picking the second type asks for confirmation, then startDiagnosis writes device
 * facts into reportBuilder. stepHandler then walks messages 1 to 9: each step appends to that
 * shared builder and posts the next about 200 ms later, and an 8 second BLE scan fills devices
 * through scanCallback. The presenter answers through onSubmitResult, and onDestroy drops pending
 * steps and stops the scan.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.MvpActivity;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;

import contract.FeedBackView;

import app.trip.BatteryRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.permissionx.guolindev.PermissionX;

import presenters.FeedBackPresenter;

import app.core.AdvertisementParser;
import app.core.AppLogger;
import app.core.BatteryUtils;
import app.core.BleScanner;
import app.core.TimeFormatter;

public class FeedBackActivity extends MvpActivity<FeedBackPresenter> implements FeedBackView {
    /**
     * Starts as "4", the same code the rb_4 click sets; each radio click overwrites it, and both
     * submit paths send its current value.
     */
    public String feedbackType = "4";

    /**
     * Horizontal strip of picked image paths where an empty string is the add tile; setupRecycler,
     * the remove handler and ImageResultListener keep that tile as the last entry while fewer than
     * eight images are held.
     */
    public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        /**
         * How many more images the picker may return, recomputed on each tap of the add tile.
         */
        public int remainingSlots;

        public ImageAdapter(@Nullable List<String> data) {
            super(R.layout.item_feedback_photo, data);
        }

        private void onAddClicked(boolean empty, BaseViewHolder helper, View v) {
            List<String> imgs = imageAdapter.getData();

            if (empty) {
                // The tile counts in size but not toward the limit of eight, so three images plus
                // the tile (size 4) give 8 - 4 + 1 = 5 free slots.
                if (imgs.contains("")) remainingSlots = 8 - imgs.size() + 1;
                else remainingSlots = 8 - imgs.size();
                // The picker result goes to ImageResultListener, which merges the new paths into
                // this adapter's data.
                BatteryUtils.selectPictures(FeedBackActivity.this, remainingSlots, null, new ImageResultListener(this));
            } else {
                // Preview gets a copy without the tile; because the tile is last, the tapped
                // adapter position indexes the same image in the copy.
                ArrayList<String> preViewImgs = new ArrayList<>(imgs);
                preViewImgs.remove("");
                BatteryUtils.previewImages(mContext, helper.getAdapterPosition(), preViewImgs);
            }
        }

        private void onRemoveClicked(BaseViewHolder helper, View v) {
            int adapterPosition = helper.getAdapterPosition();
            imageAdapter.remove(adapterPosition);
            // When the strip was full (eight images, no tile), removing one frees a slot, so the
            // tile is appended again; otherwise it is already present and is not added twice.
            if (!imageAdapter.getData().contains(""))
                imageAdapter.addData("");
        }

        /**
         * Binds one cell: an empty item shows the add icon and hides the remove button, while a
         * path is loaded with Glide and gets a visible remove button.
         */
        @Override
        public void convert(BaseViewHolder helper, String item) {
            ImageView siv_feedback_pic = helper.getView(R.id.image);
            ImageView iv_feedback_remove = helper.getView(R.id.iv_feedback_remove);
            iv_feedback_remove.setVisibility(TextUtils.isEmpty(item) ? View.GONE : View.VISIBLE);

            boolean empty = TextUtils.isEmpty(item);
            // The click branches on the item captured at bind time: the picker for the tile, the
            // preview for a photo.
            siv_feedback_pic.setOnClickListener(v -> onAddClicked(empty, helper, v));

            iv_feedback_remove.setOnClickListener(v -> onRemoveClicked(helper, v));

            if (empty) siv_feedback_pic.setImageResource(R.mipmap.add_img);
            else
                Glide.with(FeedBackActivity.this).load(item).into(siv_feedback_pic);

        }
    }

    @BindView(R.id.et_feedback_content)
    public EditText et_feedback_content;
    @BindView(R.id.rb_1)
    public RadioButton rb_1;
    @BindView(R.id.rb_2)
    public RadioButton rb_2;
    @BindView(R.id.rb_3)
    public RadioButton rb_3;
    @BindView(R.id.rb_4)
    public RadioButton rb_4;


    @BindView(R.id.et_email)
    public EditText et_email;

    @BindView(R.id.recycler)
    public RecyclerView recycler;

    public ImageAdapter imageAdapter;


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void init() {
        setTitleText(getString(R.string.feed_back_title));
        setupRecycler();
        // While the content box has text to scroll, the parent is told not to intercept the
        // gesture, so a drag scrolls the text instead of the page. Interception is allowed again
        // on finger up, and returning false leaves normal EditText handling in place.
        et_feedback_content.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.et_feedback_content) {
                // 判断是否可以滚动
                if (canScroll(et_feedback_content)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return false;
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Request code 1 replaces the whole strip with the "images" extra as returned;
                // this path appends no add tile itself.
                ArrayList<String> images = data.getStringArrayListExtra("images");
                imageAdapter.setNewData(images);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending diagnosis steps so none run after the activity is destroyed, and stops the
        // scan that step 7 may have left running.
        stepHandler.removeCallbacksAndMessages(null);
        BleScanner.getInstance().stopScan(scanCallback);
    }

    @OnClick({R.id.btn_submit, R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4})
    public void onViewClicked(View view) {
        // Each radio case checks its own button and unchecks the other three, so exactly one stays
        // checked whatever the layout does.
        switch (view.getId()) {
            case R.id.rb_1:
                feedbackType = "1";
                rb_1.setChecked(true);
                rb_2.setChecked(false);
                rb_3.setChecked(false);
                rb_4.setChecked(false);
                break;
            case R.id.rb_2:
                feedbackType = "2";
                rb_1.setChecked(false);
                rb_2.setChecked(true);
                rb_3.setChecked(false);
                rb_4.setChecked(false);
                // Choosing type 2 also offers the diagnosis; only the positive button starts it,
                // while cancel keeps type 2 selected with no report.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.feedback_dialog_msg)
                        .setPositiveButton(R.string.feedback_dialog_btn, this::onFeedbackDialogConfirmed)
                        .setNegativeButton(R.string.cancel, null)
                        .setCancelable(false)
                        .show();
                break;
            case R.id.rb_3:
                feedbackType = "3";
                rb_1.setChecked(false);
                rb_2.setChecked(false);
                rb_3.setChecked(true);
                rb_4.setChecked(false);
                break;
            case R.id.rb_4:
                feedbackType = "4";
                rb_1.setChecked(false);
                rb_2.setChecked(false);
                rb_3.setChecked(false);
                rb_4.setChecked(true);
                break;
            case R.id.btn_submit:
                // Checks run in this order: content present, email present, email format; the
                // first failure shows its toast and stops the submit.
                String content = et_feedback_content.getText().toString().trim();
                String email = et_email.getText().toString().trim();

                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(R.string.pls_input_content);
                    return;
                }

                if (TextUtils.isEmpty(email)) {
                    ToastUtils.showShort(R.string.pls_input_email);
                    return;
                }

                if (!RegexUtils.isEmail(email)) {
                    ToastUtils.showShort(R.string.email_format_error);
                    return;
                }
                List<String> imgs = new ArrayList<>(imageAdapter.getData());
                // Drops the add placeholder so only real image paths are submitted; the strip keeps
                // it, for a submit that fails.
                imgs.remove("");
                // The outcome arrives later through onSubmitResult.
                presenter.submitFeedback(feedbackType, content, email, imgs);
                break;
        }
    }

    /**
     * 请求诊断
     */
    public final void startDiagnosis() {
        // Clears the previous run's report and scan list so a repeated diagnosis starts empty;
        // batteryMacs and allMacs are reset later, in step 3.
        reportBuilder.setLength(0);
        devices.clear();
        reportBuilder.append(getString(R.string.fe_brand)).append(Build.BRAND).append("\n");
        reportBuilder.append(getString(R.string.fe_model)).append(Build.MODEL).append("\n");

        String systemVer = Build.VERSION.RELEASE;
        String version = AppUtils.getAppVersionName() + " Build(" + AppUtils.getAppVersionCode() + ")";
        reportBuilder.append(getString(R.string.fe_system, systemVer, version)).append("\n");
        reportBuilder.append(getString(R.string.fe_account))
                .append(AccountManager.getInstance().getAccount()).append("\n");

        reportBuilder.append(getString(R.string.fe_time))
                .append(TimeFormatter.formatDateTimeSeconds(new Date().getTime())).append("\n");

        showLoading(getString(R.string.fe_diagnosing));

        boolean hasLocationPerm = PermissionX.isGranted(this, Manifest.permission.ACCESS_FINE_LOCATION);
        reportBuilder.append(getString(R.string.fe_location_perm))
                .append(getString(hasLocationPerm ? R.string.fe_on : R.string.fe_off)).append("\n");

        // The remaining checks run as handler steps on the main looper, each about 200 ms after
        // the last, so the loading text can show every stage.
        stepHandler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * 确认后开始诊断
     */
    private void onFeedbackDialogConfirmed(DialogInterface dialog, int which) {
        startDiagnosis();

    }

    /**
     * Report text shared by startDiagnosis, every handler step and the scan callback; the last
     * step logs and shows it, and it can be copied or submitted as the feedback content.
     */
    public final StringBuilder reportBuilder = new StringBuilder();
    /**
     * Comma-joined MACs of stored batteries whose seq is above zero; rebuilt in step 3 and matched
     * against connected devices in step 6.
     */
    public final StringBuilder batteryMacs = new StringBuilder();
    /**
     * Comma-joined MACs of every stored battery, rebuilt in step 3 and used only in the report.
     */
    public final StringBuilder allMacs = new StringBuilder();
    /**
     * Devices seen during the step 7 scan, each once; step 8 checks their names.
     */
    public final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Set in step 6 when a GATT-connected device's MAC appears in batteryMacs; step 8 uses it to
     * choose the closing line.
     */
    public boolean deviceConnected = false;

    /**
     * Diagnosis state machine: message what values 1 to 9 are steps, each appending to
     * reportBuilder and scheduling the next, while steps 5 and 7 can jump ahead to 9 or 8.
     */
    public final Handler stepHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showLoading(getString(R.string.fe_locationntf));
                    boolean granted = true;
                    // Background location is a separate permission only from Android 10 (Q); on
                    // older versions it is reported as on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        granted = PermissionX.isGranted(FeedBackActivity.this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                    reportBuilder.append(getString(R.string.fe_loc_permission))
                            .append(granted ? getString(R.string.fe_on) : getString(R.string.fe_off)).append("\n");
                    stepHandler.sendEmptyMessageDelayed(2, 200);
                    break;
                case 2:
                    showLoading(getString(R.string.fe_bluentf));
                    reportBuilder.append(getString(R.string.fe_blp))
                            .append(BatteryUtils.hasBluetoothPermissions(FeedBackActivity.this) ? getString(R.string.fe_on) : getString(R.string.fe_off)).append("\n");
                    stepHandler.sendEmptyMessageDelayed(3, 200);
                    break;
                case 3:
                    showLoading(getString(R.string.fe_deviceTnf));
                    // Reset before the loop so a repeated diagnosis does not list the MACs twice.
                    batteryMacs.setLength(0);
                    allMacs.setLength(0);
                    List<BatteryInfo> deviceList = BatteryRepository.getInstance().getBatteryList();
                    if (null != deviceList && deviceList.size() > 0) {
                        for (BatteryInfo batteryInfo : deviceList) {
                            // Only entries with seq above zero go into batteryMacs, but every
                            // entry goes into allMacs; for example A with seq 1 and B with seq 0
                            // give "A," and "A,B,".
                            if (batteryInfo.getSeq() > 0) {
                                batteryMacs.append(batteryInfo.getMac()).append(",");
                            }
                            allMacs.append(batteryInfo.getMac()).append(",");
                        }
                    }
                    reportBuilder.append(getString(R.string.fe_device)).append("\n")
                            .append(getString(R.string.fe_batterymac)).append("\n")
                            .append(batteryMacs).append("\n")
                            .append(getString(R.string.fe_allmac)).append("\n")
                            .append(allMacs).append("\n");
                    stepHandler.sendEmptyMessageDelayed(4, 200);
                    break;
                case 4:
                    showLoading(getString(R.string.fe_bluetoothNtf));
                    boolean bluetoothEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
                    reportBuilder.append(getString(R.string.fe_bluetooth))
                            .append(bluetoothEnable ? getString(R.string.fe_on) : getString(R.string.fe_off)).append("\n");
                    // The enabled flag travels to step 5 in msg.obj as a boxed Boolean, which case
                    // 5 unboxes.
                    Message bluetoothMsg = new Message();
                    bluetoothMsg.what = 5;
                    bluetoothMsg.obj = bluetoothEnable;
                    stepHandler.sendMessageDelayed(bluetoothMsg, 200);
                    break;
                case 5:
                    boolean bluetoothStatus = (Boolean) msg.obj;
                    // With Bluetooth off there is nothing to scan, so the failure lines are
                    // appended, the report is logged and control jumps to the summary dialog in
                    // step 9.
                    if (!bluetoothStatus) {
                        showLoading(getString(R.string.fe_bluestatusntf));
                        dismissLoadingDialog();
                        reportBuilder.append(getString(R.string.fe_ntfS)).append("\n");
                        reportBuilder.append(getString(R.string.fe_bluestatusntf));
                        AppLogger.logError(reportBuilder.toString());
                        stepHandler.sendEmptyMessageDelayed(9, 200);
                        return;
                    }
                    // From Android 12 (S) scanning needs BLUETOOTH_SCAN; without it the run ends
                    // the same way as with Bluetooth off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        int permission = ContextCompat.checkSelfPermission(FeedBackActivity.this,
                                Manifest.permission.BLUETOOTH_SCAN);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            showLoading(getString(R.string.fe_bluestatusntf));
                            dismissLoadingDialog();
                            reportBuilder.append(getString(R.string.fe_bluescanerror)).append("\n");
                            reportBuilder.append(getString(R.string.fe_bluestatusntf));
                            AppLogger.logError(reportBuilder.toString());
                            stepHandler.sendEmptyMessageDelayed(9, 200);
                            return;
                        }
                    }
                    stepHandler.sendEmptyMessageDelayed(6, 200);
                    break;
                case 6:
                    deviceConnected = false;
                    showLoading(getString(R.string.fe_deviceConnectTnf));
                    BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                    List<BluetoothDevice> bluetoothDevices = manager.getConnectedDevices(BluetoothProfile.GATT);
                    reportBuilder.append(getString(R.string.fe_connectDeviceCount)).append(bluetoothDevices.size()).append("\n");
                    if (bluetoothDevices.size() > 0) {
                        reportBuilder.append(getString(R.string.fe_connectDeviceList)).append("\n");
                        for (BluetoothDevice device : bluetoothDevices) {
                            String mac = device.getAddress();
                            reportBuilder.append(device.getName()).append(" Mac:").append(mac).append("\n");
                            // Substring test against the comma-joined batteryMacs text; one match
                            // is enough to mark a stored battery as connected.
                            if (batteryMacs.toString().contains(mac)) {
                                deviceConnected = true;
                            }
                        }
                    }
                    stepHandler.sendEmptyMessageDelayed(7, 200);
                    break;
                case 7:
                    showLoading(getString(R.string.fe_blescanning));
                    reportBuilder.append(getString(R.string.fe_blescaningNtf)).append("\n");
                    // When the scanner reports it cannot scan, the error is noted and step 8 runs
                    // at once, so the summary sees an empty device list.
                    if (BleScanner.getInstance().canNotScan()) {
                        reportBuilder.append(getString(R.string.sys_ble_err)).append("\n");
                        stepHandler.sendEmptyMessage(8);
                        return;
                    }
                    //扫描8秒后汇总结果
                    BleScanner.getInstance().startScan(scanCallback);
                    // Step 8 fires after 8000 ms, stops the scan and sums up whatever scanCallback
                    // collected.
                    stepHandler.sendEmptyMessageDelayed(8, 8000);
                    break;
                case 8:
                    BleScanner.getInstance().stopScan(scanCallback);
                    showLoading(getString(R.string.fe_blescanningntf));
                    boolean hasBM6 = false;
                    if (devices.size() > 0) {
                        for (BluetoothDevice device : devices) {
                            // Matches the system name rather than the parsed name the callback
                            // reports; either of the two names counts, ignoring case.
                            if ("BM6".equalsIgnoreCase(device.getName()) || "Battery Guard".equalsIgnoreCase(device.getName())) {
                                hasBM6 = true;
                                break;
                            }
                        }
                    } else {
                        reportBuilder.append(getString(R.string.fe_norangedevice)).append("\n");
                    }
                    reportBuilder.append(getString(R.string.fe_blescanningntf)).append("\n");
                    // Closing line: a connected battery takes precedence; otherwise the
                    // out-of-range line appears only when no matching device was found, and
                    // nothing is added when one was seen but not connected.
                    if (deviceConnected)
                        reportBuilder.append(getString(R.string.fe_connectstatus));
                    else if (!hasBM6)
                        reportBuilder.append(getString(R.string.fe_withoutrange));
                    stepHandler.sendEmptyMessageDelayed(9, 200);
                    break;
                case 9:
                    dismissLoadingDialog();
                    AppLogger.logError(reportBuilder.toString());
                    // The summary dialog shows the full report and offers send, copy or cancel;
                    // the report is logged just before it is shown.
                    View dialogView = LayoutInflater.from(FeedBackActivity.this).inflate(R.layout.feedback_dialog, null);
                    TextView message = dialogView.findViewById(R.id.message);
                    final EditText editText = dialogView.findViewById(R.id.edit_content);
                    message.setText(reportBuilder.toString());
                    new AlertDialog.Builder(FeedBackActivity.this)
                            .setTitle(R.string.fe_ntf1)
                            .setIcon(R.mipmap.ic_launcher_round)
                            .setView(dialogView)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.fe_sendDiagnosisPacket, (dialog, which) -> {
                                // Sending needs an address typed in this dialog, not the form's
                                // email field; the report becomes the content and no images are
                                // attached.
                                String content = editText.getText().toString().trim();
                                if (!RegexUtils.isEmail(content)) {
                                    ToastUtils.showShort(R.string.email_format_error);
                                    return;
                                }
                                presenter.submitFeedback(feedbackType, reportBuilder.toString(), content, null);
                            })
                            .setNeutralButton(R.string.fe_copy, (dialog, which) -> ClipboardUtils.copyText(reportBuilder.toString()))
                            .show();
                    break;
            }
        }
    };
    /**
     * Receives results from the step 7 scan and adds each new device once, with a report line
     * giving its name, MAC and RSSI.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // On Android 12 and later without BLUETOOTH_CONNECT the device is not read, and the
            // error line is appended for each such result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int permission = ContextCompat.checkSelfPermission(FeedBackActivity.this,
                        Manifest.permission.BLUETOOTH_CONNECT);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    reportBuilder.append(getString(R.string.fe_bluescanerror)).append("\n");
                    return;
                }
            }
            final BluetoothDevice device = result.getDevice();
            String deviceName = device.getName();
            byte[] advertisementData = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            // The system name and the advertisement bytes (null when there is no scan record) go
            // to AdvertisementParser, and its return is the name written to the report.
            deviceName = AdvertisementParser.getDeviceName(deviceName, advertisementData);
            int rssi = result.getRssi();
            // contains uses BluetoothDevice equality, which compares addresses, so repeated
            // advertisements from one device add a single entry.
            if (!devices.contains(device)) {
                devices.add(device);
                reportBuilder.append(deviceName).append(" Mac: ")
                        .append(device.getAddress()).append(" Rssi: ").append(rssi).append("\n");
            }
        }
    };

    /**
     * Starts the strip holding only the add tile, laid out horizontally; init calls it before any
     * click or result can reach imageAdapter.
     */
    public final void setupRecycler() {
        List<String> data = new ArrayList<>();
        data.add("");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(data);
        recycler.setAdapter(imageAdapter);
    }

    public final boolean canScroll(EditText et_content) {
        int scrollY = et_content.getScrollY();
        // scrollRange is the text layout height minus the visible content height; for example, a
        // 500 px layout in a 300 px view with 20 px padding above and below gives 500 - 260 = 240.
        int scrollRange = et_content.getLayout().getHeight() - (et_content.getHeight() - et_content.getCompoundPaddingTop() - et_content.getCompoundPaddingBottom());
        if (scrollRange != 0) {
            // With a range of 240, scrollY 0 passes because 0 < 239; short text makes the range
            // negative, so scrollY 0 returns false.
            if (scrollY > 0 || scrollY < scrollRange - 1)
                return true;
        }
        return false;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public FeedBackPresenter createPresenter() {
        return new FeedBackPresenter(this);
    }

    @Override
    public void onSubmitResult(boolean success, String buildId) {
        // On success the screen closes and buildId is posted as a MSG_SEND_LOG event; on failure
        // the form stays as filled in, add tile included.
        ToastUtils.showShort(success ? R.string.submit_success : R.string.submit_failed);
        if (success) {
            finish();
            org.greenrobot.eventbus.EventBus.getDefault().post(new MsgEvent<>(Events.MSG_SEND_LOG, buildId));
        }
    }

}
