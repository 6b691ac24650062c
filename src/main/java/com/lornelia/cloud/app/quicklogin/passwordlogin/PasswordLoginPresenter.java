/*
 * Logs in with a phone number and password for the password login view and turns the asynchronous
 * result into calls on that view.
 */
package com.lornelia.cloud.app.quicklogin.passwordlogin;

import com.lornelia.base.components.AppInfo;
import com.lornelia.cloud.mode.LoginMode;
import com.lornelia.cloud.wiget.dialog.MessageDialog2;
import com.lornelia.dlbaselib.util.SignUtil;

public class PasswordLoginPresenter implements PasswordLoginContract.Presenter {
    private PasswordLoginContract.View2 view;

    public PasswordLoginPresenter(PasswordLoginContract.View2 view) {
        this.view = view;
        // Registers itself with the view, which is how the fragment's presenter field gets set.
        this.view.setPresenter(this);
    }

    @Override
    public void bind() {

    }

    @Override
    public void unbind() {
    }

    @Override
    public void login(String phoneNumber, String password) {
        // The value returned by SignUtil.sign replaces the typed password before LoginMode.login2
        // is called.
        password = SignUtil.sign(password);
        LoginMode.login2(AppInfo.getContext(), phoneNumber, password, new LoginMode.LoginCallback() {
            @Override
            public void onResult(int statusCode, String result) {
                // Late results are dropped. Otherwise the overlay is hidden, and status 1 gives a
                // snackbar, 3 a dialog and 2 navigation home, while any other code does nothing
                // more.
                if (view.isActive()){
                    view.hideLoading();

                    if (statusCode == 1) {

                        view.showSnackbar(result, 2, -1);

                    } else if (statusCode == 3) {
                        MessageDialog2.show(view.getContext(), result);

                    } else if (statusCode == 2) {//登陆成功

                        view.navigateToHome(true);
                    }

                }
            }
        });


    }

    @Override
    public com.lornelia.cloud.core.mvp.View2 getView() {
        return view;
    }
}
