// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechError: why speaking failed.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(int errorCode, String description) {
        super(description + " (" + errorCode + ")");
    }
}
