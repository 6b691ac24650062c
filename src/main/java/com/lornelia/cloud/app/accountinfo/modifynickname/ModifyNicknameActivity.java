/*
 * Edits the user's nickname: the field is pre-filled from the "nickname" intent extra, and the
 * title bar's right button passes the original and the trimmed new name to NicknamePresenterImpl.
 * The presenter validates the name, calls the server and reports back through showTip, and on
 * success it sets result code 20 and finishes this activity. The presenter is created and bound in
 * initData before the button can be pressed. It is unbound in onDestroy to close its dialog and
 * cancel its request.
 */
package com.lornelia.cloud.app.accountinfo.modifynickname;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lornelia.base.widget.dlsnakbar.DLSnackbar;
import com.lornelia.cloud.R;
import com.lornelia.cloud.core.base.BaseAcitivity;
import com.lornelia.cloud.core.common.AppUtils;
import com.lornelia.cloud.core.common.component.titlebar.DLTitleBar;
import com.lornelia.cloud.util.ClickUtil;

public class ModifyNicknameActivity extends BaseAcitivity implements TextWatcher, NicknameContract.NicknameView {

    @BindView(R.id.title_bar)
    DLTitleBar mTitleBar;
    @BindView(R.id.modifyNicknameAct_loading_target)
    ViewGroup mLoadingTarget;
    @BindView(R.id.modifyNicknameAct_delete)
    ImageView mDelete;
    @BindView(R.id.modifyNicknameAct_nickname)
    EditText mEditNickName;
    private NicknameContract.NicknamePresenter presenter;
    /**
     * Holds the name the screen opened with and is not reassigned afterwards, so each
     * changeNickname call compares the input against that starting name; it stays empty when the
     * extra is missing or empty.
     */
    private String nickname = "";

    @Override
    protected View getLoadingTarget() {
        return mLoadingTarget;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_nickname;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        getTitleBar().getmTvRight().setTextColor(getResources().getColor(R.color.black));
        getTitleBar().getmTvRight().setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dipToPx(this, 14.0F));
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("nickname"))) {
            nickname = getIntent().getStringExtra("nickname");
        }
        // The listener is attached before setText, so the initial text already passes through
        // onTextChanged and sets the delete icon's visibility.
        mEditNickName.addTextChangedListener(this);
        mEditNickName.setText(nickname);
        mEditNickName.setSelection(mEditNickName.getText().toString().length());//设置光标在最后
        // The constructor hands itself to this activity through showData, which sets presenter;
        // bind on the next line relies on that.
        new NicknamePresenterImpl(this);
        presenter.bind();
        getTitleBar().getmTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //避免重复点击
                if (ClickUtil.isFastClick())
                    return;
                // Trimming here means input of only spaces reaches the presenter as an empty
                // string, which gets the enter-a-new-name tip unless the original name was also
                // empty.
                presenter.changeNickname(nickname, mEditNickName.getText().toString().trim());
            }
        });
    }

    @Override
    public void onDataRefresh(int flag) {

    }


    @OnClick(R.id.modifyNicknameAct_delete)
    public void deleteClicked() {
        // Clearing the text fires onTextChanged, which hides this delete icon again.
        mEditNickName.setText("");
    }

    @Override
    public void setPresenter(NicknameContract.NicknamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mEditNickName.getText().toString().equals("")) {
            mDelete.setVisibility(View.GONE);
        } else {
            mDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void showTip(String info, int status, int duration) {
        // status selects a predefined snackbar style; the presenter passes 1 after a successful
        // change and 2 for its warnings.
        DLSnackbar.make(getWindow().getDecorView(), info, duration)
                .setPreDefinedStyle(status)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unbind();
        }
    }


}
