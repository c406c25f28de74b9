// Stand-in for RongCloud IMKit's io.rong.imkit.IExtensionModule (no registry serves the SDK).
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/** A set of input-bar plugins, registered with RongExtensionManager. */
public interface IExtensionModule {

    /** The plugins shown in the input bar of a conversation of this type; the caller may change the list. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
