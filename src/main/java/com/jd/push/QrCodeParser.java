/*
 * Decodes a QR code from a file path, a bitmap or a downloaded image and hands the text to a
 * QrDecodeCallback. decodeFromPath and decodeFromUrl both end in decodeBitmap, which decodes on a
 * new thread. The callback therefore runs off the calling thread, and it gets an empty result when
 * decoding fails.
 */
package com.jd.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import java.io.File;

import okhttp3.Call;

public class QrCodeParser {

    private QrDecodeCallback callback;

    public QrCodeParser(QrDecodeCallback callback) {
        this.callback = callback;
    }

    /**
     * Loads the file on its own thread, and decodeBitmap then starts another one. If loading
     * throws, the callback gets "" directly, so it still fires.
     */
    public void decodeFromPath(final String path) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    decodeBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onParseFinish("");
                }
            }
        }.start();
    }

    public void decodeBitmap(final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Stays empty when the decoder throws.
                String result = "";

                try{
                    result = QRCodeDecoder.syncDecodeQRCode(bitmap);
                }catch (Exception e){
                }

                callback.onParseFinish(result);
            }
        }.start();
    }

    public void decodeFromUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL goes straight to a null-bitmap decode, so the callback still fires.
            decodeBitmap(null);
        } else {
            HttpClient.get().url(url)
                    .build().execute(new FileCallback(Environment.getExternalStorageDirectory().getAbsolutePath(), "n_" + System.currentTimeMillis()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Download errors also end in a null-bitmap decode, so the callback still
                    // fires.
                    decodeBitmap(null);
                }

                @Override
                public void onResponse(File response, int id) {
                    Bitmap bitmap = BitmapFactory.decodeFile(response.getAbsolutePath());
                    // The download is only needed for this decode.
                    response.delete();
                    decodeBitmap(bitmap);
                }
            });
        }
    }

    public static interface QrDecodeCallback {
        void onParseFinish(String result);
    }
}
