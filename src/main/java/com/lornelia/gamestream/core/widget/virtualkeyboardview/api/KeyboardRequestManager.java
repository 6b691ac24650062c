/*
 * Starts keyboard-layout network requests and keeps a handle on each one so it can be cancelled
 * later. Every request method builds a new KeyboardApi, passes its arguments and listener through,
 * and stores the returned Retrofit Call in a static map under the listener's toString() value.
 * cancelRequestByTag looks up that same key. The map and the single instance are shared by all
 * callers, and a request must be started before its tag can cancel anything.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.api;

import android.util.Log;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.ClassifyListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.CollectKeyboardListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.CollectKeyboardsListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.LikeKeyboardListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.MyKeyboardListListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.RecordUseListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.SearchKeyboardsListener;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.api.listener.UploadCallback;

import java.util.HashMap;

import retrofit2.Call;

public class KeyboardRequestManager {
    /**
     * Maps each tag to the last Call started with it. A second request made with the same listener
     * replaces the earlier entry, so only the newest Call for that tag can be cancelled here.
     * Entries stay in the map after the call completes.
     */
    private static HashMap<String, Call> callMap = new HashMap<>();
    private static KeyboardRequestManager instance;

    private KeyboardRequestManager(){}

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static KeyboardRequestManager getInstance() {
        if (instance==null) {
            instance = new KeyboardRequestManager();
        }
        return instance;
    }

    /**
     * The method name only feeds the two log lines; only the tag decides where the Call is stored.
     */
    private void saveCall(String tag, Call call,String method) {
        Log.d("OkHttpManager","mehtod : "+method);
        Log.d("BY000","mehtod : "+method);
        callMap.put(tag, call);
    }

    /**
     * An unknown tag does nothing. The entry stays in the map after cancel, so repeating the same
     * tag calls cancel on the same Call again.
     */
    public void cancelRequestByTag(String tag) {
        if (callMap.get(tag)!=null) {
            callMap.get(tag).cancel();
        }
    }

    /**
     * The tag is the listener's toString(), so a caller cancels this request with
     * cancelRequestByTag(classifyListener.toString()). A null listener fails at toString() once
     * doClassifyList returns.
     */
    public void getClassifyList(String token, ClassifyListener classifyListener) {
        Call call = new KeyboardApi().doClassifyList( token, classifyListener);
        saveCall(classifyListener.toString(),call,"getClassifyList");
    }

    public void getMyKeyboardList(String token, String userIsLogin, MyKeyboardListListener myKeyboardListListener) {
        Call call = new KeyboardApi().doMyKeyboardList(token, userIsLogin, myKeyboardListListener);
        saveCall(myKeyboardListListener.toString(),call,"getMyKeyboardList");
    }

    public void uplaodKeyboard(String token, String userIsLogin, String title, int sort_id,
                                      int type_id, String favor, String remark, String keyboardTags,
                                      String language,String arrKeys,String extra, UploadCallback uploadCallback) {
        String keys;
        // "-1" means no key list and is sent as an empty string; any other value is sent
        // unchanged. A null arrKeys throws here, before any request is made.
        if (arrKeys.equals("-1")) {
            keys = "";
        } else {
            keys = arrKeys;
        }
        Call call = new KeyboardApi().doUploadKeyboard(token,userIsLogin,title, sort_id, type_id, favor,
                remark, keyboardTags,language, keys, extra, uploadCallback);
        saveCall(uploadCallback.toString(),call,"uplaodKeyboard");
    }

    public void getCollectKeyboards(String language, int type_id, CollectKeyboardsListener collectKeyboardsListener) {
        Call call = new KeyboardApi().getCollectKeyboards(language,type_id,collectKeyboardsListener);
        saveCall(collectKeyboardsListener.toString(),call,"getCollectKeyboards");
    }

    public void getSearchKeyboards(String language, String userType, String keywords, String uid,
                                     SearchKeyboardsListener searchKeyboardsListener) {
        Call call = new KeyboardApi().doSearchKeyboards(language, userType, keywords, uid,searchKeyboardsListener);
        saveCall(searchKeyboardsListener.toString(),call,"getSearchKeyboards");
    }

    /**
     * 收藏按键方案线上
     */
    public void collectKeyboard(String language, String uid, String keyboardId, CollectKeyboardListener collectKeyboardListener) {
        Call call = new KeyboardApi().doCollectKeyboard(language, uid, keyboardId, collectKeyboardListener);
        saveCall(collectKeyboardListener.toString(),call,"doCollectKeyboard");
    }

    /**
     * 点赞按键方案
     */
    public void likeKeyboard(String language, String uid, String keyboardId, LikeKeyboardListener keyboardListListener) {
        Call call = new KeyboardApi().doLikeKeyboard(language, uid, keyboardId, keyboardListListener);
        saveCall(keyboardListListener.toString(),call,"likeKeyboard");
    }

    /**
     * 上报使用
     */
    public void recordUse(String language, String uid, RecordUseListener recordUseListener) {
        Call call = new KeyboardApi().doRecordUse(language, uid, recordUseListener);
        saveCall(recordUseListener.toString(),call,"recordUseNum");
    }

}
