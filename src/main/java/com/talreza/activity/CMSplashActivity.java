/*
 * Shows a full-screen splash image for three seconds of foreground time, then picks the next
 * screen from a background thread. The timer thread and the lifecycle callbacks share m_bPaused:
 * onPause stops the count and onResume resumes it. When time is up it opens the newbie guide if
 * the "first" flag in the "isfirst" preferences is missing or true. Otherwise it opens the gesture
 * login, when the user is logged in and gestures are enabled in a per-user preference file, or
 * else the main screen. The splash finishes afterwards.
 */
package com.talreza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talreza.R;
import com.talreza.util.CMIsLogin;
import com.talreza.util.MD5Util;

public class CMSplashActivity extends Activity
{   
    /**
     * Volatile because the UI thread writes it in onPause and onResume while the timer thread
     * reads it on every tick.
     */
    private volatile boolean m_bPaused = false;
    /**
     * Total unpaused time in milliseconds; at 100 ms per tick that is 30 counted ticks.
     */
    private long    m_dwSplashTime = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		             WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        setContentView(R.layout.layout_newbieguide);
        CMApp.getInstance().addActivity(this);
        ImageView imageViewNewbieGuide = (ImageView)findViewById(R.id.iv_newbieguide);
        imageViewNewbieGuide.setImageResource(R.drawable.guide_splash);
		
        Thread splashTimer = new Thread()
        {
            public void run()
            {
                try
                {
                    long ms = 0;
                    // the countdown only advances while the activity is not paused; once the
                    // splash is closed (back) or destroyed it ends with no next screen
                    while (ms < m_dwSplashTime)
                    {
                        sleep(100); 
                        if (isFinishing() || isDestroyed())
                            return;
                        // Ticks taken while paused are slept but not counted: one second in the
                        // background adds 10 uncounted ticks and delays the switch by one second.
                        if (!m_bPaused)
                            ms += 100;
                    }
                    
                	SharedPreferences isfirst = 
            			CMSplashActivity.this.getSharedPreferences("isfirst", Activity.MODE_PRIVATE);
                	
                	// A missing key counts as a first run; this class only reads the flag and
                	// never writes it.
                	boolean isFirstRun = isfirst.getBoolean("first", true);
                	if (isFirstRun) {
                		// It's the first time run.
                		Intent i = new Intent(CMSplashActivity.this, CMNewbieguideActivity.class);
                        startActivity(i);
                	} else {
                    	
                		// The preference file is named by the MD5 of the stored uid, so each
                		// user's gesture setting is kept separately.
                		SharedPreferences sharedPre = getSharedPreferences(
            					(MD5Util.getMD5String(CMIsLogin.getUid(CMSplashActivity.this))),
            					Activity.MODE_PRIVATE);
                		boolean isNeedOpenGesture = sharedPre.getBoolean(
            					CMGestureSettingActivity.keyName_isOpen, false);
                		
                    	if (CMIsLogin.isLogin(CMSplashActivity.this) && isNeedOpenGesture) {
                    		Intent intent = new Intent(CMSplashActivity.this,CMGestureLoginActivity.class);
                    		
        					Bundle bundle = new Bundle();
        					// Marks the launch as coming from the splash screen.
        					bundle.putBoolean("splash", true);
        					intent.putExtras(bundle);
        					
        					startActivity(intent);
                			
                    	} else {
                    		Intent i = new Intent(CMSplashActivity.this, CMMainActivity.class);
                            startActivity(i);
                    	}
                    	
                	} 
                } catch (Exception e) { 
                    // ignored; the splash screen is closed in any case
                } finally { 
                    // Runs on every path, including the early return and any exception, so the
                    // splash never stays in the back stack.
                    finish();
                }
            }
        }; 
        splashTimer.start();
    }

    
    @Override 
    protected void onPause()
    {
        super.onPause();
        m_bPaused = true;
    }
    

    @Override
    protected void onResume()
    {
        super.onResume();
        m_bPaused = false;
    }
}
