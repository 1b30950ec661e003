/*
 * Forwards each received broadcast's extras to DownloadService and starts it, so the logo download
 * runs in the background.
 */
package com.net.netlunchmobile.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceDownload extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent pushIntent1 = new Intent(context, DownloadService.class);
        pushIntent1.putExtras(intent.getExtras());
        context.startService(pushIntent1);




    }
}
