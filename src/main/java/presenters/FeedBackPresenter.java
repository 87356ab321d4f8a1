/*
 * submitFeedback gathers the stored batteries into two mac lists and wraps each photo as a file
 * part. It then sends every field as a plain-text part through the alternate Retrofit. The view's
 * onSubmitResult gets the success flag and the report's name as text. text is the shared wrapper
 * that turns each value, null included, into a part.
 */
package presenters;

import android.os.Build;

import app.network.ApiService;
import app.network.RetrofitProvider;
import app.trip.BatteryRepository;

import base.BasePresenter;
import base.HttpCallback;

import com.blankj.utilcode.util.AppUtils;
import com.dc.bm6_ancel.mvp.model.BatteryInfo;
import com.dc.bm6_ancel.mvp.model.HttpResponse;

import contract.FeedBackView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends feedback and diagnosis reports.
 */
public class FeedBackPresenter extends BasePresenter<FeedBackView> {

    public FeedBackPresenter(FeedBackView view) {
        super(view);
    }

    /**
     * The report (type "1" to "4", content, reply address and photo paths, which may be null) goes
     * with the app and Android versions, the displayed batteries (mac) and all stored ones (allMac).
     * The reply's data names the report.
     */
    public void submitFeedback(String type, String content, String email, List<String> imagePaths) {
        StringBuilder macs = new StringBuilder();
        StringBuilder allMacs = new StringBuilder();
        // Each mac is followed by a comma: batteries A with seq 1 and B with seq 0 give macs "A,"
        // and allMacs "A,B,", and no batteries give two empty strings.
        for (BatteryInfo info : BatteryRepository.getInstance().getBatteryList()) {
            if (info.getSeq() > 0) {
                macs.append(info.getMac()).append(",");
            }
            allMacs.append(info.getMac()).append(",");
        }
        List<MultipartBody.Part> photos = new ArrayList<>();
        if (imagePaths != null) {
            for (String path : imagePaths) {
                File file = new File(path);
                // Every photo goes under the same field name, file, with its own file name; a null
                // list sends no photo parts.
                photos.add(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file)));
            }
        }
        // The parts are matched to submitReport's parameters by position, so this order must
        // follow that method's signature.
        request(RetrofitProvider.getAltRetrofit().create(ApiService.class).submitReport(text("submitReport"), text(type),
                        text(AppUtils.getAppVersionName()), text("1"), text(Build.VERSION.RELEASE), text(content), text(email),
                        text("YOUR_APP_KEY"), text(macs.toString()), text(allMacs.toString()), photos),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        Object id = response.getData();
                        FeedBackPresenter.this.view.onSubmitResult(response.isSuccess(), id == null ? null : id.toString());
                    }
                });
    }

    public static RequestBody text(String value) {
        // A null value is sent as an empty part rather than left out.
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }
}
