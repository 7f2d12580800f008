package com.callalin.nexonanalyticssdk;

import android.content.Context;

/**
 * Holds the application context. Whoever starts the SDK sets it once.
 */
enum NxContextManager {
    INSTANCE;

    private Context context;

    public static NxContextManager getInstance() {
        return NxContextManager.INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
