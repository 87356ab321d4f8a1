/*
 * Carries FTP settings for a device keyed by mac. Host, user name and password are held as stored
 * and pass through AesStringCrypto.decrypt on every get, while the other fields are returned as
 * set.
 */
package com.dc.bm6_ancel.mvp.model;

import app.core.AesStringCrypto;

public class FtpBean {

    private String mac;
    private String ftpHost;
    private String ftpName;
    private String ftpPwd;
    private String ftpDir;
    private String status;
    private String remarks;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFtpHost() {
        return AesStringCrypto.decrypt(ftpHost);
    }

    /**
     * Stores the value as given; only the getter decrypts, so after setFtpHost(x), getFtpHost
     * returns decrypt(x), not x.
     */
    public void setFtpHost(String ftpHost) {
        this.ftpHost = ftpHost;
    }

    public String getFtpName() {
        return AesStringCrypto.decrypt(ftpName);
    }

    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }

    public String getFtpPwd() {
        return AesStringCrypto.decrypt(ftpPwd);
    }

    public void setFtpPwd(String ftpPwd) {
        this.ftpPwd = ftpPwd;
    }

    public String getFtpDir() {
        return ftpDir;
    }

    public void setFtpDir(String ftpDir) {
        this.ftpDir = ftpDir;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
