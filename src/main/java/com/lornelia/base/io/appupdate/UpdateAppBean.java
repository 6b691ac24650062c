/*
 * Carries one download job: the URL to fetch, the folder to save into and the version, with the
 * saved file's name taken from the URL.
 */
package com.lornelia.base.io.appupdate;

/**
 * 一次下载的描述：下载地址、保存目录与版本.
 */
public class UpdateAppBean {
    private String apkFileUrl;
    private String targetPath;
    private String newVesion;

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getNewVesion() {
        return newVesion;
    }

    public void setNewVesion(String newVesion) {
        this.newVesion = newVesion;
    }

    /**
     * 文件名取下载地址的最后一段.
     */
    public String getFileName() {
        if (apkFileUrl == null) {
            return null;
        }
        String path = apkFileUrl;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
