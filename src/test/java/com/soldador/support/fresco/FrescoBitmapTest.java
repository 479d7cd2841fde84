/*
 * Fetches images through FrescoBitmap from a local HTTP server that serves a 7x5 PNG and a 404. It
 * checks what reaches the callback, on which thread it arrives, and what the blocking StFresco
 * call returns. Each test starts a new server on a free port and initializes Fresco before
 * fetching, and the server is stopped afterwards.
 */
package com.soldador.support.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Bitmaps fetched through Fresco from a server on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrescoBitmapTest {

    private HttpServer mServer;
    private String mBase;
    /** What callers were handed, and on which thread (a bitmap, or the string "null"). */
    private final BlockingQueue<Object> mHanded = new LinkedBlockingQueue<>();
    /**
     * Holds the threads that ran hand, in the same order as the handed queue.
     */
    private final BlockingQueue<Thread> mThreads = new LinkedBlockingQueue<>();

    @Before
    public void startServerAndFresco() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a new 7x5 bitmap as a PNG; only its size is checked later.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        // Port 0 lets the system pick a free port, which is read back into the base URL below.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/img.png", ex -> {
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        mServer.createContext("/missing.png", ex -> {
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();

        Context context = RuntimeEnvironment.getApplication();
        // SoLoader runs in test mode, and the pipeline uses buffer memory chunks with native code
        // disabled, so decoding stays in Java under Robolectric.
        SoLoader.setInTestMode();
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private void hand(Bitmap bitmap) {
        mThreads.add(Thread.currentThread());
        // Blocking queues reject null elements, so a null bitmap is stored as the string "null".
        mHanded.add(bitmap == null ? "null" : bitmap);
    }

    @Test
    public void aFetchHandsOverTheBitmapOrNullOnFailure() throws Exception {
        // The app's start-up keeps a pipeline that is already set up.
        ImagePipelineFactory pipeline = ImagePipelineFactory.getInstance();
        StFresco.init(RuntimeEnvironment.getApplication());
        assertSame(pipeline, ImagePipelineFactory.getInstance());

        FrescoBitmap image = new FrescoBitmap(mBase + "/img.png");
        image.fetchBitmap(this::hand);
        // poll waits up to 20 seconds for the background fetch and returns null if nothing
        // arrives.
        Bitmap bitmap = (Bitmap) mHanded.poll(20, TimeUnit.SECONDS);
        assertEquals("7x5", bitmap.getWidth() + "x" + bitmap.getHeight());
        image.close();

        new FrescoBitmap(mBase + "/missing.png").fetchBitmap(this::hand);
        assertEquals("null", mHanded.poll(20, TimeUnit.SECONDS));

        // With a handler the result comes on its thread (a new URL, so that it is not in the cache).
        mThreads.clear();
        new FrescoBitmap(mBase + "/img.png?2", new Handler(Looper.getMainLooper())).fetchBitmap(this::hand);
        // The handler posts to the main looper, which Robolectric runs only when idled. The loop
        // therefore idles it every 5 ms, up to 400 times (about two seconds), until something is
        // handed.
        for (int i = 0; i < 400 && mHanded.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mHanded.poll() instanceof Bitmap);
        assertSame(Looper.getMainLooper().getThread(), mThreads.poll());

        // The blocking call returns the bitmap itself, or null when the server answers 404.
        Bitmap blocking = StFresco.getFrescoBitmapSynchronous(new FrescoBitmap(mBase + "/img.png"), null);
        assertEquals(7, blocking.getWidth());
        assertNull(StFresco.getFrescoBitmapSynchronous(new FrescoBitmap(mBase + "/missing.png"), null));
    }
}
