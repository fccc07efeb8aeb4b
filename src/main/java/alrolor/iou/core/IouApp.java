package alrolor.iou.core;

import android.app.Application;

import alrolor.iou.core.data.DBAdapter;

/**
 * The application: opens the debts database once and hands it to the loaders.
 */
public class IouApp extends Application {

    private static DBAdapter sDBAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        sDBAdapter = new DBAdapter(this);
        // Opening once here makes the schema on first start.
        sDBAdapter.getWritableDatabase();
    }

    /**
     * Null until onCreate has run; the test helpers and the loaders reach the database through
     * this.
     */
    public static DBAdapter getDBAdapter() {
        return sDBAdapter;
    }
}
