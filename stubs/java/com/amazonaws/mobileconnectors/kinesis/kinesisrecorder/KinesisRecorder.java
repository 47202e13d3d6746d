package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for KinesisRecorder of aws-android-sdk-kinesis, which no repository here serves. It keeps
 * each saved record as a file "<System.nanoTime()>.<stream name>" in its folder. Kinesis can't be
 * reached from here, so submitAllRecords sends nothing and leaves the records saved.
 */
public class KinesisRecorder {

	private final File mDirectory;

	public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
		if (directory == null) {
			throw new IllegalArgumentException("A recorder needs a folder for its records");
		}
		mDirectory = directory;
	}

	public void saveRecord(byte[] data, String streamName) {
		File file = new File(mDirectory, System.nanoTime() + "." + streamName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			throw new AmazonClientException("Error saving record", e);
		}
	}

	/**
	 * Leaves every record saved: Kinesis can't be reached from here.
	 */
	public void submitAllRecords() {
	}
}
