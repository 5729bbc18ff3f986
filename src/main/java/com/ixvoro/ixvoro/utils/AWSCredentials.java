package com.ixvoro.ixvoro.utils;

/**
 * The upload credentials and bucket that the backend hands out per user; gson fills the fields.
 */
public class AWSCredentials {
    /**
     * gson fills these by name, so each field name must match its JSON key exactly.
     */
    String AWSAccessKey;
    String AWSSecretKey;
    String AWSBucket;

    public String getAWSAccessKey() {
        return AWSAccessKey;
    }

    public String getAWSSecretKey() {
        return AWSSecretKey;
    }

    public String getAWSBucket() {
        return AWSBucket;
    }
}
