/*
 * Pairs a nickname presenter that takes the old and new names with a view that can show a styled
 * tip.
 */
package com.lornelia.cloud.app.accountinfo.modifynickname;

import com.lornelia.cloud.core.mvp.Presenter;
import com.lornelia.cloud.core.mvp.View2;

public interface NicknameContract {
    //负责更改昵称
    interface NicknamePresenter extends Presenter {
        void changeNickname(String oldName, String newName);
    }

    interface NicknameView extends View2<NicknamePresenter> {
        void showTip(String msg, int style, int duration);
    }
}
