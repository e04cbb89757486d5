/*
 * Service that only logs its creation; onBind returns null, so clients cannot bind to it.
 */
package com.cy.sfriend.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cy.sfriend.util.L;

/**
 *	@Description 消息推送服务
 */
public class MsgService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        L.d(">>>onCreate");
        super.onCreate();
    }
}
