/*
 * Hosts the signed-in screen. onCreate builds a drawer with About and log out entries, registers
 * one BroadCastRecieverConnection for the app's MESSAGE action and for connectivity, wifi, boot
 * and package actions, then reads the launch intent extras to pick one of five modes and puts a
 * WebFragment in content_main with a Bundle holding Mode plus that mode's credentials, tokens or
 * PUK. In normal mode the credentials come from a fresh login intent or from the session, and
 * GetIpAdress then checks the user against the server. The receiver shows an offline cover and
 * dialog when the connection drops, and replaces the drawer logo when logo bytes arrive.
 */
package com.net.netlunchmobile;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.net.netlunchmobile.Adapter.CustomAdapter;
import com.net.netlunchmobile.Modal.Chain;
import com.net.netlunchmobile.Modal.NavDrawItem;
import com.net.netlunchmobile.Utils.Connections;
import com.net.netlunchmobile.Utils.Encryption;
import com.net.netlunchmobile.Utils.FileUtils;
import com.net.netlunchmobile.Utils.Session;
import com.net.netlunchmobile.Utils.StartServiceDownload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NavegatorActivity extends AppCompatActivity {
    /**
     * USERNAME, PASSWORD and CHAINNAME serve both as keys for reading stored values from Session
     * and as argument names for the WebFragment in normal mode.
     */
    private   static final    String USERNAME                   =   "USERNAME";
    private   static final    String PASSWORD                   =   "PASSWORD";
    private   static final    String CHAINNAME                  =   "CHAINNAME";
    private   static final    String FULLCHAINNAME              =   "FULLCHAINNAME";





    //drawer navigation
    public CharSequence                 NavTitle;
    /**
     * Static, so each onCreate overwrites it with the drawer of the newest instance, and the click
     * handler closes that drawer.
     */
    public static                       DrawerLayout drawerLayout;
    //the chain logo at the top of the drawer
    private ImageView                   chainLogo;

    //Fragment active objects
    private WebFragment                 webFrag;
    public  WebFragment                 webFragment;
    /**
     * Values stored under the "Mode" argument key; onCreate picks exactly one per launch from the
     * intent extras, checked in the order HO_RESET, HO_TOKEN, RESET or RESETPUK, then NORMAL.
     */
    public static final int             NORMAL          =   1;
    public static final int             RESET           =   2;
    public static final int             RESETPUK        =   3;
    public static final int             HO_TOKEN        =   4;
    public static final int             HO_RESET        =   5;

    //user session values
    private String                      User,Pass,ChainName;

    //chain object
    private Chain               chain;
    public ProgressDialog               progressDialog;

    /**
     * Extras of a login intent, extended with the chain name and copied onto the
     * StartServiceDownload broadcast.
     */
    public Bundle                       bd;
     String ip                          =  "";


     //Session Class
    private Session session;

    //loads the chain image from the device storage
    private FileUtils fileUtils;

    private String url;

    //web view of the current fragment
    private WebView WEB;

    //snackbar
    public Snackbar snackbar;
    /**
     * Only these three actions lead to the connectivity check in the receiver; the wifi actions it
     * is also registered for reach neither of its branches.
     */
    static  final   String      CONNECTIVITY_CHANGE_ACTION  =    "android.net.conn.CONNECTIVITY_CHANGE";
    static  final   String      BOOT_COMPLETE               =    "android.intent.action.BOOT_COMPLETED";
    static  final   String      PACK_REPLACE                =    "android.intent.action.PACKAGE_REPLACED";

    //Broadcast Reciever
    BroadCastRecieverConnection broadCastRecieverConnection;

    /**
     * Looked up again from the current fragment's view each time the connection is lost, not
     * cached at creation.
     */
    private RelativeLayout noInternetCover;




    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_layout);
        // Sensor orientation allows rotation, and rotation recreates the activity, so onCreate
        // runs again with the same intent; the fragment manager then restores content_main, so a
        // fragment is committed only when there is no saved state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        drawerLayout                        =       findViewById(R.id.drawer_layout);
        NavTitle                            =       getTitle();
        chainLogo                           =       findViewById(R.id.chainLogo);

        //drawer items: About and Log out
        ArrayList<NavDrawItem> navDrawItems =       new ArrayList<>();
        // The click handler treats position 0 as About and any other position as log out, so this
        // order must match it.
        navDrawItems.add(new NavDrawItem(getString(R.string.about), R.drawable.about));
        navDrawItems.add(new NavDrawItem(getString(R.string.logout), R.drawable.logout));
        ListView navList                    =       findViewById(R.id.navList);
        navList.setAdapter(new CustomAdapter(this, R.layout.navitem, navDrawItems));
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    startActivity(new Intent(NavegatorActivity.this, About.class));
                else
                    new LogOutAsync().execute();
                // The drawer closes after either choice. Logging out runs asynchronously, and the
                // session is cleared only in LogOutAsync's onPostExecute.
                drawerLayout.closeDrawers();
            }
        });

        //get values from session class
        session                             =       new Session(getApplicationContext());


        //start service intent from broadcast reciever
        Intent bStream                      =        new Intent(getApplicationContext(),StartServiceDownload.class);
        // The assignment inside the call creates the one receiver instance that every later
        // register and unregister call in this class uses. Each registerReceiver call below
        // registers it for one more action.
        registerReceiver(broadCastRecieverConnection                =  new BroadCastRecieverConnection(), new IntentFilter("com.net.netlunchmobile.MESSAGE"));
        registerReceiver(broadCastRecieverConnection,                   new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        registerReceiver(broadCastRecieverConnection,                   new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(broadCastRecieverConnection,                   new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        registerReceiver(broadCastRecieverConnection,                   new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
        registerReceiver(broadCastRecieverConnection,                   new IntentFilter("android.net.wifi.STATE_CHANGE"));
        registerReceiver(broadCastRecieverConnection,                   new IntentFilter(BOOT_COMPLETE));
        registerReceiver(broadCastRecieverConnection,                   new IntentFilter("android.intent.action.PACKAGE_REPLACED"));


        //check the intents that as been used and created  mode  [reset,resetpuk,normal]

        //head office reset pass has been created
        if(getIntent().getBooleanExtra("HOResetPass",false)) {

            if (webFrag == null) {
                webFrag = new WebFragment();
            }
            Bundle args = new Bundle();
            // A head office reset carries no extra data; only the mode is passed.
            args.putInt("Mode", NavegatorActivity.HO_RESET);
            webFrag.setArguments(args);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, webFrag).addToBackStack("");
            if (savedInstanceState == null)
                ft.commit();
        }
        // head office login with a token
        else if(getIntent().getBooleanExtra("HO_Login",false))
        {

            //main web view
            if (webFrag == null) {
                webFrag = new WebFragment();
            }

            // Both tokens come from the launching intent. When Token is absent, no fragment
            // transaction is made and content_main stays empty.
            String tok          =   getIntent().getStringExtra("Token");
            String reftok   =   getIntent().getStringExtra("RefreshToken");

            //bundle to pass parameters to web page
            if(tok!=null)
            {
                //create the fragment to insert the web page
                Bundle args = new Bundle();
                args.putInt("Mode", NavegatorActivity.HO_TOKEN);
                args.putString("Token",tok);
                args.putString("RefreshToken",reftok);
                webFrag.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_main, webFrag).addToBackStack("");
                if (savedInstanceState == null)
                    ft.commit();
            }
        }
        //reset pass has been created
        else  if(getIntent().getBooleanExtra("ResetPass",false)) {

            if (webFrag == null) {
                webFrag = new WebFragment();
            }
            // A PUK extra selects RESETPUK and is handed to the fragment. Without it, plain RESET
            // mode is used with no other arguments.
            String resetpuk = getIntent().getStringExtra("PUK");
            if(resetpuk!=null)
            {
                Bundle args = new Bundle();
                args.putInt("Mode", NavegatorActivity.RESETPUK);
                args.putString("PUK", resetpuk);
                webFrag.setArguments(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.content_main, webFrag).addToBackStack("");
                if (savedInstanceState == null)
                    ft.commit();
            }
            else
            {
                    Bundle args = new Bundle();
                    args.putInt("Mode", NavegatorActivity.RESET);
                    webFrag.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content_main, webFrag).addToBackStack("");
                    if (savedInstanceState == null)
                        ft.commit();
            }

        }
        else
        {
            // A Login extra means the user has just signed in, so credentials and chain arrive as
            // extras; otherwise they are restored from the session.
            if(getIntent().getBooleanExtra("Login",false)) {
                User = getIntent().getStringExtra("username");
                Pass = getIntent().getStringExtra("password");
                ChainName = getIntent().getStringExtra("chain");
                // The whole extras bundle is copied onto the StartServiceDownload intent,
                // including ChainObject and the credentials, and that intent is sent as a
                // broadcast rather than started as a service.
                bd = getIntent().getExtras();
                bd.putString("chain",ChainName);
                chain   =   (Chain)bd.getSerializable("ChainObject");
                bStream.putExtras(bd);
                sendBroadcast(bStream);
            }
            else
            {
                //get User Details
                User = session.getDetails(NavegatorActivity.USERNAME);
                //decrypt password
                Pass    =   Encryption.decryptV2(session.getDetails(NavegatorActivity.PASSWORD));
                //get chainName
                ChainName =  session.getDetails(NavegatorActivity.CHAINNAME);
                // FileUtils gets the chain name as both of its constructor values. Only this
                // session path loads the logo from storage; the login path leaves the logo to the
                // MESSAGE broadcast handled by the receiver.
                fileUtils   =   new FileUtils(getApplicationContext(),ChainName,ChainName);
                //load the image to the screen
                chainLogo.setImageBitmap(fileUtils.LoadImage());


            }
            //check that the user's last login came from this device
            new GetIpAdress().execute(User);
            //main web view
            if (webFrag == null) {
                webFrag = new WebFragment();
            }
            //create the page as an normal mode in the fragment
            //bundle to pass parameters to web page
            Bundle args = new Bundle();
            // Normal mode hands the fragment a plain-text password, which was decrypted first if
            // it came from the session.
            args.putInt("Mode", NavegatorActivity.NORMAL);
            args.putString(NavegatorActivity.USERNAME, User);
            args.putString(NavegatorActivity.PASSWORD, Pass);
            args.putString(NavegatorActivity.CHAINNAME, ChainName);
            webFrag.setArguments(args);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_main, webFrag).addToBackStack("");
            if (savedInstanceState == null)
                ft.commit();
        }




    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A single unregister removes every filter that was registered for this receiver instance.
        if (broadCastRecieverConnection != null)
            unregisterReceiver(broadCastRecieverConnection);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // A launch runs onCreate, onStart and onResume in turn. Each of the last two unregisters
        // first, so afterwards the receiver holds one registration per listed action instead of
        // stacking copies.
        if (broadCastRecieverConnection != null) {
            unregisterReceiver(broadCastRecieverConnection);
            registerReceiver(broadCastRecieverConnection, new IntentFilter("com.net.netlunchmobile.MESSAGE"));
            registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
            registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
            registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.wifi.STATE_CHANGE"));
            registerReceiver(broadCastRecieverConnection, new IntentFilter(BOOT_COMPLETE));
            registerReceiver(broadCastRecieverConnection, new IntentFilter("android.intent.action.PACKAGE_REPLACED"));
        }
    }


    //CUSTOM EXIT
    public void QuitApp(){
        // Finishes this activity, brings the home screen forward with a task-clearing intent, then
        // ends the whole process with System.exit, which also stops any AsyncTask still running.
        this.finish();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.exit(0);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }




    @Override
    public void setTitle(CharSequence title)
    {
        // NavTitle starts as the activity title in onCreate and then follows every call to
        // setTitle, which also shows the title on the support action bar.
        NavTitle    =   title;
        getSupportActionBar().setTitle(NavTitle);

    }

    @Override
    public void onBackPressed() {


        // Assumes content_main holds a WebFragment whose view has a webView. Back first walks the
        // web view's history and asks about quitting only when that history is empty.
        WebFragment wfragment = (WebFragment)getFragmentManager().findFragmentById(R.id.content_main);
        WEB                     =       wfragment.getView().findViewById(R.id.webView);
        if (WEB.canGoBack())
            WEB.goBack();
        else {
            AlertDialog.Builder builder;
            // The Material alert theme exists only from Lollipop on; older versions use the
            // default dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setMessage(getString(R.string.exit2));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes ends the whole process through QuitApp rather than only finishing this
                    // activity.
                    QuitApp();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

//**********************************************[ASYNC TASK CLASSES]*****************************************************************************
    private static String readStream(InputStream is) {
        // Joins the lines with no separator, so a body such as {"ok":, newline, "true"} becomes
        // {"ok":"true"}. An IO error returns an empty string, which makes each caller's JSONObject
        // constructor throw JSONException.
        BufferedReader rd   =   new BufferedReader(new InputStreamReader(is));
        StringBuilder sb    =   new StringBuilder();
        String line;
        try
        {
            while((line = rd.readLine())!=null)
                sb.append(line);
        }

        catch (IOException ex)
        {
            Log.e("Error",ex.toString());
            return "";
        }
        return sb.toString();
    }

    @Override
    protected void onStart() { super.onStart();
        // onStart registers the same receiver with the same filters, as onCreate and onResume do,
        // after dropping the ones registered so far, so that each broadcast reaches it once.
        Log.d("HomeActivity", "onStart");

        unregisterReceiver(broadCastRecieverConnection);
        registerReceiver(broadCastRecieverConnection, new IntentFilter("com.net.netlunchmobile.MESSAGE"));
        registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.wifi.SCAN_RESULTS"));
        registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
        registerReceiver(broadCastRecieverConnection, new IntentFilter("android.net.wifi.STATE_CHANGE"));
        registerReceiver(broadCastRecieverConnection, new IntentFilter(BOOT_COMPLETE));
        registerReceiver(broadCastRecieverConnection, new IntentFilter("android.intent.action.PACKAGE_REPLACED"));
    }

    /*
        LOG OUT CONNECTION
     */
    class LogOutAsync extends AsyncTask<Void, Void , Integer>
    {
        /**
         * Returns 1, which clears the session, when ok is the string "true", when there is no ok
         * key, or when the text is not JSON, for example when the request failed and result stays
         * empty. Returns 0 only when ok has another value; {"ok":true} also gives 0, because get
         * returns a Boolean and a Boolean never equals the String "true".
         */
        protected Integer doInBackground(Void... params)
        {
            String serverPath       =   getString(R.string.logoutws);
            String result           =   "";
            try {
                URL url =   new URL(serverPath);
                //open the connection
                HttpURLConnection httpUrlConnection  =  (HttpURLConnection)url.openConnection();
                // No request body is written. getResponseCode sends the request and waits for the
                // status, and the status then picks whether the input stream or the error stream
                // is read.
                httpUrlConnection.setChunkedStreamingMode(0);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setDoOutput(true);
                int status              =   httpUrlConnection.getResponseCode();
                //verify the response code
                if (status == 200)
                {
                    //read response
                    InputStream inputStream     =   httpUrlConnection.getInputStream();
                    BufferedInputStream bin     =   new BufferedInputStream(inputStream);
                    result                      =   readStream(bin);
                }
                else
                {
                    //read response
                    InputStream inputStream     =   httpUrlConnection.getErrorStream();
                    BufferedInputStream bin     =   new BufferedInputStream(inputStream);
                    result                      =   readStream(bin);
                }
            }

            catch (IOException ioException) {
                //error in connection, the server is down or there is problems with the connection into de the network
                Log.e("IO_Exception",ioException.toString());
            }
            //verify reesult
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.has("ok")==true)
                {
                    Object value   =   obj.get("ok");
                    if (value.equals("true")==true)
                        return 1;
                    else
                        return 0;
                }
            }
            catch (JSONException e) {
                Log.e("JsonEx", e.toString());
            }
            return 1;
        }
        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread. A result of 0 does nothing, so the user stays
            // logged in.
            if (result == 1)
            {
                session.LOGOUT(0);//Logout user from session
            }
        }
    }



    /*
        CONNECTION THAT VALIDATE THE IP
     */
    class GetIpAdress extends AsyncTask<String, String , Integer>{

        /**
         * Returns 1 only when the JSON has a userIP key and its result field is the string "true".
         * For example, {"userIP":"x","result":"true"} gives 1, while {"result":"true"} gives 0
         * because userIP is missing. A failed request, an empty body, or a userIP reply without
         * result, which throws on getString, all end at 0.
         */
        protected Integer doInBackground(String... args) {
            String  data        =   "";
            String  serverPath  =   "";
            String result  =   "";
            try {
                // If encoding throws, for instance on a null user, data stays empty and the
                // request is still sent with no username field.
                data +="username=" +   URLEncoder.encode(args[0],"UTF-8");
            }
            catch (Exception error)
            {
                Log.e("Error",error.toString());
            }
            try {
                serverPath          =    getString(R.string.checkip);
                URL url =   new URL(serverPath);
                //open the connection
                HttpURLConnection httpUrlConnection  =  (HttpURLConnection)url.openConnection();
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                // Content-Length counts the characters of data, which matches the byte count
                // because URL-encoded text is plain ASCII.
                httpUrlConnection.setRequestProperty("Content-Length",String.valueOf(data.length()));
                httpUrlConnection.setChunkedStreamingMode(0);
                //write
                OutputStream outputStream   =   new BufferedOutputStream(httpUrlConnection.getOutputStream());
                outputStream.write(data.getBytes());
                //close
                outputStream.close();
                // The output stream was closed first, so the whole form has been sent before the
                // status is read.
                int status              =   httpUrlConnection.getResponseCode();
                //verify the response code
                if (status == 200)
                {
                    //read response
                    InputStream inputStream     =   httpUrlConnection.getInputStream();
                    BufferedInputStream bin     =   new BufferedInputStream(inputStream);
                    result                      =   readStream(bin);
                }
                else
                {
                    //read response
                    InputStream inputStream     =   httpUrlConnection.getErrorStream();
                    BufferedInputStream bin     =   new BufferedInputStream(inputStream);
                    result                      =   readStream(bin);
                }
            }
            catch (IOException ioEXception) {
                Log.e("IOEXCEPTION",ioEXception.toString());
            }
            try
            {
                JSONObject obj = new JSONObject(result);
                if (obj.has("userIP"))
                {
                    String res   =   obj.getString("result");
                    if (res.equals("true"))
                        return 1;
                    else
                        return 0;
                }
            }
            catch (JSONException e) {Log.e("JsonEx",toString());}
            return 0;
        }

        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            //the ip does not match, log the user out
            if (result==0) {
                // This path passes -1 to LOGOUT, while the drawer logout passes 0.
                session.LOGOUT(-1);
            }
        }
    }


    //**********************************************[BROADCAST-RECIEVER]*****************************************************************************
    public class BroadCastRecieverConnection extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Two independent checks run on every broadcast. A connectivity action can show the
            // offline cover and dialog, and the MESSAGE action can replace the drawer logo.
            String action   =   intent.getAction();

            if ((CONNECTIVITY_CHANGE_ACTION.equals(action)) || (BOOT_COMPLETE.equals(action)) || (PACK_REPLACE.equals(action)))
            {
                // Only a lost connection triggers a reaction. When the connection comes back, the
                // cover and any open dialog stay as they are.
                boolean isConnected = Connections.isConnectedOrConnecting(context);
                {
                    //no connection in the phone
                    if (isConnected==false)
                    {
                        if (context!=null )
                        {
                            // The cover lives inside the fragment's view, so this needs a
                            // WebFragment in content_main whose view already exists.
                            WebFragment wfragment = (WebFragment)getFragmentManager().findFragmentById(R.id.content_main);
                            noInternetCover   =   wfragment.getView().findViewById(R.id.noInternetCover);
                            noInternetCover.setVisibility(View.VISIBLE);
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {builder = new AlertDialog.Builder(NavegatorActivity.this,android.R.style.Theme_Material_Light_Dialog_Alert);}
                            else
                            {builder = new AlertDialog.Builder(NavegatorActivity.this);}
                            builder.setMessage(getString(R.string.noconnection));
                            builder.setPositiveButton(getString(R.string.closeApp), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    QuitApp();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.restart), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //relaunch the app from its launch intent
                                    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mStartActivity);

                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }

            //decode the downloaded logo
            if (action.equals("com.net.netlunchmobile.MESSAGE")) {

                byte[] byteArray    =       intent.getByteArrayExtra("Logo");
                if (byteArray != null) {
                    BitmapFactory.Options buffer = new BitmapFactory.Options();
                    // RGB_565 uses two bytes per pixel and has no alpha, half the memory of
                    // ARGB_8888. A null array leaves the logo unchanged, while bytes that fail to
                    // decode give a null bitmap, which clears it.
                    buffer.inPreferredConfig = Bitmap.Config.RGB_565;
                    chainLogo.setImageBitmap(BitmapFactory.decodeByteArray(byteArray,0,byteArray.length,buffer));
                }
            }
        }
    }

}
