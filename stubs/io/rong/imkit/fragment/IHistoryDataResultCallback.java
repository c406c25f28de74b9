// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.IHistoryDataResultCallback (no registry serves
// the SDK).
package io.rong.imkit.fragment;

/** Answer of ConversationFragment.getRemoteHistoryMessages. */
public interface IHistoryDataResultCallback<T> {

    void onResult(T data);

    /** There is no (more) history to show. */
    void onError();
}
