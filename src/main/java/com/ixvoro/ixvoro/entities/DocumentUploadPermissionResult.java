/*
 * Plain holder for a user's document upload permissions: whether uploads and sharing are allowed,
 * a file size allowance and a file count limit, each exposed through a getter and a setter.
 */
package com.ixvoro.ixvoro.entities;

/**
 * Model class for the document upload permissions of a user
 */

public class DocumentUploadPermissionResult {
    boolean IsUploadAllowed;
    /**
     * A double, so fractional allowances are kept; this class does not fix its unit.
     */
    double FileSizeAllowed;
    /**
     * Count limit stored separately from the size; nothing in this class enforces either value.
     */
    int NoOfFilesUploadLimit;
    boolean IsSharingAllowed;

    public boolean isUploadAllowed() {
        return IsUploadAllowed;
    }

    public void setUploadAllowed(boolean uploadAllowed) {
        IsUploadAllowed = uploadAllowed;
    }

    /**
     * allowed document file size to upload
     */
    public double getFileSizeAllowed() {
        return FileSizeAllowed;
    }

    public void setFileSizeAllowed(double fileSizeAllowed) {
        FileSizeAllowed = fileSizeAllowed;
    }

    public int getNoOfFilesUploadLimit() {
        return NoOfFilesUploadLimit;
    }

    public void setNoOfFilesUploadLimit(int noOfFilesUploadLimit) {
        NoOfFilesUploadLimit = noOfFilesUploadLimit;
    }

    public boolean isSharingAllowed() {
        return IsSharingAllowed;
    }

    public void setSharingAllowed(boolean sharingAllowed) {
        IsSharingAllowed = sharingAllowed;
    }
}
