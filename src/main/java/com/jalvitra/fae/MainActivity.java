/*
 * Hosts a full-screen game view and drives it from the accelerometer and from touch, reacting
 * whenever the coin's next step would cross a screen edge. Each sensor event or touch first runs
 * the edge check, which vibrates, tells the view to bounce the coin and plays a short burst of
 * sound, and then passes the new input on to the view. vibrateItX and vibrateItY hold the last
 * edge hit on each axis, so one edge fires once until the view reports the coin ready again.
 * Pressing back opens an exit dialog, and destroying the activity unregisters the sensor and stops
 * the view's animation and sounds.
 */
package com.jalvitra.fae;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

public class MainActivity extends Activity implements SensorEventListener {

	public GameView gameView;
	private SensorManager mSensorManager;
	private List<Sensor> mSensorList;
	/**
	 * Indexes into SensorEvent.values for the three accelerometer axes.
	 */
	private static int ACC_X = 0;
	private static int ACC_Y = 1;
	private static int ACC_Z = 2;
	private Vibrator v;
	/**
	 * Last horizontal edge handled: 0 for none, 1 for left, 2 for right; reset to 0 when the coin
	 * is ready.
	 */
	private int vibrateItX = 0;
	/**
	 * Last vertical edge handled: 0 for none, 1 for top, 2 for bottom.
	 */
	private int vibrateItY = 0;
	private int answer = 1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		// The view is looked up before initSensor registers the listener, because sensor callbacks
		// use it at once.
		gameView = findViewById(R.id.gameView);

		loadAds();

		initSensor();

	}

	private void initSensor() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorList = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer, only touch events run the edge check.
		if (mSensorList.size() > 0) {
			mSensorManager.registerListener(this, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

		} else {
			Log.d("Sensor", "Sorry, but no sensor");
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			onAccelerometerChanged(event);
		}

	}

	private void onAccelerometerChanged(SensorEvent event) {

		// The edge check runs before the new values reach the view, so it tests the position and
		// direction from the previous update.
		checkCoin();
		gameView.setAccValues(new float[] { event.values[ACC_X],
				event.values[ACC_Y], event.values[ACC_Z] });

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		checkCoin();

		float touchX = event.getX();
		float touchY = event.getY();

		// Every touch event reports a touch at its position; an ACTION_UP is then also reported as
		// untouched.
		gameView.displayIsTouched(true, touchX, touchY);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			gameView.displayIsUntouched(false, touchX, touchY);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		mSensorManager.unregisterListener(this);
		gameView.stopAnimation();
		gameView.releaseSounds();
		finish();
		super.onDestroy();

	}

	public void makeItVibrate() {
		// A 50 ms pulse; the Vibrator is fetched again on each call.
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(50);
	}

	// Vibrates and bounces the coin once per edge it hits
	private void checkCoin() {
		try {
			// A ready coin clears both flags, so any edge can trigger again.
			if (gameView.isCoinReady()) {
				vibrateItX = 0;
				vibrateItY = 0;

			}
			// Tests the next position, x plus dirX: x=3 and dirX=-5 give -2, which is below 0, so
			// bounce code 1 (left) fires.
			if (gameView.getX() + gameView.getDirX() < 0
					&& vibrateItX != 1) {

				makeItVibrate();
				vibrateItX = 1;
				gameView.coinNotReady();
				gameView.bounceCoin(1);
				playDumpSound();

			}
			// The right edge adds the coin width: x=300, coinW=40 and dirX=5 give 345, which is
			// past a displayW of 340, so code 2 fires.
			if (gameView.getX() + gameView.getCoinW() + gameView.getDirX()  > gameView
					.getDisplayW()
					&& vibrateItX != 2) {

				makeItVibrate();
				vibrateItX = 2;

				gameView.coinNotReady();
				gameView.bounceCoin(2);
				playDumpSound();
			}

			// Top edge, code 3; the bottom check below adds the coin height and uses code 4.
			if (gameView.getY() + gameView.getDirY() < 0
					&& vibrateItY != 1) {
				makeItVibrate();
				vibrateItY = 1;

				gameView.coinNotReady();
				gameView.bounceCoin(3);
				playDumpSound();

			}
			if (gameView.getY() + gameView.getCoinH() + gameView.getDirY() > gameView
					.getDisplayH()
					&& vibrateItY != 2) {
				makeItVibrate();
				vibrateItY = 2;

				gameView.coinNotReady();
				gameView.bounceCoin(4);
				playDumpSound();
			}
		} catch (Exception e) {
			// Any exception from the view is printed and swallowed, so input handling goes on.
			e.printStackTrace();
		}

	}

	private void playDumpSound() {
		// The timer ticks about every 100 ms over 250 ms, so sound 1 plays a few times in quick
		// succession.
		new CountDownTimer(250, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				gameView.playSound(1);

			}

			@Override
			public void onFinish() {
			}

		}.start();
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onBackPressed() {


		exitMassage();
	}

	private void exitMassage() {
		// All three buttons finish the activity; two of them first open a store page.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Exit ?");

		alertbox.setMessage("Do you really want to Exit ?");

		alertbox.setPositiveButton("Rate this APP",
				new DialogInterface.OnClickListener() {
					// do something when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.jalvitra.fae"));
						startActivity(browserIntent);
						finish();
					}
				});
		alertbox.setNeutralButton("More FREE APPs",
				new DialogInterface.OnClickListener() {
					// do something when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://search?q=Sample+Studio&c=apps"));
						startActivity(browserIntent);
						
						finish();
						
					}
				});
		alertbox.setNegativeButton("Yes,           Exit",
				new DialogInterface.OnClickListener() {
					// do something when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
						

					}
				});
		alertbox.show();
	}
	private void loadAds() {
		// A banner is built here, added to the reklama layout, and then asked to load.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout layout = this.findViewById(R.id.reklama);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

}
