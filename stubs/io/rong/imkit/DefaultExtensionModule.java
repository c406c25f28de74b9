// Stand-in for RongCloud IMKit's io.rong.imkit.DefaultExtensionModule (no registry serves the SDK).
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

/** The module RongIM.init registers: image, file, audio-call and video-call plugins. */
public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = new ArrayList<>();
        pluginModules.add(new ImagePlugin());
        pluginModules.add(new FilePlugin());
        pluginModules.add(new AudioPlugin());
        pluginModules.add(new VideoPlugin());
        return pluginModules;
    }
}
