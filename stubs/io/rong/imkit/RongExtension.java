// Stand-in for RongCloud IMKit's io.rong.imkit.RongExtension (no registry serves the SDK).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * The input bar under a conversation: a main bar (plugin toggle, text field, send button) and a
 * panel with the plugins of every registered extension module. The main bar takes the id resource
 * "ext_main_bar" when the app defines one, as the SDK's own layout gives it.
 */
public class RongExtension extends LinearLayout {

    private final LinearLayout mainBar;
    private final EditText editText;
    private final LinearLayout pluginPanel;
    private final HorizontalScrollView pluginScroll;
    private final List<IPluginModule> plugins = new ArrayList<>();

    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;

    /**
     * Only a Context constructor exists in this stub, so the bar cannot be inflated from XML; the
     * real RongExtension also has an AttributeSet constructor and is declared in layouts.
     */
    public RongExtension(Context context) {
        super(context);
        setOrientation(VERTICAL);

        mainBar = new LinearLayout(context);
        mainBar.setOrientation(HORIZONTAL);
        mainBar.setGravity(Gravity.CENTER_VERTICAL);
        int mainBarId = context.getResources().getIdentifier("ext_main_bar", "id", context.getPackageName());
        if (mainBarId != 0) {
            mainBar.setId(mainBarId);
        }
        Button pluginToggle = new Button(context);
        pluginToggle.setText("+");
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginScroll.setVisibility(pluginScroll.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        editText = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                if (text.trim().length() == 0) {
                    return;
                }
                RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)),
                        null, null, null);
                editText.setText("");
            }
        });
        mainBar.addView(pluginToggle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainBar.addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mainBar.addView(send, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mainBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        pluginScroll = new HorizontalScrollView(context);
        pluginPanel = new LinearLayout(context);
        pluginPanel.setOrientation(HORIZONTAL);
        pluginScroll.addView(pluginPanel);
        pluginScroll.setVisibility(GONE);
        addView(pluginScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Binds the bar to its conversation and lays out the plugins of the registered modules. */
    public void setConversation(Fragment fragment, Conversation.ConversationType conversationType, String targetId) {
        this.fragment = fragment;
        this.conversationType = conversationType;
        this.targetId = targetId;
        plugins.clear();
        pluginPanel.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            plugins.addAll(module.getPluginModules(conversationType));
        }
        Context context = getContext();
        for (final IPluginModule plugin : plugins) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            item.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(plugin.obtainDrawable(context));
            TextView title = new TextView(context);
            title.setText(plugin.obtainTitle(context));
            item.addView(icon);
            item.addView(title);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(RongExtension.this.fragment, RongExtension.this);
                }
            });
            pluginPanel.addView(item);
        }
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /**
     * Starts an activity for a plugin; its result reaches that plugin's onActivityResult with the
     * given request code (0-255).
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        int index = plugins.indexOf(plugin);
        // This stub only masks the request code to its low 8 bits, so a code of 300 becomes 44 and
        // reaches the plugin as 44; the real RongExtension throws IllegalArgumentException for a
        // code above 255.
        fragment.startActivityForResult(intent, ((index + 1) << 8) | (requestCode & 0xff));
    }

    /** Hands an activity result to the plugin that asked for it (called by ConversationFragment). */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size()) {
            plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }
}
