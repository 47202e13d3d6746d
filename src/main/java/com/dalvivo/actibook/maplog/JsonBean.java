/*
 * Gson maps the reply's result object onto Result, matching the capitalised field names exactly.
 */
package com.dalvivo.actibook.maplog;

/**
 * Reply of the token service, read with Gson.
 */
public class JsonBean {

	public Result result;

	/**
	 * Temporary AWS credentials and their expiry.
	 */
	public static class Result {
		public String AccessKeyId;
		public String SecretAccessKey;
		public String SessionToken;
		public String Expiration;
	}
}
