package com.lornelia.cloud.app.quicklogin.passwordlogin;

public interface PasswordLoginContract {
    /**
     * The view side also needs the getContext and hideLoading calls that the presenter makes on
     * it.
     */
    interface View2 extends com.lornelia.cloud.core.mvp.View2<Presenter> {
        void showSnackbar(String msg, int type, int duration);

        void navigateToHome(boolean isSuccess);

        boolean isActive();
    }

    interface Presenter extends com.lornelia.cloud.core.mvp.Presenter {
        void login(String phoneNumber, String password);
    }

}
