/*
 * Collects feedback text, an optional contact, and up to six image attachments, then submits them
 * as a ticket through a TicketPresenter. A send click creates the ticket directly when there are
 * no attachments. Otherwise it uploads the files returned by getUploadFileList first, and
 * onUploadAttachmentSuccess then passes the upload result to createTicket. getTicketParams
 * supplies the title and content for the ticket. The attachments list and the rows in attachLayout
 * are kept in step: onActivityResult adds to both and AttachmentRemoveListener removes from both.
 * The "from" intent extra picks the screen title, the hint, whether the contact field shows, and
 * the ticket title.
 */
package com.kf5.sdk.ticket.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kf5.sdk.R;
import com.kf5.sdk.system.base.BaseActivity;
import com.kf5.sdk.system.utils.PermissionUtils;
import com.kf5.sdk.system.mvp.presenter.BasePresenter;
import com.kf5.sdk.system.mvp.presenter.PresenterLoader;
import com.kf5.sdk.system.mvp.presenter.PresenterFactory;
import com.kf5.sdk.ticket.mvp.presenter.TicketPresenter;
import com.kf5.sdk.ticket.mvp.model.TicketRepository;
import com.kf5.sdk.ticket.mvp.view.TicketView;
import com.fennevia.util.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity<TicketPresenter, TicketView> implements View.OnClickListener, View.OnTouchListener, TicketView {

    private ImageView returnImg;
    private TextView titleView;
    private LinearLayout attachLayout;
    private EditText contentEt;
    private EditText contactEt;
    private TextView rightTextView;
    private Button submitBtn;
    private ImageView choiceImg;

    /**
     * Holds files in the order their rows appear. The chooser only opens while fewer than six are
     * held, and the gallery is asked for at most the remaining slots.
     */
    private List<File> attachments = new ArrayList<>();
    /**
     * One shared LayoutParams for every attachment row; the bottom margin is in pixels.
     */
    private LinearLayout.LayoutParams attachParams = null;

    /**
     * Records whether the send controls are currently enabled, so enabling happens once per change
     * from blank to non-blank.
     */
    private boolean hasContent = false;
    /**
     * Read in initWidgets and read again in getTicketParams to choose the ticket title.
     */
    private String fromType;

    /**
     * The camera option requires both permissions, while the gallery option only needs storage
     * write.
     */
    private String [] cameraPermissions = new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private String [] galleryPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected int getLayoutResId() {
        return R.layout.kf5_activity_feed_back;
    }

    @Override
    public android.support.v4.content.Loader<TicketPresenter> onCreateLoader(int id, Bundle args) {
        // The presenter is supplied through a Loader whose factory builds a TicketPresenter over
        // the shared TicketRepository instance.
        return new PresenterLoader<>(this, new PresenterFactory() {
            @Override
            public BasePresenter create() {
                return createPresenter();
            }

            public TicketPresenter createPresenter() {
                return new TicketPresenter(TicketRepository.getInstance());
            }
        });
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        attachLayout = (LinearLayout) findViewById(R.id.kf5_feed_back_image_layout);
        contentEt = (EditText) findViewById(R.id.kf5_feed_back_content_et);
        contactEt = (EditText) findViewById(R.id.kf5_feed_back_telephone_number_or_qq_et);
        // See onTouch: each field becomes focusable in touch mode on its first touch.
        contentEt.setOnTouchListener(this);
        contactEt.setOnTouchListener(this);
        contentEt.addTextChangedListener(new ContentWatcher());
        choiceImg = (ImageView) findViewById(R.id.kf5_feed_back_choice_img);
        choiceImg.setOnClickListener(this);
        attachParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        attachParams.bottomMargin = 1;
        returnImg = (ImageView) findViewById(R.id.kf5_return_img);
        returnImg.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.kf5_right_text_view);
        rightTextView.setOnClickListener(this);
        // Both send controls start disabled; ContentWatcher enables them once the content is
        // non-blank.
        rightTextView.setEnabled(false);
        submitBtn = (Button) findViewById(R.id.kf5_submit);
        submitBtn.setOnClickListener(this);
        submitBtn.setEnabled(false);
        titleView = (TextView) findViewById(R.id.kf5_title);


        fromType = getIntent().getStringExtra("from");

        // Only the suggestion mode shows the contact field. The question mode and any other or
        // missing value both use the question hint and differ only in title.
        if (fromType!=null && fromType.equals("feedback_suggest")) {
            titleView.setText(getResources().getString(R.string.kf5_feedback_suggest));
            contentEt.setHint(getResources().getString(R.string.kf5_feedback_suggest_hint_1));
            contactEt.setVisibility(View.VISIBLE);
        } else if(fromType!=null && fromType.equals("feedback_quesstion")){
            titleView.setText(getResources().getString(R.string.kf5_feedback_quesstion));
            contentEt.setHint(getResources().getString(R.string.kf5_feedback_quesstion_hint));
        }else{
            titleView.setText(getResources().getString(R.string.kf5_feedback));
            contentEt.setHint(getResources().getString(R.string.kf5_feedback_quesstion_hint));
        }
    }

    @Override
    public void onCreateTicketSuccess() {
        // TimerTask serves here only as a Runnable and is never scheduled. The broadcast, toast
        // and finish all run on the main thread.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                Intent intent=new Intent();
                // Notifies any receiver registered for this action that a new ticket exists,
                // before the screen closes.
                intent.setAction("com.kf5sdk.ticket.REFRESH");
                sendBroadcast(intent);

                showToast(getString(R.string.kf5_create_ticket_successfully));
                finish();
            }
        });
    }

    @Override
    public Map<String, String> getTicketParams() {
        Map<String, String> params = new ArrayMap<>();
        // Mirrors the title choice in initWidgets: only "feedback_suggest" gets the suggestion
        // title, and everything else, including null, gets the question title.
        if (fromType!=null && fromType.equals("feedback_suggest")) {
            params.put("title", getResources().getString(R.string.kf5_cloudpc_feedback_suggest));
        }else{
            params.put("title", getResources().getString(R.string.kf5_cloudpc_feedback_quesstion));
        }
        String phone="";
        if (!TextUtils.isEmpty(contactEt.getText())) {
            phone=contactEt.getText().toString();
        }
        // Content and contact are joined by one space, so "App crashes" and "12345" become "App
        // crashes 12345". With no contact, the content ends in a trailing space.
        params.put("content", contentEt.getText().toString()+" "+phone);
        return params;
    }

    @Override
    public void showError(int code, final String message) {
        // The base class handles the error first; the toast is then posted to the main thread.
        super.showError(code, message);
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    @Override
    public List<File> getUploadFileList() {
        // Returns the live list itself, so it reflects any additions or removals made before the
        // upload reads it.
        return attachments;
    }

    @Override
    public void onUploadAttachmentSuccess(final Map<String, String> params) {
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                // Passes the upload result on to ticket creation, unlike the no-attachment path,
                // which passes null.
                presenter.createTicket(params);
            }
        });
    }

    /**
     * Returns false so the EditText still handles the touch itself, placing the cursor and showing
     * the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.kf5_feed_back_content_et) {
            if (!contentEt.hasFocus()) {
                contentEt.setFocusableInTouchMode(true);
            }
        } else if (id == R.id.kf5_feed_back_telephone_number_or_qq_et) {
            if (!contactEt.hasFocus()) {
                contactEt.setFocusableInTouchMode(true);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button is handled before the network check, so the screen can be closed while
        // offline.
        if (id == R.id.kf5_return_img) {
            finish();
            return;
        }
        /**
         * 判断是否有网
         */
        if (!NetUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, getString(R.string.kf5_no_net), Toast.LENGTH_SHORT).show();
            return;
        }
        if (id == R.id.kf5_right_text_view || id == R.id.kf5_submit) {
            if(!NetUtil.isNetworkAvailable(activity)){
                showToast(getString(R.string.kf5_no_internet));
                return;
            }
            // With attachments, the ticket is only created after the upload succeeds, through
            // onUploadAttachmentSuccess.
            if (this.attachments.size() > 0) {
                isShowDialog = true;
                presenter.uploadAttachment();
                Log.d("BY", "FeedBackAct--uploadAttachment...");
            } else {
                isShowDialog = true;
                presenter.createTicket(null);
                Log.d("BY", "FeedBackAct--createTicket...");
            }
        } else if (id == R.id.kf5_feed_back_choice_img) {
            // Hides the keyboard so it does not cover the action sheet.
            PermissionUtils.hideSoftInput(activity,contentEt);
            showChoiceDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 17 and 19 are the ones passed to applyPermissions in showChoiceDialog. These cases
        // run whatever the resultCode is and return early. The camera or gallery opens only if the
        // permissions are now held.
        switch (requestCode){
            // camera permission request
            case 17:
                if(hasPermission(cameraPermissions)){
                    openCamera();
                }
                return;
            // gallery permission request
            case 19:
                if(hasPermission(galleryPermissions)){
                    // Requests only the free slots; with four files attached, at most two more are
                    // asked for.
                    openGallery(6 - attachments.size());
                }
                return;
        }
        // Both remaining request codes only matter when the called screen reports success.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // pictures picked from the gallery
                case 2:
                    if (data != null) {
                        try {
                            // Entries that are blank or point to a file that does not exist are
                            // skipped. Each accepted path adds one file and one row.
                            List<String> list = data.getStringArrayListExtra("select_result");
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    String path = list.get(i);
                                    if (!TextUtils.isEmpty(path)) {
                                        File file = new File(path);
                                        if (file.exists()) {
                                            attachments.add(file);
                                            // The row area appears with the first attachment, and
                                            // AttachmentRemoveListener hides it again when the
                                            // last one is removed.
                                            if (attachLayout.getVisibility() == View.GONE) {
                                                attachLayout.setVisibility(View.VISIBLE);
                                            }
                                            attachLayout.addView(createAttachmentView(file), attachParams);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // photo taken with the camera
                case 1:
                    try {
                        // Only a photo file that actually exists is attached; otherwise nothing
                        // changes.
                        if (cameraFile != null && cameraFile.exists()) {
                            attachments.add(cameraFile);
                            if (attachLayout.getVisibility() == View.GONE) {
                                attachLayout.setVisibility(View.VISIBLE);
                            }
                            attachLayout.addView(createAttachmentView(cameraFile), attachParams);
                            //通知媒体库更新文件夹
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(cameraFile);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    /**
     * Only afterTextChanged acts. Text made only of whitespace counts as empty, so "   " keeps
     * both send controls disabled.
     */
    private class ContentWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                if (!hasContent) {
                    hasContent = true;
                    submitBtn.setEnabled(true);
                    rightTextView.setEnabled(true);
                }
            } else {
                // Unlike the enabling branch, this runs on every edit that leaves the text blank;
                // repeated disabling has no further effect.
                hasContent = false;
                submitBtn.setEnabled(false);
                rightTextView.setEnabled(false);
            }
        }
    }

    /**
     * Past the limit, only a toast is shown. Each option opens the camera or gallery at once if
     * permissions are held. Otherwise it requests them with code 17 or 19, and onActivityResult
     * resumes from there.
     */
    private void showChoiceDialog() {
        if (attachments.size() < 6) {
            new com.kf5.sdk.system.widget.ActionSheetDialog(activity)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getString(R.string.kf5_from_camera), com.kf5.sdk.system.widget.ActionSheetDialog.SheetItemColor.Blue,
                            new com.kf5.sdk.system.widget.ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if(hasPermission(cameraPermissions)){
                                        openCamera();
                                    }else{
                                        applyPermissions(17,0,cameraPermissions);
                                    }
                                }
                            })
                    .addSheetItem(getString(R.string.kf5_from_gallery), com.kf5.sdk.system.widget.ActionSheetDialog.SheetItemColor.Blue,
                            new com.kf5.sdk.system.widget.ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if(hasPermission(galleryPermissions)){
                                        openGallery(6 - attachments.size());
                                    }else{
                                        applyPermissions(19,0,galleryPermissions);
                                    }
                                }
                            })
                    .show();
        } else {
            showToast(getString(R.string.kf5_file_limit_hint));
        }
    }

    /**
     * Binds one file to its row, so a single click removes both and keeps the list and the layout
     * in step.
     */
    private class AttachmentRemoveListener implements View.OnClickListener {
        private File file;
        private View view;

        public AttachmentRemoveListener(File file, View view) {
            this.file = file;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            attachLayout.removeView(view);
            // List.remove(Object) drops only the first equal File, so a file attached twice loses
            // just one entry per click.
            attachments.remove(file);
            if (attachments.size() == 0) {
                attachLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a row showing the file name, with a remove control wired to AttachmentRemoveListener.
     * The row is inflated without a parent, so its layout comes from attachParams when it is
     * added.
     */
    private View createAttachmentView(File file) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.kf5_upload_attach_item, null);
        TextView valueTxv = (TextView) view.findViewById(R.id.kf5_value);
        ImageView typeImg = (ImageView) view.findViewById(R.id.kf5_type_icon);
        TextView remove = (TextView) view.findViewById(R.id.kf5_scan);

        valueTxv.setText(file.getName());

        remove.setOnClickListener(new AttachmentRemoveListener(file, view));
        return view;
    }
}
