/*
 * Static helpers shared by the activities: speech-recognizer detection, locale lookups, intents
 * for mail, browser, app store and sharing, a network check, text-to-speech download and playback,
 * a loading view, and background colours chosen from saved preferences. The speech helpers share
 * one file, tts, in the app's files directory. play downloads audio into it, replacing the
 * previous clip, and playAudio reads it back, so playAudio only hears new text after play has
 * returned true. Playback speed and background choice both come from small integers mapped by
 * fixed branches.
 */
package com.galrivia.translatecnen.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivia.translatecnde.R;
import com.galrivia.translatecnen.activity.SearchActivity;
import com.galrivia.translatecnen.http.Google;
import com.galrivia.translatecnen.view.KyLoadingBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ToolsHelper {
    public static final String mAdmobAppId = "ca-app-pub-0000000000000000~0000000000";
    public static final String mAdmobInterstitialId = "ca-app-pub-0000000000000000/0000000000";
    public static final String mAdmobNativeId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Language codes used as the tl parameter of the speech request in play; mChineseLocal matches
     * Google.mChinese.
     */
    public static final String mChineseLocal = "zh_CN";
    public static final String mGermanLocal = "de";
    public static final String mTargetLocal = "DE";
    public final static String mFAVORITE = "isfavorite";
    public final static String mDataTargetStr = "de";
    public final static String mDataSourceStr = "zh";
    public final static String mDataTID = "_id";

    public final static String mRemoveId="cn_de_removeid";
    /**
     * 是否有可用的语音识别服务
     */
    public static boolean isRecognitionAvailable(final Context context) {


        final PackageManager packageManager = context.getPackageManager();
        // Counts installed services that answer the standard recognition-service intent; one or
        // more means speech input can be offered.
        final List<ResolveInfo> list = packageManager.queryIntentServices(new Intent("android.speech.RecognitionService"), 0);
        if (list == null || list.size() == 0) {
            return false;
        }
        return true;
    }


    public static String getChineseType(Context mContext) {
        // Only the country code TW yields zh_TW; every other country, an empty one included,
        // yields zh_CN.
        String country = mContext.getResources().getConfiguration().locale.getCountry();
        String local = "";
        if (country.equals("TW")) {
            local = "zh_TW";
        } else {
            local = "zh_CN";
        }
        return local;
    }

    /**
     * Maps the device country to 3 for DE, 2 for TW and 1 for everything else.
     */
    public static int getTargetLocal(Context mContext) {
        Log.e("gucdxj", "local=" + mContext.getResources().getConfiguration().locale.getCountry());
        int local = 1;
        if (mContext.getResources().getConfiguration().locale.getCountry().equals("DE")) {
            local = 3;
        } else if (mContext.getResources().getConfiguration().locale.getCountry().equals("TW")) {
            local = 2;
        }
        return local;
    }

    public static void setImageViewSrc(ImageView mImageView) {
        // Math.random() is in [0,1), so the expression lies in [1,8) and floor gives 1 to 7, each
        // image equally likely; the final else handles 7.
        int index = (int) Math.floor(Math.random() * 7 + 1);
        if (index==1){
            mImageView.setImageResource(R.drawable.ic_category_bg1);
        }else if (index==2){
            mImageView.setImageResource(R.drawable.ic_category_bg2);
        }else if (index==3){
            mImageView.setImageResource(R.drawable.ic_category_bg3);
        }else if (index==4){
            mImageView.setImageResource(R.drawable.ic_category_bg4);
        }else if (index==5){
            mImageView.setImageResource(R.drawable.ic_category_bg5);
        }else if (index==6){
            mImageView.setImageResource(R.drawable.ic_category_bg6);
        }else {
            mImageView.setImageResource(R.drawable.ic_category_bg7);
        }

    }

    public static void setEmailToUs(Activity mActivity, String subject) {
        Uri uri = Uri.parse("mailto:feedback@mail.example");
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser reuses
        // the subject as its title.
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // 邮件主题
        mIntent.putExtra(Intent.EXTRA_SUBJECT, subject); // 主题
        mActivity.startActivity(Intent.createChooser(mIntent, subject));
    }


    public static void goToSearchActivity(Context mContext) {
        mContext.startActivity(new Intent(mContext, SearchActivity.class));
    }

    public static void goToPrivacyPolicy(Activity mActivity) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("http://privacy.example/privacy.html");
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }


    public static boolean isNetworkConnected(Activity mActivity) {
        boolean networkOk = false;
        // Returns false for a null activity or when there is no active network; otherwise it
        // reflects isAvailable of the active network.
        if (mActivity != null) {
            ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                networkOk = info.isAvailable();
            }
        }
        return networkOk;
    }


    public static void noNetworkToast(Context mContext) {
        Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_LONG).show();
    }


    public static void goToAppStore(Context mContext, String packagename) {

        try {
            Uri uri = Uri.parse("market://details?id=" + packagename);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context; when no app
            // handles market URIs, startActivity throws and the catch shows the toast.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mContext, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //分享信息
    public static void shareText(Context mContext, String dlgTitle, String txt) {
        // A null or empty text sends nothing.
        if (txt == null || "".equals(txt))
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, txt);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Without a title the intent goes straight to the system; with one, a chooser with that
        // title is always shown.
        if (dlgTitle == null || "".equals(dlgTitle))
            mContext.startActivity(shareIntent);
        else
            mContext.startActivity(Intent.createChooser(shareIntent, dlgTitle));
    }

    //删除输入框内容
    public static void deleteEditTextStr(EditText et) {
        et.setText("");
    }

    //删除输入框内容
    public static void deleteTextViewStr(TextView et) {
        et.setText("");
    }


    /**
     * 语音合成，音频保存到 files/tts
     *
     * @param text     要朗读的文本
     * @param language 1表示中文，其他表示德语
     * @return 是否下载成功
     */
    public static boolean play(String text, int language, Activity mActivity) {
        // language 1 selects mChineseLocal; any other value keeps mGermanLocal.
        String lan = mGermanLocal;
        if (language == 1) {
            lan = mChineseLocal;
        }
        OutputStream out = null;
        InputStream in = null;
        HttpURLConnection url_con = null;
        try {
            // The text is URL-encoded and sent to the same host as translation requests, so
            // setting translate.host redirects both.
            String url = Google.getHost() + "/translate_tts?ie=UTF-8&q="
                    + URLEncoder.encode(text, "UTF-8") + "&tl=" + lan + "&client=tw-ob";
            URL mURL = new URL(url);
            url_con = (HttpURLConnection) mURL.openConnection();
            url_con.setRequestMethod("GET");
            url_con.setReadTimeout(15000);
            url_con.setConnectTimeout(15000);
            url_con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.89 Safari/537.36");
            int code = url_con.getResponseCode();
            // A non-200 status returns false before the tts file is touched, so any earlier clip
            // stays in place.
            if (code == 200) {
                in = url_con.getInputStream();
            } else {
                return false;
            }
            int count = 0;
            byte[] buf = new byte[2048];

            String path = mActivity.getApplicationContext().getFilesDir().getAbsolutePath();
            // The files directory normally exists already; mkdir only covers the case where it
            // does not.
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
            Log.e("gucdxj", "path=" + path);

            file = new File(path + "/tts");
            // Deleting and recreating tts means each successful download replaces the earlier
            // clip, never appends to it.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            out.flush();
            // The finally block still runs after this return; if closing the output stream throws
            // there, its return false overrides this true.
            return true;
        } catch (MalformedURLException e) {
            Log.e("gucdxj", "1exception" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("gucdxj", "2exception" + e.toString());
            e.printStackTrace();
        } finally {
            if (url_con != null) {
                url_con.disconnect();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("gucdxj", "3exception" + e.toString());
                    return false;
                }
            }
        }
        // Reached only after a MalformedURLException or IOException has been caught and logged.
        return false;
    }

    public static void playAudio(Activity mActivity,int voicespeed) {
        MediaPlayer mp = new MediaPlayer();
        FileInputStream mFileInputStream = null;
        try {
            String path = mActivity.getApplicationContext().getFilesDir().getAbsolutePath();
            mFileInputStream = new FileInputStream(path + "/tts");
            // MediaPlayer lets the caller close the descriptor once setDataSource returns, so
            // closing the stream after start does not cut off playback.
            mp.setDataSource(mFileInputStream.getFD());
            mp.prepare();
            // Releasing on completion frees each call's player after it finishes, and the catch
            // releases it when setup fails, so no player is kept between calls.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer mp) {
                    mp.release();
                }
            });
            // Speed mapping: 0 gives 0.5, 1 gives 0.75, 3 gives 1.25, and any other value, 2
            // included, gives normal speed 1.0.
            float val = 0.5F;
            if (voicespeed==0){
                val=0.5F;
            }else if (voicespeed==1){
                val=0.75F;
            }else if (voicespeed==3){
                val=1.25F;
            }else {
                val=1.0F;
            }

            // Playback parameters exist only from API 23; older devices always play at normal
            // speed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(val));
            }
            mp.start();

            mFileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("gucdxj", "exception" + e.toString());
            mp.release();
            try {
                if (mFileInputStream != null) {
                    mFileInputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }



    public static KyLoadingBuilder getLoadingView(Activity mActivity) {
        // Builds a new loading view with the loading icon and localized "loading" text and hands
        // it back to the caller.
        KyLoadingBuilder view = new KyLoadingBuilder(mActivity);
        view.setIcon(R.drawable.pic_loading);
        view.setText(mActivity.getResources().getString(R.string.loading));
        Log.e("gucdxj","loading view");
        return view;
    }


    /**
     * 是否自动播放
     */
    public static boolean autoVoiceIsOn(SharedPreferencesHelper mSharedPreferencesHelper) {
        // A missing "auto" preference counts as on; any stored value other than "on" turns
        // automatic playback off.
        if (mSharedPreferencesHelper.getString("auto", "on").equals("on")) {
            return true;
        } else {
            return false;
        }
    }


    public static void setBackGround(View view, SharedPreferencesHelper mSharedPreferencesHelper, Activity mActivity) {
         // A missing "index" defaults to 8, giving bg9; 0 to 7 map to bg1 to bg8, and 9, negatives
         // or anything above 8 fall to bg10.
         int index = mSharedPreferencesHelper.getInt("index",8);
       if (index==0){
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg1));
        } else if (index==1){
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg2));
        }else if (index==2){
           view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg3));
        }else if (index==3){
           view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg4));
        }else if (index==4){
           view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg5));
        }else if (index==5){
           view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg6));
        }else if (index==6){
           view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg7));
        }else if (index==7){
           view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg8));
        }else if (index==8){
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg9));
        }else {
            view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg10));
           }
    }


    public static int getBackground(SharedPreferencesHelper mSharedPreferencesHelper ) {
        // Returns a colour resource id, not a colour value. Indexes 0 to 9 map as in
        // setBackGround, but other values, such as 12, get bg9 here while setBackGround gives them
        // bg10.
        int backgroundid =R.color.bg9;
        int index = mSharedPreferencesHelper.getInt("index",8);
        switch (index){
            case 0:backgroundid=R.color.bg1;
                break;
            case 1:backgroundid=R.color.bg2;
                break;
            case 2:backgroundid=R.color.bg3;
                break;
            case 3:backgroundid=R.color.bg4;
                break;
            case 4:backgroundid=R.color.bg5;
                break;
            case 5:backgroundid=R.color.bg6;
                break;
            case 6:backgroundid=R.color.bg7;
                break;
            case 7:backgroundid=R.color.bg8;
                break;
            case 9:backgroundid=R.color.bg10;
                break;
            default: backgroundid=R.color.bg9;
                break;

        }
        return backgroundid;
    }
}
