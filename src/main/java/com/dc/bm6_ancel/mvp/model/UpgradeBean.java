/*
 * Holds version details in public fields with no accessors. vcode and ostype are typed Object, so
 * they can hold a value of any type.
 */
package com.dc.bm6_ancel.mvp.model;

public  class UpgradeBean {

        public int id;
        public String createTime;
        public String updateTime;
        public String vname;
        public Object vcode;
        public String vm;
        public String ptype;
        public String vlog;
        public boolean force_update;
        public String url;
        public String vtype;
        public Object ostype;
        public String fileType;
        public String vflag;
   


}
