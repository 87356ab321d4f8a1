/*
 * Builds a monthly report spreadsheet with the jxl library. exportReport names the file after the
 * device and month, replaces any existing file, builds the localised header arrays and then calls
 * the four sheet writers before writing and closing the workbook. Each writer creates its own
 * sheet at a fixed index (history 0, cranking 1, charging 2, trips 3), places headers and then one
 * row per record, and wraps every cell value in tab characters. The case numbers in each writer's
 * switch must follow the order of the header array passed to it.
 */
package app.core;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.HistoryBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;

import app.trip.BatteryRepository;

import jxl.Workbook;

import jxl.format.Alignment;
import jxl.format.VerticalAlignment;

import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**  Excel覆盖写工具类 */
public class ExcelExporter {

  /**
   * A new centred cell format is built for every cell that is written.
   */
  public static WritableCellFormat createCellFormat() {
    // A WriteException is only printed, so a format whose alignment failed is still returned and
    // used.
    WritableCellFormat format = new WritableCellFormat();
    try {
      format.setAlignment(Alignment.CENTRE);
      format.setVerticalAlignment(VerticalAlignment.CENTRE);
    } catch (WriteException e) {
      e.printStackTrace();
    }
    return format;
  }

  public static void writeChargeSheet(
      Context context,
      WritableWorkbook excelWriter,
      String sheetName, String[] head, List<ChargeBean> list)
      throws Exception {
    // Index 2 makes this the third sheet; exportReport creates indexes 0 to 3 in order, so each
    // insert lands at the end.
    WritableSheet sheet = excelWriter.createSheet(sheetName, 2);
    // Row 0 stays empty; headers go on row 1 and the record at list position n goes on row n + 2.
    for (int i = 0; i < head.length; i++) {
      String cellValue = "\t" + head[i] + "\t";
      Label cell = new Label(i, 1, cellValue, createCellFormat());
      sheet.addCell(cell);
    }
    // The column count comes from head, so header entries beyond the handled cases get empty
    // cells, and a shorter head drops the later columns.
    for (int row = 0; row < list.size(); row++) {
      ChargeBean bean = list.get(row);
      for (int column = 0; column < head.length; column++) {
        String cellValue = "";
        switch (column) {
          case 0:
            cellValue = TimeFormatter.formatDateTime(bean.testTimestamp);
            break;
          case 1:
            // Locale.ENGLISH keeps a dot as decimal separator whatever the device locale: 12.6
            // becomes "12.60V".
            cellValue = String.format(Locale.ENGLISH, "%.2fV", bean.noloadVolt);
            break;
          case 2:
            cellValue = String.format(Locale.ENGLISH, "%.2fV", bean.loadVolt);
            break;
          case 3:
            // The ripple value is truncated toward zero, not rounded: 45.9 becomes "45mV".
            cellValue = Float.valueOf(bean.rippleVolt).intValue() + "mV";
            break;
          case 4:
            // A status other than 1, 2 or 3 leaves the cell empty. 1 is a sound charging system and
            // 2 and 3 are faults, as the charging screen (SuperChargeFragment) shows them.
            switch (bean.status) {
              case 1:
                cellValue = context.getString(R.string.mvp_charge_status_normal);
                break;
              case 2:
                cellValue = context.getString(R.string.mvp_charge_status_abnormal);
                break;
              case 3:
                cellValue = context.getString(R.string.mvp_charge_status_weak);
                break;
            }
            break;
        }
        // Without this, the concatenation below would write the text "null" into the cell.
        if (cellValue == null) {
          cellValue = "";
        }
        // Data cells get the same tab padding as the header cells on row 1.
        cellValue = "\t" + cellValue + "\t";
        Label cell = new Label(column, row + 2, cellValue, createCellFormat());
        sheet.addCell(cell);
      }
    }
  }



  public static void writeCrankVoltSheet(
      Context context,
      WritableWorkbook excelWriter,
      String sheetName, String[] head, List<CrankVoltBean> list)
      throws Exception {
    // Same layout as the charging sheet: headers on row 1, records from row 2; a status other than
    // 1 or 2 leaves the ability cell empty.
    WritableSheet sheet = excelWriter.createSheet(sheetName, 1);
    for (int i = 0; i < head.length; i++) {
      String cellValue = "\t" + head[i] + "\t";
      Label cell = new Label(i, 1, cellValue, createCellFormat());
      sheet.addCell(cell);
    }
    for (int row = 0; row < list.size(); row++) {
      CrankVoltBean bean = list.get(row);
      for (int column = 0; column < head.length; column++) {
        String cellValue = "";
        switch (column) {
          case 0:
            cellValue = TimeFormatter.formatDateTime(bean.testTimestamp);
            break;
          case 1:
            cellValue = String.format(Locale.ENGLISH, "%.2fV", bean.voltage);
            break;
          case 2:
            // Duration is written as the raw number with an "ms" suffix, without rounding or unit
            // conversion.
            cellValue = bean.duration + "ms";
            break;
          case 3:
            switch (bean.status) {
              case 1:
                cellValue =
                    context.getString(R.string.activity_voltage_detect_cranking_grade_normal);
                break;
              case 2:
                cellValue =
                    context.getString(R.string.activity_voltage_detect_cranking_grade_abnormal);
                break;
            }
            break;
        }
        if (cellValue == null) {
          cellValue = "";
        }
        cellValue = "\t" + cellValue + "\t";
        Label cell = new Label(column, row + 2, cellValue, createCellFormat());
        sheet.addCell(cell);
      }
    }
  }



  public static void writeTravelSheet(
      Context context,
      WritableWorkbook excelWriter,
      String sheetName, String[] head, List<TravelBean> list)
      throws Exception {
    // Besides one row per trip, this sheet adds a totals row directly below the last trip.
    WritableSheet sheet = excelWriter.createSheet(sheetName, 3);
    for (int i = 0; i < head.length; i++) {
      String cellValue = "\t" + head[i] + "\t";
      Label cell = new Label(i, 1, cellValue, createCellFormat());
      sheet.addCell(cell);
    }
    int listSize = list.size();
    // A trip's type and purpose are used as indexes into these arrays, so each must be a valid
    // index or the whole export throws.
    String[] tripTypes = context.getResources().getStringArray(R.array.trip_type);
    String[] tripPurposes = context.getResources().getStringArray(R.array.trip_purpose);
    // Totals are summed while the matching cells are written, so a column adds to its total only
    // when head is long enough to reach it.
    float totalFuel = 0;
    float totalParking = 0;
    float totalRoadToll = 0;
    float totalOther = 0;
    float totalTripMileage = 0;
    for (int row = 0; row < listSize; row++) {
      TravelBean bean = list.get(row);
      for (int column = 0; column < head.length; column++) {
        String cellValue = "";
        switch (column) {
          case 0:
            cellValue = TimeFormatter.formatDateTime(bean.getStartTimestamp());
            break;
          case 1:
            cellValue = TimeFormatter.formatDateTime(bean.getEndTimestamp());
            break;
          case 2:
            {
              // Drive time is treated as seconds: 3725 gives 1 hour and 2 minutes with the seconds
              // dropped; 30 gives 0 and 0, which becomes 1 minute below.
              int travelHours = (int) (bean.getDriveTime() / 3600);
              int travelMinutes = (int) ((bean.getDriveTime() / 60) % 60);
              if (travelHours == 0 && travelMinutes == 0) {
                travelMinutes = 1; // 小于1分钟,计做1分钟
              }
              if (travelHours > 0) {
                cellValue =
                    travelHours
                        + context.getString(R.string.trip_journey_duration_hour)
                        + travelMinutes
                        + context.getString(R.string.trip_journey_duration_minute);
              } else {
                cellValue =
                    travelMinutes + context.getString(R.string.trip_journey_duration_minute);
              }
              break;
            }
          case 3:
            cellValue = tripTypes[bean.getTripType()];
            break;
          case 4:
            cellValue = tripPurposes[bean.getPurpose()];
            break;
          case 5:
            cellValue = bean.getStartAddress();
            break;
          case 6:
            cellValue = bean.getEndAddress();
            break;
          case 7:
            // The cell shows the formatted distance, while the total adds the raw mileage and is
            // formatted once in the totals row.
            cellValue = BatteryUtils.formatDistance(bean.getMileage()); // 格式化方法
            totalTripMileage += bean.getMileage();
            break;
          case 8:
            float parking = bean.getParkingRate();
            cellValue = String.format(Locale.ENGLISH, "%.2f", parking);
            totalParking += parking;
            break;
          case 9:
            float toll = bean.getRoadToll();
            cellValue = String.format(Locale.ENGLISH, "%.2f", toll);
            totalRoadToll += toll;
            break;
          case 10:
            float fuel = bean.getFuelFee();
            cellValue = String.format(Locale.ENGLISH, "%.2f", fuel);
            totalFuel += fuel;
            break;
          case 11:
            float other = bean.getTotalFee();
            cellValue = String.format(Locale.ENGLISH, "%.2f", other);
            totalOther += other;
            break;
          case 12:
            cellValue = bean.getRemarks();
            break;
        }
        if (cellValue == null) {
          cellValue = "";
        }
        cellValue = "\t" + cellValue + "\t";
        Label cell = new Label(column, row + 2, cellValue, createCellFormat());
        sheet.addCell(cell);
      }
    }
    // With no trips there is no totals row, so the sheet keeps only its header.
    if (listSize == 0) return;
    String totalValue = "";
    // Only column 0 (the label) and columns 7 to 11 get a totals cell; every other column is
    // skipped by continue and left blank.
    for (int column = 0; column < head.length; column++) {
      switch (column) {
        case 0:
          totalValue = context.getString(R.string.history_trend_total);
          break;
        case 7:
          totalValue = BatteryUtils.formatDistance(totalTripMileage);
          break;
        case 8:
          // Money totals use plain float concatenation rather than the two-decimal format of the
          // rows, so 3.50 plus 2.00 shows as "5.5".
          totalValue = totalParking + "";
          break;
        case 9:
          totalValue = totalRoadToll + "";
          break;
        case 10:
          totalValue = totalFuel + "";
          break;
        case 11:
          totalValue = totalOther + "";
          break;
        default:
          continue;
      }
      String cellValue = "\t" + totalValue + "\t";
      // listSize + 2 is the row right after the last trip row.
      Label cell = new Label(column, listSize + 2, cellValue, createCellFormat());
      sheet.addCell(cell);
    }
  }

  /**
   * 导出电池检测月度报告
   *
   * @return 导出文件路径
   */
  public static String exportReport(
      Context context,
      final String mac,
      Date date,
      List<List<HistoryBean>> historyBeanList,
      List<CrankVoltBean> crankVoltBeanList,
      List<ChargeBean> chargeBeanList,
      List<TravelBean> travelBeanList)
      throws Exception {
     // The month text goes into the file name and into every sheet name.
     String month = TimeFormatter.formatMonthYear(date.getTime());
        File file = new File(
                MyApp.downloadDir,
                context.getString(R.string.electricity_detect_file,
                        BatteryRepository.getInstance().getDeviceName(mac), month));
    // Any earlier export for the same device and month is deleted first, so exporting again
    // overwrites rather than appends.
    FileUtils.createFileByDeleteOldFile(file);
    // Each header array's order must match the case numbers in the switch of the sheet writer that
    // receives it.
    String[] head_his =
        new String[] {
          context.getString(R.string.electric_file_head_time),
          context.getString(R.string.electric_file_head_volt),
          context.getString(R.string.electric_file_head_power),
          context.getString(
              R.string.electric_file_head_temp, BatteryUtils.getTemperatureUnit())
        };
    String[] head_cranking =
        new String[] {
          context.getString(2131820570),
          context.getString(R.string.electric_file_head_cranking_voltage),
          context.getString(R.string.electric_file_head_cranking_duration),
          context.getString(R.string.electric_file_head_cranking_ability)
        };
    String[] head_charging =
        new String[] {
          context.getString(2131820570),
          context.getString(R.string.electric_file_head_charging_idle_voltage),
          context.getString(R.string.electric_file_head_charging_charging_voltage),
          context.getString(R.string.electric_file_head_charging_ripple_voltage),
          context.getString(R.string.electric_file_head_cranking_ability)
        };
    String[] head_trip =
        new String[] {
          context.getString(R.string.history_trip_sta_time2),
          context.getString(R.string.history_trip_date),
          context.getString(R.string.trip_normbmpg),
          context.getString(R.string.trip_type),
          context.getString(R.string.history_trip_purpose),
          context.getString(R.string.history_trip_sta_address),
          context.getString(R.string.history_trip_des_address),
          context.getString(R.string.history_trip_mile, BatteryUtils.getDistanceUnit()),
          context.getString(R.string.history_trip_parking_cost, BatteryUtils.getCurrencySymbol()),
          context.getString(R.string.history_trip_highway_cost, BatteryUtils.getCurrencySymbol()),
          context.getString(R.string.history_trip_fuel_consumption, BatteryUtils.getCurrencySymbol()),
          context.getString(R.string.trip_maintenance_cost, BatteryUtils.getCurrencySymbol()),
          context.getString(R.string.trip_remarks)
        };
    // Sheets are built in memory and reach the file only through write(); if a sheet writer
    // throws, write() is skipped but close() still runs.
    WritableWorkbook excelWriter = Workbook.createWorkbook(file);
    try {
      writeHistorySheet(context,
          excelWriter,
          context.getString(R.string.electric_file_sheet_history, month),
          mac,
          head_his,
          historyBeanList);
      writeCrankVoltSheet(context,
          excelWriter,
          context.getString(R.string.electric_file_sheet_cranking, month),
          head_cranking,
          crankVoltBeanList);
      writeChargeSheet(context,
          excelWriter,
          context.getString(R.string.electric_file_sheet_charging, month),
          head_charging,
          chargeBeanList);
      writeTravelSheet(context,
          excelWriter,
          context.getString(R.string.electric_file_sheet_trip, month),
          head_trip,
          travelBeanList);
      excelWriter.write();
    } finally {
      excelWriter.close();
    }
    return file.getAbsolutePath();
  }

  public static void writeHistorySheet(
      Context context,
      WritableWorkbook excelWriter,
      String sheetName,
      final String mac,
      String[] head,
      List<List<HistoryBean>> list)
      throws Exception {
    // Row 1 holds a device-name label and row 2 the device name; each inner list then gets its own
    // five-column band with headers on row 3 and readings from row 4.
    WritableSheet sheet = excelWriter.createSheet(sheetName, 0);
    Label cellDes1 =
        new Label(
            0,
            1,
            "\t" + context.getString(R.string.mvp_electricity_detect_de_name) + "\t",
            createCellFormat());
    sheet.addCell(cellDes1);
    Label cellDes2 =
        new Label(0, 2, "\t" + BatteryRepository.getInstance().getDeviceName(mac) + "\t", createCellFormat());
    sheet.addCell(cellDes2);
    // 每组数据占5列:4列数据加1列间隔
    for (int pos = 0; pos < list.size(); pos++) {
      List<HistoryBean> beanList = list.get(pos);
      for (int column = 0; column < head.length; column++) {
        String cellValue = "\t" + head[column] + "\t";
        // Group pos starts at column pos * 5: group 0 uses columns 0 to 3, group 1 columns 5 to 8,
        // with column 4 left as the gap.
        Label cell = new Label(pos * 5 + column, 3, cellValue, createCellFormat());
        sheet.addCell(cell);
      }
      for (int row = 0; row < beanList.size(); row++) {
        HistoryBean historyBean = beanList.get(row);
        // Exactly four data columns are written whatever head's length, so head needs four entries
        // for headers and data to line up.
        for (int column = 0; column < 4; column++) {
          String cellValue = "";
          switch (column) {
            case 0:
              cellValue = TimeFormatter.formatDateTime(historyBean.getTime());
              break;
            case 1:
              cellValue = String.format(Locale.ENGLISH, "%.2f", historyBean.getVolt());
              break;
            case 2:
              cellValue = historyBean.getPower() + "";
              break;
            case 3:
              cellValue = BatteryUtils.formatTemperature(historyBean.getTemp());
              break;
          }
          cellValue = "\t" + cellValue + "\t";
          Label cell =
              new Label(
                  pos * 5 + column,
                  row + 3 + 1,
                  cellValue,
                  createCellFormat());
          sheet.addCell(cell);
        }
      }
    }
  }
}
