/*
 * Validates and submits a nickname change for a view it reaches through a weak reference, checking
 * that the view is still reachable before each use. bind must run before changeNickname because it
 * creates the API object and the response callback that changeNickname uses. changeNickname shows
 * a loading dialog and keeps the call. The callback dismisses the dialog on either outcome, and
 * unbind dismisses it and cancels the call. On success the cached user info gets the new name, and
 * the view's activity finishes with result code 20 and a "nickname" extra.
 */
package com.lornelia.cloud.app.accountinfo.modifynickname;

import android.app.Activity;
import android.content.Intent;

import com.lornelia.cloud.R;
import com.lornelia.cloud.api.callback.StringPairCallback;
import com.lornelia.cloud.api.userinfo.UserInfoApi;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.core.mvp.View2;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.wiget.dialog.LoadingDialog;
import com.fennevia.util.NetUtil;

import java.lang.ref.WeakReference;

import retrofit2.Call;

public class NicknamePresenterImpl implements NicknameContract.NicknamePresenter {
    private LoadingDialog loadingDialog;
    private UserInfoApi userApi;
    private StringPairCallback requestCallback;
    private Call request;
    private WeakReference<NicknameContract.NicknameView> viewRef;

    public NicknamePresenterImpl(NicknameContract.NicknameView view) {
        view.setPresenter(this);
        viewRef = new WeakReference<>(view);
    }

    @Override
    public View2 getView() {
        return viewRef.get();
    }

    @Override
    public void bind() {
        userApi = new UserInfoApi();
        initCallback();
    }

    private void initCallback() {
        requestCallback = new StringPairCallback() {
            @Override
            public void onInfo(String type, final String name) {//成功
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The response can arrive after the screen has gone, so the tip, the cache update
                // and the finish happen only while the view is still reachable.
                if (isViewAttached()) {
                    viewRef.get().showTip(type, 1, -1);
                    UserInfo info = AppCacheHelper.getUserInfo();
                    if (info != null) {
                        info.setNickname(name);
                        AppCacheHelper.saveUserInfo(info);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("nickname", name);
                    ((Activity) viewRef.get().getContext()).setResult(20, intent);
                    ((Activity) viewRef.get().getContext()).finish();
                }
            }

            @Override
            public void onResult(boolean isSucceed, String msg) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Only a true isSucceed shows msg as a tip; with false the dialog closes and
                // nothing else is shown.
                if (isSucceed && isViewAttached()) {
                    viewRef.get().showTip(msg, 2, -1);
                }
            }
        };
    }

    @Override
    public void unbind() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void changeNickname(String oldName, String newName) {
        // The checks run in order and only the first failing one shows its tip. Old "Tom" with new
        // "Tom" gives the same-name tip. An 11-character new name gives the too-long tip even when
        // it equals the old one. Old "" with new "" gives the same-name tip rather than the
        // empty-name tip.
        if (oldName != null && newName != null && isViewAttached()) {
            if (!NetUtil.isNetworkAvailable(viewRef.get().getContext())) {
                viewRef.get().showTip(viewRef.get().getContext().getString(R.string.no_net), 2, -1);
            } else if (newName.length() > 10) {
                viewRef.get().showTip(viewRef.get().getContext().getString(R.string.nick_toolong), 2, -1);
            } else if (oldName.equals(newName)) {
                viewRef.get().showTip(viewRef.get().getContext().getString(R.string.change_nickname_same), 2, -1);
            } else if (newName.equals("")) {
                viewRef.get().showTip(viewRef.get().getContext().getString(R.string.input_new_nickname), 2, -1);
            } else {
                // The dialog is created on the first valid attempt and reused for later ones.
                if (loadingDialog == null) loadingDialog = new LoadingDialog(viewRef.get().getContext());
                loadingDialog.show();
                request = userApi.changeNickname(newName, requestCallback);

            }

        }
    }

    private boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }
}
