package com.amazonaws.org.apache.http.impl.client;

/**
 * Stand-in for the Apache HttpClient class that old AWS Android jars shipped repackaged (HTTP
 * authentication credentials, unrelated to AWS keys). AWSIntentService's provider only extends it and
 * calls none of its members, so it has none.
 */
public class BasicCredentialsProvider {
}
