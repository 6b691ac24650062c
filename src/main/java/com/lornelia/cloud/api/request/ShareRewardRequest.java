/*
 * Asks the server about the share reward state with a signed event parameter, sent encrypted under
 * the "officalNetworkSecret" key. The reply is decrypted by CryptoUtil and reduced to one boolean
 * for the FinishCallback. The returned Call lets the caller cancel the request.
 */
package com.lornelia.cloud.api.request;

import com.lornelia.cloud.api.callback.FinishCallback;
import com.lornelia.cloud.bean.BaseEncryptData;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.mode.ApiResponse;
import com.lornelia.cloud.util.CryptoUtil;
import com.lornelia.dlbaselib.util.ParamSigner;
import com.lornelia.dlbaselib.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 判断用户是否下载分享奖励
 *
 */

public class ShareRewardRequest {

    public Call requestShareReward( final FinishCallback callback){
        Map<String, String> params = new HashMap<>( 2 );
        params.put( "event", "shareReward" );
        params.put( "auth", SignUtil.sign( ParamSigner.join( params ) ) );
        Call<BaseEncryptData> call = ApiFactory.getYunApi().putforwardState( SignUtil.encrypt( params, "officalNetworkSecret" ) );
        call.enqueue( new Callback<BaseEncryptData>() {
            @Override
            public void onResponse( Call<BaseEncryptData> call, Response<BaseEncryptData> response ) {
                // A null callback, response or body ends here with no callback.
                if (callback==null || response==null || response.body()==null)return;
                ApiResponse result = CryptoUtil.decryptResponse( response.body(), "officalNetworkSecret" );
                // A reply that CryptoUtil cannot turn into a result is dropped without notifying
                // the caller.
                if (result==null)return;
                // The boolean passed on is exactly result.isSuccess(): a server-side failure gives
                // false, success gives true.
                if (!result.isSuccess())
                    callback.onResult(false);
                else
                    callback.onResult(true);
            }

            @Override
            public void onFailure( Call<BaseEncryptData> call, Throwable t ) {

            }
        } );
        return call;

    }
}
