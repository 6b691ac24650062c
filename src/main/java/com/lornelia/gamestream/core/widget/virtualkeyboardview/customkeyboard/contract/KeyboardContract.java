package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.contract;

import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.ClassifyData;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.bean.KeyboardConfigNew;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.EventMessage;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.KeyTransparencyEvent;

import java.util.List;

/**
 * The keyboard store's and the keyboard editor's views, as their presenters drive them.
 */
public interface KeyboardContract {

    /**
     * The keyboard panel: a keyboard picked in a list, liked or collected.
     */
    interface KeyboardActionCallback {
        /**
         * tab, position and data are a KeyboardEvent's type, position and object, as
         * KeyboardPresenter hands them on.
         */
        void doSelectedTask(int tab, int position, Object data);

        void likeSuccess();

        void collectSuccess();

        void showToast(String content);
    }

    /**
     * The store's category list.
     */
    interface ClassifyView {
        void showLoding();

        void hideLoading();

        void setData(List<ClassifyData> data);

        void showToast(String msg);
    }

    /**
     * A paged list of keyboards: the user's own or collected ones.
     */
    interface MineView {
        void showLoading();

        void hideLoading();

        void setData(List<KeyboardConfigNew> data);

        void loadMoreFail();

        void refreshSelected(KeyboardConfigNew config);
    }

    /**
     * A paged list of keyboards found by a search.
     */
    interface SearchView extends MineView {
    }

    /**
     * The custom keyboard editor, told how saving and deleting went.
     */
    interface EditActionListener {
        void setKeyTransparency(KeyTransparencyEvent event);

        void setMenuHideShow(EventMessage event);

        void dismissSaveDlg(String message);

        /**
         * keyboardId lets the dialog refer to an already stored keyboard.
         */
        void showSaveTipDlg(String message, int keyboardId);

        void showDelTipDlg(String message, boolean isDelConfirmed);

        void showToast(String message);

        /**
         * The edit dialog, told whether the save went through.
         */
        interface SaveStateListener {
            void onSaveState(boolean success);
        }
    }
}
