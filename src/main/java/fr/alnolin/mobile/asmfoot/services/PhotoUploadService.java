/*
 * Uploads one photo or video per queued intent to the server, in the background worker thread of
 * an IntentService. Each media URI is first resolved to a local File: file URIs use their path,
 * content URIs use the media store path column, and otherwise the content or HTTP stream is copied
 * to a new media file. While the upload runs, an indeterminate ongoing notification is shown. The
 * result of client.createPhoto, called with the device's udid, is then broadcast locally as
 * "photo_uploaded" with success and isVideo extras, and the notification is cancelled. Wi-Fi and
 * partial wake locks are taken in onCreate and released in onDestroy, so they cover every intent
 * queued in between. The class also holds a helper that center-crops a bitmap to the notification
 * large-icon size.
 */
package fr.alnolin.mobile.asmfoot.services;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import fr.alnolin.mobile.asmfoot.AsmfootApplication;
import fr.alnolin.mobile.asmfoot.AsmfootUtils;
import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.AsmfootClient;
import fr.alnolin.mobile.asmfoot.core.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoUploadService extends IntentService {

    private static final String TAG = "Asmfoot/PhotoUploadService";
    /**
     * Used together with TAG as the notification tag, so notify and both cancel calls address the
     * same single notification.
     */
    private static final int NOTIFICATION_ID = TAG.hashCode();

    private LocalBroadcastManager broadcastManager;
    private AsmfootClient client;
    private String udid;
    private NotificationManager notificationManager;
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private PowerManager powerManager;
    private PowerManager.WakeLock powerLock;

    public PhotoUploadService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        client = AsmfootClient.from(getApplication());
        udid = ((AsmfootApplication) getApplication()).getUdid();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Acquired once for the service's lifetime rather than per upload, so a queue of uploads
        // keeps the radio up between items.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        wifiLock.acquire();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running for the whole time the service is alive, so uploads continue with
        // the screen off.
        powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        powerLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (powerLock != null && powerLock.isHeld()) {
            powerLock.release();
        }
        if (notificationManager != null) {
            notificationManager.cancel(TAG, NOTIFICATION_ID);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Uri photoUri = intent.getParcelableExtra("photo_uri");
        File photo = getFileFromUri(photoUri, AsmfootUtils.MediaType.PHOTO);
        Uri videoUri = intent.getParcelableExtra("video_uri");
        File video = getFileFromUri(videoUri, AsmfootUtils.MediaType.VIDEO);
        // The failure broadcast has the same shape as the normal result, so receivers need only
        // one handler; isVideo is false here whatever was requested.
        if (photo == null && video == null) {
            Log.e(TAG, "Nothing to send");

            Intent receiverIntent = new Intent("photo_uploaded");
            receiverIntent.putExtra("success", false);
            receiverIntent.putExtra("isVideo", false);
            broadcastManager.sendBroadcast(receiverIntent);
            return;
        }

        // Chosen from the presence of the video URI, not from whether it resolved to a file.
        boolean isVideo = videoUri != null;
        if (!isVideo) {
            Log.i(TAG, "onHandleIntent photo uri ["+photoUri+"]");
        } else {
            Log.i(TAG, "onHandleIntent video uri ["+videoUri+"]");
        }
        // Create an intent to display the photo list if user clicks on upload notification
        Intent reporterIntent = new Intent(this, MainActivity.class);
        reporterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        reporterIntent.putExtra("tab", 5);
        // The intent's hash is the request code, and with flags 0 an existing PendingIntent for an
        // equal intent is reused as it is.
        PendingIntent mediaListPendingIntent = PendingIntent.getActivity(this, reporterIntent.hashCode(), reporterIntent, 0);

        // Notifies of upload start
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Ongoing with indeterminate progress (max 0, progress 0, indeterminate true), because the
        // upload call reports no progress.
        builder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_action_upload)
                .setContentIntent(mediaListPendingIntent)
                .setContentTitle(getString(isVideo ? R.string.photo_upload_service_notification_video_content_title : R.string.photo_upload_service_notification_photo_content_title))
                .setContentText(getString(R.string.photo_upload_service_notification_content_text))
                .setTicker(getString(R.string.photo_upload_service_notification_ticker))
                .setProgress(0, 0, true)
                .setWhen(System.currentTimeMillis());
        notificationManager.notify(TAG, NOTIFICATION_ID, builder.build());

        // Removes copied photo resource in external storage
        boolean photoScaled = false;
        File photoThumbnail = null;

        // Removes extracted thumbnail from video
        boolean videoThumbnailGenerated = false;
        File videoThumbnail = null;

        Bitmap largeIcon = null;
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(R.drawable.ic_action_upload);
            notificationManager.notify(TAG, NOTIFICATION_ID, builder.build());
        }

        // Sends the photo to server
        boolean success;
        try {
            Photo createdPhoto = client.createPhoto(udid, photo, video);
            // A null result from createPhoto counts as failure, as does an IOException below.
            success = createdPhoto != null;
            Log.i(TAG, "Successfully uploaded photo " + createdPhoto);
        } catch (IOException e) {
            Log.e(TAG, "Error while uploading photo", e);
            success = false;
        }

        // Notifies receiver of success
        Intent receiverIntent = new Intent("photo_uploaded");
        receiverIntent.putExtra("success", success);
        receiverIntent.putExtra("isVideo", isVideo);
        broadcastManager.sendBroadcast(receiverIntent);

        // Removes notification
        notificationManager.cancel(TAG, NOTIFICATION_ID);

        // Removes the temporary photo and video
        if (videoThumbnailGenerated && videoThumbnail.exists()) {
            videoThumbnail.delete();
        }
        if (photoScaled && photoThumbnail.exists()) {
            photoThumbnail.delete();
        }
    }

    /**
     * Resolves a media URI to a readable local File. A null URI yields null, and so do a content
     * stream that cannot be opened, an HTTP response other than success, a failed fetch, or a copy
     * that left no file. The type picks the target media file when a copy is needed.
     */
    private File getFileFromUri(Uri uri, AsmfootUtils.MediaType type) {
        // Resolve media in the cloud/on device
        File photo = null;
        if (uri != null) {
            if ("file".equalsIgnoreCase(uri.getScheme())) { // photo in the same filesystem (maybe)
                // File URIs map directly to their path, without a copy.
                photo = new File(uri.getPath());
            } else if("content".equalsIgnoreCase(uri.getScheme())) { // can be anywhere
                String[] filePathColumn = { android.provider.MediaStore.Images.Media.DATA };
                // Asks the content provider for the file path behind the URI; a provider that has
                // no such column or row leads to the copy below.
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                // Reads only the first row. One row is expected per media URI; without a row or
                // the column, the content is copied below.
                String filePath = null;
                if (cursor != null) {
                    try {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex != -1) {
                            filePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        // Closed in finally, so the cursor is released even if reading the row
                        // throws.
                        cursor.close();
                    }
                }

                if (filePath != null) {
                    photo = new File(filePath);
                }
            }

            if (photo == null) { // need to create one
                InputStream inputStream = null;
                // Content that has no file path is read through the content resolver, which can
                // open streams from any provider.
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    try {
                        inputStream = getContentResolver().openInputStream(uri);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Failed to open input stream for uri " + uri);
                        return null;
                    }
                } else if ("http".equalsIgnoreCase(uri.getScheme()) ||
                        "https".equalsIgnoreCase(uri.getScheme())) {
                    HttpRequest request = HttpRequest.get(uri.toString());
                    // Connect and read each time out after 30 seconds; gzip is accepted and
                    // uncompressed on read, so the copied bytes are the media itself.
                    request.connectTimeout(30000).readTimeout(30000);
                    request.userAgent("AsmfootAndroid/1.0");
                    request.acceptGzipEncoding().uncompress(true);

                    // Only a successful response is streamed; any other status returns null
                    // without creating a file.
                    if (!request.ok()) {
                        Log.e(TAG, "Failed to fetch image");
                        return null;
                    } else {
                        try {
                            inputStream = request.stream();
                        } catch (HttpRequest.HttpRequestException e) {
                            Log.e(TAG, "Failed to fetch image", e);
                            return null;
                        }
                    }
                }

                // Copy the stream to a temporary file
                photo = AsmfootUtils.getOutputMediaFile(this, type);
                FileOutputStream outputStream = null;
                try {
                    photo.createNewFile();
                    outputStream = new FileOutputStream(photo);

                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[4096];
                    int count;
                    while (-1 != (count = inputStream.read(buffer))) {
                        outputStream.write(buffer, 0, count);
                    }
                    outputStream.flush();

                } catch (IOException e) {
                    Log.e(TAG, "Exception occured while copying content of media to file", e);
                    // A partial copy is no media, so it goes.
                    photo.delete();
                } finally {
                    // Both streams are closed in finally whether or not the copy succeeded, each
                    // in its own try, so a failing close does not skip the other.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Log.w(TAG, "Failed to close output stream", e);
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.w(TAG, "Failed to close input stream " + uri);
                        }
                    }
                }

                Log.i(TAG, "Copied content of uri " + uri + " to file " + photo.getAbsolutePath());

                // After a failed copy the file was deleted, so it no longer exists and null is
                // returned instead of a broken file.
                if (!photo.exists()) { // just to be sure
                    photo = null;
                }
            }

        }
        return photo;
    }

    /**
     * Generates the large icon to be inserted into the notification. The dimensions of the view
     * are forced the system UI dimension. The original icon gets scaled to the width or height
     * and the other icon dimension matches the system UI dimension. The icon is then cropped
     * in its center in order to not distort its content.
     *
     * @param srcBitmap The bitmap to resize.
     * @return A resized bitmap.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Bitmap generateLargeIcon(Bitmap srcBitmap) {
        // Catching too old API exception
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // The system large-icon dimensions below exist only from Honeycomb on, so older
            // devices get no icon.
            return null;
        }

        final int width = srcBitmap.getWidth();
        final int height = srcBitmap.getHeight();

        Log.i(TAG, "Generating notification thumbnail");
        // Constants required for computing final bitmap dimensions
        final float largeIconWidth = getResources().getDimension(android.R.dimen.notification_large_icon_width);
        final float largeIconHeight = getResources().getDimension(android.R.dimen.notification_large_icon_height);
        // Target aspect ratio; with a 64x64 icon this is 1.0.
        final float reqBitmapRatio = largeIconWidth / largeIconHeight;

        // Computes image ratio
        final float srcBitmapRatio = (float) width / (float) height;

        // Is image landscape oriented?
        final boolean isLandscape = srcBitmapRatio > reqBitmapRatio;

        // Calculates the scaling factor
        final float scaleFactor = isLandscape ? largeIconHeight / height : largeIconWidth / width;

        // Instantiates transformation matrice
        final Matrix transformMatrix = new Matrix();
        transformMatrix.postScale(scaleFactor, scaleFactor);

        // Creates final bitmap
        Bitmap bitmapToDisplay;
        if (isLandscape) {
            // Crops a centered square whose side is the height: for 800x600 the offset is
            // (800-600)/2 = 100, so columns 100 to 699 are kept and then scaled to 64x64.
            final int xOffset = (width - height) / 2;
            bitmapToDisplay = Bitmap.createBitmap(srcBitmap, xOffset, 0, height, height, transformMatrix, true);
        } else {
            // Portrait sources get a centered square whose side is the width: 600x800 gives an
            // offset of 100 rows.
            final int yOffset = (height - width) / 2;
            bitmapToDisplay = Bitmap.createBitmap(srcBitmap, 0, yOffset, width, width, transformMatrix, true);
        }
        return bitmapToDisplay;
    }
}
