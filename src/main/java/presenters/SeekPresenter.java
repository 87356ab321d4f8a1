package presenters;

import base.BasePresenter;
import base.HttpCallback;

import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.ParkBean;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.MacBody;
import com.dc.bm6_ancel.mvp.model.body.ParkClockBody;
import com.umeng.message.PushAgent;

import java.io.File;

import app.network.ApiService;
import app.network.RetrofitProvider;

import contract.SeekView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The find-car screen's park place: loaded, its parking clock set or cancelled, its photo
 * uploaded.
 */
public class SeekPresenter extends BasePresenter<SeekView> {

    public SeekPresenter(SeekView view) {
        super(view);
    }

    /**
     * The battery's newest park place; null reaches the view when the server has none.
     */
    public void loadPark(String mac) {
        addDisposable(RetrofitProvider.getMainRetrofit().create(ApiService.class).getParkByMac(new BaseBody(new MacBody(mac.replaceAll(":", "")))),
                new HttpCallback<ParkBean>(view, false) {
                    @Override
                    public void onResponse(HttpResponse<ParkBean> response) {
                        SeekPresenter.this.view.showPark(response.isSuccess() ? response.getData() : null);
                    }
                });
    }

    /**
     * clockSwitch 1 sets the clock to ring at clockTimestamp, 0 cancels it. The push id goes with
     * it so that the ring can be pushed to this phone.
     */
    public void setParkClock(String parkId, int clockSwitch, long clockTimestamp) {
        String token = PushAgent.getInstance(MyApp.getInstance()).getRegistrationId();
        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadParkClock(new BaseBody(new ParkClockBody(parkId, clockSwitch, clockTimestamp, token))),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        SeekPresenter.this.view.onParkClockSet(response.isSuccess(), clockSwitch, clockTimestamp);
                    }
                });
    }

    /**
     * The reply carries the photo's address in parkImg.
     */
    public void uploadParkImage(String parkId, String imagePath) {
        File file = new File(imagePath);
        RequestBody id = RequestBody.create(MediaType.parse("text/plain"), parkId);
        MultipartBody.Part photo = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).uploadParkImage(id, photo),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        SeekPresenter.this.view.onParkImageUploaded(response.isSuccess(), response.getParkImg());
                    }
                });
    }
}
