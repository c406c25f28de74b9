// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.InitListener (served by no registry this
// project reaches): told the outcome of creating a synthesizer, 0 for success.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
