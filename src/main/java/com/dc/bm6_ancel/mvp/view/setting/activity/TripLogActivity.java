/*
 * Settings screen for the unit system and the currency, both stored as integers in SPUtils under
 * "unit" and "money". initView reads the stored values and checks the matching radio button. Each
 * click writes the new index and posts a MSG_UNIT_MONEY event on the default EventBus so other
 * screens can react. The indices, 0 and 1 for units and 0 through 13 for currencies, must match in
 * both switches, because one switch writes what the other reads back.
 */
package com.dc.bm6_ancel.mvp.view.setting.activity;

import android.view.View;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.base.BaseActivity;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;

import org.greenrobot.eventbus.EventBus;

public class TripLogActivity extends BaseActivity {
  @BindView(R.id.imperial)
  public RadioButton imperial;
  @BindView(R.id.metric)
  public RadioButton metric;
  @BindView(R.id.record_dollar)
  public RadioButton recordDollar;
  @BindView(R.id.record_renminbi)
  public RadioButton recordRenminbi;
  @BindView(R.id.record_canada)
  public RadioButton recordCanada;
  @BindView(R.id.record_aud)
  public RadioButton recordAud;
  @BindView(R.id.record_pound)
  public RadioButton recordPound;
  @BindView(R.id.record_ou)
  public RadioButton recordOu;
  @BindView(R.id.record_japan)
  public RadioButton recordJapan;
  @BindView(R.id.record_vnd)
  public RadioButton recordVnd;
  @BindView(R.id.record_rub)
  public RadioButton recordRub;
  @BindView(R.id.record_HK)
  public RadioButton recordHK;
  @BindView(R.id.record_pln)
  public RadioButton record_pln;
  @BindView(R.id.record_krw)
  public RadioButton record_krw;
  @BindView(R.id.record_myr)
  public RadioButton record_myr;
  @BindView(R.id.record_nzd)
  public RadioButton record_nzd;

  @Override
  public int getContentLayoutId() {
    return R.layout.activity_trip_log;
  }

  @Override
  public void initView() {
    setTitleText(getString(R.string.setting_unit));
    // Defaults apply when nothing is stored yet: unit 1 checks metric, and money 0 checks
    // recordDollar.
    int unit = SPUtils.getInstance().getInt("unit", 1);
    int money = SPUtils.getInstance().getInt("money", 0);
    // A stored value outside the listed cases leaves every button in that group unchecked.
    switch (unit) {
      case 0:
        //英制
        imperial.setChecked(true);
        break;
      case 1:
        //公制
        metric.setChecked(true);
        break;
    }

    // Same order as the writes in onViewClicked. For example, tapping record_japan stores 6, and
    // on the next visit money 6 checks recordJapan.
    switch (money){
      case 0:
        recordDollar.setChecked(true);
        break;
      case 1:
        recordRenminbi.setChecked(true);
        break;
      case 2:
        recordCanada.setChecked(true);
        break;
      case 3:
        recordAud.setChecked(true);
        break;
      case 4:
        recordPound.setChecked(true);
        break;
      case 5:
        recordOu.setChecked(true);
        break;
      case 6:
        recordJapan.setChecked(true);
        break;
      case 7:
        recordVnd.setChecked(true);
        break;
      case 8:
        recordRub.setChecked(true);
        break;
      case 9:
        recordHK.setChecked(true);
        break;
      case 10:
        record_pln.setChecked(true);
        break;
      case 11:
        record_krw.setChecked(true);
        break;
      case 12:
        record_myr.setChecked(true);
        break;
      case 13:
        record_nzd.setChecked(true);
        break;
    }
  }


  @OnClick({R.id.imperial, R.id.metric, R.id.record_dollar, R.id.record_renminbi, R.id.record_canada,
      R.id.record_aud, R.id.record_pound, R.id.record_ou, R.id.record_japan, R.id.record_vnd,R.id.record_rub, R.id.record_HK, R.id.record_pln,
      R.id.record_krw, R.id.record_myr, R.id.record_nzd})
  public void onViewClicked(View view) {
    // Only the tapped key is written; the other setting keeps its stored value.
    switch (view.getId()) {
      case R.id.imperial:
        SPUtils.getInstance().put("unit", 0);
        break;
      case R.id.metric:
        SPUtils.getInstance().put("unit", 1);
        break;
      case R.id.record_dollar:
        SPUtils.getInstance().put("money", 0);
        break;
      case R.id.record_renminbi:
        SPUtils.getInstance().put("money", 1);
        break;
      case R.id.record_canada:
        SPUtils.getInstance().put("money", 2);
        break;
      case R.id.record_aud:
        SPUtils.getInstance().put("money", 3);
        break;
      case R.id.record_pound:
        SPUtils.getInstance().put("money", 4);
        break;
      case R.id.record_ou:
        SPUtils.getInstance().put("money", 5);
        break;
      case R.id.record_japan:
        SPUtils.getInstance().put("money", 6);
        break;
      case R.id.record_vnd:
        SPUtils.getInstance().put("money", 7);
        break;
      case R.id.record_rub:
        SPUtils.getInstance().put("money", 8);
        break;
      case R.id.record_HK:
        SPUtils.getInstance().put("money", 9);
        break;
      case R.id.record_pln:
        SPUtils.getInstance().put("money", 10);
        break;
      case R.id.record_krw:
        SPUtils.getInstance().put("money", 11);
        break;
      case R.id.record_myr:
        SPUtils.getInstance().put("money", 12);
        break;
      case R.id.record_nzd:
        SPUtils.getInstance().put("money", 13);
        break;
    }

    // The event is posted after every click, including a tap on the button that is already
    // checked, so receivers may get it when nothing changed.
    EventBus.getDefault().post(new MsgEvent<>(Events.MSG_UNIT_MONEY));
  }
}
