/*
 * Hosts a WebView whose first page depends on the "Mode" argument: a form-encoded login POST, a
 * reset page with or without a PUK, a token POST, or a head office reset page. MyWebViewClients
 * shows a shared static progress dialog when a page starts and dismisses it two seconds after it
 * finishes. It also starts LogOutAsync for URLs containing default.aspx, hands
 * account/external-token links to the head office app or its store page, and loads other links in
 * the same WebView. LogOutAsync clears the session, posts to the logout service and reads its "ok"
 * flag.
 */
package com.net.netlunchmobile;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.net.netlunchmobile.Utils.Session;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends Fragment {
    /**
     * Bundle keys read only in NORMAL mode to build the login form body.
     */
    private static final String UserName = "USERNAME";
    private static final String Password = "PASSWORD";
    private static final String CHAINNAME = "CHAINNAME";
    private String POSTURL="";
    private String Content="";
    private WebView webView;
    private String user,pass,chain;
    private View Wb;
    /**
     * Static, so it is shared by all instances; once LogOutAsync sets it to null, LoadDialog
     * ignores it and the delayed dismiss is skipped.
     */
    private static ProgressDialog dialogLoading;
    public Session session;

    /**
     * All WebView settings are applied before any URL is loaded, so the first page already runs
     * with JavaScript, DOM storage and no caching.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Wb = inflater.inflate(R.layout.fragment_web, container, false);
        webView = Wb.findViewById(R.id.webView);
        session=new Session(Wb.getContext());
        dialogLoading=new ProgressDialog(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new MyWebViewClients());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.playSoundEffect(134217728);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // KitKat and later use a hardware layer; older versions fall back to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // With no arguments, or with a Mode value matching none of the cases, nothing is loaded.
        Bundle RowBundle=this.getArguments();
        if (RowBundle!=null){
            try {
                switch (RowBundle.getInt("Mode"))
                {
                    case NavegatorActivity.NORMAL:
                        user=RowBundle.getString(UserName);
                        pass=RowBundle.getString(Password);
                        chain=RowBundle.getString(CHAINNAME);
                        // Each value is URL-encoded so an & or = inside a password cannot split
                        // the form fields.
                        Content="username="+ URLEncoder.encode(user,"UTF-8")+"&chain="+URLEncoder.encode(chain,"UTF-8")+"&pass="+URLEncoder.encode(pass,"UTF-8");
                        POSTURL=getString(R.string.url_login);
                        webView.postUrl(POSTURL,Content.getBytes());
                        break;
                    case NavegatorActivity.RESET:
                        webView.loadUrl(getString(R.string.urlReset));
                        break;
                    case NavegatorActivity.RESETPUK:
                        // The PUK is passed to the reset page as a query parameter.
                        webView.loadUrl(getString(R.string.urlReset)+"?PUK="+RowBundle.getString("PUK"));
                        break;
                    case NavegatorActivity.HO_TOKEN:
                        // String.valueOf turns a missing refresh token into the text "null" rather
                        // than passing null to the encoder; TenantId is always sent empty.
                        Content="Token="+URLEncoder.encode(RowBundle.getString("Token"),"UTF-8")+"&RefreshToken="+URLEncoder.encode(String.valueOf(RowBundle.getString("RefreshToken")),"UTF-8")+"&TenantId=";
                        webView.postUrl(getString(R.string.HO_Login),Content.getBytes());
                        break;
                    case NavegatorActivity.HO_RESET:
                        webView.loadUrl(getString(R.string.HO_PasswordResetUrl));
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                Log.e("ErrorEncoding",e.toString());
            }
        }
        if (savedInstanceState != null)
            webView.saveState(savedInstanceState);

        // Every origin's geolocation request is allowed for this request only; the false argument
        // means the grant is not remembered.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                Log.i("Geolocation", "onGeolocationPermissionsShowPrompt()");
                callback.invoke(origin, true, false);
            }
        });
        return Wb;
    }
    //SET New Page to web view
    public void SetNewPage(String url){
        webView.loadUrl(url);
    }
    /**
     * Message, zero progress and non-cancelable mode are reapplied on each call; show true shows
     * the dialog, false dismisses it, and a null dialog is ignored.
     */
    public void LoadDialog(ProgressDialog progressDialog,boolean show){
        String loading = getString(R.string.loadingpage);
        if (progressDialog != null) {
            progressDialog.setMessage(loading);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            if (show)
                progressDialog.show();
            if (!show)
                progressDialog.dismiss();
        }
    }

    class LogOutAsync extends AsyncTask<Void,Void,Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // The local session is cleared before the network call, so the device is logged out
            // even if the request fails.
            session.LOGOUT(0);
            session.HO_Logout();
            dialogLoading=null;
            // Result starts at 1, so an I/O failure, a non-JSON body or a missing "ok" still
            // counts as success. {"ok":"true"} gives 1, but {"ok":true} gives 0, because get
            // returns a Boolean, which never equals the string "true".
            int Result=1;
            String BOStr="";
            InputStream in;
            JSONObject jsonObject;
            HttpURLConnection connection;
            String URLLOGOUT=getString(R.string.logoutws);
            try {

                URL url=new URL(URLLOGOUT);
                connection=(HttpURLConnection)url.openConnection();
                // No body is written; getResponseCode sends the empty POST and reads the status.
                connection.setChunkedStreamingMode(0);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (connection.getResponseCode()==200){
                    in=new BufferedInputStream(connection.getInputStream());
                    BOStr=readStream(in);
                }else {
                    in=new BufferedInputStream(connection.getErrorStream());
                    BOStr=readStream(in);
                }
            } catch (IOException e) {
                Log.e("IO_Exception",e.toString());
            }
            try{
                jsonObject=new JSONObject(BOStr);
                if (jsonObject.has("ok")){
                    if (jsonObject.get("ok").equals("true"))
                        Result=1;
                    else
                        Result=0;
                }
            }catch (JSONException Je){
                Log.e("JsonEx",Je.toString());
            }
            return Result;
        }
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // On success, LOGOUT(0) runs again, this time on the UI thread.
            if (result==1){
                session.LOGOUT(0);

            }

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Lines are joined with no separator, so "a\nb" becomes "ab". An IOException returns "", which
     * makes the JSONObject constructor in LogOutAsync throw and be caught there.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e("Error",e.toString());
        }
        return "";
    }

    private class MyWebViewClients extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LoadDialog(dialogLoading,true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // A new Timer is created for each finished page and dismisses the dialog on its own
            // thread after 2000 ms, so the dialog stays up briefly after the content appears.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (dialogLoading != null)
                        dialogLoading.dismiss();
                }
            }, 2000L);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The logout task runs in the background while this URL continues through the checks
            // below.
            if (url.contains("default.aspx"))
                new LogOutAsync().execute();

            // URLs such as mailto: or tel: have no host
            if (getString(R.string.urllogout).equals(Uri.parse(url).getHost()))
            {
                // Returning false lets the WebView load URLs on the logout host itself. Comparing
                // from the resource side means a null host simply fails the test.
                return false;
            }
            if (url.contains("account/external-token")) {
                // If the head office app is installed it is launched; otherwise the Play Store
                // market link is tried, and the web store page is used if no app handles market
                // URIs.
                Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage("com.netlunch.headofficeapp");
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + "com.netlunch.headofficeapp"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.netlunch.headofficeapp")));
                    }
                }
                // Reloading keeps the WebView on its current page instead of navigating to the
                // token URL.
                webView.reload();
                return true;
            }
            // Every other URL, including mailto or tel links, is loaded inside this WebView, and
            // true marks the navigation as handled here.
            webView.loadUrl(url);
            return true;
        }
    }
}
