/*
 * Robolectric tests that build MainActivity and step its GameView by hand: each onDraw call on one
 * shared 1080 x 1920 bitmap is one frame, accelerometer readings go through the shadow
 * SensorManager, and touches go through the activity's dispatchTouchEvent. Every test first calls
 * start, which fills the shared fields that frames, reading, touch, sounds and spin then read. The
 * assertions read the egg's position, its coin status number, the sounds and vibration it sets
 * off, and the pixels that were painted. The lifecycle, the drawing thread, the exit dialog and
 * the options menu are checked as well.
 */
package com.jalvitra.fae;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The game, driven as Android hands input to MainActivity, on a 1080 x 1920 screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Colours of the placeholder art.
    private static final int BG = 0xff1a3a5a, EGG = 0xfff5eedc, AGAIN = 0xff2e7d32;

    /**
     * Every frame draws into this one bitmap, so a pixel read after a frame shows what that frame
     * painted there.
     */
    private final Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    /**
     * Filled row by row by getPixels with a stride of 1080, so index y * 1080 + x holds pixel (x,
     * y).
     */
    private final int[] pixels = new int[1080 * 1920]; // the screen read back by eggPixels
    private SensorManager sensorManager;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GameView view;
    private int largestEgg; // most egg pixels seen in one frame of the last spin

    /**
     * The sensor has to be added before setup(), because setup() runs the activity through create,
     * start and resume, and the test expects it to have registered as a listener by then;
     * start(false) leaves the sensor out so the activity never finds one.
     */
    private void start(boolean accelerometer) {
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        if (accelerometer) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        view = activity.gameView;
    }

    /**
     * Calls onDraw straight from the test thread with a fresh Canvas over the same bitmap, so each
     * call is exactly one deterministic step and no GameLoop thread is involved.
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            view.onDraw(new Canvas(screen));
        }
    }

    /**
     * Looks up the default accelerometer each time; only tests that called start(true) have one to
     * attach.
     */
    private void reading(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    /**
     * Down and event times are both 0 and meta state is 0; going through the activity rather than
     * the view lets the activity's own dispatch decide where the event lands.
     */
    private void touch(int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private ShadowSoundPool sounds() {
        // Reads the view's private soundPool field by reflection, so the field name here has to
        // match GameView.
        return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(view, "soundPool"));
    }

    /**
     * Counts only pixels exactly equal to EGG, so blended edge pixels and egg pixels in other
     * colours are left out of the size.
     */
    private int eggPixels() {
        screen.getPixels(pixels, 0, 1080, 0, 0, 1080, 1920);
        int count = 0;
        for (int pixel : pixels) {
            if (pixel == EGG) count++;
        }
        return count;
    }

    /** Shakes the phone and draws frames until the spin ends; returns the status it ends in. */
    private int spin() {
        // Clearing first makes the single-playback check below count only this spin's sounds.
        sounds().clearPlayed();
        // A z drop from 9.8 to 2 counts as a shake; the drop from 9.8 to 6 in the spin test does
        // not.
        reading(0, 0, 9.8f);
        reading(0, 0, 2f);
        assertEquals(1, view.getCoinStatus());
        largestEgg = 0;
        // A cap of 100 frames keeps a spin that never ends from hanging the test, and the check
        // after it still fails in that case.
        for (int i = 0; i < 100 && view.getCoinStatus() == 1; i++) {
            frames(1);
            largestEgg = Math.max(largestEgg, eggPixels());
        }
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.a).size());
        return view.getCoinStatus();
    }

    @Test
    public void startShowsTheGameAndTheBannerAndListensToTheAccelerometer() {
        start(true);
        assertNotEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNull(activity.getActionBar());
        assertSame(view, activity.findViewById(R.id.gameView));
        ViewGroup banner = activity.findViewById(R.id.reklama);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The AdView stub only gets a background once loadAd runs, so a non-null background shows
        // the banner was loaded.
        assertNotNull(banner.getChildAt(0).getBackground()); // loaded
        assertTrue(shadowOf(sensorManager).hasListener(activity));
        // After the activity is destroyed, the listener must be gone.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(sensorManager).hasListener(activity));
    }

    @Test
    public void startWithoutAnAccelerometerLogsAndGoesOn() {
        start(false);
        assertFalse(shadowOf(sensorManager).hasListener(activity));
        assertEquals("Sorry, but no sensor", ShadowLog.getLogsForTag("Sensor").get(0).msg);
        assertSame(view, activity.findViewById(R.id.gameView));
    }

    @Test
    public void gameLoopDrawsUntilTheSurfaceOrTheActivityGoes() throws Exception {
        start(true);
        AtomicInteger drawn = new AtomicInteger();
        // Each lockCanvas call counts one frame drawn by the GameLoop thread.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                drawn.incrementAndGet();
                return new Canvas(screen);
            }
        };
        long begin = System.currentTimeMillis();
        view.surfaceCreated(holder);
        GameLoop first = view.gameLoop;
        Thread.sleep(300);
        view.surfaceDestroyed(holder);
        long elapsed = System.currentTimeMillis() - begin;
        assertFalse(first.isAlive());
        assertNull(view.gameLoop);
        // The upper bound allows at most one frame per 7 ms plus two; with 300 ms elapsed that is
        // 44.
        assertTrue(drawn.get() > 5 && drawn.get() <= elapsed / 7 + 2);
        assertEquals(BG, screen.getPixel(0, 0));

        // A second surfaceCreated must start a new thread, and destroying the activity must stop
        // that thread too.
        view.surfaceCreated(holder);
        GameLoop second = view.gameLoop;
        assertNotSame(first, second);
        assertTrue(second.isAlive());
        controller.pause().stop().destroy();
        assertFalse(second.isAlive());
    }

    @Test
    public void firstFrameBuildsTheEggFromTheCanvasAndDrawsIt() {
        start(true);
        // The egg does not exist until the first frame, which sizes the display from the canvas.
        assertNull(view.coin);
        frames(1);
        assertEquals(1080f, view.getDisplayW(), 0);
        assertEquals(1920f, view.getDisplayH(), 0);
        assertEquals(BG, screen.getPixel(1079, 1919));
        assertEquals(EGG, screen.getPixel((int) view.getX() + 100, (int) view.getY() + 100));
        // Before the egg breaks, the AGAIN button colour must not appear at the point the broken
        // test checks.
        assertNotEquals(AGAIN, screen.getPixel(350, 960));
    }

    @Test
    public void tiltDriftsTheEggEveryFrameAndKeepsItOnTheScreen() {
        start(true);
        frames(1); // the egg stands at (100, 10)
        // With x 5 and y 5 the egg moves -20 in x and +20 in y per frame, so 100 becomes 80 and 10
        // becomes 30.
        reading(5, 5, 9.8f);
        frames(1);
        assertEquals(80f, view.getX(), 0);
        assertEquals(30f, view.getY(), 0);
        // With x -5 and y 1 the egg moves +20 in x, back to 100, and y stays at 30.
        reading(-5, 1, 9.8f);
        frames(1);
        assertEquals(100f, view.getX(), 0);
        assertEquals(30f, view.getY(), 0);
        reading(5, 0, 9.8f);
        // Fifty frames of steady tilt would go far past the edge, but the drift stops at x 10.
        frames(50);
        assertEquals(10f, view.getX(), 0);
    }

    @Test
    public void anEdgeVibratesBouncesAndBumpsOncePerEdge() {
        start(true);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        frames(1);
        reading(5, 0, 9.8f);
        // From x 100 at -20 per frame, the drift reaches the edge and stops at 10.
        frames(10); // drifts to the left edge, x 10
        reading(5, 0, 9.8f); // the next step crosses it
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(3, view.getCoinStatus());
        // The bump is played only after the main looper runs, at a volume of the music stream's
        // level over its maximum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(5f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                sounds().getResourcePlaybacks(R.raw.bump).get(0).leftVolume, 0.001);
        frames(4);
        // The bounce carries the egg from 10 to 50 in four frames.
        assertEquals(50f, view.getX(), 0);
        frames(3);
        assertEquals(0, view.getCoinStatus());
        assertEquals(10f, view.getX(), 0);
        // The same edge does not set off a second bounce while the egg is still there.
        reading(5, 0, 9.8f); // the latch holds the same edge
        assertEquals(0, view.getCoinStatus());
    }

    @Test
    public void aShakeSpinsTheEggUntilItBreaksOrTurnsOutEmpty() {
        start(true);
        frames(1);
        int egg = eggPixels();
        reading(0, 0, 9.8f);
        // Here dirX is -20 for an x reading of 5, the same step seen in the tilt test.
        reading(5, 0, 6f); // a small drop only drifts
        assertEquals(0, view.getCoinStatus());
        assertEquals(-20f, view.getDirX(), 0);
        // Restoring 9.8 means the next reading starts from rest.
        reading(0, 0, 9.8f);

        boolean broke = false, empty = false;
        // The end of a spin differs from one spin to the next, so up to 40 spins are tried until
        // both an empty egg and a broken one have appeared.
        for (int i = 0; i < 40 && !(broke && empty); i++) {
            int status = spin();
            if (i == 0) assertTrue(largestEgg > 4 * egg); // it grew
            if (status == 0) {
                empty = true;
                assertTrue(sounds().wasResourcePlayed(R.raw.bump));
            } else {
                broke = true;
                assertEquals(2, status);
                assertTrue(sounds().wasResourcePlayed(R.raw.broke));
                frames(5);
                assertEquals(2, view.getCoinStatus()); // six frames of the strip
                frames(1);
                // The broken status 2 lasts six frames after the spin ends, then becomes 4.
                assertEquals(4, view.getCoinStatus());
                frames(1);
                assertEquals(AGAIN, screen.getPixel(350, 960)); // left of the word
                touch(MotionEvent.ACTION_DOWN, 540, 960);
                touch(MotionEvent.ACTION_UP, 540, 960);
                // A tap at the centre, then 21 frames, must bring the status back to 0, as the
                // check after the branch requires of every spin.
                frames(21);
            }
            assertEquals(0, view.getCoinStatus());
        }
        assertTrue(broke && empty);
    }

    @Test
    public void touchHoldsTheEggUnderTheFingerAndReleaseSpinsIt() {
        start(true);
        frames(1); // the egg covers (100..300, 10..210)
        touch(MotionEvent.ACTION_DOWN, 250, 150);
        // The 200 x 200 egg is placed with its top-left 100 up and left of the finger: 250 becomes
        // 150 and 150 becomes 50.
        assertEquals(150f, view.getX(), 0);
        assertEquals(50f, view.getY(), 0);
        reading(5, 5, 9.8f); // ignored while held
        frames(1);
        assertEquals(150f, view.getX(), 0);
        touch(MotionEvent.ACTION_MOVE, 300, 200);
        assertEquals(200f, view.getX(), 0);
        assertEquals(100f, view.getY(), 0);
        touch(MotionEvent.ACTION_UP, 300, 200);
        assertEquals(1, view.getCoinStatus());
        reading(5, 0, 9.8f); // accepted again
        assertEquals(-20f, view.getDirX(), 0);

        // A press away from the egg does not move it.
        touch(MotionEvent.ACTION_DOWN, 900, 1500); // beside the egg
        assertEquals(200f, view.getX(), 0);
        assertEquals(1, view.getCoinStatus());
        touch(MotionEvent.ACTION_UP, 900, 1500); // ends the spin
        assertEquals(0, view.getCoinStatus());
    }

    @Test
    public void aTouchOnTheBrokenEggBringsItBackCentred() {
        start(true);
        frames(1);
        int status = 0;
        for (int i = 0; i < 40 && status != 2; i++) {
            status = spin();
        }
        // Six frames turn status 2 into 4, and one more draws the broken state.
        frames(7);
        assertEquals(4, view.getCoinStatus());
        reading(5, 5, 9.8f);
        reading(5, 5, 2f); // no tilt, no shake while broken
        assertEquals(4, view.getCoinStatus());
        assertEquals(0f, view.getDirX(), 0);
        // In state 4 a touch anywhere, even in the corner, starts the return.
        touch(MotionEvent.ACTION_DOWN, 20, 20);
        frames(20);
        assertEquals(5, view.getCoinStatus());
        assertEquals(BG, screen.getPixel(350, 960));
        frames(1);
        assertEquals(0, view.getCoinStatus());
        // The egg comes back centred: (1080 - 200) / 2 = 440.
        assertEquals(440f, view.getX(), 0);
    }

    @Test
    public void backAsksBeforeExitingAndEachButtonCloses() {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                DialogInterface.BUTTON_NEGATIVE};
        String[] labels = {"Rate this APP", "More FREE APPs", "Yes,           Exit"};
        String[] opened = {"market://details?id=com.jalvitra.fae",
                "market://search?q=Sample+Studio&c=apps", null};
        for (int i = 0; i < 3; i++) {
            // Each button gets a fresh activity, because every click finishes the one it belongs
            // to.
            start(true);
            activity.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Exit ?", shadowOf(dialog).getTitle());
            assertEquals("Do you really want to Exit ?", shadowOf(dialog).getMessage());
            assertFalse(activity.isFinishing());
            assertEquals(labels[i], dialog.getButton(buttons[i]).getText());
            dialog.getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Exit opens nothing, so its expected data is null.
            assertEquals(opened[i], next == null ? null : next.getDataString());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theOptionsMenuIsInflatedAndSelectionsGoToTheDefault() {
        start(true);
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // The inflated menu has no items, and the selection falls through to the default handling,
        // which returns false.
        assertEquals(0, menu.size());
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem()));
    }
}
