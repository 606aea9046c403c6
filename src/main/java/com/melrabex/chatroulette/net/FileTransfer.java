package com.melrabex.chatroulette.net;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.velbetro.sayhi.AppConfig;

import java.io.File;

import app.net.upload.S3Provider;

/**
 * Fetches a pushed media file from storage into a local folder; voice files come from the voice
 * bucket, everything else from the media bucket.
 */
public final class FileTransfer {

    private FileTransfer() {
    }

    /** Downloads the object into folder/localName; false when it could not be had. */
    public static boolean saveBytes(String folder, String objectName, String localName) {
        try {
            final String bucket = folder.equals(AppConfig.recDir) ? AppConfig.recorderBucket : AppConfig.mediaBucket;
            final File f = new File(folder, localName);
            ((AmazonS3Client) S3Provider.getS3Client()).getObject(new GetObjectRequest(bucket, objectName), f);
            return f.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Downloads the object under its own name. */
    public static boolean saveRawBytes(String folder, String objectName) {
        return saveBytes(folder, objectName, objectName);
    }
}
