package kava.mymedia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

/**
 * The host's part, no more: starts the stand-in server of the online services and the routing to
 * it, starts the launcher activity, grants the storage permission as a user
 * would at the prompt, follows the splash to the main screen and writes what the window shows to
 * target/screen.png and target/screen.txt. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        StubServer.start();
        MainSplashScreen_ splash = Robolectric.buildActivity(MainSplashScreen_.class).setup().get();
        TestSupport.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (!next.getComponent().getClassName().equals(MainActivity_.class.getName())) {
            throw new AssertionError("the splash started " + next);
        }
        MainActivity_ main = TestSupport.startMain();
        View window = main.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (FileWriter texts = new FileWriter(new File("target/screen.txt"))) {
            texts.write(String.join("\n", TestSupport.texts(window)) + "\n");
        }
        System.out.println("Wrote target/screen.png and target/screen.txt:\n" + String.join("\n", TestSupport.texts(window)));
    }
}
