/*
 * Shows the About screen: app version, web pages, feedback, sign-out, and a hidden five-tap
 * gesture on the icon that lets the user pick crash or log files and share them. Every bound click
 * arrives in onViewClicked, which switches on the view id. The hidden path runs from onViewClicked
 * to a file-type chooser handled by onFileTypeSelected, then to showShareDialog. That dialog's
 * list of checked indices is shared by the checkbox callback and the share button, which builds
 * the file list and shares it.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.ConnectMode;

import dialog.ConfirmDialog;

import butterknife.BindView;
import butterknife.OnClick;

import account.AccountManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.view.web.WebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.BatteryUtils;

public class AboutActivity extends BaseActivity {

  @BindView(R.id.version)
  public TextView version;
  @BindView(R.id.exit_account)
  public TextView exitAccount;
  /**
   * Sliding window of the last five icon tap times in uptime milliseconds, oldest first.
   */
  public long[] clickTimes = new long[5];

  @SuppressLint("SetTextI18n")
  @Override
  public void initView() {
    setTitleText(getString(2131820608));

    version.setText("V " + AppUtils.getAppVersionName() + " Build(" + AppUtils.getAppVersionCode() + ")");
    // The sign-out entry is shown only while an account is stored.
    exitAccount.setVisibility(AccountManager.getInstance().getAccount() == null ? View.GONE : View.VISIBLE);
  }

  @Override
  public int getContentLayoutId() {
    return 2131492892;
  }

  @OnClick({R.id.privacy, R.id.terms, R.id.web, R.id.feedback, R.id.crash, R.id.exit_account, R.id.about_icon})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.privacy:
        BatteryUtils.isFastClick();
        WebActivity.start(this, getString(2131821023), "https://doc.vendor.example/bm200/privacy-policy/index.html");
        break;
      case R.id.terms:
        BatteryUtils.isFastClick();
        WebActivity.start(this, getString(2131821210), "https://doc.vendor.example/bm200/terms-of-service/index.html");
        break;
      case R.id.web:
        WebActivity.start(this, getString(2131820698), ConnectMode.WEB_URL);
        break;
      case R.id.feedback:
        ActivityUtils.startActivity(FeedBackActivity.class);
        break;
      case R.id.about_icon:
        // Shifting left drops the oldest time and frees the last slot for this tap. For example,
        // taps at 5000, 5200, 5400, 5600 and 5800 leave the window 5000 to 5800; 5000 is not below
        // 5800 - 1000 = 4800, so the chooser opens. A sixth tap at 7000 makes 5200 the oldest,
        // which is below 6000, so the switch breaks.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        //判断是否在一秒内点击了五次
        if (clickTimes[0] < SystemClock.uptimeMillis() - 1000) break;
        new AlertDialog.Builder(this)
            .setTitle("选择文件类型")
            .setItems(new String[]{"Crash文件", "Log文件"},  (dialogInterface, i) -> {
              onFileTypeSelected(dialogInterface, i);
            })
            .show();
        break;
      case R.id.exit_account:
        ConfirmDialog dialog = getAlertDialog();
        dialog.show();
        dialog.setTitleText(getString(2131821219));
        dialog.setContentText(getString(2131820850));
        dialog.setCancelButton(getString(2131820763), 2131231025);
        // Only confirm changes anything: it stores null user info and closes this screen, while
        // cancel leaves both untouched.
        dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
          @Override
          public void onConfirm() {
            AccountManager.getInstance().saveUserInfo(null);
            AboutActivity.this.finish();
          }

          @Override
          public void onCancel() {
          }
        });

        break;
    }
  }

  /**
   * 处理文件类型选择
   *
   * @param dialogInterface 对话框接口
   * @param i               选择的文件类型索引
   */
  private void onFileTypeSelected(DialogInterface dialogInterface, int i) {
    // An index other than 0 or 1 shows no list, yet the chooser is still dismissed below.
    switch (i) {
      case 0:
        List<File> crashFiles = FileUtils.listFilesInDir(MyApp.crashDir);
        // The listing is reversed, so the dialog shows the listing's last file first.
        Collections.reverse(crashFiles);
        showShareDialog(crashFiles);
        break;
      case 1:
        List<File> logFiles = FileUtils.listFilesInDir(MyApp.logDir);
        Collections.reverse(logFiles);
        showShareDialog(logFiles);
        break;
    }

    dialogInterface.dismiss();
  }

  /**
   * 显示分享对话框，让用户选择要分享的文件
   *
   * @param files 待分享的文件列表
   */
  public final void showShareDialog(List<File> files) {
    // An empty list only shows a toast. Otherwise titles are file names in the same order as
    // files, so a checked position maps straight back to its file.
    if (files.size() > 0) {
      String[] titleList = new String[files.size()];
      List<File> fileList = new ArrayList<>();
      // selectedIndices is captured by both the checkbox and share callbacks, and it is what
      // carries the choices from one to the other; fileList is refilled on each share.
      List<Integer> selectedIndices = new ArrayList<>();
      for (int i = 0; i < files.size(); i++) {
        titleList[i] = files.get(i).getName();
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // No initial checked states are passed, so every item starts unchecked, matching the empty
      // selectedIndices.
      builder.setMultiChoiceItems(titleList, null, (dialog, which, isChecked) -> {
        onMultiChoiceChanged(selectedIndices, dialog, which, isChecked);
      });
      builder.setTitle("选择文件");
      builder.setPositiveButton("分享", (dialog, which) -> {
        onShareConfirmed(selectedIndices, fileList, files, dialog, which);
      });
      builder.setNegativeButton("取消", (dialog, which) -> {
        onCancelClicked(dialog, which);
      });
      // Not cancelable, so the dialog closes only through its buttons.
      builder.setCancelable(false).show();
    } else {
      ToastUtils.showShort("没有任何文件!");
    }
  }

  /**
   * 多选框状态变化处理
   */
  public static void onMultiChoiceChanged(List<Integer> selectedIndices, DialogInterface dialog, int which, boolean isChecked) {
    if (isChecked) {
      selectedIndices.add(which);
    } else {
      // Boxing matters: remove(int) would remove by position, while remove(Integer) removes the
      // matching value. With [3, 0] selected, unchecking item 0 must drop the value 0, not the
      // element at position 0.
      selectedIndices.remove(Integer.valueOf(which));
    }
  }

  /**
   * 分享确认点击处理
   */
  private void onShareConfirmed(List<Integer> selectedIndices, List<File> fileList,
                                List<File> files, DialogInterface dialog, int which) {
    // With nothing checked, the user gets a toast and nothing is shared.
    if (selectedIndices.size() == 0) {
      ToastUtils.showShort("请先选择文件!");
      return;
    }
    fileList.clear();
    // Files are collected in list order, not in the order they were checked; checking item 2 and
    // then item 0 shares file 0, then file 2.
    for (int i = 0; i < files.size(); i++) {
      if (selectedIndices.contains(i)) {
        fileList.add(files.get(i));
      }
    }
    BatteryUtils.shareFiles(this, fileList);
    dialog.dismiss();
  }

  /**
   * 取消点击处理
   */
  public static void onCancelClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
