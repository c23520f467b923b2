package com.dradenia.openuddi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service AppUtils.startOpenUdidService starts; it offers no binding. */
public class OpenUDIDService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
