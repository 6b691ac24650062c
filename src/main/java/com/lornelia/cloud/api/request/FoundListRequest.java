/*
 * Fetches the discover list asynchronously and reports it to a FoundCallback. The request carries
 * the cached last modify time for "Found_Key", which lets the server answer that nothing has
 * changed; the auth value signs the joined parameters. The returned Call lets the caller cancel
 * the request. A null callback means responses are dropped.
 */
package com.lornelia.cloud.api.request;

import com.lornelia.base.io.exception.DLException;
import com.lornelia.cloud.App;
import com.lornelia.cloud.api.callback.FoundCallback;
import com.lornelia.cloud.bean.Found;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取发现列表
 */

public class FoundListRequest {

    public Call requestFound(final FoundCallback callback) {
        Map<String , String > param=new HashMap<>( 5 );
        param.put( "op_type", "get_discoverList" );
        param.put( "video_listType","1" );
        param.put( "mark","21" );
        param.put( "last_modify_time", AppCacheHelper.getLastModifyTime( "Found_Key" ) );
        // auth is computed over the four entries above, so it has to be put last; anything added
        // after this line would not be covered by the signature.
        param.put( "auth", SignUtil.sign( ParamSigner.join( param ) ) );
        Call<ApiResponse<List<Found>>> call = ApiFactory.getYunApi().getFound( param );
        call.enqueue( new Callback<ApiResponse<List<Found>>>() {
            @Override
            public void onResponse( Call<ApiResponse<List<Found>>> call, Response<ApiResponse<List<Found>>> response ) {
                if (callback==null)return;
                if (!response.isSuccessful() || response.body()==null){
                    // An HTTP error or empty body reports false first with an empty message.
                    callback.onResult( false,true,"" );
                    return;
                }
                ApiResponse<List<Found>> result = response.body();
                if (!result.isSuccess()){
                    // A server-side failure reports true first, together with the server's own
                    // message.
                    callback.onResult( true,true,result.getMsg() );
                    return;
                }
                // Status 100 delivers fresh data; 101 (nothing changed since the cached copy's
                // modify time) reuses the cached list and passes null as the response.
                if (result.getStatus() == 100){
                    callback.onResponse( result.getData() ,result );
                }else if (result.getStatus() == 101 && AppCacheHelper.getFound() != null){
                    callback.onResponse( AppCacheHelper.getFound(), null );
                }
            }
            @Override
            public void onFailure( Call<ApiResponse<List<Found>>> call, Throwable t ) {
                if (callback!=null)
                    callback.onResult( false,true, DLException.getException( App.getInstance(),t ).getExceptionMsg() );
            }
        } );
        return call;
    }

}
