/*
 * Stand-in for NetworkResponse of the Alibaba network SDK bundled in Umeng push
 * (anetwork.channel.aidl.NetworkResponse), the parcelable reply of a request; the push SDK is not
 * used here (see com.umeng.message.PushAgent).
 */
package anetwork.channel.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkResponse implements Parcelable {
    private int statusCode;
    private String desc;
    private byte[] bytedata;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeString(desc);
        dest.writeInt(bytedata == null ? -1 : bytedata.length);
        if (bytedata != null) {
            dest.writeByteArray(bytedata);
        }
    }
}
