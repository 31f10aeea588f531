/*
 * Fetches a machine translation over HTTP and hands the result to the caller through an Android
 * Handler. translate takes the server base from getHost by way of getTranslateUrl, then performs a
 * blocking GET. It reads the body with streamToString, joins the translated segments of the JSON
 * reply and posts TRANSLATE, TRANSLATE_TARGET or FAIL to the Handler. Android refuses network
 * calls on the main thread, so translate has to run on a worker thread.
 */
package com.galrivia.translatecnen.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class Google {
    private static final String TAG = "Google";
    /**
     * Message codes sent to the caller's Handler: TRANSLATE for a source-direction result,
     * TRANSLATE_TARGET for the reverse direction, FAIL when anything in the request or parsing
     * throws.
     */
    public static final int TRANSLATE = 100;
    public static final int TRANSLATE_TARGET = 101;
    public static final int FAIL = 102;
    /**
     * These codes fill the sl and tl query parameters in getTranslateUrl.
     */
    public static final String mChinese = "zh_CN";
    public static final String mGerman = "de";
    public static final String USER_AGENT = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";


    /**
     * The caller receives one message per call, carrying the joined text under the key "result" on
     * success, or only the FAIL code; source picks both the language direction and the message
     * code.
     */
    public static void translate(String q, final Handler resultMsg, int type, boolean source) {
        try {
            // Encoding is done here because getTranslateUrl appends q to the URL verbatim.
            q = URLEncoder.encode(q, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpURLConnection conn = null;
        try {
            URL mURL = new URL(getTranslateUrl(type, q, source));
            Log.e("gucdxj", "url=" + mURL);
            conn = (HttpURLConnection) mURL.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.connect();
            int code = conn.getResponseCode();
            String response = "";
            // A non-200 status leaves response empty, so the JSONArray constructor below throws
            // and the catch posts FAIL.
            if (code == 200) {
                response = Google.streamToString(conn.getInputStream());
            }
            conn.disconnect();

            JSONArray jsonArray = new JSONArray(response);
            String result = "";
            // The first element of the reply is a list of segments whose element 0 holds
            // translated text; segments ["Guten Tag. ", ...] and ["Danke.", ...] join to "Guten
            // Tag. Danke.".
            JSONArray segments = jsonArray.getJSONArray(0);

            for (int i = 0; i < segments.length(); i++) {
                JSONArray segment = segments.getJSONArray(i);
                result = result + segment.getString(0);

            }
            Log.e("gucdxj", "result=" + result);
            Message msg = Message.obtain();
            if (source) {
                msg.what = TRANSLATE;
            } else {
                msg.what = TRANSLATE_TARGET;
            }
            Bundle data = new Bundle();
            data.putString("result", result);
            msg.setData(data);
            resultMsg.sendMessage(msg);
        } catch (Exception e) {
            Log.e("gucdxj", "exception" + e.toString());
            e.printStackTrace();
            // Disconnecting again here covers failures thrown before the disconnect inside the try
            // was reached.
            if (conn != null) {
                conn.disconnect();
            }
            resultMsg.obtainMessage(FAIL).sendToTarget();
        }
    }


    /**
     * 生成翻译请求地址
     */
    public static String getTranslateUrl(int type, String q, boolean source) {
        // With type 1, source=true translates mChinese to mGerman. Any other type swaps the
        // direction. q must already be URL-encoded.
        String host = getHost();
        if (type == 1) {
            if (source) {
                return host + "/translate_a/single?client=gtx&sl=" + mChinese + "&tl=" + mGerman + "&dt=t&q=" + q;
            } else {
                return host + "/translate_a/single?client=gtx&sl=" + mGerman + "&tl=" + mChinese + "&dt=t&q=" + q;
            }
        } else {

            if (source) {
                return host + "/translate_a/single?client=gtx&sl=" + mGerman + "&tl=" + mChinese + "&dt=t&q=" + q;
            } else {
                return host + "/translate_a/single?client=gtx&sl=" + mChinese + "&tl=" + mGerman + "&dt=t&q=" + q;

            }
        }
    }

    /**
     * The server for translation and speech: the system property translate.host, if set.
     */
    public static String getHost() {
        // Callers append paths that begin with "/", so a configured host should carry no trailing
        // slash.
        return System.getProperty("translate.host", "https://translate.google.cn");
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks, closes both streams and decodes the
     * bytes with the platform default charset; any exception makes it return null.
     */
    public static String streamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int i;
            while ((i = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, i);
            }
            outputStream.close();
            inputStream.close();
            buffer = outputStream.toByteArray();
            return new String(buffer);
        } catch (Exception e) {
        }
        return null;
    }
}
