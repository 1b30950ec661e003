/*
 * Stores and reads one PNG image per name in the app's private files directory, at
 * filesDir/DirName/ChainName_LOGO.png. SaveImage downsamples the given encoded bytes through
 * ImageRezize before writing. isHasPicture checks whether the file exists, and LoadImage decodes
 * the file only in that case, returning null when it is absent or cannot be read.
 */
package com.net.netlunchmobile.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    private String FileName = "";
    private String DirName = "";
    private Context context;
    private static String LOGO = "LOGO";




    public FileUtils(Context context, String ChainName,String DirName){
        // For example, ChainName "A" gives the file A_LOGO.png.
        this.FileName = ChainName + "_"+ LOGO;
        this.DirName = DirName;
        this.context = context;
    }


    public void PrintLog(String status, String message){
        System.out.println(status);
    }

    public boolean isHasPicture(){

        File dir = new File(context.getFilesDir() + File.separator + DirName);

        PrintLog("dir=>",dir.getAbsolutePath());
        File file = new File(dir, FileName + ".png" );

        return file.exists();
    }

    public void SaveImage(byte[] logo){

        try{

            File dir = new File(context.getFilesDir() + File.separator + DirName);
            File file = new File(dir, FileName + ".png" );
            // Decodes at a power-of-two reduction chosen for a 250x250 target, before anything is
            // written.
            Bitmap bitmap = ImageRezize.decodeSampledBitmapFromBitmap(logo,250,250);
            // mkdir returns false without harm when the folder already exists, so repeated saves
            // reuse it.
            dir.mkdir();
            FileOutputStream fOut = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();


        }catch (IOException e){
            Log.e("IOERROR",e.toString());
        }

    }

    public Bitmap LoadImage(){

        try{

            if (isHasPicture()){

                File file = new File(context.getFilesDir() +File.separator + DirName
                           + File.separator + FileName+ ".png" );

                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel and drops alpha, which halves memory compared
                // with ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                return BitmapFactory.decodeStream(new FileInputStream(file),null,options);

            }


        }catch (IOException e){
            Log.e("Error",e.toString());
        }

        return null;
    }
}
