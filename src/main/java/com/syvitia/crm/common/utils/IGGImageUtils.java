/*
 * Turns local image files into path strings, Base64 text and recompressed byte streams. The path
 * helpers only reshape strings. The other methods decode a file with BitmapFactory, re-encode it
 * with Bitmap.compress into a ByteArrayOutputStream, and return either a String or a
 * ByteArrayInputStream over those bytes. compressImageByQuality also writes its result to a fixed
 * temporary file through savePic, so each call overwrites the file the previous call wrote.
 */
package com.syvitia.crm.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IGGImageUtils {
    public static final int MAX_SIZE = 2048;

    /**
     * Keeps only the text after the last slash and puts one slash before it, so "/sdcard/a/b.jpg"
     * gives "/b.jpg". With no slash, lastIndexOf returns -1, the substring starts at 0, and the
     * whole input is kept.
     */
    public static String getImagePath(String tempImagePath) {
        String imageName = tempImagePath.substring(tempImagePath.lastIndexOf("/")+1, tempImagePath.length());
        String imagePath = "/"+imageName;
        IGGLogUtils.printInfo("image path:"+imagePath);
        return imagePath;
    }

    /**
     * Splits the path the same way as getImagePath and prefixes "th", so "/sdcard/a/b.jpg" gives
     * "/thb.jpg".
     */
    public static String getThumbnailImagePath(String tempImagePath){
        String thumImageName = tempImagePath.substring(tempImagePath.lastIndexOf("/")+1, tempImagePath.length());
        String imagePath = "/th"+thumImageName;
        IGGLogUtils.printInfo("thum image path:"+imagePath);
        return imagePath;
    }

    /**
     * encode to base64 string
     * @param path
     * @return string
     */
    public static String encodeToBase64(String path){
        // The file must decode to an image: decodeFile returns null otherwise, and the compress
        // call below then throws.
        Bitmap bitmap= BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapBytes=baos.toByteArray();
        // Base64.DEFAULT breaks the output into lines, so the returned text contains newlines.
        bitmapBytes=Base64.encode(bitmapBytes, Base64.DEFAULT);
        return new String(bitmapBytes);
    }

    public static Bitmap decodeBase64ToBitmap(String bitmapString) {
        byte[] bitmapArray;
        // Base64.decode throws IllegalArgumentException on malformed text. Bytes that are valid
        // Base64 but not an image make decodeByteArray return null.
        bitmapArray=Base64.decode(bitmapString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }


    public static ByteArrayInputStream compressImageByQuality(String picPath, int maxSize){
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        // The suffix test is case-sensitive, so "a.PNG", or any other ending, keeps the JPEG
        // default.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (picPath.endsWith("jpg") || picPath.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (picPath.endsWith("png")) {
            format = Bitmap.CompressFormat.PNG;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int quality = 100;
        bitmap.compress(format, quality, baos);

        // Discards the quality-100 bytes so the stream holds only the second encoding, at 100 - 70
        // = 30. PNG ignores the quality value.
        baos.reset();
        quality -= 70;

        bitmap.compress(format, quality, baos);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory bf = new BitmapFactory();

        Bitmap newBitmap = bf.decodeStream(isBm);
        savePic(newBitmap, picPath);
        // decodeStream has read the stream to its end; reset rewinds it to offset 0 so the caller
        // reads the full compressed bytes.
        isBm.reset();
        return isBm;
    }

    /**
     * Re-encodes at quality 100 into tmp.jpg or tmp.png in the external storage root, chosen by
     * the same suffix rule the caller uses. I/O errors are only printed.
     */
    private static void savePic(Bitmap bmp, String picPath) {

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (picPath.endsWith("jpg") || picPath.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (picPath.endsWith("png")) {
            format = Bitmap.CompressFormat.PNG;
        }
        String saveFileName;
        if (format == Bitmap.CompressFormat.JPEG) {
            saveFileName = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/tmp.jpg";
        } else {
            saveFileName = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/tmp.png";
        }
        try {
            FileOutputStream fos = new FileOutputStream(saveFileName);
            if (null != fos) {
                bmp.compress(format, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * compress image
     * @param imageFileName
     * @return ByteArrayInputStream
     */
    public static ByteArrayInputStream compressImage(String imageFileName, int maxSize, int inSampleSize, int quality) {
		    IGGLogUtils.printInfo("compressImage start...");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        Bitmap originalBitmap = BitmapFactory.decodeFile(imageFileName, options);

        // Every branch selects JPEG, so the output is JPEG whatever the file suffix.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if (imageFileName.endsWith("jpg") || imageFileName.endsWith("jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (imageFileName.endsWith("png")) {
            format = Bitmap.CompressFormat.JPEG;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.reset();
        // The second decode uses the caller's sample size, such as IGGConfigure's default 3. The
        // decoder rounds that down to a power of two, here 2, so a 4000x3000 image becomes
        // 2000x1500.
        options.inSampleSize = inSampleSize;
		    IGGLogUtils.printInfo("inSampleSize:"+options.inSampleSize);
        IGGLogUtils.printInfo("quality:"+quality);
        originalBitmap = BitmapFactory.decodeFile(imageFileName, options);
        originalBitmap.compress(format, quality, baos);

        // Logs kilobytes by integer division, so 150000 bytes prints 146.
        IGGLogUtils.printInfo("bitmap size:"+baos.toByteArray().length/1024);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        IGGLogUtils.printInfo("compressImage end...");
        return isBm;
    }

}
