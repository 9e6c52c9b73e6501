/* Stand-in for the maker's SDK type com.velravik.video.sdk.http.exception.HttpException: a request that got no answer. */
package com.velravik.video.sdk.http.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
