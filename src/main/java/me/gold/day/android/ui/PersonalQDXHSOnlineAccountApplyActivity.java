/*
 * Collects the final step of an online account application: bank name, account number, a chosen
 * security question and answer, and three identity photos. These are merged with the fields
 * carried in the launching intent's extras and submitted. Each photo slot moves through three
 * stages that are tracked on buttons. Its choose button gets the local path as a tag once a
 * picture is picked or taken. Its commit button uploads that path and keeps the returned URL as
 * its tag, and the next button refuses to submit until all three URL tags exist. Background calls
 * run in AsyncTasks whose callbacks write this activity's fields and views, and a successful
 * submit opens a success screen whose OK result finishes this activity with OK.
 */
package me.gold.day.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.gold.day.config.AppConfig;
import cn.gold.day.entity.response.CommonResponse;
import cn.gold.day.entity.response.CommonResponse4List;
import cn.gold.day.res.R;
import cn.gold.day.util.JsonHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.entity.QDMibaoQuestion;
import me.gold.day.android.entity.QDStringMessage;
import me.gold.day.android.image.ImageOptionsProvider;
import me.gold.day.android.image.photochoice.PhotoSelectActivity;
import me.gold.day.android.image.photochoice.loader.LocalImageLoader;
import me.gold.day.android.service.AccountService;
import me.gold.day.android.service.AreaService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上开户-提交资料
 */
public class PersonalQDXHSOnlineAccountApplyActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * REQUEST_PICK_PHOTO and REQUEST_RESELECT_PHOTO both open PhotoSelectActivity; the reselect
     * code also resets the slot's commit button, and REQUEST_ACCOUNT_SUCCESS is the code used for
     * the success screen.
     */
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_PICK_PHOTO = 4;
    public static final int REQUEST_RESELECT_PHOTO = 5;
    public static final int REQUEST_ACCOUNT_SUCCESS = 3;
    /**
     * Relative to the external storage root; getCachePath creates it for camera output and
     * onDestroy deletes the plain files inside it.
     */
    public static final String CACHE_DIR = "/touzile/cache/account/";

    /**
     * Self reference used as the Context inside the inner task classes and dialog builders.
     */
    private PersonalQDXHSOnlineAccountApplyActivity activity;
    private Button nextButton;
    private ImageView codeImage;
    /**
     * Parallel to editKeys: the trimmed text of editIds[i] is stored in params under editKeys[i],
     * so both arrays must keep the same length and order.
     */
    private int[] editIds = new int[] { R.id.edit_bank_name, R.id.edit_bank_number, R.id.edit_mibao_answer };
    private String[] editKeys = new String[] { "bank_name", "bank_account", "answer" };
    /**
     * Extras of the launching intent, read for mobile, custom_name, identity and source and
     * written with this screen's values; when null, the next button skips validation and ends the
     * activity.
     */
    private Bundle params = null;
    /**
     * Only these keys are copied from params into paramMap; a key absent from params is silently
     * left out rather than rejected, and the third photo travels under pic4.
     */
    private String[] requiredKeys = new String[] { "custom_name", "mobile", "identity", "address" ,"province","city" ,
    		"pic1" , "pic2" , "pic4" , "bank_name" , "bank_account"  , "id_question" , "answer" };
    /**
     * Kept across clicks, so entries from an earlier submit attempt stay in the map for the next
     * one.
     */
    private Map<String, String> paramMap = new HashMap<String, String>();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    Button mibaoButton;
    /**
     * Stays null until QuestionLoadTask succeeds, and is assigned on the background thread.
     */
    List<QDMibaoQuestion> questions = null;
    private Button pic1ChooseButton;
    private Button pic1CommitButton;
    private Button pic2ChooseButton;
    private Button pic2CommitButton;
    private Button pic3ChooseButton;
    private Button pic3CommitButton;
    private LinearLayout picLayout;

    /**
     * Indexes 0, 1 and 2 belong to choose buttons 1, 2 and 3; each name is both the key in
     * picPaths and the camera file name in the cache directory.
     */
    private String[] picNames = new String[] { "NAME1.jpg", "NAME2.jpg",
            "NAME3.jpg" };
    /**
     * Id of the choose button that opened the picker, read when the result arrives to know which
     * slot it fills.
     */
    private int pendingViewId;
    /**
     * Path of the latest picked or camera photo; takePhoto sets it before launching the camera
     * because the camera result carries no path.
     */
    private String currentPicPath = null;

    /**
     * Maps a picNames entry to its local path, used for the upload and for rejecting duplicate
     * pictures.
     */
    private Map<String, String> picPaths = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal_account_apply_qds);
        this.activity = this;
        this.params = this.getIntent().getExtras();
        initViews();
    }

    public void initViews() {
        nextButton = (Button) findViewById(R.id.btn_account_next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        codeImage = (ImageView) findViewById(R.id.img_account_code);

        picLayout = (LinearLayout) findViewById(R.id.lin_show_pic);
        if (picLayout != null) {
            picLayout.findViewById(R.id.btn_reupload).setOnClickListener(this);
            picLayout.findViewById(R.id.img_show).setOnClickListener(this);
        }

        RelativeLayout relCodeImage = (RelativeLayout) findViewById(R.id.rel_account_code);
        if (relCodeImage != null) {
            relCodeImage.setOnClickListener(this);
        }

        mibaoButton = (Button) findViewById(R.id.btn_mibao_choose);
        if (mibaoButton != null) {
            mibaoButton.setOnClickListener(this);
        }

        pic1ChooseButton = (Button) findViewById(R.id.btn_choose_pic1);
        if (pic1ChooseButton != null) {
            pic1ChooseButton.setOnClickListener(this);
        }

        pic1CommitButton = (Button) findViewById(R.id.btn_commit_pic1);
        if (pic1CommitButton != null) {
            pic1CommitButton.setOnClickListener(this);
        }

        pic2ChooseButton = (Button) findViewById(R.id.btn_choose_pic2);
        if (pic2ChooseButton != null) {
            pic2ChooseButton.setOnClickListener(this);
        }

        pic2CommitButton = (Button) findViewById(R.id.btn_commit_pic2);
        if (pic2CommitButton != null) {
            pic2CommitButton.setOnClickListener(this);
        }

        pic3ChooseButton = (Button) findViewById(R.id.btn_choose_pic3);
        if (pic3ChooseButton != null) {
            pic3ChooseButton.setOnClickListener(this);
        }

        pic3CommitButton = (Button) findViewById(R.id.btn_commit_pic3);
        if (pic3CommitButton != null) {
            pic3CommitButton.setOnClickListener(this);
        }

        // Questions are fetched at once so the question button can list them on its first tap.
        new QuestionLoadTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the extras field is replaced; views and picture state entered so far remain.
        this.params = intent.getExtras();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_account_next) {
            // 填写银行信息
            for (int i = 0; i < editIds.length; i++) {
                EditText editText = (EditText) this.findViewById(editIds[i]);
                if (editText != null) {
                    String text = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        this.showCusToast("请填写完整信息!");
                        editText.requestFocus();
                        return;
                    }
                    if (params != null) {
                        params.putString(editKeys[i], text);
                    }
                }
            }

            if (params != null) {
                // The button's tag is read as the chosen QDMibaoQuestion; null means none has been
                // chosen yet.
                QDMibaoQuestion question = (QDMibaoQuestion) mibaoButton.getTag();
                if (question == null) {
                    showCusToast("选择密保问题！");
                    return;
                } else {
                    params.putString("id_question", question.getId_question());
                }

                // A commit button's tag holds the uploaded picture URL set in
                // handleUploadResponse; null means not uploaded yet or reset by a reselect.
                if (pic1CommitButton.getTag() == null) {
                    showCusToast("请上传身份证正面照片！");
                    return;
                } else {
                    params.putString("pic1",pic1CommitButton.getTag().toString());
                }
                
                if (pic2CommitButton.getTag() == null) {
                    showCusToast("请上传身份证反面照片！");
                    return;
                } else {
                    params.putString("pic2",pic2CommitButton.getTag().toString());
                }
                if (pic3CommitButton.getTag() == null) {
                    showCusToast("请上传手持身份证半身照！");
                    return;
                } else {
                    params.putString("pic4",pic3CommitButton.getTag().toString());
                }
            }

            for (int i = 0; i < requiredKeys.length; i++) {
                if (params != null && params.containsKey(requiredKeys[i])) {
                    paramMap.put(requiredKeys[i], params.getString(requiredKeys[i]));
                }
            }

            // When params is null the checks above were all skipped, so the user is told the data
            // is lost and the screen closes.
            if (params != null) {
                new SubmitAccountTask().execute(paramMap);
            } else {
                this.showCusToast("用户信息丢失，请重新填写。");
                doMyfinish();
            }
        } else if (id == R.id.rel_account_code) {
            // Tapping the code area reloads the image from a fresh URL; nothing happens if mobile
            // or custom_name is empty.
            if (params != null) {
                String phone = params.getString("mobile");
                String nickName = params.getString("custom_name");
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(nickName)) {
                    imageLoader.displayImage(this.getCheckCodeUrl(phone, nickName), codeImage, ImageOptionsProvider.getOptions(activity, R.drawable.image_code_trans));
                }
            }
        } else if (id == R.id.btn_mibao_choose) {
            // Without loaded questions the tap only restarts the load, and the user must tap again
            // after it finishes.
            if (questions != null && questions.size() > 0) {
                AlertDialog.Builder builder;

                // On API 11 and above the dialog gets the Holo light theme; older versions use the
                // default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }

                builder.setIcon(R.drawable.liverooms_tips_icon_pressed);
                builder.setTitle("选择密保问题");
                String[] questionNames = new String[questions.size()];

                for (int i = 0; i < questions.size(); i++) {
                    questionNames[i] = questions.get(i).getName_question();
                }

                // The listener receives a position in questionNames, which follows the same order
                // as questions.
                builder.setItems(questionNames, new MibaoQuestionSelectListener(this));
                Dialog mibaoQuestionDialog = builder.create();
                mibaoQuestionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mibaoQuestionDialog.show();
            } else {
                new QuestionLoadTask().execute();
            }
        } else if (id == R.id.btn_choose_pic1 || id == R.id.btn_choose_pic2 || id == R.id.btn_choose_pic3) {
            pendingViewId = id;
            // A choose button with a path tag shows a preview instead of the picker; the preview's
            // reupload button then picks again for this same slot.
            if (v.getTag() != null) {
                if (picLayout != null) {
                    picLayout.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) picLayout.findViewById(R.id.img_show);
                    if(imageView != null){
                        LocalImageLoader.getInstance(3, LocalImageLoader.Type.LIFO).loadImage(v.getTag().toString(),
                                imageView);
                    }
                }
            } else {
                startActivityForResult(new Intent(activity, PhotoSelectActivity.class), REQUEST_PICK_PHOTO);
            }
        } else if (id == R.id.btn_commit_pic1 || id == R.id.btn_commit_pic2 || id == R.id.btn_commit_pic3) {
            // Maps the pressed commit button to its slot and server type: button 1 sends type "1"
            // with NAME1, button 2 sends "2" with NAME2, button 3 sends "4" with NAME3.
            String picType = "1";
            String picPath = null;
            if (id == R.id.btn_commit_pic1) {
                picType = "1";
                picPath = picPaths.get(picNames[0]);
                if(picPath == null){
                    this.showCusToast("请选择身份证正面照片！");
                    return;
                }
            } else if (id == R.id.btn_commit_pic2) {
                picType = "2";
                picPath = picPaths.get(picNames[1]);
                if(picPath == null){
                    this.showCusToast("请选择身份证反面照片！");
                    return;
                }
            } else if (id == R.id.btn_commit_pic3) {
                picType = "4";
                picPath = picPaths.get(picNames[2]);
                if(picPath == null){
                    this.showCusToast("请选择手持身份证半身照！");
                    return;
                }
            }
            
            if(params != null){
                String phone = params.getString("mobile");
                String identity = params.getString("identity");
                // Argument order is path, mobile, identity, type, matching the indexes read in
                // UploadPicTask.upload; nothing is sent when params is null.
                new UploadPicTask(id).execute(picPath,phone,identity,picType);
            }
        } else if (id == R.id.btn_reupload) {
            if (picLayout != null) {
                picLayout.setVisibility(View.GONE);
            }
            startActivityForResult(new Intent(activity, PhotoSelectActivity.class), REQUEST_RESELECT_PHOTO);
        } else if (id == R.id.img_show) {
            if (picLayout != null) {
                picLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills each placeholder by plain string replacement; mobile and custom_name are URI-encoded
     * (a space in "a b" becomes "a%20b"), while sourceId, market and source are inserted
     * unencoded.
     */
    public String getCheckCodeUrl(String phone, String nickName) {
        String imgUrlFormat = "http://mobile.openaccount.example/openAccount/qd/get/checkCode?mobile={mobile}&custom_name={custom_name}&sourceId={sourceId}&market={market}&source={source}";
        imgUrlFormat = imgUrlFormat.replace("{mobile}", Uri.encode(phone));
        imgUrlFormat = imgUrlFormat.replace("{custom_name}", Uri.encode(nickName));
        imgUrlFormat = imgUrlFormat.replace("{sourceId}", String.valueOf(AppConfig.getInstance(activity).getSourceId()));
        imgUrlFormat = imgUrlFormat.replace("{market}", AppConfig.getInstance(activity).getMarket());
        imgUrlFormat = imgUrlFormat.replace("{source}", this.params.getString("source"));
        return imgUrlFormat;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving every slot as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ACCOUNT_SUCCESS) {
                this.setResult(RESULT_OK);
                this.finish();
            } else {
                handlePhotoResult(requestCode, data);
            }
        }
    }

    /**
     * Assigns questions only on a successful response, so a failed load keeps the earlier value;
     * with no onPostExecute the UI is not refreshed and the list appears on the next tap.
     */
    class QuestionLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            CommonResponse4List<QDMibaoQuestion> response = AreaService.getMibaoQuestions(activity);
            if (response != null && response.isSuccess()) {
                questions = response.getData();
            }
            return null;
        }
    }

    /**
     * Sends the single map passed to execute and shows a progress dialog for the duration.
     */
    class SubmitAccountTask extends AsyncTask<Map<String, String>, Void, String> {
        @Override
        protected String doInBackground(Map<String, String>... params) {
            return new AccountService(activity).submitAccount(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSubmitResult(result);
        }

        @Override
        protected void onPreExecute() {
            showNetLoadingProgressDialog("正在提交....");
        }

        /**
         * Success needs a JSON reply whose success flag is true; otherwise its errorInfo is
         * toasted, defaulting to an empty string, and an empty reply or malformed JSON gives the
         * generic failure toast.
         */
        protected void handleSubmitResult(String result) {
            hideNetLoadingProgressDialog();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = JsonHelper.getBoolean(jsonObject, "success", false);
                    if (isSuccess) {
                        // 通知成功
                        Intent intent = new Intent(activity, PersonalQDXHSOnlineAccountSuccessActivity.class);
                        // Started through the activity so that onActivityResult receives
                        // REQUEST_ACCOUNT_SUCCESS and can finish with OK.
                        activity.startActivityForResult(intent, REQUEST_ACCOUNT_SUCCESS);
                    } else {
                        String errorInfo = JsonHelper.getString(jsonObject, "errorInfo", "");
                        showCusToast(errorInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showCusToast("提交失败，请稍后再试");
                }
            } else {
                showCusToast("提交失败，请稍后再试");
            }
        }
    }

    class UploadPicTask extends AsyncTask<String, Void, CommonResponse<QDStringMessage>> {

        /**
         * Id of the commit button that receives the upload outcome.
         */
        private int buttonId;

        @Override
        protected CommonResponse<QDStringMessage> doInBackground(String... params) {
            return upload(params);
        }

        @Override
        protected void onPostExecute(CommonResponse<QDStringMessage> result) {
            handleUploadResponse(result);
        }
        
        @Override
        protected void onPreExecute() {
            showNetLoadingProgressDialog("正在上传，请稍候...");
        }
        public UploadPicTask(int buttonId){
            this.buttonId = buttonId;
        }
        protected CommonResponse<QDStringMessage> upload(String... params) {
            return new AccountService(activity).uploadPicture(params[0], params[1], params[2],
                    params[3]);
        }
        
        /**
         * On success the commit button is disabled, relabelled and tagged with the returned
         * picture URL that the next button reads; without data the tag is not set, so that slot
         * still counts as missing, and a null response only hides the dialog.
         */
        protected void handleUploadResponse(CommonResponse<QDStringMessage> response){
            hideNetLoadingProgressDialog();
            if(response != null){
                if(response.isSuccess()){
                   if(buttonId > 0){
                       Button button = (Button)findViewById(buttonId);
                       if(button != null){
                           button.setText(activity.getResources().getString(R.string.account_upload_photo_commit));
                           button.setEnabled(false);
                           QDStringMessage data = response.getData();
                           if(data != null){
                               button.setTag(data.getPic_url());
                           }
                       }
                   }
                    showCusToast("上传成功！");
                }else{
                    showCusToast(response.getErrorInfo());
                }
            }
        }
    }
    
    /**
     * Camera output goes to a fixed file per slot in the cache directory; when storage is
     * unavailable a toast is shown and no camera is launched.
     */
    private void takePhoto(String picName) {
        String currentTakePath = this.getCachePath(picName);
        if (currentTakePath != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            currentPicPath = currentTakePath;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(currentTakePath)));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            showCusToast("内存卡不存在");
        }
    }

    /**
     * Returns null unless external storage is mounted and creates the directory on demand, so
     * NAME1.jpg resolves to the storage root plus /touzile/cache/account/NAME1.jpg.
     */
    public String getCachePath(String name) {
        String currentTakePath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String accountDirStr = Environment.getExternalStorageDirectory().toString() + CACHE_DIR;
            File accountDir = new File(accountDirStr);
            if (!accountDir.exists()) {
                accountDir.mkdirs();
            }
            currentTakePath = accountDirStr + name;
        }
        return currentTakePath;
    }

    private void handlePhotoResult(int requestCode, Intent data) {
        // A reselect first clears the slot's uploaded state and re-enables its commit button, so
        // the replacement must be uploaded again before submitting.
        if (requestCode == REQUEST_PICK_PHOTO || requestCode == REQUEST_RESELECT_PHOTO) {
            if (requestCode == REQUEST_RESELECT_PHOTO) {
                if (pendingViewId == R.id.btn_choose_pic1) {
                    if (pic1CommitButton.getTag() != null) {
                        pic1CommitButton.setEnabled(true);
                        pic1CommitButton.setText(activity.getResources().getString(R.string.account_upload_photo_newest));
                        pic1CommitButton.setTag(null);
                    }
                } else if (pendingViewId == R.id.btn_choose_pic2) {
                    if (pic2CommitButton.getTag() != null) {
                        pic2CommitButton.setEnabled(true);
                        pic2CommitButton.setText(activity.getResources().getString(R.string.account_upload_photo_newest));
                        pic2CommitButton.setTag(null);
                    }
                } else if (pendingViewId == R.id.btn_choose_pic3) {
                    if (pic3CommitButton.getTag() != null) {
                        pic3CommitButton.setEnabled(true);
                        pic3CommitButton.setText(activity.getResources().getString(R.string.account_upload_photo_newest));
                        pic3CommitButton.setTag(null);
                    }
                }
            }
            // The picker returns the literal "takePhoto" when the user asks for the camera, and
            // otherwise returns a file path; an empty value leaves every slot unchanged.
            currentPicPath = data.getStringExtra("takePhoto");
            if (!TextUtils.isEmpty(currentPicPath)) {
                if ("takePhoto".equals(currentPicPath)) {
                    if (pendingViewId == R.id.btn_choose_pic1) {
                        takePhoto(picNames[0]);
                    } else if (pendingViewId == R.id.btn_choose_pic2) {
                        takePhoto(picNames[1]);
                    } else if (pendingViewId == R.id.btn_choose_pic3) {
                        takePhoto(picNames[2]);
                    }
                } else {
                    onPhotoSelected(pendingViewId);
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // The camera result relies on the currentPicPath that takePhoto set before launching.
            onPhotoSelected(pendingViewId);
        }
    }

    public void onPhotoSelected(int viewId) {
        // A path already held by any slot, including this one, is rejected, so a camera retake
        // written to the same slot's file name also gets this toast.
        if(picPaths.containsValue(currentPicPath)){
            showCusToast("请不要选择重复图片！");
        }else{
            if (viewId == R.id.btn_choose_pic1) {
                picPaths.put(picNames[0], currentPicPath);
            } else if (viewId == R.id.btn_choose_pic2) {
                picPaths.put(picNames[1], currentPicPath);
            } else if (viewId == R.id.btn_choose_pic3) {
                picPaths.put(picNames[2], currentPicPath);
            }
            
            if (viewId > 0) {
                Button chooseButton = (Button) this.findViewById(viewId);
                if (chooseButton != null) {
                    // With the path as its tag the choose button now opens a preview on the next
                    // tap instead of the picker.
                    chooseButton.setTag(currentPicPath);
                    chooseButton.setText(activity.getResources().getString(R.string.account_upload_photo_select_look));
                }
            }
        }
    }

    // 退出时清理所有的图片缓存操作
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空账户图片临时文件
        String accountTempDirString = Environment.getExternalStorageDirectory().toString() + CACHE_DIR;
        File accountTempDir = new File(accountTempDirString);
        if (accountTempDir.exists() && accountTempDir.isDirectory()) {
            // Removes only plain files in the cache directory, leaving any subdirectories in
            // place, whether or not this screen wrote them.
            for (File file : accountTempDir.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
