// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (served by no registry this project
// reaches): the listener that a QQ share answers.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
