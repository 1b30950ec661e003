/*
 * Shows an about screen with no title bar. The version text is the localized version label, a
 * space and the build's version name, the year field holds the current calendar year from the
 * device clock, and the logo view shows the bundled logo decoded from resources.
 */
package com.net.netlunchmobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.net.netlunchmobile.Utils.CustomShape;

import java.util.Calendar;

public class About extends AppCompatActivity {
    private ImageView imageView = null;
    private TextView version = null, year_month = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so it comes before the layout is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        version = findViewById(R.id.version);
        year_month = findViewById(R.id.year);
        // The cast throws ClassCastException unless the logo view in the about layout is a
        // CustomShape.
        imageView   =   (CustomShape)findViewById(R.id.logo);
        Bitmap bitmap   =   BitmapFactory.decodeResource(getResources(),R.drawable.logomobile);
        Calendar calendar =   Calendar.getInstance();
        version.setText(getString(R.string.version) + " "+ BuildConfig.VERSION_NAME);
        String Year =   String.valueOf(calendar.get(Calendar.YEAR));
        year_month.setText(Year);
        imageView.setImageBitmap(bitmap);
    }

    public void onBackPressed()
    {
        super.onBackPressed();

    }
}
