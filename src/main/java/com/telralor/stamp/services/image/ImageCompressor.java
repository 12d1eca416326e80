package com.telralor.stamp.services.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Re-encodes an image as JPEG, lowering the quality until it fits the size limit.
 */
public class ImageCompressor {

    /**
     * @param maxKb the largest size wanted, in KB
     * @return false when the source can't be decoded or the file can't be written
     */
    public static boolean compress(String srcPath, String destPath, int maxKb) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 90, 80 … 10; at 10 the loop stops even if the data is still too big, so
        // the file can exceed maxKb. For maxKb 200 the limit is 204800 bytes.
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The bytes are already in memory; the bitmap cannot be used after this.
        bitmap.recycle();
        try {
            FileOutputStream fos = new FileOutputStream(destPath);
            out.writeTo(fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
