/*
 * Declares the app's HTTP endpoints for Retrofit, each returning an RxJava Observable of
 * HttpResponse, typed with a payload where the caller needs one. The v3 paths take one JSON body,
 * a BaseBody or a specialised Upload body, which the Gson converter set up in RetrofitProvider
 * serialises. The older versionInterface, reportInterface and deviceInterface paths send query
 * parameters or multipart parts instead. Paths are relative, so each call goes to the base URL of
 * whichever of the two RetrofitProvider instances built the proxy. Retrofit's RxJava2 adapter
 * sends the request only when the Observable is subscribed.
 */
package app.network;

import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.ChargeBean;
import com.dc.bm6_ancel.mvp.model.CrankVoltBean;
import com.dc.bm6_ancel.mvp.model.DayItemStatus;
import com.dc.bm6_ancel.mvp.model.FtpBean;
import com.dc.bm6_ancel.mvp.model.HistoryBeanNet;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.MonthItemStatus;
import com.dc.bm6_ancel.mvp.model.ParkBean;
import com.dc.bm6_ancel.mvp.model.ShareData;
import com.dc.bm6_ancel.mvp.model.ShowBean;
import com.dc.bm6_ancel.mvp.model.TravelBean;
import com.dc.bm6_ancel.mvp.model.TripPageBean;
import com.dc.bm6_ancel.mvp.model.TripResult;
import com.dc.bm6_ancel.mvp.model.UpgradeBean;
import com.dc.bm6_ancel.mvp.model.UserInfo;
import com.dc.bm6_ancel.mvp.model.VersionNet;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.UploadCrankBody;
import com.dc.bm6_ancel.mvp.model.body.UploadHistoryBody;
import com.dc.bm6_ancel.mvp.model.body.UploadRealBody;
import com.dc.bm6_ancel.mvp.model.body.UploadTripBody;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * No method here sets headers or shared parameters itself: every call made through a
 * RetrofitProvider client passes LoggingInterceptor, which appends lang, osType, localZone and
 * ssid query parameters and adds the signing headers. queryDevice, getFtpInfo and submitDeviceInfo
 * all post to the same deviceInterface path, so the server can only tell them apart by the method
 * query value the caller passes. Methods returning a raw HttpResponse give the caller the status
 * fields without a typed payload. The parkId part and file part of uploadParkImage go to a path
 * that the interceptor recognises and leaves out of its body logging.
 */
public interface ApiService {


    /**
     * 获取设备列表
     */
    @POST("v3/device/listDevice")
    Observable<HttpResponse<List<BatteryInfo>>> listDevices(@Body BaseBody baseBody);

    /**
     * 获取设备显示列表
     */
    @POST("v3/device/listShow")
    Observable<HttpResponse<List<BatteryInfo>>> listShows(@Body BaseBody baseBody);


    /**
     * 获取设备显示
     */
    @POST("v3/device/getShow")
    Observable<HttpResponse<ShowBean>> getShow(@Body BaseBody baseBody);

    /**
     * 选择设备: the battery becomes the one shown (seq 1), the others leave the display
     */
    @POST("v3/device/checkDevice")
    Observable<HttpResponse> checkDevice(@Body BaseBody baseBody);

    /**
     * 编辑设备
     */
    @POST("v3/device/edit")
    Observable<HttpResponse<String>> editDevice(@Body BaseBody baseBody);

    /**
     * 添加设备显示
     */
    @POST("v3/device/addShow")
    Observable<HttpResponse<ShowBean>> addShow(@Body BaseBody baseBody);


    /**
     * 移除设备显示
     */
    @POST("v3/device/removeShow")
    Observable<HttpResponse<String>> removeShow(@Body BaseBody baseBody);

    /**
     * 获取设备全部数据
     */
    @POST("v3/device/getAllData")
    Observable<HttpResponse<ShareData>> getAllData(@Body BaseBody baseBody);

    /**
     * 邮箱登录验证码接口
     */
    @POST("v3/user/sendLoginAuthCodeMail")
    Observable<HttpResponse> sendLoginAuthCode(@Body BaseBody baseBody);

    /**
     * 邮箱登录
     */
    @POST("v3/user/emailLogin")
    Observable<HttpResponse<UserInfo>> loginByEmail(@Body BaseBody baseBody);

    /**
     * 第三方登录
     */
    @POST("v3/login/signInThird")
    Observable<HttpResponse<UserInfo>> signInThird(@Body BaseBody baseBody);

    /**
     * 游客登录
     */
    @POST("v3/guest/login")
    Observable<HttpResponse<UserInfo>> loginGuest(@Body BaseBody baseBody);


    /**
     * 设备添加
     */
    @POST("v3/device/add")
    Observable<HttpResponse<String>> addDevice(@Body BaseBody baseBody);


    /**
     * 设备删除
     */
    @POST("v3/device/remove")
    Observable<HttpResponse> removeDevice(@Body BaseBody baseBody);


    /**
     * 上传同步数据
     */
    @POST("v3/device/uploadSync")
    Observable<HttpResponse> uploadRealtimeSync(@Body UploadRealBody baseBody);

    /**
     * APP版本升级接口
     */
    @POST("versionInterface")
    Observable<HttpResponse<UpgradeBean>> checkUpgrade(@Query("mac") String mac, @Query("vflag") Character vflag,
    @Query("vm") String vm,@Query("method") String method,@Query("typeCode") String typeCode,@Query("ptype") String ptype);

    /**
     * APP意见反馈
     */
    @Multipart
    @POST("reportInterface")
    Observable<HttpResponse> submitReport(@Part("method") RequestBody method,
                                          @Part("reportType") RequestBody reportType,
                                          @Part("appVm") RequestBody appVm,
                                          @Part("osType") RequestBody osType,
                                          @Part("osVm") RequestBody osVm,
                                          @Part("content") RequestBody content,
                                          @Part("email") RequestBody email,
                                          @Part("typeCode") RequestBody typeCode,
                                          @Part("mac") RequestBody mac,
                                          @Part("allMac") RequestBody allMac,
                                          @Part List<MultipartBody.Part> list);

    /**
     * 获取FTP信息
     */
    @POST("deviceInterface")
    Observable<HttpResponse<FtpBean>> getFtpInfo(@Query("mac") String mac, @Query("method") String method,
    @Query("typeCode") String typeCode);

    /**
     * 设备查询
     */
    @POST("deviceInterface")
    Observable<HttpResponse> queryDevice(@Query("mac") String mac, @Query("method") String method,
                                         @Query("typeCode") String typeCode);

    /**
     * APP提交设备及固件版本信息
     */
    @POST("deviceInterface")
    Observable<HttpResponse> submitDeviceInfo(@Query("method") String method,
                                              @Query("mac") String mac,
                                              @Query("appVm") String appVm,
                                              @Query("osVersion") String osVersion,
                                              @Query("appVersion") String appVersion,
                                              @Query("firmwareVersion") String firmwareVersion,
                                              @Query("typeCode") String typeCode,
                                              @Query("phoneModel") String phoneModel,
                                              @Query("longitude") String longitude,
                                              @Query("latitude") String latitude,
                                              @Query("address") String address,
                                              @Query("typePrefix") String typePrefix);

    /**
     * 历史数据上传
     */
    @POST("v3/history/uploadHistory")
    Observable<HttpResponse> uploadHistory(@Body UploadHistoryBody baseBody);

    /**
     * 批量获取历史状态
     */
    @POST("v3/history/getBatchStatus")
    Observable<HttpResponse<HashMap<String, List<DayItemStatus>>>> getBatchHistoryStatus
    (@Body BaseBody baseBody);

    /**
     * 查询更多历史数据
     */
    @POST("v3/history/getMoreHistory")
    Observable<HttpResponse<HashMap<String, List<HistoryBeanNet>>>> getMoreHistory
    (@Body BaseBody baseBody);

    /**
     * 获取设备版本信息
     */
    @POST("v3/device/info/get")
    Observable<HttpResponse<VersionNet>> getDeviceInfo(@Body BaseBody body);

    /**
     * 上传设备信息
     */
    @POST("v3/device/info/upload")
    Observable<HttpResponse> uploadDeviceInfo(@Body BaseBody body);

    /**
     * 上传停车图片
     */
    @Multipart
    @POST("park/uploadParkImg")
    Observable<HttpResponse> uploadParkImage(@Part("parkId") RequestBody parkId, @Part MultipartBody.Part file);

    /**
     * 上传停车数据
     */
    @POST("v3/park/uploadPark")
    Observable<HttpResponse> uploadPark(@Body BaseBody baseBody);

    /**
     * 获取停车数据
     */

    @POST("v3/park/getParkByMac")
    Observable<HttpResponse<ParkBean>> getParkByMac(@Body BaseBody baseBody);

    /**
     * 上传停车打卡
     */
    @POST("v3/park/uploadParkClock")
    Observable<HttpResponse> uploadParkClock(@Body BaseBody baseBody);

    /**
     * 上传打火电压测试数据
     */
    @POST("v3/cranking/uploadTest")
    Observable<HttpResponse> uploadCrankTest(@Body UploadCrankBody baseBody);


    /**
     * 获取打火电压就近测试数据
     */
    @POST("v3/cranking/getNearTest")
    Observable<HttpResponse<CrankVoltBean>> getNearCrankTest(@Body BaseBody baseBody);

    /**
     * 上传充电测试数据
     */
    @POST("v3/charging/uploadTest")
    Observable<HttpResponse> uploadChargeTest(@Body BaseBody baseBody);


    /**
     * 获取充电就近测试数据
     */
    @POST("v3/charging/getNearTest")
    Observable<HttpResponse<ChargeBean>> getNearChargeTest(@Body BaseBody baseBody);

    /**
     * 分页获取行程
     */
    @POST("v3/trip/getPage")
    Observable<HttpResponse<TripPageBean>> getTripPage(@Body BaseBody baseBody);

    /**
     * 上传一条行程数据
     */
    @POST("v3/trip/uploadTrip")
    Observable<HttpResponse<TripResult>> uploadTrip(@Body UploadTripBody baseBody);

    /**
     * 更新行程
     */
    @POST("v3/trip/updateTrip")
    Observable<HttpResponse<TripResult>> updateTrip(@Body BaseBody baseBody);

    /**
     * 查询某年各月状态
     */
    @POST("v3/trip/calcYear")
    Observable<HttpResponse<List<MonthItemStatus>>> calcYearStatus(@Body BaseBody baseBody);

    /**
     * 获取行程
     */
    @POST("v3/trip/getTrip")
    Observable<HttpResponse<TravelBean>> getTrip(@Body BaseBody baseBody);

}
