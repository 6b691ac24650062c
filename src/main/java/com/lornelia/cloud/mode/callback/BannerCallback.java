/*
 * Results of loading banners: a raw result, a raw-typed banner list, or an error message.
 */
package com.lornelia.cloud.mode.callback;

import java.util.List;

/**
 * BannerLoader 的结果: 某个位置的横幅列表 (BannerInfo.BannerInfoDetial), 或出错信息.
 */
public interface BannerCallback {
    void onResult(Object result);

    void onSuccess(List banners);

    void onError(String msg);
}
