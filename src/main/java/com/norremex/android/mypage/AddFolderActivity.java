/*
 * Lets the user name an album folder, either creating a new one or renaming an existing one, and
 * posts that name to the server. onCreate reads the mode from the launching intent into fields.
 * relogin then binds the views, sets the title and attaches a watcher that caps the name at 50
 * characters and toggles the title-bar button. Tapping that button sends a save or an update
 * request depending on isEdit. A confirmed result sets RESULT_OK and closes the screen, while a
 * rejected one shows the server message under the field.
 */
package com.norremex.android.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.membership.LoginInfo;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.BaseResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentTitleArea;
import com.norremex.android.util.LoadingDialog;
import com.norremex.android.util.ToastUtil;

public class AddFolderActivity extends BaseActivity {

    public static final int REQUEST_CODE_ALBUM = 0x9000;
    private final String tag = getClass().getSimpleName();

    private ComponentTitleArea titleArea;
    private EditText nameInput;
    private TextView errorText;

    /**
     * -1 means no album; it is only read in edit mode, where it is sent as albumId.
     */
    private long albumId = -1;
    private boolean isEdit = false;
    private String albumName = "";
    /**
     * Album type sent on create; it is overwritten by the albumType extra whenever the intent is
     * not in edit mode.
     */
    private String albumType = "MY";

    /**
     * Created lazily on the first request and reused by both save and update.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_folder);
        Intent intent = getIntent();
        if (intent != null) {
            // Edit mode takes the album id and current name, while create mode takes only the
            // album type, so in create mode albumId stays -1 and albumName stays empty.
            isEdit = intent.getBooleanExtra("isEdit", false);

            if (isEdit) {
                albumId = intent.getLongExtra("albumId", -1);
                albumName = intent.getStringExtra("albumName");

            } else {
                albumType = intent.getStringExtra("albumType");
            }
        }

        // Views are bound only after the mode fields are set, because relogin picks the title and
        // the prefilled text from them.
        relogin();
    }

    private void relogin() {
        titleArea = (ComponentTitleArea) findViewById(R.id.add_folder_toolbar);
        nameInput = (EditText) findViewById(R.id.add_folder_name);
        errorText = (TextView) findViewById(R.id.add_folder_error);
        if (isEdit) {
            titleArea.setmTxtMiddleTitle(getString(R.string.my_pick_add_folder_modify));

        } else {
            titleArea.setmTxtMiddleTitle(getString(R.string.my_pick_add_folder));

        }

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables the confirm button, so only a non-empty name can be
                // submitted from the title bar.
                if (s.toString().length() == 0) {
                    titleArea.setTextBtnEnabled(false);
                } else {
                    titleArea.setTextBtnEnabled(true);

                    try {
                        CommonUtils.logDebug(tag, "Album name length : " + s.toString().length());
                        // Changing the Editable here calls this watcher again, so text pasted
                        // beyond 50 characters loses one trailing character per pass until 50
                        // remain; 53 characters, for example, give three nested deletions.
                        if (s.toString().length() > 50) {
                            s.delete(s.length() - 1, s.length());
                            // The error is shown after the delete returns, because the nested pass
                            // at exactly 50 characters hides it; reversing these steps would leave
                            // it hidden.
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(getString(R.string.my_pick_add_folder_limit));

                        } else {
                            errorText.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        titleArea.setOnTextBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only names are rejected here, but the untrimmed text is what gets
                // sent.
                if (!nameInput.getText().toString().trim().equals("")) {

                    if (isEdit) {
                        updateAlbum();

                    } else {
                        saveAlbum();
                    }

                } else {
                    errorText.setText(getString(R.string.album_albumname_empty));
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting the text after the watcher is attached runs the watcher, so the button state
        // matches the prefilled name from the start.
        nameInput.setText(albumName);
    }

    /**
     * Creates the album from the user id, the typed name and the album type. The loading dialog
     * stays up until either callback dismisses it.
     */
    private void saveAlbum() {
        HttpRequest request = new HttpRequest(AddFolderActivity.this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("albumName", nameInput.getText().toString());
        request.addParam("albumType", albumType);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(AddFolderActivity.this);
        }
        loadingDialog.show();

        request.start("https://api.videoapp.example/api/v1/album/save", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseResponse data = VGsonParser.parse(response, BaseResponse.class);
                // An unparsable response leaves the screen open with no message, and only the
                // dialog is dismissed.
                if (data != null) {
                    if (VGsonParser.checkResult(data)) {
                        // RESULT_OK tells the launching screen that a folder was added before this
                        // one closes.
                        setResult(Activity.RESULT_OK);
                        finish();

                    } else {
                        errorText.setText(data.message);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                CommonUtils.logDebug(tag, "requestSaveAlbum() failed : " + error);
                // Transport errors go to a toast instead of the inline error text.
                ToastUtil.showToast(AddFolderActivity.this, error);
                super.onError(error);
            }
        });
    }

    /**
     * Same flow as saveAlbum, but it sends albumId in place of albumType so the server updates the
     * existing album's name.
     */
    private void updateAlbum() {
        HttpRequest request = new HttpRequest(AddFolderActivity.this);
        request.addParam("uno", LoginInfo.getInstance().uno);
        request.addParam("albumName", nameInput.getText().toString());
        request.addParam("albumId", String.valueOf(albumId));

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(AddFolderActivity.this);
        }
        loadingDialog.show();

        request.start("https://api.videoapp.example/api/v1/album/update", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseResponse data = VGsonParser.parse(response, BaseResponse.class);
                if (data != null) {
                    if (VGsonParser.checkResult(data)) {
                        setResult(Activity.RESULT_OK);
                        finish();

                    } else {
                        errorText.setText(data.message);
                        errorText.setVisibility(View.VISIBLE);
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(response);
            }

            @Override
            public void onError(String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                CommonUtils.logDebug(tag, "requestUpdateAlbum() failed : " + error);
                ToastUtil.showToast(AddFolderActivity.this, error);
                super.onError(error);
            }
        });
    }
}
