/*
 * Shows a start image matching the portrait or landscape setting, and tapping it opens Launcher.
 * When the game_bin_type string is exactly 8, Launcher also starts at once, without a tap.
 */
package com.pelralin.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.lorrolor.filebrows.R;

public class Splash extends Activity {
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int image;
        
		String layout = getString(R.string.game_layout);
        if (layout != null && "PORTRAIT".compareTo(layout) == 0) {
        	image = R.drawable.startgame;
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            image = R.drawable.startgame_landscape;
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		// Must precede setContentView, since window features cannot be requested after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.splash);
        ImageView start = (ImageView) findViewById(R.id.start);
        start.setBackgroundResource(image);
        start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Splash.this, Launcher.class);
				startActivity(i);
			}
		});
        
        // Any other value leaves the splash waiting for a tap.
        if ("8".compareTo(getString(R.string.game_bin_type)) == 0) {
        	Intent i = new Intent();
			i.setClass(this, Launcher.class);
			startActivity(i);
        }
    }
}
