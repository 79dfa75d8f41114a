/*
 * Second step of the account form. It starts from the first step's extras and adds address,
 * postcode, emergency contact, image code and town. It also adds a province and city picked from
 * lists that are loaded in the background. On submit, only the keys in submitKeys are copied into
 * a map and sent through AccountService on a background task. A successful reply with account data
 * opens the success screen for a result. When that screen returns RESULT_OK, this one sets
 * RESULT_OK and finishes, which also closes the first step.
 */
package me.gold.day.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gold.day.config.AppConfig;
import cn.gold.day.entity.AccountInfo;
import cn.gold.day.entity.city.CityModel;
import cn.gold.day.entity.city.ProvinceModel;
import cn.gold.day.entity.response.CommonResponse;
import cn.gold.day.entity.response.CommonResponse4List;
import cn.gold.day.res.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gold.day.android.base.BaseActivity;
import me.gold.day.android.image.ImageOptionsProvider;
import me.gold.day.android.service.AccountService;
import me.gold.day.android.service.AreaService;
import me.gold.day.android.ui.liveroom.util.PhoneValidator;

public class PersonalDJSOnlineAccountApplyActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE_APPLY = 3;
    PersonalDJSOnlineAccountApplyActivity activity;
    /**
     * Parallel to editTextKeys by index. The town field is the only one allowed to stay empty.
     */
    private int[] editTextIds;
    private String[] editTextKeys;
    private Button nextButton;
    private ImageView codeImage;
    Bundle params;
    Button provinceButton;
    Button cityButton;
    /**
     * The exact set of keys sent to the server. Anything else in params, such as "source", is not
     * submitted, and a key that is absent from params is left out of the map.
     */
    private String[] submitKeys;
    /**
     * A field that lives across taps, so a key put on an earlier attempt stays in the map unless
     * it is replaced.
     */
    private Map<String, String> submitParams;
    /**
     * Checked by substring containment against the chosen province name in onClick, which decides
     * how province, city and town are filled in.
     */
    String municipalities;
    List<ProvinceModel> provinces;
    List<CityModel> cities;
    private ImageLoader imageLoader;

    public PersonalDJSOnlineAccountApplyActivity() {
        editTextIds = new int[] {R.id.edit_account_address, R.id.edit_zip_code, R.id.edit_emergency_contact, R.id.edit_emergency_contact_phone,
                R.id.edit_img_code, R.id.edit_account_town};
        editTextKeys = new String[] {"address2", "postCode", "contactMan", "contacterPhoneNo", "yanzhengma", "town"};
        params = null;
        submitKeys = new String[] {
                "name", "phone", "papersName", "email", "province", "city", "town", "address2", "postCode",
                "contactMan", "contacterPhoneNo", "yanzhengma"
        };
        submitParams = new HashMap<String, String>();
        municipalities = "\u5317\u4EAC\u4E0A\u6d77\u91CD\u5E86\u5929\u6D25";
        provinces = null;
        cities = null;
        imageLoader = ImageLoader.getInstance();
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_account_apply_dls);
        this.activity = this;
        // Null when the activity is started without extras. That is why every write to params
        // below is guarded.
        params = getIntent().getExtras();
        initViews();
    }

    /**
     * Raw AsyncTask: the map array passed to execute reaches doInBackground, and only its first
     * element is submitted. onPreExecute and onPostExecute run on the UI thread, so the progress
     * dialog is shown and hidden there.
     */
    class SubmitApplicationTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return submit((Map[]) objects);
        }

        protected CommonResponse submit(Map submitParams[]) {
            AccountService service = new AccountService(activity);
            return service.submitDlsAccount(submitParams[0]);
        }

        protected void onPreExecute() {
            showNetLoadingProgressDialog("\u6B63\u5728\u63D0\u4EA4....");
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((CommonResponse) result);
        }

        /**
         * A null reply gives a generic failure toast, and a failed reply shows the server's error
         * text. A success opens the success screen only when it carries account data. A success
         * with null data just hides the progress dialog.
         */
        protected void handleResult(CommonResponse<AccountInfo> result) {
            hideNetLoadingProgressDialog();
            if (result == null) {
                showCusToast("\u63D0\u4EA4\u5931\u8D25\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5");
            } else if (result.isSuccess()) {
                AccountInfo info = result.getData();
                if (info != null) {
                    Intent intent = new Intent(activity, PersonalDJSOnlineAccountSuccessActivity.class);
                    intent.putExtra("accountNumber", info.getAccountCode());
                    activity.startActivityForResult(intent, REQUEST_CODE_APPLY);
                }
            } else {
                showCusToast(result.getErrorInfo());
            }
        }
    }

    /**
     * Replaces the first step's data with the new intent's extras. The text fields are read again
     * on the next tap anyway.
     */
    protected void onNewIntent(Intent intent) {
        params = intent.getExtras();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_account_next) {
            // Each field is trimmed before checking. An empty field other than town stops the
            // submit, shows a toast and focuses that field.
            for (int i = 0; i < editTextIds.length; i++) {
                EditText editText = (EditText)findViewById(editTextIds[i]);
                if (editText != null) {
                    String text = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        if (R.id.edit_account_town != editTextIds[i]) {
                            showCusToast("\u8BF7\u586B\u5199\u5B8C\u6574\u4FE1\u606F!");
                            editText.requestFocus();
                            return;
                        }
                        // An empty town is stored as a fixed placeholder text. For a municipality
                        // the "town" put further down overwrites it, because that step runs after
                        // this loop.
                        if (params != null)
                            params.putString(editTextKeys[i], "\u5E02\u3001\u53BF\u7EA7\u5E02");
                        continue;
                    }
                    // The emergency contact number must pass PhoneValidator; the first step
                    // checked the applicant's own phone the same way.
                    if (R.id.edit_emergency_contact_phone == editTextIds[i] && !PhoneValidator.isMobileNumber(text)) {
                        showCusToast("\u624B\u673A\u53F7\u7801\u683C\u5F0F\u4E0D\u6B63\u786E\uFF01");
                        return;
                    }
                    if (params != null)
                        params.putString(editTextKeys[i], text);
                }
            }

            // The chosen province and city are read from the buttons' tags, and a null tag means
            // nothing has been picked. The province is checked first, then the city.
            if (params != null) {
                ProvinceModel selectedProvince = (ProvinceModel)provinceButton.getTag();
                if (selectedProvince == null) {
                    showCusToast("\u8BF7\u9009\u62E9\u7701\u4EFD\uFF01");
                    return;
                }
                params.putString("province", selectedProvince.getProvinceName());
                boolean isMunicipality = municipalities.contains(selectedProvince.getProvinceName());
                CityModel selectedCity = (CityModel)cityButton.getTag();
                if (selectedCity == null) {
                    showCusToast("\u8BF7\u9009\u62E9\u57CE\u5E02\uFF01");
                    return;
                }
                // For a municipality, the province name is stored as the city and the chosen city
                // name becomes the town. Otherwise the chosen city is the city, and town keeps the
                // field value or the placeholder.
                if (isMunicipality) {
                    params.putString("city", selectedProvince.getProvinceName());
                    params.putString("town", selectedCity.getCityName());
                } else {
                    params.putString("city", selectedCity.getCityName());
                }
            }
            // Copies only the listed keys that params actually holds.
            for (int i = 0; i < submitKeys.length; i++)
                if (params != null && params.containsKey(submitKeys[i]))
                    submitParams.put(submitKeys[i], params.getString(submitKeys[i]));

            // Without the first step's data nothing is sent; the user is told and the screen
            // closes.
            if (params != null) {
            	new SubmitApplicationTask().execute(new Map[] {
            		submitParams
            	});
            } else {
                showCusToast("\u7528\u6237\u4FE1\u606F\u4E22\u5931\uFF0C\u8BF7\u91CD\u65B0\u586B\u5199\u3002");
                doMyfinish();
            }
        } else if (id == R.id.rel_account_code) {
            // Tapping the code area loads the image again from the same URL built from the first
            // step's phone and name. The image is only shown if both are present.
            if (params != null) {
                String phone = params.getString("phone");
                String name = params.getString("name");
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
                    String codeUrl = buildCodeUrl(phone, name);
                    imageLoader.displayImage(codeUrl, codeImage, ImageOptionsProvider.getOptions(activity, R.drawable.image_code_trans));
                }
            }
        } else if (id == R.id.account_prov) {
            // If provinces are not loaded yet, the tap only starts another load. The task does not
            // open the list, so the user has to tap again after it completes.
            if (provinces != null && provinces.size() > 0) {
                AlertDialog.Builder builder;
                // The themed two-argument Builder constructor exists from Honeycomb onwards; older
                // devices fall back to the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                else
                    builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.liverooms_tips_icon_pressed);
                builder.setTitle("\u9009\u62E9\u7701\u4EFD");
                String provinceNames[] = new String[provinces.size()];
                for (int i = 0; i < provinces.size(); i++)
                    provinceNames[i] = provinces.get(i).getProvinceName();

                // Names are filled in the same order as provinces, so the item index the listener
                // gets matches the list position.
                builder.setItems(provinceNames, new ProvinceSelectListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.show();
            } else {
                new LoadProvincesTask().execute(new Void[0]);
            }
        } else
        if (id == R.id.account_city) {
            // With no cities loaded, the message depends on whether a province has been chosen
            // yet.
            if (cities != null && cities.size() > 0) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                else
                    builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.liverooms_tips_icon_pressed);
                builder.setTitle("\u9009\u62E9\u57CE\u5E02");
                String cityNames[] = new String[cities.size()];
                for (int i = 0; i < cities.size(); i++)
                    cityNames[i] = cities.get(i).getCityName();

                builder.setItems(cityNames, new CitySelectListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog.show();
            } else
            if (provinceButton.getTag() == null)
                showCusToast("\u8BF7\u9009\u62E9\u7701\u4EFD!");
            else
                showCusToast("\u57CE\u5E02\u83B7\u53D6\u5931\u8D25\uFF0C\u8BF7\u7A0D\u5019\u518D\u8BD5");
        } else if (id == R.id.checkbox_agree) {
            // The next button's enabled state follows the agreement checkbox on every tap of it.
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox)v;
                if (nextButton != null)
                    nextButton.setEnabled(checkBox.isChecked());
            }
        }
    }

    public void initViews() {
        nextButton = (Button)findViewById(R.id.btn_account_next);
        if (nextButton != null)
            nextButton.setOnClickListener(this);
        codeImage = (ImageView)findViewById(R.id.img_account_code);
        TextView ruleText = (TextView)findViewById(R.id.txt_account_rule);
        if (ruleText != null) {
            String ruleString = getResources().getString(R.string.account_rule_text_dls);
            SpannableString sp = new SpannableString(ruleString);
            FirstLinkSpan span1 = new FirstLinkSpan(this);
            SecondLinkSpan span2 = new SecondLinkSpan(this);
            // The first span covers the first opening marker through the first closing marker, and
            // the second span covers the last pair. The +1 makes the closing marker part of each
            // link. If the text holds only one pair, both spans cover the same range.
            sp.setSpan(span1, ruleString.indexOf("\u300A"), ruleString.indexOf("\u300B") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(span2, ruleString.lastIndexOf("\u300A"), ruleString.lastIndexOf("\u300B") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ruleText.setText(sp);
            ruleText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        CheckBox checkBox = (CheckBox)findViewById(R.id.checkbox_agree);
        if (checkBox != null)
            checkBox.setOnClickListener(this);
        RelativeLayout codeLayout = (RelativeLayout)findViewById(R.id.rel_account_code);
        if (codeLayout != null)
            codeLayout.setOnClickListener(this);
        provinceButton = (Button)findViewById(R.id.account_prov);
        cityButton = (Button)findViewById(R.id.account_city);
        // The province list is only loaded when both picker buttons exist.
        if (provinceButton != null && cityButton != null) {
            provinceButton.setOnClickListener(this);
            cityButton.setOnClickListener(this);
            new LoadProvincesTask().execute(new Void[0]);
        }
        // Loads the code image once at start if the first step supplied a phone and name.
        if (null != params) {
            String phone = params.getString("phone");
            String name = params.getString("name");
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(name)) {
                String codeUrl = buildCodeUrl(phone, name);
                imageLoader.displayImage(codeUrl, codeImage, ImageOptionsProvider.getOptions(activity, R.drawable.image_code_trans));
            }
        }
    }

    /**
     * Fills each placeholder with a URI-encoded value. For example, a name of "A B" becomes
     * "A%20B". When no source was passed, the source parameter is left empty. Callers only reach
     * this when params is non-null.
     */
    public String buildCodeUrl(String phone, String name) {
        String codeUrl = "http://mobile.tradeportal.example/openAccount/dl/get/checkCode?phone={phone}&name={name}&sourceId={sourceId}&market={market}&source={source}";
        // "source" is only present when the previous screen received one
        String source = params.getString("source");
        return codeUrl.replace("{phone}", Uri.encode(phone)).replace("{name}", Uri.encode(name)).replace("{sourceId}", Uri.encode(String.valueOf(AppConfig.getInstance(activity).getSourceId()))).replace("{market}", Uri.encode(AppConfig.getInstance(activity).getMarket())).replace("{source}", source == null ? "" : Uri.encode(source));
    }

    /**
     * Passes the success on to the first step, which finishes when it sees RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_APPLY) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Takes the province at index 0 and stores the city list from the background thread. Nothing
     * is shown afterwards: the list is only read on the next city tap, and a failed reply keeps
     * whatever cities held before.
     */
    class LoadCitiesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadCities((ProvinceModel[]) objects);
        }

        protected Void loadCities(ProvinceModel province[]) {
            CommonResponse4List<CityModel> response = AreaService.getCities(activity, province[0]);
            if (response != null && response.isSuccess())
                cities = response.getData();
            return null;
        }
    }


    /**
     * Stores the province list only on a successful reply. A failed reply leaves provinces as it
     * was, so the next province tap tries again.
     */
    class LoadProvincesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadProvinces((Void[]) objects);
        }

        protected Void loadProvinces(Void voids[]) {
            CommonResponse4List<ProvinceModel> response = AreaService.getProvinces(activity);
            if (response != null && response.isSuccess())
                provinces = response.getData();
            return null;
        }
    }


}
