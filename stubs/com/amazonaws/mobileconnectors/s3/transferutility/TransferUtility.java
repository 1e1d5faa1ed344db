/*
 * Stand-in for the AWS Android SDK's com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility,
 * with download under its obfuscated name a. S3 can't be reached from these machines: a folder on this
 * machine stands for the buckets, BUCKETS_DIR/BUCKET/KEY (BUCKETS_DIR is the system property
 * "aws.s3.dir", by default the folder "s3" in java.io.tmpdir). A download copies that file; a missing
 * key fails the transfer as S3 would (404). The listener hears of it on the main thread.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AmazonS3Client s3;
    private final String defaultBucket;

    TransferUtility(AmazonS3Client s3, String defaultBucket) {
        this.s3 = s3;
        this.defaultBucket = defaultBucket;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The folder that stands for all buckets. */
    public static File getBucketsDir() {
        return new File(System.getProperty("aws.s3.dir", new File(System.getProperty("java.io.tmpdir"), "s3").getPath()));
    }

    /** download(key, file) from the default bucket */
    public TransferObserver a(String key, File file) {
        return download(defaultBucket, key, file);
    }

    public TransferObserver download(String bucket, String key, File file) {
        final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), bucket, key);
        final File source = new File(new File(getBucketsDir(), bucket), key);
        mainHandler.post(() -> {
            observer.changeState(TransferState.IN_PROGRESS);
            try {
                if (!source.isFile()) {
                    throw new FileNotFoundException("The specified key does not exist: " + bucket + "/" + key);
                }
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                observer.progress(file.length(), file.length());
                observer.changeState(TransferState.COMPLETED);
            } catch (IOException e) {
                observer.error(e);
            }
        });
        return observer;
    }

    public static class Builder {
        private AmazonS3Client s3;
        private Context context;
        private String defaultBucket;

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder defaultBucket(String bucket) {
            defaultBucket = bucket;
            return this;
        }

        public TransferUtility build() {
            if (s3 == null) {
                throw new IllegalArgumentException("AmazonS3 client is required please set using .s3Client(yourClient)");
            }
            if (context == null) {
                throw new IllegalArgumentException("Context is required please set using .context(applicationContext)");
            }
            return new TransferUtility(s3, defaultBucket);
        }
    }
}
