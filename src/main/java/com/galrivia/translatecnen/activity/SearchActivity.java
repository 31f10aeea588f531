/*
 * Translates text between Chinese and German. The typed or spoken text goes to Google.translate on
 * a worker thread, and the answer comes back as a Message to mHandler on the main thread, which
 * fills the result and may speak it. mSource, flipped by the swap button, works with the locale
 * type from ToolsHelper.getTargetLocal to decide which side is Chinese. That one decision sets the
 * direction label, the recognizer language and the speech language. The background, auto-speech
 * and speed settings are kept under the keys index, auto and speed and are cycled from the options
 * menu.
 */
package com.galrivia.translatecnen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrivia.translatecnde.R;
import com.galrivia.translatecnen.http.Google;
import com.galrivia.translatecnen.tools.SharedPreferencesHelper;
import com.galrivia.translatecnen.tools.ToolsHelper;
import com.galrivia.translatecnen.view.KyLoadingBuilder;

import java.util.ArrayList;

public class SearchActivity extends Activity {
    private SharedPreferencesHelper mPrefs;
    private EditText mInput;
    private TextView mResult;
    private TextView mDirection;
    private KyLoadingBuilder mLoading;
    /**
     * Starts true; what true means depends on the locale type, see chineseInput.
     */
    private boolean mSource = true;

    /**
     * Bound to the main looper so the worker thread started in translate() can post here while
     * views are touched only on the UI thread. translate() must assign mLoading before it starts
     * that thread, or dismiss has nothing to act on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mLoading.dismiss();
            if (msg.what == Google.FAIL) {
                Toast.makeText(SearchActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
                return;
            }
            // On failure the method has already returned, so the old result stays and nothing is
            // spoken; the auto pref is read per answer, so a menu change applies to the next one.
            mResult.setText(msg.getData().getString("result"));
            if (ToolsHelper.autoVoiceIsOn(mPrefs)) {
                speak();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mPrefs = new SharedPreferencesHelper(this);
        mInput = findViewById(R.id.input);
        mResult = findViewById(R.id.result);
        mDirection = findViewById(R.id.direction);
        ToolsHelper.setImageViewSrc(findViewById(R.id.image));
        applyBackground();
        showDirection();

        View voice = findViewById(R.id.voice);
        // Visibility is decided only here, so a recognizer that appears later shows up only when
        // the activity is created again.
        voice.setVisibility(ToolsHelper.isRecognitionAvailable(this) ? View.VISIBLE : View.GONE);
        // The recognizer language follows the current input side: the locale's Chinese tag when
        // input is Chinese, otherwise the German one.
        voice.setOnClickListener(v -> startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        chineseInput() ? ToolsHelper.getChineseType(this) : ToolsHelper.mGermanLocal), 1));
        findViewById(R.id.translate).setOnClickListener(v -> translate());
        findViewById(R.id.swap).setOnClickListener(v -> {
            mSource = !mSource;
            showDirection();
        });
        findViewById(R.id.speak).setOnClickListener(v -> speak());
        findViewById(R.id.share).setOnClickListener(v ->
                ToolsHelper.shareText(this, getString(R.string.share), mResult.getText().toString()));
        findViewById(R.id.clear).setOnClickListener(v -> {
            ToolsHelper.deleteEditTextStr(mInput);
            ToolsHelper.deleteTextViewStr(mResult);
        });
    }

    /**
     * Whether the input is Chinese, as Google.getTranslateUrl picks the direction for this locale.
     */
    private boolean chineseInput() {
        // Example: type 1 with mSource true gives true == true, so input is Chinese, and a swap
        // makes it German; any other type starts with German input.
        return (ToolsHelper.getTargetLocal(this) == 1) == mSource;
    }

    private void showDirection() {
        String zh = getString(R.string.lang_zh);
        String de = getString(R.string.lang_de);
        mDirection.setText(chineseInput() ? zh + " → " + de : de + " → " + zh);
    }

    private void applyBackground() {
        ToolsHelper.setBackGround(findViewById(R.id.root), mPrefs, this);
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(ToolsHelper.getBackground(mPrefs))));
    }

    private void translate() {
        final String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // Checked before the dialog is made, so an offline tap leaves no dialog showing and
        // nothing for the handler to dismiss.
        if (!ToolsHelper.isNetworkConnected(this)) {
            ToolsHelper.noNetworkToast(this);
            return;
        }
        mLoading = ToolsHelper.getLoadingView(this);
        mLoading.show();
        // Type and direction are copied before the thread starts, so a swap during the request
        // does not change that request.
        final int type = ToolsHelper.getTargetLocal(this);
        final boolean source = mSource;
        new Thread(() -> Google.translate(text, mHandler, type, source)).start();
    }

    private void speak() {
        final String text = mResult.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        // The result is Chinese when the input is not.
        final int language = chineseInput() ? 0 : 1;
        // ToolsHelper.play runs off the main thread; back on the UI thread its result chooses
        // between playback at the saved speed index (default 2) and the fail toast.
        new Thread(() -> {
            final boolean ok = ToolsHelper.play(text, language, this);
            runOnUiThread(() -> {
                if (ok) {
                    ToolsHelper.playAudio(this, mPrefs.getInt("speed", 2));
                } else {
                    Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                // Only the first recognition result is used.
                mInput.setText(results.get(0));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        menu.findItem(R.id.auto).setChecked(ToolsHelper.autoVoiceIsOn(mPrefs));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.feedback) {
            ToolsHelper.setEmailToUs(this, getString(R.string.app_name));
        } else if (id == R.id.privacy) {
            ToolsHelper.goToPrivacyPolicy(this);
        } else if (id == R.id.rate) {
            ToolsHelper.goToAppStore(this, getPackageName());
        } else if (id == R.id.background) {
            // Cycles 0..9; an unset index counts as 8, so the first tap stores 9 and the tap after
            // that wraps to 0.
            mPrefs.putInt("index", (mPrefs.getInt("index", 8) + 1) % 10);
            applyBackground();
        } else if (id == R.id.auto) {
            boolean on = !ToolsHelper.autoVoiceIsOn(mPrefs);
            // Stores the strings on or off, which autoVoiceIsOn reads back.
            mPrefs.putString("auto", on ? "on" : "off");
            item.setChecked(on);
        } else if (id == R.id.speed) {
            // Cycles 0..3 from the default 2, so the first tap stores 3.
            mPrefs.putInt("speed", (mPrefs.getInt("speed", 2) + 1) % 4);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
