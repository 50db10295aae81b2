/*
 * Renders a 200x200 QR code for the qrCodeKey intent extra. onCreate attaches the layout, finds
 * the ImageView, appends the extra to a fixed prefix and passes the combined text to
 * generateQrCode. That method encodes the text as UTF-8 with ZXing, turns each module into an
 * opaque black or white pixel and shows the bitmap. An encoding failure is only printed, and the
 * image is left unchanged.
 */
package com.jd.wjloginclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jd.pingou.R;
import com.jd.sentry.performance.activity.core.WrapContentViewLayout;

import java.util.Hashtable;

public class CreateQRImageActivity extends Activity {
	private ImageView qrImage;
	/**
	 * Used both as the size requested from the encoder and as the bitmap size, so every matrix
	 * cell maps to exactly one pixel.
	 */
	private int qrWidth = 200, qrHeight = 200;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WrapContentViewLayout.wrapContentView(this,R.layout.create_image);
		
		qrImage = (ImageView) findViewById(R.id.qrCodeImage);
		
		//生成二维码
		String url = getIntent().getStringExtra("qrCodeKey");
		
		// String concatenation turns a missing extra into the text null, so the string passed here
		// is never empty.
		generateQrCode("http://qr.example/p?k=" + url);
	}
	
	/**
     * 生成二维码
     */
    public void generateQrCode(String data) {
        try {
            //判断二维码数据汇总是否有内容
            if (data == null || "".equals(data) || data.length() < 1) {
                return;
            }
            //创建二维码图片
            //创建一个Hashtable对象来存储各种属性值
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            //设置二维码字符编码格式
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Throws WriterException when the text cannot be encoded; the catch below only prints
            // it.
            BitMatrix bitMatrix = multiFormatWriter.encode(data, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            // Row-major buffer: cell (x, y) goes to index y * qrWidth + x, so x=5, y=2 lands at
            // 2*200+5 = 405.
            int[] pixels = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                   if (bitMatrix.get(x, y)) {
                      // Fully opaque ARGB black for set modules; the else branch writes fully
                      // opaque white.
                      pixels[y * qrWidth + x] = 0xff000000;
                   } else {
                      pixels[y * qrWidth + x] = 0xffffffff;
                   }
                }
             }
            //将该二维码图片显示在ImageView中
            Bitmap bm = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            // Stride qrWidth matches the row-major layout of the buffer, so each row is copied
            // whole.
            bm.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            qrImage.setImageBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
