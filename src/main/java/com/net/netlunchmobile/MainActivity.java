/*
 * Runs the login screen, which has two tabs. Tab 0 posts a username, chain and password to the
 * authenticate endpoint, and AsyncLogin turns the JSON reply into a Chain. Tab 1 logs in in two
 * steps: SendCodeAsync posts the credentials to ask for a verification code, then GetTokenAsync
 * posts the credentials plus that code to the token endpoint and keeps the returned refresh token
 * in the "HeadOffice" preferences. On a later start, onCreate trades that stored refresh token for
 * an access token and opens NavegatorActivity directly. HOLoginStage is shared by the connect
 * handler and both tasks, and it decides which request the button sends and which fields are
 * visible.
 */
package com.net.netlunchmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;
import com.net.netlunchmobile.Identity.GetTokenFromRefresh;
import com.net.netlunchmobile.Modal.Chain;
import com.net.netlunchmobile.Utils.CustomShape;
import com.net.netlunchmobile.Utils.Encryption;
import com.net.netlunchmobile.Utils.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Charset name passed to URLEncoder.encode when each of the three form bodies is built.
     */
    public static final String UTF8 = "UTF-8";
    private ConstraintLayout BILoginLayout;
    EditText ChainName;
    private EditText HOCode;
    private Button HOConnect;
    private ConstraintLayout HOLoginLayout;
    /**
     * Kept in memory between the two steps, because GetTokenAsync and the resend buttons send it
     * again after the password field is hidden in stage 1.
     */
    private String HOLoginPassword;
    /**
     * Loaded from the "UserEmail" preference in onCreate, replaced on each stage 0 submit, and
     * written back to that preference only after a token reply.
     */
    private String HOLoginUsername;
    private EditText HOPassword;
    private TextView HOResetPassword;
    private EditText HOUsername;
    /**
     * Last tab index saved by TabSelectedListener; only the value 1 makes onCreate select a tab
     * itself.
     */
    private int LoginTab;
    public String Pass;
    EditText Password;
    /**
     * Read once in onCreate; GetTokenAsync saves a new refresh token to the preferences but never
     * to this field.
     */
    private String RefreshToken;
    EditText UserName;
    private TextView addressAndPhone;
    /**
     * chain, userName and Pass hold the trimmed form values of the last connect click, and
     * AsyncLogin.onPostExecute reads them when it builds the next intent.
     */
    public String chain;
    Button connect;
    private LinearLayout facebook;
    private Handler handler;
    private Button mSendEmailBtn;
    private ConstraintLayout mSendNewCodeLayout;
    private Button mSendSmsBtn;
    private TextView mail;
    private ProgressBar progressBarHO;
    private TextView resetPassword;
    private Session session;
    private SharedPreferences settings;
    private TabLayout tabLayout;
    public String userName;
    private TextView website;
    /**
     * Copied from the "OtherUser" intent extra; the value -1 makes onCreate show the system
     * message dialog.
     */
    private int otherUser = 0;
    AlertDialog.Builder OtherUserDialog = null;
    // 0 = username/password entry, 1 = verification code entry
    private int HOLoginStage = 0;
    /**
     * Stays null until a resend button sets it, and while null neither HO request adds an authType
     * parameter.
     */
    private String AuthType = null;

    /**
     * All three callbacks do the same thing: they show the layout for the callback's tab position
     * and save that position under "LoginTab" with apply, which writes asynchronously.
     */
    class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        TabSelectedListener() {
        }

        public void onTabSelected(TabLayout.Tab tab) {
            // Moving to position 1 goes through switchTabs, which resets the HO form to stage 0
            // and clears its text.
            MainActivity.this.switchTabs(tab.getPosition());
            SharedPreferences.Editor editor = MainActivity.this.settings.edit();
            editor.putInt("LoginTab", tab.getPosition());
            editor.apply();
        }

        public void onTabUnselected(TabLayout.Tab tab) {
            MainActivity.this.switchTabs(tab.getPosition());
            SharedPreferences.Editor editor = MainActivity.this.settings.edit();
            editor.putInt("LoginTab", tab.getPosition());
            editor.apply();
        }

        public void onTabReselected(TabLayout.Tab tab) {
            MainActivity.this.switchTabs(tab.getPosition());
            SharedPreferences.Editor editor = MainActivity.this.settings.edit();
            editor.putInt("LoginTab", tab.getPosition());
            editor.apply();
        }
    }

    class HOResetPasswordListener implements View.OnClickListener {
        HOResetPasswordListener() {
        }

        public void onClick(View v) {
            // Opens NavegatorActivity with only the HOResetPass flag; the BI reset link uses the
            // separate ResetPass flag.
            Intent intent = new Intent(MainActivity.this.getApplicationContext(), NavegatorActivity.class);
            intent.putExtra("HOResetPass", true);
            MainActivity.this.startActivity(intent);
        }
    }

    /**
     * Asks for a new code by the way the button names: "1" e-mail, "0" SMS, as in sentVia. AuthType
     * keeps that way for the token request too.
     */
    class SendNewCodeListener implements View.OnClickListener {
        /**
         * Fixed per button when onCreate wires the listeners: "1" for the e-mail button and "0"
         * for the SMS button.
         */
        private final String authType;

        SendNewCodeListener(String authType) {
            this.authType = authType;
        }

        public void onClick(View v) {
            // Saving the choice on the activity lets the later GetTokenAsync, built from
            // MainActivity.AuthType, send the same channel that the code was requested on.
            MainActivity.this.AuthType = this.authType;
            // Sends the stage 0 credentials again; stage 1 hides those fields but never clears the
            // saved strings.
            new SendCodeAsync(MainActivity.this.HOLoginUsername, MainActivity.this.HOLoginPassword, MainActivity.this.AuthType, MainActivity.this.getResources().getString(R.string.IdentitySendCode)).execute();
        }
    }

    class MailListener implements View.OnClickListener {
        MailListener() {
        }

        public void onClick(View v) {
            // Opens a chooser for a plain-text send with the configured address and subject and an
            // empty body.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{MainActivity.this.getString(R.string.loginPageMail)});
            intent.putExtra("android.intent.extra.SUBJECT",
                    MainActivity.this.getString(R.string.EmailSubject));
            intent.putExtra("android.intent.extra.TEXT", "");
            MainActivity.this.startActivity(Intent.createChooser(intent,
                    MainActivity.this.getString(R.string.sendMailVia)));
        }
    }

    class WebsiteListener implements View.OnClickListener {
        WebsiteListener() {
        }

        public void onClick(View v) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The website address comes from a string resource and opens with a VIEW intent.
            intent.setData(Uri.parse(MainActivity.this.getString(R.string.website)));
            MainActivity.this.startActivity(intent);
        }
    }

    class PhoneListener implements View.OnClickListener {
        PhoneListener() {
        }

        public void onClick(View view) {
            // A VIEW intent on a tel: URI hands the number to the dialer and does not place the
            // call itself.
            Intent callIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:*5555"));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(callIntent);
        }
    }

    class FacebookListener implements View.OnClickListener {
        FacebookListener() {
        }

        public void onClick(View v) {
            String url = MainActivity.this.getString(R.string.AppPageFacebook);
            PackageManager packageManager = MainActivity.this.getPackageManager();
            try {
                // If the package is installed with a version code at or above this threshold, the
                // page URL is wrapped in that app's own link scheme. If the package is missing,
                // NameNotFoundException leaves the plain URL, which opens like any web link.
                if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) {
                    url = "fb://facewebmodal/f?href=" + url;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            MainActivity.this.startActivity(intent);
        }
    }

    /**
     * The order of steps matters: FindView must run after setContentView and before any view field
     * is touched. The preferences must be loaded before the tab and the username are restored, and
     * the listeners are attached only at the end.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FindView();
        // This private store holds three keys: LoginTab, UserEmail and RefreshToken.
        this.settings = getApplicationContext().getSharedPreferences("HeadOffice", MODE_PRIVATE);
        this.LoginTab = this.settings.getInt("LoginTab", 0);
        this.HOLoginUsername = this.settings.getString("UserEmail", null);
        this.RefreshToken = this.settings.getString("RefreshToken", null);
        // The tab is selected before the listener is attached further down, so no callback fires
        // and nothing is written back; switchTabs on the next lines sets the layout instead.
        if (this.LoginTab == 1) {
            this.tabLayout.getTabAt(this.LoginTab).select();
        }
        // Created on the main thread so that SendCodeAsync can post its delayed resend buttons
        // back to the UI.
        this.handler = new Handler();
        switchTabs(this.tabLayout.getSelectedTabPosition());
        // After switchTabs, whose stage 0 empties the field.
        if (this.HOLoginUsername != null) {
            this.HOUsername.setText(this.HOLoginUsername);
        }
        if (this.RefreshToken != null) {
            // The refresh result comes to onPostExecute on the main thread, after onCreate, which
            // does not wait for it. A null result or a missing access_token leaves the user on
            // this screen.
            new GetTokenFromRefresh(this.RefreshToken, getResources().getString(R.string.IdentityToken)) {
                protected void onPostExecute(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        try {
                            String token = jsonObject.getString("access_token");
                            Intent intent = new Intent(getApplicationContext(), NavegatorActivity.class);
                            intent.putExtra("HO_Login", true);
                            intent.putExtra("Token", token);
                            // By then onCreate has set up all listeners and the dialog below, in
                            // either case.
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.execute();
        }
        // Used only when a BI login succeeds, to save the chain, the user and the encrypted
        // password.
        this.session = new Session(getApplicationContext());
        // The same icon resource is decoded twice; one copy is reshaped by
        // CustomShape.DrawNewBitamp at the other's width, and the result serves only as the dialog
        // icon.
        Bitmap iconMask = BitmapFactory.decodeResource(getResources(), R.drawable.icon50);
        Bitmap iconBackground = BitmapFactory.decodeResource(getResources(), R.drawable.icon50);
        Bitmap iconImage = CustomShape.DrawNewBitamp(iconMask, iconBackground.getWidth());
        ImageView imageiew = new ImageView(this);
        imageiew.setImageBitmap(iconImage);
        // The dialog is built only when the extra is present and equals -1; any other value just
        // sets otherUser.
        if (getIntent().hasExtra("OtherUser")) {
            this.otherUser = getIntent().getIntExtra("OtherUser", 0);
            if (this.otherUser == -1) {
                // Uses the Material light alert theme on Lollipop and later, and the default
                // dialog theme on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.OtherUserDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    this.OtherUserDialog = new AlertDialog.Builder(this);
                }
                this.OtherUserDialog.setTitle(R.string.system_msg);
                this.OtherUserDialog.setMessage(R.string.message);
                this.OtherUserDialog.setIcon(imageiew.getDrawable());
                this.OtherUserDialog.setNeutralButton("אישור", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                this.OtherUserDialog.create().show();
            }
        }
        this.resetPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(),
                        NavegatorActivity.class);
                // Unlike the reset that AsyncLogin starts for result 2, this one carries no PUK
                // extra.
                intent.putExtra("ResetPass", true);
                MainActivity.this.startActivity(intent);
            }
        });
        this.mail.setOnClickListener(new MailListener());
        this.website.setOnClickListener(new WebsiteListener());
        this.addressAndPhone.setOnClickListener(new PhoneListener());
        this.facebook.setOnClickListener(new FacebookListener());
        this.connect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The three values are trimmed and checked in the order username, chain, password.
                // Only the first empty one gets an error and the click stops there; when all three
                // are filled, they go to AsyncLogin in the order its args[0..2] expect.
                MainActivity.this.userName = MainActivity.this.UserName.getText().toString().trim();
                MainActivity.this.chain = MainActivity.this.ChainName.getText().toString().trim();
                MainActivity.this.Pass = MainActivity.this.Password.getText().toString().trim();
                if (MainActivity.this.userName.equals("")) {
                    MainActivity.this.UserName.setError(MainActivity.this.getString(R.string.pleaseEnterUsername));
                } else if (MainActivity.this.chain.equals("")) {
                    MainActivity.this.ChainName.setError(MainActivity.this.getString(R.string.pleaseEnterChain));
                } else if (MainActivity.this.Pass.equals("")) {
                    MainActivity.this.Password.setError(MainActivity.this.getString(R.string.pleaseEnterPassword));
                } else {
                    new AsyncLogin().execute(new String[]{MainActivity.this.userName, MainActivity.this.chain, MainActivity.this.Pass});
                }
            }
        });
        this.Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent key) {
                // IME search or done actions, or a hardware Enter key-down, act as a click on
                // connect and consume the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    MainActivity.this.connect.callOnClick();
                    return true;
                }
                return false;
            }
        });
        this.tabLayout.setOnTabSelectedListener(new TabSelectedListener());
        this.HOConnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // HOLoginStage picks the request: stage 0 validates the fields and asks for a code
                // with the current AuthType, which is null on the first try. Stage 1 asks for the
                // token using the typed code.
                switch (MainActivity.this.HOLoginStage) {
                    case 0:
                        MainActivity.this.HOUsername.setError(null);
                        MainActivity.this.HOPassword.setError(null);
                        MainActivity.this.HOLoginUsername = MainActivity.this.HOUsername.getText().toString().trim();
                        MainActivity.this.HOLoginPassword = MainActivity.this.HOPassword.getText().toString().trim();
                        // Each submit clears both errors first, then marks only the first empty
                        // field, so that a stale error does not stay on a field that is now
                        // filled.
                        if (MainActivity.this.HOLoginUsername.equals("")) {
                            MainActivity.this.HOUsername.setError(MainActivity.this.getString(R.string.pleaseEnterUsername));
                            return;
                        } else if (MainActivity.this.HOLoginPassword.equals("")) {
                            MainActivity.this.HOPassword.setError(MainActivity.this.getString(R.string.pleaseEnterPassword));
                            return;
                        } else {
                            new SendCodeAsync(MainActivity.this.HOLoginUsername, MainActivity.this.HOLoginPassword, MainActivity.this.AuthType, MainActivity.this.getResources().getString(R.string.IdentitySendCode)).execute();
                            return;
                        }
                    case 1:
                        // The code is trimmed; an empty code is left out of the body by
                        // GetTokenAsync, and the request is still sent.
                        new GetTokenAsync(MainActivity.this.HOLoginUsername, MainActivity.this.HOLoginPassword, MainActivity.this.HOCode.getText().toString().trim(), MainActivity.this.AuthType, MainActivity.this.getResources().getString(R.string.IdentityToken)).execute();
                        return;
                    default:
                        return;
                }
            }
        });
        this.HOResetPassword.setOnClickListener(new HOResetPasswordListener());
        this.mSendEmailBtn.setOnClickListener(new SendNewCodeListener("1"));
        this.mSendSmsBtn.setOnClickListener(new SendNewCodeListener("0"));
    }

    /**
     * Position 0 shows the BI form and position 1 the HO form. Entering the HO form always
     * restarts at stage 0 with cleared fields, and any other position is ignored.
     */
    private void switchTabs(int position) {
        switch (position) {
            case 0:
                this.BILoginLayout.setVisibility(View.VISIBLE);
                this.HOLoginLayout.setVisibility(View.GONE);
                return;
            case 1:
                this.BILoginLayout.setVisibility(View.GONE);
                this.HOLoginLayout.setVisibility(View.VISIBLE);
                setHOLoginStage(0);
                return;
            default:
                return;
        }
    }

    /**
     * Only changes the views and never the HOLoginStage field, so callers set the field first and
     * then pass it here. Stage 0 shows and clears all three fields; stage 1 hides the credentials
     * and shows the code field, keeping whatever text it holds.
     */
    private void setHOLoginStage(int stage) {
        switch (stage) {
            case 0:
                this.HOUsername.setVisibility(View.VISIBLE);
                this.HOUsername.setText("");
                this.HOPassword.setVisibility(View.VISIBLE);
                this.HOPassword.setText("");
                this.HOCode.setVisibility(View.GONE);
                this.HOCode.setText("");
                return;
            case 1:
                this.HOUsername.setVisibility(View.GONE);
                this.HOPassword.setVisibility(View.GONE);
                this.HOCode.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Applies Encryption.encryptV2 with a new key from Encryption.generateKey(). Its output is what
     * SaveSession stores for the password.
     */
    public String Encrypt(String original) {
        return Encryption.encryptV2(original, Encryption.generateKey());
    }

    /**
     * The message is wrapped in a black font tag and rendered with Html.fromHtml; callers pass
     * only string resources.
     */
    private void ShowDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(Html.fromHtml("<font color='#000000'>" + msg + "</font>"));
        dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Joins the lines with no separator, so a body of "a\nb" comes back as "ab". On an IOException
     * it returns "" and drops whatever was already read; the reader uses the platform default
     * charset.
     */
    public static String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder response = new StringBuilder();
        try {
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            Log.e("Error", e.toString());
            return "";
        }
        return response.toString();
    }

    /**
     * Inflates menu_main; onOptionsItemSelected below leaves all item handling to the superclass.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after setContentView, because findViewById returns null until the layout is set,
     * and every later step uses these fields.
     */
    public void FindView() {
        this.ChainName = findViewById(R.id.chainname);
        this.UserName = findViewById(R.id.username);
        this.Password = findViewById(R.id.password);
        this.connect = findViewById(R.id.connect);
        this.facebook = findViewById(R.id.facebook);
        this.mail = findViewById(R.id.mail);
        this.website = findViewById(R.id.website);
        this.addressAndPhone = findViewById(R.id.addressAndPhone);
        this.resetPassword = findViewById(R.id.resetPassword);
        this.tabLayout = findViewById(R.id.tab_layout);
        this.BILoginLayout = findViewById(R.id.BILoginLayout);
        this.HOLoginLayout = findViewById(R.id.HOLoginLayout);
        this.HOUsername = findViewById(R.id.HOUsername);
        this.HOPassword = findViewById(R.id.HOPassword);
        this.HOCode = findViewById(R.id.HOCode);
        this.HOResetPassword = findViewById(R.id.HOResetPassword);
        this.HOConnect = findViewById(R.id.HOConnect);
        this.progressBarHO = findViewById(R.id.progressBarHO);
        this.mSendNewCodeLayout = findViewById(R.id.sendNewCodeLayout);
        this.mSendSmsBtn = findViewById(R.id.sendSms);
        this.mSendEmailBtn = findViewById(R.id.sendEmail);
    }

    /**
     * Replaces the default back action with a yes/no dialog; yes calls QuitApp and no only
     * dismisses the dialog.
     */
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(Html.fromHtml("<font color='#000000'>" + getString(R.string.exit2) + "</font>"));
        dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.QuitApp();
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Finishes this activity, brings up the home screen with clear-task and clear-top flags, then
     * ends the whole process with System.exit(0).
     */
    public void QuitApp() {
        finish();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        System.exit(0);
    }

    /**
     * Asks the server to send a verification code. On a 200 reply it moves the shared HOLoginStage
     * to 1, and it returns the reported delivery channel as "0" or "1", or null.
     */
    public class SendCodeAsync extends AsyncTask<String, String, String> {
        String AuthType;
        String Password;
        String Url;
        String UserName;

        public SendCodeAsync(String userName, String password, String authType, String url) {
            this.UserName = userName;
            this.Password = password;
            this.Url = url;
            this.AuthType = authType;
        }

        /**
         * Runs on the main thread before the request, so the progress bar is visible while
         * doInBackground works.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.progressBarHO.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... args) {
            String result = null;
            try {
                HttpURLConnection httpcon = (HttpURLConnection) new URL(this.Url).openConnection();
                httpcon.setRequestMethod("POST");
                httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpcon.setRequestProperty("Accept", "application/json");
                httpcon.setDoOutput(true);
                httpcon.setDoInput(true);
                String data = "";
                try {
                    // URLEncoder uses form encoding, so the username "a b" is sent as
                    // "username=a+b".
                    data = "username=" + URLEncoder.encode(this.UserName, MainActivity.UTF8)
                            + "&password=" + URLEncoder.encode(this.Password, MainActivity.UTF8);
                } catch (UnsupportedEncodingException e) {
                    Log.e("UTF_Error", e.toString());
                }
                // authType is added only after a resend button has set it; the first request sends
                // just the username and password.
                if (this.AuthType != null) {
                    data = data + "&authType=" + URLEncoder.encode(this.AuthType, MainActivity.UTF8);
                }
                OutputStream os = new BufferedOutputStream(httpcon.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                // Written from the worker thread and read in onPostExecute. Resetting it to 0
                // before the status check means that any non-200 reply returns the form to
                // credential entry.
                MainActivity.this.HOLoginStage = 0;
                if (httpcon.getResponseCode() == 200) {
                    MainActivity.this.HOLoginStage = 1;
                    InputStream in = new BufferedInputStream(httpcon.getInputStream());
                    JSONObject answerJSON = new JSONObject(MainActivity.readStream(in));
                    // A reply of {"sentVia":1} gives "1". A 200 reply without the key leaves the
                    // result null, so the error dialog shows even though the stage is already 1.
                    if (answerJSON.has("sentVia")) {
                        result = "" + answerJSON.getInt("sentVia");
                    }
                    Log.i("Response", result);
                } else {
                    InputStream inError = new BufferedInputStream(httpcon.getErrorStream());
                    Log.i("Response", MainActivity.readStream(inError));
                }
                httpcon.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Replaces the channel that was requested with the one the server reported, so the
            // delayed runnable below offers the other channel.
            this.AuthType = result;
            return result;
        }

        protected void onPostExecute(String sentVia) {
            super.onPostExecute(sentVia);
            MainActivity.this.progressBarHO.setVisibility(View.INVISIBLE);
            // Applies the stage that doInBackground set, which shows the code field after a 200
            // reply or the credentials after anything else.
            MainActivity.this.setHOLoginStage(MainActivity.this.HOLoginStage);
            if (sentVia != null) {
                // Five seconds after a code is sent, the resend layout appears with one button. If
                // the code went by "0", which is SMS, the e-mail button is shown; if by "1", which
                // is e-mail, the SMS button is shown.
                MainActivity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        MainActivity.this.mSendNewCodeLayout.setVisibility(View.VISIBLE);
                        int i = -1;
                        // A switch on a String compiled to hashCode plus equals: 48 and 49 are the
                        // hash codes of "0" and "1", and equals guards against collisions.
                        switch (SendCodeAsync.this.AuthType.hashCode()) {
                            case 48:
                                if (SendCodeAsync.this.AuthType.equals("0")) {
                                    i = 0;
                                    break;
                                }
                                break;
                            case 49:
                                if (SendCodeAsync.this.AuthType.equals("1")) {
                                    i = 1;
                                    break;
                                }
                                break;
                        }
                        switch (i) {
                            case 0:
                                MainActivity.this.mSendEmailBtn.setVisibility(View.VISIBLE);
                                MainActivity.this.mSendSmsBtn.setVisibility(View.GONE);
                                return;
                            case 1:
                                MainActivity.this.mSendEmailBtn.setVisibility(View.GONE);
                                MainActivity.this.mSendSmsBtn.setVisibility(View.VISIBLE);
                                return;
                            default:
                                return;
                        }
                    }
                }, 5000);
            } else {
                // A null result, from a failed request, a non-200 status or a missing sentVia,
                // gives the msg2 dialog.
                MainActivity.this.ShowDialog(MainActivity.this.getString(R.string.msg2));
            }
        }
    }

    /**
     * Posts a password grant with the saved credentials and the typed code. It returns the parsed
     * JSON on HTTP 200 and null otherwise.
     */
    public class GetTokenAsync extends AsyncTask<String, String, JSONObject> {
        String AuthType;
        String Code;
        String Password;
        String Url;
        String UserName;

        public GetTokenAsync(String userName, String password, String code, String authType, String url) {
            this.UserName = userName;
            this.Password = password;
            this.Url = url;
            this.AuthType = authType;
            this.Code = code;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            MainActivity.this.progressBarHO.setVisibility(View.VISIBLE);
        }

        protected JSONObject doInBackground(String... args) {
            JSONObject answerJSON = null;
            try {
                // The client id, client secret, grant type and scope are fixed; encoding the scope
                // turns the space into "+", giving "admin_api+offline_access".
                String data = "client_id=client&client_secret=secret&grant_type=password&scope=" + URLEncoder.encode("admin_api offline_access", MainActivity.UTF8);
                HttpURLConnection httpcon = (HttpURLConnection) new URL(this.Url).openConnection();
                httpcon.setRequestMethod("POST");
                httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpcon.setRequestProperty("Accept", "application/json");
                httpcon.setDoOutput(true);
                httpcon.setDoInput(true);
                data = data + "&username=" + URLEncoder.encode(this.UserName, MainActivity.UTF8) + "&password=" + URLEncoder.encode(this.Password, MainActivity.UTF8);
                // code is sent only when it is non-empty, and authType only when non-null.
                if (!(this.Code == null || this.Code.equals(""))) {
                    data = data + "&code=" + URLEncoder.encode(this.Code, MainActivity.UTF8);
                }
                if (this.AuthType != null) {
                    data = data + "&authType=" + URLEncoder.encode(this.AuthType, MainActivity.UTF8);
                }
                OutputStream os = new BufferedOutputStream(httpcon.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                // Only a 200 reply is parsed. Any other status, or any exception, leaves
                // answerJSON null, which onPostExecute reports as an invalid code.
                if (httpcon.getResponseCode() == 200) {
                    InputStream in = new BufferedInputStream(httpcon.getInputStream());
                    answerJSON = new JSONObject(MainActivity.readStream(in));
                } else {
                    InputStream inError = new BufferedInputStream(httpcon.getErrorStream());
                    Log.i("Response", MainActivity.readStream(inError));
                }
                httpcon.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return answerJSON;
        }

        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            MainActivity.this.progressBarHO.setVisibility(View.INVISIBLE);
            if (result != null) {
                // Any non-null reply resets the stage to 0, even one missing a token, where the
                // JSONException skips navigation. A null reply keeps stage 1 so the user can
                // retype the code.
                MainActivity.this.HOLoginStage = 0;
                try {
                    String userToken = result.getString("access_token");
                    String RefreshToken = result.getString("refresh_token");
                    SharedPreferences.Editor editor = MainActivity.this.settings.edit();
                    // Saving the e-mail and the refresh token lets the next onCreate fill in the
                    // username and try the refresh login.
                    editor.putString("UserEmail", MainActivity.this.HOLoginUsername);
                    editor.putString("RefreshToken", RefreshToken);
                    editor.apply();
                    Intent intent = new Intent(MainActivity.this.getApplicationContext(), NavegatorActivity.class);
                    intent.putExtra("HO_Login", true);
                    intent.putExtra("Token", userToken);
                    intent.putExtra("RefreshToken", RefreshToken);
                    MainActivity.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MainActivity.this.ShowDialog(MainActivity.this.getString(R.string.authCodeInvalid));
            }
            // Runs after both branches; after a reply, stage 0 clears all HO fields before
            // NavegatorActivity covers the screen.
            MainActivity.this.setHOLoginStage(MainActivity.this.HOLoginStage);
        }
    }

    /**
     * Returns a Chain whose result code drives onPostExecute: 1 for a successful login, -1 for
     * rejected credentials, and 2 for a password reset that needs a PUK. It returns null when the
     * request or the JSON fails.
     */
    public class AsyncLogin extends AsyncTask<String, String, Chain> {
        protected Chain doInBackground(String... args) {
            Chain chain = null;
            String link = MainActivity.this.getResources().getString(R.string.authenticate);
            String data = "";
            try {
                // The order username, chain, password matches the array built in the connect click
                // handler.
                data = "username=" + URLEncoder.encode(args[0], MainActivity.UTF8)
                        + "&chain=" + URLEncoder.encode(args[1], MainActivity.UTF8)
                        + "&pass=" + URLEncoder.encode(args[2], MainActivity.UTF8);
            } catch (UnsupportedEncodingException e) {
                Log.e("UTF_Error", e.toString());
            }
            try {
                HttpURLConnection httpcon = (HttpURLConnection) new URL(link).openConnection();
                httpcon.setRequestMethod("POST");
                httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpcon.setRequestProperty("Content-Length", String.valueOf(data.length()));
                httpcon.setDoOutput(true);
                httpcon.setChunkedStreamingMode(0);
                OutputStream os = new BufferedOutputStream(httpcon.getOutputStream());
                os.write(data.getBytes());
                os.flush();
                os.close();
                String response = "";
                // The error stream is read as well, so a JSON reply sent with a non-200 status is
                // still parsed the same way.
                if (httpcon.getResponseCode()== 200) {
                    InputStream in = new BufferedInputStream(httpcon.getInputStream());
                    response = MainActivity.readStream(in);
                } else {
                    InputStream inError = new BufferedInputStream(httpcon.getErrorStream());
                    response = MainActivity.readStream(inError);
                }
                try {
                    JSONObject answerJSON = new JSONObject(response);
                    // An "ok" of "true" builds a Chain from chainname and urlimage, and "false"
                    // gives Chain(-1). Any other ok value is kept as the Chain's second field,
                    // which onPostExecute reads back as the PUK. Without an "ok" key the method
                    // falls through to null.
                    if (answerJSON.has("ok")) {
                        if (answerJSON.getString("ok").equals("true")) {
                            return new Chain(answerJSON.getString("chainname"),
                                    answerJSON.getString("urlimage"), 1);
                        }
                        if (answerJSON.getString("ok").equals("false")) {
                            return new Chain(-1);
                        }
                        return new Chain(2, answerJSON.getString("ok"));
                    }
                } catch (JSONException e2) {
                    Log.e("JsonException", e2.toString());
                }
            } catch (IOException e3) {
                Log.e("IO_ERROR", e3.toString());
            }
            return chain;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Each of the three result codes has its own branch; a Chain with any other code does
         * nothing, and only a null Chain shows msg1.
         */
        protected void onPostExecute(Chain chain) {
            super.onPostExecute(chain);
            if (chain != null) {
                // The intent carries the plain form values and the serialized Chain. The session
                // stores the password as the Encrypt output together with the chain name from the
                // server.
                if (chain.getResult() == 1) {
                    Intent i = new Intent(MainActivity.this.getApplicationContext(),
                            NavegatorActivity.class);
                    i.putExtra("username", MainActivity.this.userName);
                    i.putExtra("chain", MainActivity.this.chain);
                    i.putExtra("password", MainActivity.this.Pass);
                    i.putExtra("Login", true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ChainObject", chain);
                    i.putExtras(bundle);
                    MainActivity.this.session.SaveSession(MainActivity.this.chain,
                            MainActivity.this.userName, MainActivity.this.Encrypt(MainActivity.this.Pass),
                            chain.getNameChain());
                    // NEW_TASK plus CLEAR_TOP start NavegatorActivity in its own task and clear
                    // any activities above an existing instance of it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.this.startActivity(i);
                }
                if (chain.getResult() == 2) {
                    Intent i2 = new Intent(MainActivity.this.getApplicationContext(),
                            NavegatorActivity.class);
                    // Reuses the ResetPass flag of the plain reset link, adding the PUK from the
                    // server reply.
                    i2.putExtra("ResetPass", true);
                    i2.putExtra("PUK", chain.getPUK());
                    MainActivity.this.startActivity(i2);
                }
                // Result -1 means the server answered "false", which is shown with the msg2
                // dialog.
                if (chain.getResult() == -1) {
                    MainActivity.this.ShowDialog(MainActivity.this.getString(R.string.msg2));
                    return;
                }
                return;
            }
            // A null Chain, from a network, JSON or missing "ok" failure, shows the msg1 dialog.
            MainActivity.this.ShowDialog(MainActivity.this.getString(R.string.msg1));
        }
    }
}
