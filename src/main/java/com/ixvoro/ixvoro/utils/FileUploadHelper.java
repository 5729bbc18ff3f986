/*
 * Uploads images and documents to S3 through a TransferUtility built lazily from credentials the
 * backend returns for a user. All state is static and shared: an upload made while no
 * TransferUtility exists, at startup or after a failed setup, calls setup, whose success repeats
 * the same upload, and later uploads reuse the stored client and bucket. Each upload gets a
 * time-based key with a pic_ or doc_ prefix and private access, and reports progress, completion
 * with the key, or errors to an UploadListener. getImagePathToDisplay turns a stored key back into
 * a bucket URL for display.
 */
package com.ixvoro.ixvoro.utils;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;

public class FileUploadHelper {
    private static final String AWS_UPLOAD_DIR_PREFIX = "";
    /**
     * Null until setup succeeds and reset to null when setup fails; the upload methods use null as
     * the signal to run setup.
     */
    private static TransferUtility transferUtility;
    private static AmazonS3 s3;
    /**
     * Set from the credentials on success and empty before that; getImagePathToDisplay also reads
     * it.
     */
    private static String AWS_BUCKET_NAME = "";


    /**
     * Fetches credentials for userId, then builds the S3 client, TransferUtility and bucket name
     * before telling listener.
     */
    public static void setup(final Context context, String userId, final APIHelper.TaskListener listener) {
        APIHelper.getAWSCredentials(userId, new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // The backend result is cast to the app's own AWSCredentials type, distinct from
                // the SDK interface of the same name used just below.
                final AWSCredentials credentials = (AWSCredentials) object;

                // Adapts the fetched keys to the SDK credentials interface; each call reads the
                // captured credentials object.
                s3 = new AmazonS3Client(new com.amazonaws.auth.AWSCredentials() {
                            @Override
                            public String getAWSAccessKeyId() {
                                return credentials.getAWSAccessKey();
                            }

                            @Override
                            public String getAWSSecretKey() {
                                return credentials.getAWSSecretKey();
                            }
                        }
                );
                // Path-style requests to the backend setting's host, as getImagePathToDisplay reads them.
                s3.setEndpoint(APIHelper.url("https://s3.amazonaws.com"));
                s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
                // Client and bucket are both stored before listener.onTaskDone, since the repeated
                // upload reads them.
                transferUtility = new TransferUtility(s3, context);
                AWS_BUCKET_NAME = credentials.getAWSBucket();
                if (listener != null)
                    listener.onTaskDone(null);
            }

            @Override
            public void onTaskFailed(String problem) {
                // Clearing it makes the next upload run setup again rather than use an older
                // client.
                transferUtility = null;
                if (listener != null)
                    listener.onTaskFailed(problem);
            }

            @Override
            public void onConnectionError() {
                transferUtility = null;
                if (listener != null)
                    listener.onConnectionError();
            }
        });
    }

    public static void uploadImageFile(final Context context, final String userId, final File file, final UploadListener listener) {
        // After a successful setup this same call runs again and takes the else branch; on failure
        // the listener gets the problem text, or "Network Error!", wrapped in an Exception.
        if (transferUtility == null)
            setup(context, userId, new APIHelper.TaskListener() {
                @Override
                public void onTaskDone(Object object) {
                    uploadImageFile(context, userId, file, listener);
                }

                @Override
                public void onTaskFailed(String problem) {
                    // The listener is used with no null check here, so callers must pass one.
                    listener.onUploadError(new Exception(problem));
                }

                @Override
                public void onConnectionError() {
                    listener.onUploadError(new Exception("Network Error!"));
                }
            });
        else {
            // Key is "pic_", the current millisecond count and ".png".
            String uploadingFileName = "pic_" + System.currentTimeMillis() + ".png";
            // The Private canned ACL grants access only to the bucket owner.
            TransferObserver observer = transferUtility.upload(
                    AWS_BUCKET_NAME,           /* The bucket to upload to */
                    uploadingFileName,       /* The key for the uploaded object */
                    file, CannedAccessControlList.Private
                    /* The file where the data to upload exists */
            );

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED is reported; other states such as PAUSED or CANCELED reach
                    // the listener neither as success nor as error.
                    if (state == TransferState.COMPLETED) {
                        // Passes the object key, not a URL; getImagePathToDisplay can turn it into
                        // one.
                        listener.onUploadCompleted(uploadingFileName);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // Multiplying by 100f makes this float math, so 512 of 2048 bytes gives 25.0,
                    // cast to 25; the cast truncates, so 99.9% reports 99. With bytesTotal 0 the
                    // result is NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
                    int percentage = (int) (bytesCurrent * 100f / bytesTotal);
                    listener.onUploadProgressUpdate(percentage);
                    //Display percentage transferred to user
                }

                @Override
                public void onError(int id, Exception ex) {
                    // Transfer errors arrive here as the SDK's exception, while setup failures are
                    // wrapped in new Exceptions above.
                    listener.onUploadError(ex);
                    // Handle errors
                }
            });
        }
    }

    /**
     * Same flow as uploadImageFile; only the key's prefix and extension differ.
     */
    public static void uploadDocumentFile(final Context context, final String userId, final File file, final UploadListener listener) {
        if (transferUtility == null)
            setup(context, userId, new APIHelper.TaskListener() {
                @Override
                public void onTaskDone(Object object) {
                    uploadDocumentFile(context, userId, file, listener);
                }

                @Override
                public void onTaskFailed(String problem) {
                    listener.onUploadError(new Exception(problem));
                }

                @Override
                public void onConnectionError() {
                    listener.onUploadError(new Exception("Network Error!"));
                }
            });
        else {
            // Key is "doc_", the current millisecond count, a dot and whatever
            // AppFileUtils.getFileExt returns for the file's path.
            String uploadingFileName = "doc_" + System.currentTimeMillis() + "." + AppFileUtils.getFileExt(file.getPath());
            TransferObserver observer = transferUtility.upload(
                    AWS_BUCKET_NAME,           /* The bucket to upload to */
                    uploadingFileName,       /* The key for the uploaded object */
                    file, CannedAccessControlList.Private
                    /* The file where the data to upload exists */
            );

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state == TransferState.COMPLETED) {
                        listener.onUploadCompleted(uploadingFileName);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    int percentage = (int) (bytesCurrent * 100f / bytesTotal);
                    listener.onUploadProgressUpdate(percentage);
                    //Display percentage transferred to user
                }

                @Override
                public void onError(int id, Exception ex) {
                    listener.onUploadError(ex);
                    // Handle errors
                }
            });
        }
    }


    /**
     * Callbacks for one upload; onUploadCompleted receives the object key as a String.
     */
    public interface UploadListener {
        void onUploadCompleted(Object data);

        void onUploadError(Exception e);

        /**
         * Receives the truncated percentage computed in onProgressChanged.
         */
        void onUploadProgressUpdate(int progress);
    }

    /**
     * Strings that Helper.isValidURL accepts come back unchanged; anything else is treated as a
     * key in the current bucket, joined to the S3 base and bucket with slashes and passed through
     * APIHelper.url.
     */
    public static String getImagePathToDisplay(String imagePath) {
        if (!Helper.isValidURL(imagePath)) {
            imagePath = APIHelper.url("https://s3.amazonaws.com/" + AWS_BUCKET_NAME + "/" + imagePath);
        }
        return imagePath;
    }
}
