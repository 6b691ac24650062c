/*
 * Asks the server whether the novice guide should be shown and passes back a status. The
 * parameters are signed, then the whole map is encrypted under the "officalNetworkSecret" key; the
 * reply's data field is decrypted and parsed as JSON into ApiResponse<SimpleResult>. A usable
 * reply goes to onMessages with the inner status; every failure path, transport errors included,
 * calls onResult(-1, false, "").
 */
package com.lornelia.cloud.api.request;

import com.lornelia.cloud.api.callback.IntResultCallback;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.bean.SimpleResult;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 对新手的一段指引
 *
 */

public class NoviceGuideRequest {

    public Call requestNoviceGuide(final IntResultCallback callback) {
        Map<String, String> params = new HashMap<>( 2 );
        params.put( "client_type", "1" );
        // auth is added before encryption, so the signature travels inside the encrypted payload.
        params.put( "auth", SignUtil.sign( ParamSigner.join( params ) ) );

        Call<BaseEncryptData> call = ApiFactory.getYunApi().isShowNoviceGuide( SignUtil.encrypt( params, "officalNetworkSecret" ) );
        call.enqueue( new Callback<BaseEncryptData>() {
            @Override
            public void onResponse( Call<BaseEncryptData> call, Response<BaseEncryptData> response ) {
                if (callback==null)return;
                if (!response.isSuccessful() || response.body()==null || response.body().getData()==null){
                    callback.onResult( -1, false, "" );
                    return;
                }
                String data = SignUtil.decrypt( response.body().getData(), "officalNetworkSecret" );
                // A null decryption result is handled like a bad response.
                if (data == null) {
                    callback.onResult( -1, false, "" );
                    return;
                }
                // The TypeToken keeps the generic type so Gson builds SimpleResult rather than a
                // plain map.
                ApiResponse<SimpleResult> dataResponse = new Gson().fromJson( data, new TypeToken< ApiResponse<SimpleResult> >(){}.getType() );
                if (dataResponse.isSuccess() && dataResponse.getData() != null) {
                    // Passes the status of the inner SimpleResult, not the outer response status.
                    callback.onMessages( dataResponse.getData().getStatus() );
                } else {
                    callback.onResult( -1, false, "" );
                }
            }

            @Override
            public void onFailure( Call<BaseEncryptData> call, Throwable t ) {
                if (callback!=null)
                callback.onResult( -1, false, "" );
            }
        } );
    return call;
    }
}
