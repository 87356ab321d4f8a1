package com.dc.bm6_ancel.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user as the login calls return it: the session id sent with every request and the
 * sign-in grants (guest, e-mail, Google, WeChat) with their names and avatars.
 */
public class UserInfo implements Serializable {
    private String userId;
    private String ssid;
    private List<GrantsBean> grants;

    public String getUserId() {
        return userId;
    }

    public String getSsid() {
        return ssid;
    }

    public List<GrantsBean> getGrants() {
        return grants;
    }

    public static class GrantsBean implements Serializable {
        private String userId;
        private String grantType;
        private String name;
        private String avater;

        public String getUserId() {
            return userId;
        }

        public String getGrantType() {
            return grantType;
        }

        public String getName() {
            return name;
        }

        public String getAvater() {
            return avater;
        }
    }
}
