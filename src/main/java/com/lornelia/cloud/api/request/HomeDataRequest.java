/*
 * Builds three signed home-page requests: text banners, often-used products and service kinds.
 * Each method fills a HashMap, adds auth as the signature of the entries already present, enqueues
 * the Call and returns it so the caller can cancel it. Responses are sorted into data delivery,
 * server-side failure with a message, or transport failure, and passed to the given callback.
 * requestServiceKinds also sends a cached modify time and falls back to cached kinds when the
 * server reports no change.
 */
package com.lornelia.cloud.api.request;

import android.text.TextUtils;

import com.lornelia.base.components.AppInfo;
import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.App;
import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.AdTextCallback;
import com.lornelia.cloud.api.callback.ProductsCallback;
import com.lornelia.cloud.api.callback.ServiceKindsCallback;
import com.lornelia.cloud.bean.AdText;
import com.lornelia.cloud.bean.KindsData;
import com.lornelia.cloud.bean.ProductCode;
import com.lornelia.cloud.bean.Products;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.fennevia.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取主页数据的请求
 *
 */

public class HomeDataRequest {

    public Call requestAdText(final AdTextCallback adTextCallback) {
        Map<String, String> params = new HashMap<>( 4 );
        params.put( "op_type", "get_textBannerList" );
        params.put( "last_modify_time", "" );
        // Logged-in users get visual group 1, everyone else 2.
        params.put( "visual_group", UserUtil.isLoggedIn()?"1" : "2" );
        params.put( "auth", SignUtil.sign( ParamSigner.join( params ) ) );
        Call<ApiResponse< List<AdText> >> call = ApiFactory.getYunApi().getAdText(params );
        call.enqueue( new Callback<ApiResponse<List<AdText>>>() {
            @Override
            public void onResponse( Call<ApiResponse<List<AdText>>> call, Response<ApiResponse<List<AdText>>> response ) {
                // This branch checks adTextCallback for null before calling it, as the other
                // branches do.
                if (!response.isSuccessful() || response.body()==null){
                    if (adTextCallback!=null)
                        adTextCallback.onResult( true, AppInfo.getContext().getString( R.string.server_err ) );
                    return;
                }
                ApiResponse<List<AdText>> result = response.body();
                if (adTextCallback!=null){
                    if (result.isSuccess()){
                        adTextCallback.onResponse( result.getData(),result );
                    }else {
                        // A server-side failure reports true first with the server's message.
                        adTextCallback.onResult( true,result.getMsg() );
                    }
                }
            }

            @Override
            public void onFailure( Call<ApiResponse<List<AdText>>> call, Throwable t ) {
                if (adTextCallback!=null)
                    adTextCallback.onResult( false,DLException.getException( App.getInstance(),t ).getExceptionMsg() );
            }
        } );
        return call;
    }

    public Call requestOftenUsedProducts(  String type, String uname, String token, int versioncode, final ProductsCallback callback){
        Map<String,String> params = new HashMap<>(  );
        // Only the exact type "visitor" takes the yun API branch; any other value, including null,
        // takes the member branch.
        boolean isYun = "visitor".equals( type );
        // Declared raw because the two branches enqueue calls with different response types.
        Call call;
        if (isYun){
            params.put( "op_type", "get_commonproList");
            params.put( "source", "1" );
            params.put( "device", "2" );
            params.put( "auth", SignUtil.sign( ParamSigner.join( params ) ) );
            call = ApiFactory.getYunApi().getOfenUsedProducts( params);
            call.enqueue( new Callback<ApiResponse<List<Products>>>() {
                @Override
                public void onResponse( Call<ApiResponse<List<Products>>> call, Response<ApiResponse<List<Products>>> response ) {
                    if (callback==null)return;
                    if (!response.isSuccessful() || response.body()==null){
                        callback.onResult( true, AppInfo.getContext().getString( R.string.server_err ) );
                        return;
                    }
                    ApiResponse<List<Products>> result = response.body();
                    if (result.isSuccess()){
                        // The visitor branch delivers full Products through onProducts.
                        callback.onProducts( result.getData() );
                    }else{
                        callback.onResult( true, result.getMsg() );
                    }
                }

                @Override
                public void onFailure( Call<ApiResponse<List<Products>>> call, Throwable t ) {
                    if (callback!=null)
                        callback.onResult( false, DLException.getException( App.getInstance(),t ).getExceptionMsg() );
                }
            } );
        }else{
            // These member-branch values, including Accept-Encoding, sit in the parameter map, so
            // all of them are part of the signed string.
            params.put( "Accept-Encoding","gzip, deflate" );
            params.put( "uname",uname );
            params.put( "token",token );
            params.put( "mark","1" );
            params.put( "view","index" );
            params.put( "versioncode",versioncode+"" );
            params.put( "auth", SignUtil.sign( ParamSigner.join( params ) ) );
            call = ApiFactory.getApi().getOfenUsedProducts( params);
            call.enqueue( new Callback<ApiResponse<List<ProductCode>>>() {
                @Override
                public void onResponse( Call<ApiResponse<List<ProductCode>>> call, Response<ApiResponse<List<ProductCode>>> response ) {
                    if (callback==null)return;
                    if (!response.isSuccessful() || response.body()==null){
                        callback.onResult( true, AppInfo.getContext().getString( R.string.server_err ) );
                        return;
                    }
                    ApiResponse<List<ProductCode>> result = response.body();
                    if (result.isSuccess()){
                        // The status is compared as text: a successful reply with status 102
                        // becomes "102" and calls onStart instead of delivering the codes.
                        if ("102".equals("" + result.getStatus())){
                            callback.onStart();
                        }else {
                            callback.onProductCodes( result.getData() );
                        }

                    }else{
                            // In the member branch a server-side failure calls onFinish and passes
                            // no message, unlike the visitor branch.
                            callback.onFinish();
                    }
                }

                @Override
                public void onFailure( Call<ApiResponse<List<ProductCode>>> call, Throwable t ) {
                    // Logged under the "dev" tag before the readable message is reported.
                    Logger.log( "dev","getOfenUsed Member err:" + t.getMessage() );
                    if (callback!=null)
                        callback.onResult( false, DLException.getException( App.getInstance(),t ).getExceptionMsg() );
                }
            } );
        }
        return call;

    }

    public Call requestServiceKinds(  String type, String uname, final ServiceKindsCallback callback) {
        Map<String,String> params = new HashMap<>(  );
        params.put( "op_type", "get_servicesList" );
        // Always asks for the first page of eight kinds, with get_whole set.
        params.put( "pagesize", "8" );
        params.put( "page", "0" );
        params.put( "source", "1" );
        params.put( "device", "2" );
        params.put( "get_whole", "1" );
        // versi_type is sent only when that value is non-empty.
        if (!TextUtils.isEmpty( App.getEmptyString() )) {
            params.put( "versi_type", App.getEmptyString() );
        }
        // The cached modify time lets the server answer 101 when the kinds are unchanged.
        params.put( "last_modify_time", AppCacheHelper.getLastModifyTime( AppCacheHelper.getKindsKey() ) );
        // The username is added only for the type "member".
        if ("member".equals(type) ){
            params.put( "username", uname );
        }
        params.put( "auth", SignUtil.sign( ParamSigner.join( params ) ) );
        Call<KindsData> call = ApiFactory.getYunApi().getServiceKinds( params);
        call.enqueue( new Callback<KindsData>() {
            @Override
            public void onResponse( Call<KindsData> call, Response<KindsData> response ) {
                if (callback==null)return;
                if (!response.isSuccessful() || response.body()==null){
                    callback.onResult( true, AppInfo.getContext().getString( R.string.server_err ) );
                    return;
                }
                KindsData result = response.body();
                if (result.isSuccess()){
                    // Status 100 with data delivers fresh kinds with the result; 101 delivers the
                    // cached kinds with null instead of a result; any other success status reports
                    // server_err.
                    if (result.getStatus() == 100 && result.getData()!=null){
                        callback.onKinds( result.getData(),result );
                    }else if (result.getStatus() == 101){
                        // On 101 with no cached kinds or cached data, no callback is made.
                        if(AppCacheHelper.getKinds()!=null && AppCacheHelper.getKinds().getData()!=null)
                            callback.onKinds( AppCacheHelper.getKinds().getData(),null );
                    }else{
                        callback.onResult( true, AppInfo.getContext().getString( R.string.server_err ) );
                    }
                }else{
                    callback.onResult( true, result.getMsg() );
                }
            }

            @Override
            public void onFailure( Call<KindsData> call, Throwable t ) {
                // Every transport failure is reported as net_timeOut with true first, whatever the
                // actual cause.
                if (callback!=null)
                    callback.onResult( true, AppInfo.getContext().getString( R.string.net_timeOut ) );
            }
        } );
    return call;

    }
}
