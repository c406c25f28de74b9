/*
 * Customises the plugin panel of the chat input. It takes the default plugin list, removes the
 * audio, video and file plugins, and appends the medical record plugin.
 */
package com.landatro.tiantanmrb.rcloud.plugin;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.ListIterator;

public class ConsultExtensionModule extends DefaultExtensionModule {

    /**
     * One plugin instance per module, appended again on every call.
     */
    private MedicalRecordPlugin medicalPlugin = new MedicalRecordPlugin();

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType type) {
        List<IPluginModule> pluginModules = super.getPluginModules(type);
        // 去掉语音、视频和文件插件
        ListIterator<IPluginModule> iterator = pluginModules.listIterator();
        // Removal goes through the iterator, so the list can change while it is walked without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            IPluginModule module = iterator.next();
            if (module instanceof AudioPlugin || module instanceof VideoPlugin || module instanceof FilePlugin) {
                iterator.remove();
            }
        }
        pluginModules.add(medicalPlugin);
        return pluginModules;
    }
}
