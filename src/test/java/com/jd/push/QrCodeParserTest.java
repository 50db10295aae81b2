/*
 * Checks that QrCodeParser decodes QR codes from a Bitmap, a file path and a URL, and delivers
 * each result to its callback. Test images are drawn from ZXing BitMatrix output, either as opaque
 * ARGB pixels or as PNG bytes made with AWT. The callback writes into a blocking queue that await
 * polls while idling the main looper. When an image has no code, or cannot be fetched, the result
 * is null, which the queue stores as the text "null".
 */
package com.jd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class QrCodeParserTest {

    /**
     * LinkedBlockingQueue rejects null elements, which is why the callback stores
     * String.valueOf(result) and a missing result shows up as "null".
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final QrCodeParser parser = new QrCodeParser(new QrCodeParser.QrDecodeCallback() {
        @Override
        public void onParseFinish(String result) {
            results.add(String.valueOf(result));
        }
    });

    /**
     * Encodes the text as a 200 × 200 QR matrix, which is large enough for the parser to read.
     */
    private static BitMatrix matrix(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /**
     * Draws a set bit as black (0) and a clear bit as white (0xFFFFFF), then writes the image out
     * as PNG bytes for the file and URL cases.
     */
    private static byte[] png(String text) throws Exception {
        BitMatrix m = matrix(text);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Idles the main looper, then sleeps, for up to 500 rounds, about 5 s, so that callbacks
     * posted from background decoding get through. The final poll returns null if nothing has
     * arrived.
     */
    private String await() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results.poll(1, TimeUnit.SECONDS);
    }

    @Test
    public void decodesABitmapAFileAndAUrl() throws Exception {
        BitMatrix m = matrix("https://shop.example/item?id=7");
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are stored row by row, so index i maps to x = i % width and y = i / width.
            // For example, with width 200, i = 201 is (1, 1). Both colours are fully opaque.
            pixels[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, m.getWidth(), 0, 0, m.getWidth(), m.getHeight());
        parser.decodeBitmap(bitmap);
        assertEquals("https://shop.example/item?id=7", await());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png("path code"));
        out.close();
        parser.decodeFromPath(file.getPath());
        assertEquals("path code", await());

        MockWebServer server = new MockWebServer();
        // The first queued response is the PNG; the 404 that follows answers the request for the
        // missing image.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(png("url code"))));
        server.enqueue(new MockResponse().setResponseCode(404));
        parser.decodeFromUrl(server.url("/qr.png").toString());
        assertEquals("url code", await());

        // a missing image decodes to no text
        parser.decodeFromUrl(server.url("/missing.png").toString());
        assertEquals("null", await());
        server.shutdown();
    }

    @Test
    public void aBitmapWithoutCodeGivesNoText() throws Exception {
        parser.decodeBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        assertEquals("null", await());
        // A second poll returning null shows the blank bitmap produced exactly one callback.
        assertNull(results.poll());
    }
}
