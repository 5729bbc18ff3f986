/*
 * Keeps the app's files in one folder on external storage and moves files in and out of it. init
 * stores the activity and the base path in static fields that the other methods read, so it has to
 * run first. Remote files are fetched with the platform DownloadManager into that folder, then
 * opened or shared through ACTION_VIEW or ACTION_SEND intents, with local files handed out as
 * content URIs from the FileProvider authority. Files returned by a picker are copied into the
 * "doc" subfolder, by a background task behind a progress dialog, by a channel copy, or by
 * streaming through the content resolver. Helpers map names to icons, extensions and MIME types
 * and build the picker's type filter.
 */
package com.ixvoro.ixvoro.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixvoro.ixvoro.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import org.apache.commons.io.FileUtils;

/**
 * All state is static and shared by every caller; whichever activity was last passed to init is
 * used for system services, intents, toasts and content queries.
 */
public class AppFileUtils {

    /**
     * Empty until init runs; then the external storage root joined with the dir_app_files string
     * resource, and every path built here starts from it.
     */
    private static String appFileDirectory = "";

    /**
     * Set by init and held statically; most methods use it as their Context, including the
     * background task's caller.
     */
    private static Activity activity;

    /**
     * Stays false in the shown code, so getMimeTypeForFile gives the all-files filter.
     */
    private static boolean restrict_document_file_types = false;

    /**
     * Nine document types, read only when restrict_document_file_types is true; below KitKat they
     * are joined into one "|" separated string.
     */
    private static final String[] mimeTypesForDocuments = {
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
            "application/pdf",
            "application/zip"};

    /**
     * Returns "" until init has run.
     */
    public static String getAppFileDirectory() {
        return appFileDirectory;
    }

    /**
     * Builds base + separator + "pic" and creates it when missing; if mkdirs fails, for example
     * because a plain file already has that name, or anything throws, the base folder is returned
     * instead, so callers always get a usable path.
     */
    public static String getPicDirectory(){
        String path = appFileDirectory;
        try{
            path = appFileDirectory + File.separator + "pic";
            File file = new File(path);
            if(!file.exists() || !file.isDirectory()){
                boolean made = file.mkdirs();
                if(!made)
                    path = appFileDirectory;
            }
        }catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
            path = appFileDirectory;
        }

        return path;
    }

    /**
     * Same scheme as getPicDirectory with a "doc" subfolder, falling back to the base folder;
     * every copy made from a picker result lands here.
     */
    public static String getDocumentDirectory(){
        String path = appFileDirectory;
        try{
            path = appFileDirectory + File.separator + "doc";
            File file = new File(path);
            if(!file.exists() || !file.isDirectory()){
                boolean made = file.mkdirs();
                if(!made)
                    path = appFileDirectory;
            }
        }catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
            path = appFileDirectory;
        }

        return path;
    }

    /**
     * The result of mkdirs is not checked and exceptions are logged to Crashlytics and swallowed,
     * so the base path is set even when the folder could not be made.
     */
    public static void init(Activity act){
        activity = act;
        appFileDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + act.getString(R.string.dir_app_files);
        try{
            File file = new File(appFileDirectory);
            if(!file.exists()){
                file.mkdirs();
            }
        }catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Looks only directly under the base folder, so a file saved in pic or doc is found only when
     * fileName includes that subfolder.
     */
    public static boolean doesFileExist(String fileName){
        File file = new File(appFileDirectory + File.separator + fileName);

        return file != null && file.exists();
    }

    /**
     * When the target already exists the listener is called at once, on the calling thread, with
     * that file and nothing is downloaded. Otherwise a DownloadManager request writes straight to
     * base/fileName and a receiver reports the outcome later. The listener is called without a
     * null check in the early and error branches, so it must be non-null there.
     */
    public static void downloadFileAsynq(String fileTitle, String url, final String fileName,final FileDownloadListener listener){
        if(doesFileExist(fileName)){
            listener.onDownloadSuccess(new File(appFileDirectory + File.separator + fileName));
        }else{
            if(isDownloadManagerAvailable()){
                try{
                    // The id of this download, once enqueued.
                    final long[] downloadId = {-1};
                    // The receiver unregisters itself on the ACTION_DOWNLOAD_COMPLETE broadcast of
                    // this download, and then reports the expected path, or a failure when the
                    // download did not succeed.
                    BroadcastReceiver onComplete = new BroadcastReceiver() {
                        // Runs on the main thread for every download-complete broadcast while
                        // registered; the id test limits the work to this one download.
                        public void onReceive(Context ctxt, Intent intent) {
                            String action = intent.getAction();
                            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
                                    && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId[0]) {
                                try {
                                    activity.unregisterReceiver(this);
                                    // Reads back this download's row to learn its final status; an
                                    // empty cursor counts as a failure.
                                    Cursor cursor = ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(downloadId[0]));
                                    // Success needs a row and STATUS_SUCCESSFUL; any other status,
                                    // such as STATUS_FAILED, produces the "Download failed"
                                    // message.
                                    boolean successful = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                                    cursor.close();
                                    if(listener != null && successful)
                                        listener.onDownloadSuccess(new File(appFileDirectory + File.separator + fileName));
                                    else if(listener != null)
                                        listener.onDownloadFailed("Download failed");
                                }catch (Exception e){
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    // Reached when the query or unregistering throws, after the
                                    // receiver may already be unregistered.
                                    listener.onDownloadFailed(e.getMessage());
                                }
                            }
                        }
                    };

                    // The destination is a file URI under the base folder, the same path
                    // doesFileExist checks, so a finished download is reused on the next call.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDestinationUri(Uri.fromFile(new File(appFileDirectory + File.separator + fileName)));
                    // The notification shows only once the download ends, and the entry is hidden
                    // from the system downloads list.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                    request.setVisibleInDownloadsUi(false);

                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // Written into the one-element array because the receiver was built before the
                    // id existed; a final local array lets the anonymous class see this later
                    // write.
                    downloadId[0] = manager.enqueue(request);
                    // Registered once the download is enqueued, so a request that fails leaves no
                    // receiver behind.
                    activity.registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }catch (Exception e){
                    // Covers failures from Uri.parse, setDestinationUri and enqueue, reported with
                    // the exception message.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    listener.onDownloadFailed(e.getMessage());
                }
            }else{
                // Shown only when isDownloadManagerAvailable returns false, followed by a failure
                // callback.
                Toast.makeText(activity, "Some problem occurred",Toast.LENGTH_SHORT).show();
                listener.onDownloadFailed("Download Manager not available");
            }
        }
    }

    /**
     * Opens a finished download by id; when the row is missing, the status is not successful or
     * there is no local URI, nothing happens and no message is shown. The cursor is closed on
     * every path.
     */
    public static void openDownloadedAttachment(final Activity context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // For downloads sent to a file path this is a file: URI, which the private overload
            // converts before handing it out.
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    /**
     * A file: URI is rewritten to a content URI from the FileProvider authority so the viewer can
     * read it through FLAG_GRANT_READ_URI_PERMISSION; getUriForFile throws
     * IllegalArgumentException when the path lies outside the provider's configured roots. Other
     * schemes pass through unchanged.
     */
    private static void openDownloadedAttachment(final Activity context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.

                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(context, "com.ixvoro.ixvoro.provider", file);

            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // setFlags replaces any earlier flags, leaving only the read grant.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app accepts this data and MIME type.
                Toast.makeText(context, context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True only for document URIs on KitKat and later whose flags column has FLAG_VIRTUAL_DOCUMENT
     * set; an empty cursor leaves flags at 0 and gives false.
     */
    private static boolean isVirtualFile(Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        if (!DocumentsContract.isDocumentUri(activity, uri)) {
            return false;
        }

        Cursor cursor = activity.getContentResolver().query(
                uri,
                new String[] { DocumentsContract.Document.COLUMN_FLAGS },
                null, null, null);

        int flags = 0;
        if (cursor.moveToFirst()) {
            flags = cursor.getInt(0);
        }
        cursor.close();

        return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;
    }

    /**
     * A virtual document has no bytes of its own, so the provider is asked which stream types
     * matching the filter it can produce and the first is opened. No matching type throws
     * FileNotFoundException, which saveFile turns into its error string.
     */
    private static InputStream getInputStreamForVirtualFile(Uri uri, String mimeTypeFilter) throws IOException {

        ContentResolver resolver = activity.getContentResolver();

        String[] openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter);

        // getStreamTypes returns null when the provider offers nothing for the filter.
        if (openableMimeTypes == null ||
                openableMimeTypes.length < 1) {
            throw new FileNotFoundException();
        }

        return resolver
                .openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)
                .createInputStream();
    }

    /**
     * Same lookup and silent skip as openDownloadedAttachment, but uses the activity stored by
     * init rather than a passed one.
     */
    public static void shareDownloadedAttachment(final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                shareDownloadedAttachment(activity, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    /**
     * Converts the URI the same way as the open overload and sends it with ACTION_SEND, so
     * receivers get a readable content URI.
     */
    private static void shareDownloadedAttachment(final Activity context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.

                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(context, "com.ixvoro.ixvoro.provider", file);

            }

            Intent openAttachmentIntent = new Intent(Intent.ACTION_SEND);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Receiving apps take the shared file from the stream extra.
            openAttachmentIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * DownloadManager exists from API 9, so this is true on every device at that level or above.
     */
    public static boolean isDownloadManagerAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return true;
        }
        return false;
    }

    /**
     * Substring tests run on the lowercased input and the first match wins, so a match anywhere in
     * the path counts: "/pdfs/notes.doc" gets the pdf icon, not doc. Text and slides fall to the
     * general icon and "gif" is mapped to the video icon. Null or empty input returns the general
     * icon.
     */
    public static int getIconResForFile(String filePathOrUrl){

        int res = R.drawable.img_icon_file_general;

        if(filePathOrUrl != null && filePathOrUrl.length() != 0){

            filePathOrUrl = filePathOrUrl.toLowerCase();

            if(filePathOrUrl.contains("pdf")){
                res = R.drawable.img_icon_file_pdf;
            }else if(filePathOrUrl.contains("doc")){
                res = R.drawable.img_icon_file_doc;
            }else if(filePathOrUrl.contains("xls")){
                res = R.drawable.img_icon_file_xls;
            }else if(filePathOrUrl.contains("txt") || filePathOrUrl.contains("ppt")){
                res = R.drawable.img_icon_file_general;
            }else if(filePathOrUrl.contains("mp4")){
                res = R.drawable.img_icon_file_video;
            }else if(filePathOrUrl.contains("3gp")){
                res = R.drawable.img_icon_file_video;
            }else if(filePathOrUrl.contains("gif")){
                res = R.drawable.img_icon_file_video;
            }else if(filePathOrUrl.contains("mkv")){
                res = R.drawable.img_icon_file_video;
            }else if(filePathOrUrl.contains("mpeg")){
                res = R.drawable.img_icon_file_video;
            }else if(filePathOrUrl.contains("webm")){
                res = R.drawable.img_icon_file_video;
            }else {
                res = R.drawable.img_icon_file_general;
            }

        }

        return res;

    }

    /**
     * Returns the text after the last dot. With no dot lastIndexOf gives -1, so the whole string
     * comes back: "readme" gives "readme", and "a.b/c" gives "b/c". A null path throws inside the
     * try and yields "" after being logged.
     */
    public static String getFileExt(String path){
        String ext = "";
        try{
            ext = path.substring(path.lastIndexOf(".")+1,path.length());
            if(ext == null)
                ext = "";
        }catch(Exception e){
            Crashlytics.logException(e);
        }
        return ext;
    }

    /**
     * Like getFileExt but returns "" when there is no dot; "archive." also gives "". The contains
     * call is outside the try, so path must be non-null.
     */
    public static String getFileExtStrict(String path){
        String ext = "";

        if(path.contains(".")){
            try{
                ext = path.substring(path.lastIndexOf(".")+1,path.length());
                if(ext == null)
                    ext = "";
            }catch(Exception e){
                Crashlytics.logException(e);
            }
        }

        return ext;
    }

    /**
     * Adds the source's strict extension when Helper.isValid accepts it: source "/x/report.pdf"
     * and destination ".../doc_123" give ".../doc_123.pdf"; a source without a dot leaves the
     * destination unchanged.
     */
    private static String appendExtension(String sourcePath, String destinationPath){
        String ext = getFileExtStrict(sourcePath);

        String result = destinationPath;

        if(Helper.isValid(ext)){
            result = destinationPath + "." + ext;
        }

        return result;
    }

    /**
     * Sends an existing file through a chooser as a content URI in EXTRA_STREAM; a null or missing
     * file does nothing. The type comes from the extension and is null when unknown.
     */
    public static void shareFile(File file){
        try{

            if(file!=null && file.exists()){

                Intent share = new Intent(Intent.ACTION_SEND);
                String MIME = getMimeType(file.getPath());
                share.setType(MIME);
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.ixvoro.ixvoro.provider", file));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser title is fixed text whatever the file type.
                activity.startActivity(Intent.createChooser(share, "Share Image"));

            }

        } catch ( android.content.ActivityNotFoundException ex) {
            // no app available in your Android device
            Helper.showToast(activity, activity.getString(R.string.msg_err_no_app_found));
        }catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
            Helper.showToast(activity, "Some problem occurred!");
        }
    }

    /**
     * Image names are shown from the URL at once, and the listener hears success with a null file.
     * Other files are downloaded or reused, and the listener is told before the file opens; it
     * never receives the file itself, only null.
     */
    public static void showFile(String title, String url, final String fileName, final FileDownloadListener listener) {

        if(AppFileUtils.isImageFile(fileName)){
            AppFileUtils.showFile(title,url,fileName);
            if(listener != null){
                listener.onDownloadSuccess(null);
            }
        }else{
            AppFileUtils.downloadFileAsynq(title,url,fileName,new FileDownloadListener() {
                @Override
                public void onDownloadSuccess(File file) {
                    if(listener != null){
                        listener.onDownloadSuccess(null);
                    }
                    AppFileUtils.showFile(file);
                }

                @Override
                public void onDownloadFailed(String message) {
                    if(listener != null){
                        listener.onDownloadFailed(message);
                    }
                }
            });
        }
    }

    /**
     * Images go to the fullscreen viewer, which needs the stored activity to be an
     * AppCompatActivity or the cast throws; other files go to openFile, which prefers a local
     * copy.
     */
    public static void showFile(String title, String url, String fileName){

        if(AppFileUtils.isImageFile(fileName)){
            Helper.showFullscreenImage((AppCompatActivity)activity, title, url, fileName);
        }else{
            openFile(url,fileName);
        }

    }

    /**
     * Opens only when the file exists; a null or missing file is ignored.
     */
    public static void showFile(File file){
        openFile(file);
    }

    /**
     * A copy in the base folder wins; otherwise the remote URL goes to a chooser with the type
     * guessed from fileName. FLAG_ACTIVITY_NO_HISTORY keeps the viewer off the back stack.
     */
    private static void openFile(String url, String fileName){
        try{

            if(doesFileExist(fileName)){
                openFile(new File(appFileDirectory + File.separator + fileName));
            }else{

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String MIME = getMimeType(fileName);
                intent.setDataAndType(Uri.parse(url), MIME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.document)));
            }


        }catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
            Helper.showToast(activity, "Some problem occurred!");
        }
    }

    /**
     * A null or missing file is ignored without any message. The flags both keep the viewer off
     * the back stack and grant it read access to the content URI.
     */
    private static void openFile(File file){
        if (file!=null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String MIME = getMimeType(file.getPath());
            Uri fileUri = FileProvider.getUriForFile(activity, "com.ixvoro.ixvoro.provider", file);

            intent.setDataAndType(fileUri, MIME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                activity.startActivity(intent);
            } catch ( android.content.ActivityNotFoundException ex) {
                // no app available in your Android device
                Helper.showToast(activity, activity.getString(R.string.msg_err_no_app_found));
            }
        }
    }

    /**
     * getFileExtensionFromUrl returns an empty string when it finds no extension, and the lookup
     * then gives null, so callers may set a null type on their intent.
     */
    private static String getMimeType(String url) {
        String type = null;
        String extension= MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Uses the strict extension, lowercased, with contains tests: "photo.JPG" gives "jpg" and
     * true, while "clip.gif" or a name without a dot gives false.
     */
    public static boolean isImageFile(String fileNameOrPath){

        boolean isImage = false;

        if(fileNameOrPath != null && fileNameOrPath.length() != 0){

            String ext = getFileExtStrict(fileNameOrPath).toLowerCase();

            if(ext.contains("jpg")){
                isImage = true;
            }else if(ext.contains("jpeg")){
                isImage = true;
            }else if(ext.contains("png")){
                isImage = true;
            }

        }

        return isImage;
    }

    /**
     * Copies one content URI into savePath on a worker thread and reports on the main thread: a
     * set destinationPath means success, otherwise taskError is passed on. Both fields are written
     * in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private static class SaveImageFromGoogleDriveTask extends AsyncTask<Void, Void, Void> {
        private final String savePath;
        private Uri sourceUri;
        private String destinationPath;
        private String taskError;
        private Activity activity;
        private APIHelper.TaskListener listener;

        public SaveImageFromGoogleDriveTask(String absolutePath, Uri uri, Activity activity, APIHelper.TaskListener listener) {
            this.savePath = absolutePath;
            this.sourceUri = uri;
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The display name is cut to its last path segment by fileNameOnly before being
                // used as the file name.
                Cursor returnCursor = activity.getContentResolver().query(sourceUri, null, null, null, null);
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (returnCursor.moveToFirst()) {
                    String fileName = fileNameOnly(returnCursor.getString(nameIndex));

                    String ext = AppFileUtils.getFileExtStrict(fileName);

                    // No extension in the name: derive one from the content type
                    if(!Helper.isValid(ext)){
                        // When the name has no extension, the provider's type is mapped back to
                        // one, for example "application/pdf" gives "pdf" and "report" becomes
                        // "report.pdf"; with no known extension the task fails with the message
                        // shown.
                        String mimeType = activity.getContentResolver().getType(sourceUri);
                        mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

                        if(!Helper.isValid(mimeType)){
                            throw new Exception("FTNS");
                        }else{
                            fileName = fileName + "." + mimeType;
                        }
                    }

                    // Computed up front but recorded only when saveFile returns null, meaning it
                    // succeeded.
                    String fullImagePath = savePath + File.separator + fileName;

                    // The name serves as the MIME hint for virtual documents and also as the file
                    // name written.
                    String error = saveFile(fileName, sourceUri, savePath, fileName);

                    if(error == null) {
                        destinationPath = fullImagePath;
                    }else{
                        taskError = error;
                    }
                }
            } catch (Exception e) {
                // If the cursor has no row, neither field is set and the listener gets
                // onTaskFailed with a null message.
                Crashlytics.logException(e);
                e.printStackTrace();
                taskError = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(Helper.isValid(destinationPath)) {
                listener.onTaskDone(destinationPath);
            }else{
                listener.onTaskFailed(taskError);
            }
        }
    }

    /**
     * Stores a picked file in the doc folder and reports its path. There are three branches: a
     * background task for URIs from one provider, a direct copy for file: URIs, and resolver
     * streaming for the rest. The last two call the listener synchronously on the calling thread;
     * data must be non-null.
     */
    public static void handleFilePickerResult(Intent data, final APIHelper.TaskListener taskListener) {
        final Uri uri = data.getData();
        if (uri != null) {
            String uriString = uri.toString();
            // The test is a substring match on the URI text against the provider authority shown.
            if (uriString != null && uriString.contains("com.google.android.apps.docs.storage")) {

                // Non-cancelable so the user waits for the copy; shown through runOnUiThread so
                // this also works when called off the main thread.
                final ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage("Retrieving File Content..");
                dialog.setCancelable(false);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });

                // The task first saves under the display name, then the copy below gives the
                // caller a timestamped name, so two files remain in the doc folder.
                new SaveImageFromGoogleDriveTask(AppFileUtils.getDocumentDirectory(), uri, activity, new APIHelper.TaskListener() {
                    @Override
                    public void onTaskDone(Object object) {

                        String fromFilePath = object.toString();
                        // For example "doc_123" plus the source's extension becomes "doc_123.pdf".
                        String destFilePath = AppFileUtils.getDocumentDirectory() + File.separator + "doc_" + System.currentTimeMillis();
                        destFilePath = appendExtension(fromFilePath, destFilePath);

                        try {
                            copy(new File(fromFilePath), new File(destFilePath));
                            taskListener.onTaskDone(destFilePath);
                        }catch(Exception e){
                            Crashlytics.logException(e);
                            e.printStackTrace();
                            taskListener.onTaskFailed(e.getMessage());
                        }finally {
                            // In finally so the dialog also closes when the copy fails.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.hide();
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    public void onTaskFailed(String problem) {
                        // The dialog is closed on each listener outcome, failure and connection
                        // error included.
                        taskListener.onTaskFailed(problem);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hide();
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onConnectionError() {
                        taskListener.onConnectionError();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hide();
                                dialog.dismiss();
                            }
                        });
                    }
                }).execute();
            } else {

                // A file: URI is copied on the calling thread by channels, reading from the path
                // that getPath returns.
                if (uri.toString().startsWith("file")){
                    String fromFilePath = uri.getPath();
                    String destFilePath = AppFileUtils.getDocumentDirectory() + File.separator + "doc_" + System.currentTimeMillis();
                    destFilePath = appendExtension(fromFilePath, destFilePath);

                    try {
                        copy(new File(fromFilePath), new File(destFilePath));
                        taskListener.onTaskDone(destFilePath);
                    }catch(Exception e){
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        taskListener.onTaskFailed(e.getMessage());
                    }
                }else {

                    // Other content URIs are streamed under the display name; an existing file
                    // with that name is overwritten. When the provider returns no row, no callback
                    // is made.
                    try {
                        Cursor returnCursor = activity.getContentResolver().query(uri, null, null, null, null);
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (returnCursor.moveToFirst()) {
                            String fileName = fileNameOnly(returnCursor.getString(nameIndex));
                            String destFilePath = AppFileUtils.getDocumentDirectory() + File.separator + fileName;

                                String error = saveFile(fileName, uri, AppFileUtils.getDocumentDirectory(), fileName);

                            if (error == null) {
                                taskListener.onTaskDone(destFilePath);
                            } else {
                                taskListener.onTaskFailed(error);
                            }
                        }

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        taskListener.onTaskFailed(e.getMessage());
                    }
                }
            }
        } else {
            // A null URI is logged and reported with the general error string.
            Crashlytics.logException(new Exception("NULL URI EXCEPTION"));
            taskListener.onTaskFailed(activity.getString(R.string.error_general));
        }
    }

    /**
     * Copies src to dst through the channels. A failure during the transfer is logged and thrown
     * on, as is failing to open either file, so callers report it.
     */
    private static void copy(File src, File dst) throws IOException {
        // FileOutputStream creates dst or truncates it before any bytes are moved.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            // transferTo may move fewer bytes than requested, so it runs until all are moved.
            for (long position = 0; position < inChannel.size(); )
                position += inChannel.transferTo(position, inChannel.size() - position, outChannel);
        }catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Both channels are closed in finally whether the transfer ended normally or threw.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Returns the provider's display name cut to its last segment, or null when the query has no
     * row.
     */
    private static String getFileNameFromUri(Uri uri) {
        Cursor returnCursor = activity.getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        if (returnCursor.moveToFirst()) {
            return fileNameOnly(returnCursor.getString(nameIndex));
        } else {
            return null;
        }

    }

    /**
     * "a/b/report.pdf" becomes "report.pdf"; null passes through as null.
     */
    private static String fileNameOnly(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * Removes the whole base folder, pic and doc included; failures are only printed.
     * getPicDirectory and getDocumentDirectory recreate the path with mkdirs on their next call.
     */
    public static void flushFiles(){
        try {
            FileUtils.deleteDirectory(new File(appFileDirectory));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes a directory at uri: a missing path is created, and an existing entry is deleted first.
     * delete fails on a non-empty directory, and the result is then false; true only when mkdirs
     * succeeds.
     */
    public static boolean replaceFileWithDir(String uri) {
        boolean returnValue = true;

        File file = new File(uri);
        if (!file.exists()) {
            returnValue = file.mkdirs();

            if (returnValue) {
                return true;
            }
        } else if (file.delete()) {
            File folder = new File(uri);
            returnValue = folder.mkdirs();

            if (returnValue) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null on success or an error message. name only selects the MIME hint for virtual
     * documents. The destination folder is created, or a plain file in its place is swapped for a
     * directory, before anything is written.
     */
    public static String saveFile(String name, Uri sourceuri, String destinationDir, String destFileName)
    {
        String error = null;
        BufferedOutputStream bos = null;
        try {
            InputStream input;
            if(isVirtualFile(sourceuri)){
                input = getInputStreamForVirtualFile(sourceuri, getMimeType(name));
            }else{
                input = activity.getContentResolver().openInputStream(sourceuri);
            }

            boolean directoryExist = false;
            File documentsDirectory = new File(destinationDir);
            if (!documentsDirectory.exists())
                directoryExist = documentsDirectory.mkdirs();
            else if (!documentsDirectory.isDirectory()) {
                directoryExist = replaceFileWithDir(destinationDir);
            } else {
                directoryExist = true;
            }

            if(directoryExist) {
                String destination = destinationDir + File.separator + destFileName;
                // Canonical paths reject a name that resolves outside destinationDir: with dir
                // "/d", "../x" has parent "/" and "sub/x" has parent "/d/sub", and both throw
                // FileNotFoundException with the name as its message.
                File destinationParent = new File(destination).getCanonicalFile().getParentFile();
                if (!documentsDirectory.getCanonicalFile().equals(destinationParent)) {
                    throw new FileNotFoundException(destFileName);
                }
                // available() is only an estimate, so it only sizes the buffer, falling back to
                // 8192 when it is 0; the loop below reads until end of stream either way.
                int originalsize = input.available();


                // Overwrites any existing file at the destination.
                bos = new BufferedOutputStream(new FileOutputStream(destination));
                BufferedInputStream bis = new BufferedInputStream(input);
                byte[] buf = new byte[originalsize > 0 ? originalsize : 8192];
                int count;
                while ((count = bis.read(buf)) != -1) {
                    bos.write(buf, 0, count);
                }
            }else{
                 error = "Directory Setup Error!";
                Crashlytics.logException(new Exception(error));
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            error = e.getMessage();
        }
        finally {
            // Errors during flush or close are logged but do not change the returned error.
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            }catch(Exception e1){
                Crashlytics.logException(e1);
            }
        }

        return error;
    }

    /**
     * Success may carry null, as when showFile reports an image or passes on a finished download.
     */
    public interface FileDownloadListener{
        void onDownloadSuccess(File file);
        void onDownloadFailed(String message);
    }

    public static String getMimeTypeForFile(){
        return restrict_document_file_types ? getMimeTypeForDocumentsOnly() : getMimeTypeForAllFiles();
    }

    private static String getMimeTypeForAllFiles(){
        return "*/*";
    }

    private static String getMimeTypeForDocumentsOnly(){
        String mimeTypes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mimeTypes = (mimeTypesForDocuments.length == 1 ? mimeTypesForDocuments[0] : "*/*");
        } else {
            StringBuilder mimeTypesStr = new StringBuilder();
            for (String mimeType : mimeTypesForDocuments) {
                mimeTypesStr.append(mimeType).append("|");
            }
            // Below KitKat the types are joined with "|" and the trailing separator is dropped,
            // e.g. "application/pdf|application/zip".
            mimeTypes = mimeTypesStr.substring(0,mimeTypesStr.length() - 1);
        }

        return mimeTypes;
    }

}
