package com.wellebex.imageacquisition.mutilimagechoose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.gmubase.widget.GMUFragmentActivity;
import com.wellebex.imageacquisition.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPriviewFragmentTest {
    private GMUBaseFragment fragment;

    private ViewPager show(String params) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GMUFragmentActivity.class)
                .putExtra(GmuManager.EXTRA_PARAMS, params)
                .putExtra(GMUFragmentActivity.EXTRA_FRAGMENT, GalleryPriviewFragment.class.getName());
        fragment = (GMUBaseFragment) Robolectric.buildActivity(GMUFragmentActivity.class, intent).setup().get()
                .getFragmentManager().findFragmentById(android.R.id.content);
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.gallery01);
        for (int i = 0; i < 1000 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager;
    }

    @Test
    public void showsOneWidthFittedPagePerDecodableImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Canvas canvas = new Canvas(image);
        canvas.clipRect(20, 0, 40, 80);
        canvas.drawColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = File.createTempFile("img", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            ViewPager pager = show(new JSONObject().put("imageparams", new JSONObject().put("title", "Photos")
                    .put("images", new JSONArray()
                    .put("base64://" + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
                    .put("file://" + file.getPath())
                    .put("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png")
                    .put("base64://" + Base64.encodeToString("no image".getBytes(), Base64.DEFAULT)))).toString());
            assertEquals(3, pager.getAdapter().getCount());
            View screen = fragment.getActivity().getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 3; i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                screen.draw(new Canvas(shot));
                // the pager's top row: the 40x80 image fills the width, shown from its top
                int y = shot.getHeight() - pager.getHeight() + 1;
                assertEquals(Color.RED, shot.getPixel(1, y));
                assertEquals(Color.BLUE, shot.getPixel(shot.getWidth() - 2, y));
            }
            assertEquals("Photos", fragment.getHeader().getTitleView().getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noLoadableImageGivesNoPages() throws Exception {
        assertEquals(0, show("{}").getAdapter().getCount());
        assertEquals(0, show("{\"imageparams\":{}}").getAdapter().getCount());
        assertEquals(0, show("{\"imageparams\":{\"images\":[\"\",\"file:///no/such.png\"]}}").getAdapter().getCount());
    }
}
