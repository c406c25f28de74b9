// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (served by no registry this project
// reaches): a QQ share hands its listener onError when the QQ app is not installed, as asked of the
// PackageManager, and onComplete otherwise (with the shared bundle), at once. The share goes no
// further: there is no QQ service to deliver it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    /** The package of the QQ app. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** UiError code when the QQ app is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    private final String appId;
    private Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", QQ_PACKAGE));
            return;
        }
        listener.onComplete(params);
    }

    /**
     * Takes the result that the QQ app hands back to the sharing activity. shareToQQ has answered
     * its listener already, so no listener waits for it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Lets go of the context given to createInstance. */
    public void releaseResource() {
        context = null;
    }
}
