/*
 * Downloads a batch of files on the IntentService worker thread, keeping one foreground
 * notification up to date and broadcasting each status change locally. onHandleIntent sets up the
 * notification manager, the channel and a shared builder. Then, for each DownloadDetails in the
 * "download_details" list, it fetches the URL and streams it to the item's file path while
 * reporting percentage progress. It can then unpack a tar.gz archive into the unpack directory and
 * delete the download, and it finally reports completion or failure. The notify methods and
 * startDownload all change the one builder and reissue the same notification id, so they depend on
 * onHandleIntent having created it first.
 */
package nz.co.zenteto.util.filedownloader;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import nz.co.zenteto.data_and_sync.net.HttpRequest;

public class FileDownloaderService extends IntentService {
    private NotificationManager notificationManager;
    /**
     * Every notification from this service reuses this id, so each notify call replaces the
     * previous notification instead of adding another.
     */
    private static int notificationId = 4338;
    private static String channelId = "download_channel";
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Built once per service instance from the current archiveExtension; the first item whose
     * extension is not in this list stops the batch.
     */
    private List<String> supportedExtensions = Arrays.asList(DownloadDetails.archiveExtension);

    public FileDownloaderService() {
        // IntentService names its worker thread with this string; intents are handled there one at
        // a time.
        super("");
    }

    private boolean deleteLocalFile(String path) {
        File file = new File(path);
        return file.delete();
    }

    /**
     * Sends result code 0 with the details under "downloader_result_key"; only notifyComplete
     * calls this method.
     */
    private void sendResult(ResultReceiver receiver, int code, DownloadDetails details) {
        Bundle resultData = new Bundle();
        resultData.putParcelable("downloader_result_key", details);
        receiver.send(code, resultData);
    }

    private Notification createNotification(DownloadDetails details) {
        // Settings made here stay on the shared builder, so later progress, unpacking and
        // completion updates keep this title and ongoing state unless they overwrite them.
        NotificationCompat.Builder builder = notificationBuilder;

        builder.setOngoing(true);

        // Title and description
        builder.setContentTitle("Downloading Map " + details.getCountLabel());
        builder.setContentText(details.getDescription());

        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setOnlyAlertOnce(true);
        builder.setChannelId(channelId);

        // Build the notification
        return notificationBuilder.build();
    }

    /**
     * The action is the status string and the details go under "download_details", the same names
     * DownloadReceiver filters on and reads; LocalBroadcastManager keeps the broadcast inside this
     * app's process.
     */
    private void broadcastState(String status, DownloadDetails details) {
        Intent intent = new Intent();
        String internalStatus = status;

        intent.setAction(internalStatus);
        intent.putExtra("download_details", details);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void notifyComplete(DownloadDetails details) {
        // Update builder
        NotificationCompat.Builder builder = notificationBuilder;
        builder.setContentText("Download complete");
        builder.setOngoing(false);
        builder.setProgress(0,0,false);
        builder.setChannelId(channelId);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

        // Issue the notification
        notificationManager.notify(notificationId, notificationBuilder.build());
        broadcastState("download_completed", details);

        // The ResultReceiver travels inside the parcelled details, so it is present only if the
        // caller set one before starting the service.
        if (details.getReceiver() != null) {
            sendResult(details.getReceiver(), 0, details);
        }
    }

    public void notifyFailed(DownloadDetails details) {
        // Update builder
        NotificationCompat.Builder builder = notificationBuilder;
        builder.setContentText("Download failed");
        builder.setOngoing(false);
        // The title is set again so that a failure shows the count label of the item that failed.
        builder.setContentTitle("Downloading Map " + details.getCountLabel());
        builder.setProgress(0,0,false);
        builder.setChannelId(channelId);
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

        // Issue the notification
        notificationManager.notify(notificationId, notificationBuilder.build());
        broadcastState("download_failed", details);
    }

    public void startDownload(DownloadDetails details) {
        Notification notification = createNotification(details);
        // startForeground posts the first notification under the shared id; later updates replace
        // it through notificationManager.
        startForeground(notificationId, notification);
        broadcastState("download_started", details);
    }

    public void notifyProgress(DownloadDetails details) {
        // Update builder
        NotificationCompat.Builder builder = notificationBuilder;
        // Progress is a 0–100 percentage; the download loop calls this only when the value rises,
        // so each file causes at most about 100 updates.
        builder.setProgress(100, details.getProgress(), false);
        builder.setChannelId(channelId);

        // Issue the notification with the same id as before
        notificationManager.notify(notificationId, notificationBuilder.build());

        broadcastState("download_progress", details);
    }

    public void notifyUnpacking(DownloadDetails details) {
        // Update builder
        NotificationCompat.Builder builder = notificationBuilder;

        // Show unpacking text
        builder.setContentText("Unpacking");

        // Don't show progress
        builder.setProgress(0, 0, false);
        builder.setChannelId(channelId);

        // Issue the notification with the same id as before
        notificationManager.notify(notificationId, notificationBuilder.build());
        broadcastState("download_unpack", details);
    }

    /**
     * Decodes the saved file as gzip, then tar, and writes each entry under unpackDir, storing the
     * last entry path as the result path. If an entry would land outside that directory, it throws
     * an IOException, which the caller reports as a failure.
     */
    public DownloadDetails unpack(DownloadDetails details) throws IOException {
        File tarFile = new File(details.getFilePath());

        FileInputStream fis = new FileInputStream(tarFile);
        TarArchiveInputStream i = null;
        try {
            BufferedInputStream is = new BufferedInputStream(fis);
            GzipCompressorInputStream gis = new GzipCompressorInputStream(is);
            i = new TarArchiveInputStream(gis);
            TarArchiveEntry entry = null;;
            String individualFile = null;
            // Canonical paths resolve ".." and links, so an entry such as "../x" is judged by
            // where it would really be written.
            String basePath = new File(details.getUnpackDir()).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/data/maps2" from passing as inside
            // "/data/maps".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            while ((entry = i.getNextEntry()) != null) {
                int BUFFER = 1000;
                String entryName = entry.getName();
                // The name is stored before the skip test, so even a skipped entry's name is
                // recorded.
                details.setEntryName(entryName);

                // Ignore from macos compress
                if (entryName.contains(".DS_Store") || entryName.startsWith("._")) {
                    continue;
                }
                // Only the last value survives the loop and becomes the result path, even for a
                // directory entry. An empty archive leaves it null.
                individualFile = details.getUnpackDir() + "/" + entryName;

                String targetPath = new File(individualFile).getCanonicalPath();
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                    i.close();
                    throw new IOException("Archive entry is outside of the unpack directory: " + entryName);
                }

                if (entry.isDirectory()) {
                    File dirFile = new File(individualFile);
                    dirFile.mkdirs();
                } else {
                    int off = 0;
                    byte[] buffer = new byte[BUFFER];
                    FileOutputStream fos = new FileOutputStream(individualFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    try {
                        // Copies the current entry in 1000-byte chunks; the tar stream returns -1
                        // at the end of each entry, not only at the end of the archive.
                        while ((off = i.read(buffer, 0, BUFFER)) != -1) {
                            dest.write(buffer, 0, off);
                        }
                    } finally {
                        // Closing in finally releases the output file even when reading the entry
                        // throws.
                        dest.close();
                    }
                }
            }
            i.close();
            details.setResultPath(individualFile);
            return details;
        } finally {
            // Once the tar stream exists, closing it also closes the streams it wraps; before
            // that, only the file stream was open.
            if (i != null) {
                i.close();
            } else {
                fis.close();
            }
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("download_details")) {
                // The manager and builder are recreated for each intent, and every notify method
                // and startDownload uses them, so this setup must run first.
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Use Android Oreo's requirement the notification channels.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Map download",
                            NotificationManager.IMPORTANCE_LOW);

                    channel.setDescription("Notifications for download status");
                    // No sound is set, so repeated progress updates stay silent.
                    channel.setSound(null, null);
                    notificationManager.createNotificationChannel(channel);
                }
                notificationBuilder = new NotificationCompat.Builder(this, channelId);


                List<DownloadDetails<DownloadDetails, ResultReceiver>> downloadItems = extras.getParcelableArrayList("download_details");
                // Items are handled one after another; an exception in one item is reported, and
                // the loop moves on to the next.
                for (DownloadDetails details : downloadItems) {
                    // An unsupported extension ends the whole intent here: this item and every
                    // later one get no notification or broadcast.
                    if (!supportedExtensions.contains(details.getExtension())) {
                        return;
                    }

                    InputStream input = null;
                    HttpURLConnection connection = null;

                    try {
                        details.setTotal(downloadItems.size());
                        // indexOf gives this item's position, and one is added for a 1-based
                        // label: the second of three items becomes "(2/3)".
                        details.setIndex(downloadItems.indexOf(details) + 1);

                        HttpRequest request = new HttpRequest();
                        request.setUrl(details.getUrl());
                        connection = request.get();

                        // expect HTTP 200 OK, so we don't mistakenly save error report
                        // instead of the file
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // this will be useful to display download percentage
                            // might be -1: server did not report the length
                            int fileLength = connection.getContentLength();
                            // total is a long, so total * 100 does not overflow for large files.
                            long total = 0;

                            // The foreground notification and the started broadcast go out only
                            // after a 200 response; any other code goes straight to the failure
                            // path.
                            startDownload(details);

                            // download the file
                            input = connection.getInputStream();

                            // Each read fills up to 1 MiB.
                            byte[] data = new byte[1024 * 1024];
                            int count;
                            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(details.getFilePath()));
                            try {
                                do {
                                    count = input.read(data);
                                    total += count;
                                    // For example, with fileLength 2,000,000 and a first read of
                                    // 1,048,576 bytes, progress is 1,048,576 * 100 / 2,000,000 =
                                    // 52, which is above the stored 0 and so is reported.
                                    int currentProgress = (int) (total * 100 / fileLength);
                                    if (currentProgress > details.getProgress()) {
                                        details.setProgress(currentProgress);
                                        notifyProgress(details);
                                    }
                                    if (count > 0) {
                                        output.write(data, 0, count);
                                    }
                                } while (count > 0);

                                output.flush();
                            } finally {
                                output.close();
                            }
                            input.close();
                        } else {
                            throw new IOException("Unexpected response code " + connection.getResponseCode());
                        }

                        // When unpacking is requested, the downloaded file is deleted afterwards,
                        // so it stays on disk only when no unpack directory is set.
                        if (details.shouldUnpack()) {
                            notifyUnpacking(details);

                            if (details.getExtension().equals(DownloadDetails.archiveExtension)) {
                                unpack(details);
                            }

                            deleteLocalFile(details.getFilePath());
                        }

                        details.setResultPath(details.getResultPath());
                        notifyComplete(details);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailed(details);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        // Passing false leaves the last notification showing after the service
                        // leaves the foreground, so the completed or failed state stays visible.
                        stopForeground(false);
                    }
                }
            }
        }
    }
}
