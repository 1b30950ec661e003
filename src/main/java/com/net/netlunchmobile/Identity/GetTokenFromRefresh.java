/*
 * Exchanges a refresh token for a fresh token response on a background thread. doInBackground
 * posts a form-encoded refresh_token grant to the URL given to the constructor and parses a 200
 * response body as JSON through MainActivity.readStream. Any other status only logs the error
 * body, and any exception only prints a stack trace; in both cases the result is null, so callers
 * must check for null. The varargs passed to execute are ignored.
 */
package com.net.netlunchmobile.Identity;

import android.os.AsyncTask;
import android.util.Log;

import com.net.netlunchmobile.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetTokenFromRefresh extends AsyncTask<String,String,JSONObject> {

    String RefreshToken,Url;

    public GetTokenFromRefresh(String refreshToken, String url) {
        RefreshToken = refreshToken;
        Url = url;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        InputStream in;
        JSONObject jsonObject = null;
        try{
            HttpURLConnection connection=(HttpURLConnection)new URL(Url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept","application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // The refresh token is URL-encoded so characters such as + or & cannot split the form
            // body into extra fields.
            String Json="client_id=client&client_secret=secret&grant_type=refresh_token&refresh_token="+URLEncoder.encode(RefreshToken,"UTF-8");
            OutputStream os=new BufferedOutputStream(connection.getOutputStream());
            os.write(Json.getBytes());
            os.flush();
            // The body is flushed and closed before getResponseCode, which is where the request is
            // actually completed and the status read.
            os.close();
          int responseCode=connection.getResponseCode();
            if (responseCode ==200){
                in=new BufferedInputStream(connection.getInputStream());
                // Only a 200 status yields a JSON object; a non-JSON body throws here and falls to
                // the catch, leaving null.
                jsonObject=new JSONObject(MainActivity.readStream(in));
                Log.i("Response",String.valueOf(responseCode));
            }else{
                in=new BufferedInputStream(connection.getErrorStream());
                Log.i("Response",MainActivity.readStream(in));
            }
            connection.disconnect();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
