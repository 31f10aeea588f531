/*
 * Drives SearchActivity under Robolectric against a local TranslateServer that is started once for
 * the class, with ShadowPlayer recording each MediaPlayer so that playback and its speed can be
 * checked. Results arrive from worker threads through the main looper, so await polls and idles
 * the looper until a condition holds. translate and text are static so that StartApp can reuse
 * them. setUp points the translate.host property at the server and clears sLatest before each
 * test.
 */
package com.galrivia.translatecnen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrivia.translatecnde.R;
import com.galrivia.translatecnen.activity.SearchActivity;
import com.galrivia.translatecnen.http.Google;
import com.galrivia.translatecnen.tools.SharedPreferencesHelper;
import com.galrivia.translatecnen.tools.ToolsHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ShadowPlayer;
import stubs.TranslateServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayer.class)
public class SearchActivityTest {
    private static HttpServer sServer;
    private Context mContext = RuntimeEnvironment.getApplication();
    private SharedPreferencesHelper mPrefs = new SharedPreferencesHelper(mContext);
    private SearchActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; setUp reads back the real one.
        sServer = TranslateServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
    }

    @Before
    public void setUp() {
        // Set again for each test because failuresShowMessages appends /none to it.
        System.setProperty("translate.host", "http://localhost:" + sServer.getAddress().getPort());
        // sLatest is static and outlives a test; clearing it means awaitPlayer and assertNull see
        // only players made in this test.
        ShadowPlayer.sLatest = null;
    }

    static void await(BooleanSupplier mDone) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s; each round idles the paused main looper so that
        // handler messages and runOnUiThread tasks can run.
        for (int i = 0; i < 300 && !mDone.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", mDone.getAsBoolean());
    }

    static String translate(Activity mActivity, String mText) throws InterruptedException {
        ((TextView) mActivity.findViewById(R.id.input)).setText(mText);
        mActivity.findViewById(R.id.translate).performClick();
        // The handler dismisses the dialog that the click made on both success and failure, so its
        // closing marks the end of the request either way.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return text(mActivity, R.id.result);
    }

    static String text(Activity mActivity, int mId) {
        return ((TextView) mActivity.findViewById(mId)).getText().toString();
    }

    private void open() {
        mActivity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private void click(int mId) {
        mActivity.findViewById(mId).performClick();
    }

    private void awaitPlayer(float mSpeed) throws InterruptedException {
        await(() -> ShadowPlayer.sLatest != null && ShadowPlayer.sLatest.isReallyPlaying());
        // The speed is the PlaybackParams that ShadowPlayer kept; with a delta of 0 it must match
        // exactly.
        assertEquals(mSpeed, ShadowPlayer.sLatest.getPlaybackParams().getSpeed(), 0);
    }

    private int color(View mView) {
        return ((ColorDrawable) mView.getBackground()).getColor();
    }

    @Test
    public void opensThroughGoToSearchActivityWithSavedBackground() {
        mPrefs.putInt("index", 0);
        Activity host = Robolectric.setupActivity(Activity.class);
        ToolsHelper.goToSearchActivity(host);
        // Reuses the intent that goToSearchActivity starts, so the activity opens as it would from
        // that call.
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        assertEquals(mContext.getColor(R.color.bg1), color(activity.findViewById(R.id.root)));
        assertTrue(((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void translatesBothWaysAndSpeaks() throws Exception {
        open();
        // Robolectric's default en-US locale gives type 1 (see localeRules), so the start
        // direction is Chinese input.
        assertEquals("中文 → Deutsch", text(mActivity, R.id.direction));
        // The server splits at 。 into 你好世界。 → Hallo Welt. and 我爱德语。 → Ich liebe Deutsch., with a
        // leading space on the second segment. Auto voice was never set, yet a player starts at
        // speed index 2, which is 1.0.
        assertEquals("Hallo Welt. Ich liebe Deutsch.", translate(mActivity, "你好世界。我爱德语。"));
        awaitPlayer(1.0F);
        byte[] tts = Files.readAllBytes(new File(mActivity.getFilesDir(), "tts").toPath());
        // The saved speech starts with the RIFF header that espeak-ng's WAV output has, so this
        // test needs espeak-ng installed.
        assertEquals("RIFF", new String(tts, 0, 4));

        click(R.id.swap);
        // Cleared so awaitPlayer waits for the second answer's player.
        ShadowPlayer.sLatest = null;
        assertEquals("Deutsch → 中文", text(mActivity, R.id.direction));
        // Words map through DE_ZH after lowercasing, . and ! become 。 and ！, and no spaces are put
        // between the Chinese words.
        assertEquals("我学习中文。谢谢！", translate(mActivity, "Ich lerne Chinesisch. Danke!"));
        awaitPlayer(1.0F);
    }

    @Test
    public void menuSetsBackgroundAutoVoiceAndSpeed() throws Exception {
        open();
        // index unset counts as 8, so one tap stores 9, which is bg10.
        shadowOf(mActivity).clickMenuItem(R.id.background);
        assertEquals(mContext.getColor(R.color.bg10), color(mActivity.findViewById(R.id.root)));
        // Speed goes from 2 to 3 (1.25), and auto from unset, which acts as on, to off.
        shadowOf(mActivity).clickMenuItem(R.id.speed);
        shadowOf(mActivity).clickMenuItem(R.id.auto);
        assertEquals("Hallo", translate(mActivity, "你好"));
        // A fixed wait, since there is no event to await when nothing should play.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowPlayer.sLatest);

        shadowOf(mActivity).clickMenuItem(R.id.auto);
        translate(mActivity, "你好");
        awaitPlayer(1.25F);
    }

    @Test
    public void failuresShowMessages() throws Exception {
        // Auto off keeps speech out of the failure path under test.
        mPrefs.putString("auto", "off");
        open();
        // Request paths then begin with /none, which TranslateServer.handle does not match, so it
        // answers 404.
        System.setProperty("translate.host", System.getProperty("translate.host") + "/none");
        assertEquals("", translate(mActivity, "你好"));
        assertEquals(mContext.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        // Reset so that the await below waits for a new toast from speak.
        ShadowToast.reset();
        ((TextView) mActivity.findViewById(R.id.result)).setText("Hallo");
        click(R.id.speak);
        await(() -> mContext.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));

        Object last = ShadowDialog.getLatestDialog();
        // With no active network, translate toasts and returns before it makes a dialog, so the
        // latest dialog stays the same object.
        shadowOf(mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.translate);
        assertEquals(mContext.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharesAndClears() {
        open();
        ((TextView) mActivity.findViewById(R.id.input)).setText("你好");
        ((TextView) mActivity.findViewById(R.id.result)).setText("Hallo");
        click(R.id.share);
        Intent chooser = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hallo", share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.clear);
        assertEquals("", text(mActivity, R.id.input) + text(mActivity, R.id.result));
        click(R.id.share);
        // After clear the result is empty and share starts nothing.
        assertNull(shadowOf(mActivity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void voiceInputFillsTheInput() {
        open();
        assertEquals(View.GONE, mActivity.findViewById(R.id.voice).getVisibility());
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // Registering a service with the RecognitionService action makes recognition available;
        // open() runs again because visibility is set only in onCreate.
        shadowOf(mContext.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(mContext.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("android.speech.RecognitionService"));
        open();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.voice).getVisibility());
        click(R.id.voice);
        Intent started = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());
        // Input is Chinese under en-US, so that locale's Chinese tag is sent.
        assertEquals("zh_CN", started.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> results = new ArrayList<>(List.of("你好", "你号"));
        // receiveResult reaches onActivityResult; only the first of the two results is used.
        shadowOf(mActivity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        assertEquals("你好", text(mActivity, R.id.input));
    }

    @Test
    public void menuOpensFeedbackPrivacyAndStore() {
        open();
        shadowOf(mActivity).clickMenuItem(R.id.feedback);
        Intent mail = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals(mContext.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(mActivity).clickMenuItem(R.id.privacy);
        assertEquals("http://privacy.example/privacy.html", shadowOf(mActivity).getNextStartedActivity().getDataString());
        shadowOf(mActivity).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.galrivia.translatecnde",
                shadowOf(mActivity).getNextStartedActivity().getDataString());

        // From here, intents with no matching activity fail to start, so goToAppStore shows a
        // toast instead.
        shadowOf(mActivity.getApplication()).checkActivities(true);
        shadowOf(mActivity).clickMenuItem(R.id.rate);
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundRules() {
        open();
        View view = new View(mContext);
        // Each row holds the stored index (-1 leaves it unset), the view colour and the action-bar
        // colour; at 12 the two helpers differ. The -1 row must come first, before any index is
        // written.
        int[][] cases = {{-1, R.color.bg9, R.color.bg9}, {0, R.color.bg1, R.color.bg1},
                {9, R.color.bg10, R.color.bg10}, {12, R.color.bg10, R.color.bg9}};
        for (int[] c : cases) {
            if (c[0] >= 0) {
                mPrefs.putInt("index", c[0]);
            }
            ToolsHelper.setBackGround(view, mPrefs, mActivity);
            assertEquals(mContext.getColor(c[1]), color(view));
            assertEquals(c[2], ToolsHelper.getBackground(mPrefs));
        }
    }

    @Test
    public void playAudioSpeeds() throws Exception {
        open();
        // Zero bytes are enough because ShadowPlayer gives any source a 1000 ms duration.
        Files.write(new File(mActivity.getFilesDir(), "tts").toPath(), new byte[16]);
        float[] speeds = {0.5F, 0.75F, 1.0F, 1.25F};
        // Speed index i gives 0.5 + 0.25 * i.
        for (int i = 0; i < speeds.length; i++) {
            ToolsHelper.playAudio(mActivity, i);
            awaitPlayer(speeds[i]);
        }
        // Two seconds of looper time cover the 1000 ms playback; END is the state after release(),
        // so the player is released once it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(State.END, ShadowPlayer.sLatest.getState());
    }

    @Test
    public void translateUrlDirections() {
        String zhToDe = "sl=zh_CN&tl=de&dt=t&q=x";
        String deToZh = "sl=de&tl=zh_CN&dt=t&q=x";
        // Type 1 with source true is Chinese to German, and type 3 reverses both, which matches
        // the equality in chineseInput.
        assertTrue(Google.getTranslateUrl(1, "x", true).endsWith(zhToDe));
        assertTrue(Google.getTranslateUrl(1, "x", false).endsWith(deToZh));
        assertTrue(Google.getTranslateUrl(3, "x", true).endsWith(deToZh));
        assertTrue(Google.getTranslateUrl(3, "x", false).endsWith(zhToDe));
    }

    @Test
    public void localeRules() {
        String[][] cases = {{"de-rDE", "3", "zh_CN"}, {"zh-rTW", "2", "zh_TW"}, {"en-rUS", "1", "zh_CN"}};
        for (String[] c : cases) {
            // The qualifiers set the locale the helpers read: German gives 3, Taiwan 2 and US
            // English 1; only Taiwan gets zh_TW.
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(Integer.parseInt(c[1]), ToolsHelper.getTargetLocal(mContext));
            assertEquals(c[2], ToolsHelper.getChineseType(mContext));
        }
    }
}
