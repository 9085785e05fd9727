package com.zaldemex.transitchicago;

import static com.zaldemex.transitchicago.AppDriver.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -Pstart test, see README): the replacement server, then the launcher
 * through to the main screen, which is printed and saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppDriver.prepare(true);
        MainActivity main = AppDriver.launch();
        idleUntil(() -> main.mMap != null);
        int stations = 0;
        for (Marker marker : main.mMap.getMarkers()) {
            stations += marker.getSnippet() != null ? 1 : 0;
        }
        System.out.println("Main screen: service " + main.tvService.getText() + ", console '" + main.tvConsole.getText()
                + "', " + stations + " station markers on the map");

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
