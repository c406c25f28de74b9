// Stand-in for RongCloud IMKit's image plugin (io.rong.imkit.plugin.ImagePlugin; no registry serves
// the SDK): one of DefaultExtensionModule's plugins.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.message.ImageMessage;

/** Picks an image with the system picker and sends it to the conversation. */
public class ImagePlugin implements IPluginModule {

    private static final int REQUEST_PICK = 1;

    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        // A platform gallery icon is returned here, unlike IMKit's ImagePlugin, which draws its
        // own image-plugin drawable.
        return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery);
    }

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.extension = extension;
        // Starts the system content picker for one image, unlike IMKit's ImagePlugin, which opens
        // its own picture-selector activity and can pick several images.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        extension.startActivityForPluginResult(intent, REQUEST_PICK, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        RongIM.getInstance().sendImageMessage(extension.getConversationType(), extension.getTargetId(),
                ImageMessage.obtain(uri, uri, false), null, null, null);
    }
}
