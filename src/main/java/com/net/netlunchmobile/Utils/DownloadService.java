/*
 * Downloads a chain's logo in the background and stores it. The incoming intent carries a
 * serialized Chain under "ChainObject" and a name under "chain". onHandleIntent takes the image
 * URL from the Chain, DownloadImage fetches it and re-encodes it as PNG bytes, FileUtils saves
 * those bytes under a folder and file built from the name, and SendImage broadcasts the same bytes
 * on MY_ACTION.
 */
package com.net.netlunchmobile.Utils;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.net.netlunchmobile.Modal.Chain;

import java.io.ByteArrayOutputStream;
import java.net.URL;

public class DownloadService extends IntentService {

    public static final String MY_ACTION = "com.net.netlunchmobile.MESSAGE";
    public static int result= 0;

    public DownloadService(){
        super(DownloadService.class.getName());
        // Asks the system to deliver the intent again if the process is killed before
        // onHandleIntent finishes.
        setIntentRedelivery(true);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle bundle =intent.getExtras();
            Chain tempChain = (Chain) bundle.getSerializable("ChainObject");
            String image_url = "";
            if (tempChain!=null)
                image_url = tempChain.getImageUrl();
            String chainName = bundle.getString("chain");

            // DownloadImage returns an empty array on any failure, so an empty result leads to
            // neither a save nor a broadcast.
            byte[] Logo = DownloadImage(image_url);

            //Save the file, when the download gave an image
            if (Logo.length > 0) {
                FileUtils fileUtils = new FileUtils(getApplicationContext(),chainName,chainName);
                fileUtils.SaveImage(Logo);

                SendImage(Logo);
            }

        }catch (Exception e){
            Log.e("Error",e.toString());
        }




        stopSelf();

    }


    public byte[] DownloadImage(String URL)
    {
        // Stays empty if the URL is malformed, the stream fails, or decoding yields null and
        // compress throws; callers check the length.
        byte[] logo = new byte[0];
        try {


            URL url = new URL(URL);
            Bitmap bmp = BitmapFactory.decodeStream(url.openStream());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            logo = stream.toByteArray();



        }catch (Exception e){
            Log.e("Error",e.toString());
        }

        return  logo;
    }


    public void SendImage(byte[] logo){

        Bundle bundle1 = new Bundle();
        bundle1.putByteArray("Logo",logo);
        Intent intent = new Intent();
        intent.setAction(MY_ACTION);
        intent.putExtras(bundle1);
        getApplicationContext().sendBroadcast(intent);
    }
}
