/*
 * Keeps login state in the private "Session" preferences and a refresh token in "HeadOffice".
 * SaveSession writes the chain, user, password and full chain name and marks the user as logged
 * in. getDetails reads a value back by key, giving "" when it is absent. LOGOUT clears every
 * Session entry and restarts MainActivity, while HO_Logout removes only the refresh token.
 */
package com.net.netlunchmobile.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.net.netlunchmobile.MainActivity;

public class Session {
    private static final String CHAINNAME = "CHAINNAME";
    private static final String UserName = "USERNAME";
    private static final String Password = "PASSWORD";
    private static final String FULLCHAINNAME = "FULLCHAINNAME";
    private static final String isLogged = "ISLOGGED";
    private SharedPreferences sharedPreferences;
    private SharedPreferences HoPreferences;
    private SharedPreferences.Editor editor;
    private Context context;


    public Session(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
        HoPreferences = context.getSharedPreferences("HeadOffice",Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.apply();
    }


    public void SaveSession(String chainName,String userName,String pass,String FullChain){

        editor.putString(CHAINNAME,chainName);
        editor.putString(UserName,userName);
        editor.putString(Password,pass);
        editor.putString(FULLCHAINNAME,FullChain);
        editor.putBoolean(isLogged,true);


        editor.commit();
        editor.apply();

    }




    public boolean isLoggedIn(){

        return sharedPreferences.getBoolean(isLogged,false);
    }


    public void LOGOUT(final int OtherUserLogged){
        editor.clear();
        editor.commit();

        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP drops any activities
        // above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only -1 is passed on as the "OtherUser" extra. Any other value starts MainActivity
        // without it.
        if (OtherUserLogged == -1){
            intent.putExtra("OtherUser",OtherUserLogged);
        }

        context.startActivity(intent);
    }


    /**
     * The key constants are private, so callers must pass the stored literals, such as "USERNAME".
     */
    public String getDetails(String key){

            return sharedPreferences.getString(key,"");

    }

    public void HO_Logout(){
        SharedPreferences.Editor editor = HoPreferences.edit();
        editor.remove("RefreshToken");
        editor.apply();
    }
}
