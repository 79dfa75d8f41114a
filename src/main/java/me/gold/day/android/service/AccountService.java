/*
 * Sends account-server calls over HttpURLConnection and turns the JSON answers into CommonResponse
 * objects. Each public call builds a body, goes through post for form data or straight to request
 * for a GET or raw body, and hands the text to parse with the response and data types. Any
 * failure, whether network, HTTP or JSON, ends as null, so callers check for null before
 * isSuccess. AreaService reuses the same helpers.
 */
package me.gold.day.android.service;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.gold.day.config.AppConfig;
import cn.gold.day.dao.UserSessionDao;
import cn.gold.day.entity.AccountInfo;
import cn.gold.day.entity.response.CommonResponse;
import me.gold.day.android.entity.QDStringMessage;
import me.gold.day.android.entity.ServiceNumber;

/**
 * Calls of the account server: Dalian, login and regions on TRADE_PORTAL, Qingdao on OPEN_ACCOUNT.
 * Each request carries the session token, sourceId and market; a failed request or an unreadable
 * answer gives null.
 */
public class AccountService {

    static final String TRADE_PORTAL = "http://mobile.tradeportal.example";
    static final String OPEN_ACCOUNT = "http://mobile.openaccount.example";

    private Context context;

    public AccountService(Context context) {
        this.context = context;
    }

    /** On success data is the session token. */
    public CommonResponse<String> login(String phone, String password) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("phone", phone);
        form.put("password", password);
        return parse(post(context, TRADE_PORTAL + "/user/login", form), CommonResponse.class, String.class);
    }

    public CommonResponse<AccountInfo> submitDlsAccount(Map<String, String> params) {
        return parse(post(context, TRADE_PORTAL + "/openAccount/dl/submit", params), CommonResponse.class,
                AccountInfo.class);
    }

    /** The investment adviser of the logged-in user. */
    public CommonResponse<ServiceNumber> getInvestmentAdviser() {
        return parse(request(context, TRADE_PORTAL + "/openAccount/dl/adviser", null, null), CommonResponse.class,
                ServiceNumber.class);
    }

    /** The server's JSON text. */
    public String submitAccount(Map<String, String> params) {
        return post(context, OPEN_ACCOUNT + "/openAccount/qd/submit", params);
    }

    public CommonResponse<QDStringMessage> uploadPicture(String path, String phone, String identity, String picType) {
        // The boundary separates the parts; it comes from the current time so it is unlikely to
        // appear inside them.
        String boundary = "----account" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // The whole file is read into memory; a read failure returns null before any request
            // is sent.
            RandomAccessFile file = new RandomAccessFile(path, "r");
            byte[] picture = new byte[(int) file.length()];
            file.readFully(picture);
            file.close();
            String head = "";
            // Name and value pairs, read two at a time.
            String[] fields = {"mobile", phone, "identity", identity, "pic_type", picType};
            for (int i = 0; i < fields.length; i += 2) {
                // Each field becomes one part: a boundary line, the disposition header naming the
                // field, a blank line, then the value and a line break.
                head += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
                        + fields[i + 1] + "\r\n";
            }
            // The file part always claims image/jpeg and carries the file's own name.
            head += "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + new File(path).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n";
            body.write(head.getBytes(StandardCharsets.UTF_8));
            body.write(picture);
            // The closing boundary ends in "--", which marks the end of the body.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        return parse(request(context, OPEN_ACCOUNT + "/openAccount/qd/upload", body.toByteArray(),
                "multipart/form-data; boundary=" + boundary), CommonResponse.class, QDStringMessage.class);
    }

    /**
     * getParameterized turns (CommonResponse.class, String.class) into CommonResponse<String>; for
     * CommonResponse4List with ProvinceModel, Gson resolves the inherited data field as a list of
     * ProvinceModel. Null text or malformed JSON gives null.
     */
    static <T> T parse(String text, Type responseType, Type dataType) {
        if (text == null) {
            return null;
        }
        try {
            return new Gson().fromJson(text, TypeToken.getParameterized(responseType, dataType).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    static String post(Context context, String url, Map<String, String> form) {
        StringBuilder body = new StringBuilder();
        // Pairs are joined in the map's iteration order with each key and value percent-encoded;
        // phone 1 and password "a b" give phone=1&password=a%20b, in either order.
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return request(context, url, body.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
    }

    /** A GET when body is null, else a POST of body. */
    static String request(Context context, String url, byte[] body, String contentType) {
        AppConfig config = AppConfig.getInstance(context);
        String token = new UserSessionDao(context).getToken();
        // The query is started with ? or continued with &: "/user/login" gains "?token=…" while
        // "/area/cities?provinceId=5" gains "&token=…". A missing token is sent empty.
        url += (url.indexOf('?') < 0 ? "?" : "&") + "token=" + Uri.encode(token == null ? "" : token)
                + "&sourceId=" + config.getSourceId() + "&market=" + Uri.encode(config.getMarket());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Setting doOutput makes the connection a POST; without a body it stays a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // An HTTP error status makes getInputStream throw IOException, so it ends as null just
            // like a network failure.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The answer is always decoded as UTF-8.
            return answer.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // The connection is released on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
