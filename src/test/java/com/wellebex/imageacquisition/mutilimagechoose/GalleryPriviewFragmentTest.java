package com.wellebex.imageacquisition.mutilimagechoose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.gmubase.widget.GMUFragmentActivity;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryPriviewFragmentTest {
    /**
     * Set by each show() call so a test can still reach the header and the activity after only the
     * pager is returned.
     */
    private GMUBaseFragment fragment;

    /**
     * EXTRA_PARAMS carries the raw JSON string and EXTRA_FRAGMENT names the class the activity is
     * told to host.
     */
    private static Intent intent(String params) {
        return new Intent(RuntimeEnvironment.getApplication(), GMUFragmentActivity.class)
                .putExtra(GmuManager.EXTRA_PARAMS, params)
                .putExtra(GMUFragmentActivity.EXTRA_FRAGMENT, GalleryPriviewFragment.class.getName());
    }

    private ViewPager show(String params) throws Exception {
        fragment = (GMUBaseFragment) Robolectric.buildActivity(GMUFragmentActivity.class, intent(params)).setup().get()
                .getFragmentManager().findFragmentById(android.R.id.content);
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.gallery01);
        // The adapter is not there right after setup, so this polls up to 1000 times at 10 ms
        // (about 10 s) and idles the main looper each round; if it never appears, the pager comes
        // back with a null adapter and the caller's getAdapter() call throws.
        for (int i = 0; i < 1000 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager;
    }

    @Test
    public void showsOneWidthFittedPagePerLoadableImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 40x80 PNG in memory feeds every working source, so every page has width 40 and the
        // same expected scale.
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        File file = File.createTempFile("img", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), png.toByteArray());
        // Port 0 lets the system pick a free port, which is read back when the URLs are built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /a.png has a context, so the request for /missing.png matches none and the server
        // answers 404.
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String http = "http://127.0.0.1:" + server.getAddress().getPort();
            ViewPager pager = show(new JSONObject().put("imageparams", new JSONObject().put("title", "Photos")
                    .put("images", new JSONArray()
                    .put("base64://" + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))
                    .put("file://" + file.getPath())
                    .put(http + "/a.png")
                    .put(http + "/missing.png"))).toString());
            // Four sources go in and only the one that fails drops out, leaving 3 pages.
            assertEquals(3, pager.getAdapter().getCount());
            // Moving to the middle page with ViewPager's default offscreen limit of 1 keeps both
            // neighbours attached, so all 3 pages are child views that can be drawn.
            pager.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, pager.getChildCount());
            // the legacy Canvas shadow notes the scale that the bitmap is drawn at
            float scale = fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 40f;
            for (int i = 0; i < 3; i++) {
                SubsamplingScaleImageView page = (SubsamplingScaleImageView) pager.getChildAt(i);
                // The 1x1 bitmap only gives the canvas a target; the assertion reads the text the
                // shadow records, not the pixels.
                Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                page.draw(canvas);
                String drawn = shadowOf(canvas).getDescription();
                assertTrue(drawn, drawn.contains(" scaled by (" + scale + "," + scale + ")"));
            }
            assertEquals("Photos", fragment.getHeader().getTitleView().getText().toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void leavingBeforeTheImagesLoadShowsNothing() throws Exception {
        // The handler blocks on this latch, so no image reply can arrive while the fragment is
        // still alive.
        CountDownLatch left = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            // Lets the test wait until the failed reply has been sent before it drains the looper.
            answered.countDown();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
            // Goes through pause, stop and destroy in lifecycle order right after setup, before
            // the latch lets the request finish.
            Robolectric.buildActivity(GMUFragmentActivity.class,
                    intent("{\"imageparams\":{\"images\":[\"" + url + "\"]}}")).setup().pause().stop().destroy();
            left.countDown();
            answered.await();
            // Runs the main looper for about 1 s so any callback posted after the failed load runs
            // against the destroyed fragment; the test passes if nothing throws.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noLoadableImageGivesNoPages() throws Exception {
        // show() returns as soon as an adapter is set, so an adapter still has to be set when
        // there is nothing to show.
        assertEquals(0, show("{}").getAdapter().getCount());
        assertEquals(0, show("{\"imageparams\":{}}").getAdapter().getCount());
        // An empty string, a file that does not exist and a base64 payload that is not an image
        // each count as unloadable.
        assertEquals(0, show("{\"imageparams\":{\"images\":[\"\",\"file:///no/such.png\",\"base64://x\"]}}").getAdapter().getCount());
    }
}
