package firmware;

/**
 * Image header the device reports on ffc1 (old protocol): version code, image A or B, and the
 * image length in 4-byte words.
 */
public class FirmwareVersion {
    public int versionCode;
    public char flag;
    public int imageLength;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public char getFlag() {
        return flag;
    }

    public void setFlag(char flag) {
        this.flag = flag;
    }

    public void setImageLength(int imageLength) {
        this.imageLength = imageLength;
    }
}
