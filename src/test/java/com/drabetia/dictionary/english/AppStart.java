package com.drabetia.dictionary.english;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher would, on a device with free storage, and saves a screenshot of the
 * main screen to target/main-screen.png. Run alone: mvn -B test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        final BravoDict app = AppDevice.startApp().get();
        AppDevice.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) app.findViewById(R.id.def_wrapper)).getChildCount() > 0;
            }
        });
        View screen = app.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        app.findViewById(R.id.def_wrapper).clearAnimation(); // its fade-in has ended for the user; a drawing by hand has no frame clock
        screen.draw(new Canvas(shot));
        File out = new File(System.getProperty("screenshot.dir", "target"), "main-screen.png");
        FileOutputStream stream = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("Main screen saved to " + out.getAbsolutePath());
    }
}
