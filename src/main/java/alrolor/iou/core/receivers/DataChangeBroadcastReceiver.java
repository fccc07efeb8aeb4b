/*
 * Connects one Loader to the in-process "data changed" broadcast. register subscribes this
 * instance through LocalBroadcastManager, each matching broadcast calls the loader's
 * onContentChanged, and unregister must be given the same instance to stop delivery.
 */
package alrolor.iou.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells a loader that the app's data changed. Whoever writes data broadcasts
 * {@link #ACTION_DATA_CHANGED} through the app's LocalBroadcastManager.
 */
public class DataChangeBroadcastReceiver extends BroadcastReceiver {

    /**
     * Senders must put exactly this action on the Intent; the IntentFilter in register matches
     * only this string.
     */
    public static final String ACTION_DATA_CHANGED = "alrolor.iou.core.DATA_CHANGED";

    private final Loader<?> mLoader;

    public DataChangeBroadcastReceiver(Loader<?> loader) {
        mLoader = loader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A started loader reloads here. LoadersTest shows that a stopped one keeps the change and
        // reloads when it is started again.
        mLoader.onContentChanged();
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(this, new IntentFilter(ACTION_DATA_CHANGED));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
