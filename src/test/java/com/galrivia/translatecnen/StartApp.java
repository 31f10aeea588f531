/*
 * Runs one translation through SearchActivity against a local TranslateServer, prints the
 * direction, input and result, and saves a PNG of the window. The system properties swap and text
 * choose the direction and the input.
 */
package com.galrivia.translatecnen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.galrivia.translatecnde.R;
import com.galrivia.translatecnen.activity.SearchActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.ShadowPlayer;
import stubs.TranslateServer;

/**
 * The app's start under Robolectric with the stand-ins from stubs/; see README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = TranslateServer.start(0);
        System.setProperty("translate.host", "http://localhost:" + server.getAddress().getPort());
        // visible() attaches and lays out the window, so the decor view has a size to draw into.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // Boolean.getBoolean reads the system property swap, so -Dswap=true starts from German
        // input under the default locale.
        if (Boolean.getBoolean("swap")) {
            activity.findViewById(R.id.swap).performClick();
        }
        String result = SearchActivityTest.translate(activity, System.getProperty("text", "你好世界。"));
        System.out.println("direction: " + SearchActivityTest.text(activity, R.id.direction));
        System.out.println("input:     " + SearchActivityTest.text(activity, R.id.input));
        System.out.println("result:    " + result);
        View root = activity.getWindow().getDecorView();
        // Native graphics mode makes this bitmap receive real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop(0);
    }
}
