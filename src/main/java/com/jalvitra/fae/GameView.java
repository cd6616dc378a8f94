package com.jalvitra.fae;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;

/**
 * Owns the Coin and the drawing thread, and routes touch and accelerometer input to the Coin.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    private int displayW = 0, displayH = 0; // zero holds stats of display

    private Bitmap bmpBG, bmpEgg, bmpEggBroken, bmpEggBreak; // bgs and animations

    private float accZ = 0, totalX = 0;
    private boolean displayTouched = false, displayFingerUp = false ; // according touch
    private boolean soundIsPlaying = false, soundIsPlaying2 = false, eggbroken = false; // is sound playing, and is broken egg

    public Coin coin; // just Coin, named egg, for complexity
    public GameLoop gameLoop; //default Loop, standby mode

    private Bitmap bmpNewBG;
    public SurfaceHolder mHolder; // main holder


    //*****************ALL THE STUFF ABOUT SOUNDS ************************

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;

    /**
     * Keys for soundPoolMap. Coin plays 0 when a spin starts, 2 when the egg breaks and 1 when it
     * turns out empty.
     */
    private int vSPIN = 0, vBUMP = 1, vBROKE = 2;
    //********************************************************************

    public MainActivity mActivity; // for yes or no

    public GameView(Context context, AttributeSet attrs) { // constructor
        super(context, attrs);
        getHolder().addCallback(this);
        // The context must be a MainActivity or this cast throws.
        mActivity = (MainActivity) context;
        initElements();
        initSounds();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Must be set before startAnimation, which hands it to the loop.
        mHolder = holder; // self-explaining
        startAnimation(); // default presententy
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopAnimation();
    }

    /**
     * At most one loop runs at a time. A finished Thread cannot be restarted, so each start builds
     * a new GameLoop.
     */
    public void startAnimation() {
        synchronized (this) {
            if (gameLoop == null) {
                gameLoop = new GameLoop(this, mHolder);
                gameLoop.setRunnable(true);
                gameLoop.start();
            }
        }
    }

    /**
     * Blocks until the loop thread exits, retrying interrupted joins, so no frame is drawn into a
     * destroyed surface. Clearing gameLoop lets the next surfaceCreated start a fresh one.
     */
    public void stopAnimation() {
        synchronized (this) {
            if (gameLoop != null) {
                gameLoop.setRunnable(false);

                boolean retry = true;

                while (retry) {
                    try {
                        gameLoop.join();
                        retry = false;
                    }
                    catch (InterruptedException e) {}
                }

            }

            gameLoop = null;
        }
    }

    // ******************************************* THIS MUSIC POLICES ***********************************************


    private void initSounds () {

        // Allows up to 4 streams at once on the music stream. load works asynchronously, so a
        // sound played before it finishes loading may be silent.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(vSPIN, soundPool.load(getContext(), R.raw.a, 1));
        soundPoolMap.put(vBUMP, soundPool.load(getContext(), R.raw.bump, 2));
        soundPoolMap.put(vBROKE, soundPool.load(getContext(), R.raw.broke, 3));
    }

    /**
     * Volume follows the music stream level; 5 of 15 gives 0.33. sound must be 0, 1 or 2, because
     * any other key makes get return null and unboxing it throws.
     */
    public void playSound (int sound) {

        AudioManager mgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;

        soundPool.play(soundPoolMap.get(sound), volume, volume,1, 0,1f);
    }

    public void releaseSounds () { // frees the pool and its samples when the activity is destroyed
        soundPool.release();
    }


    //***************************************************************************************************************


    private void initElements() { // init elements just init the coin image


    /* initializing the images */
        bmpBG = BitmapFactory.decodeResource(getResources(), R.drawable.bg); // load image
        bmpEgg = BitmapFactory.decodeResource(getResources(), R.drawable.egg);// load image
        bmpEggBreak=BitmapFactory.decodeResource(getResources(),R.drawable.eggshit); // load image
        bmpEggBroken=BitmapFactory.decodeResource(getResources(),R.drawable.again); // load image

    }

    /**
     * The canvas size is only known here, so the Coin is built on the first frame, and displayH 0
     * marks that this has not happened yet. Methods that use coin assume a frame has already been
     * drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {

        /*
        the propper place to set the values
         */

        if (displayH == 0) {
            this.displayH = canvas.getHeight();
            this.displayW = canvas.getWidth();
            // Integer division happens before widening, so a 1080 px canvas gives 10, not 10.8.
            this.totalX = canvas.getWidth() / 100;                       //total X of display
            coin = new Coin(this, bmpEgg, bmpEggBreak, this.totalX, this.displayH, this.displayW); // new coin is created

        }

        /* Draw it */

        drawBackground(canvas);
        coin.onDraw(canvas);

        // Drawn after the egg so the restart image stays centered on top.
        if (eggbroken){
            canvas.drawBitmap(bmpEggBroken, displayW/2 - bmpEggBroken.getWidth()/2, displayH/2 - bmpEggBroken.getHeight()/2 , null);
        }
    }

    private void drawBackground(Canvas canvas) {

        /*
            clear canvas according the sizes
         */
        canvas.drawColor(Color.BLACK);

        bmpNewBG = Bitmap.createScaledBitmap(bmpBG, this.displayW, this.displayH, false);
        canvas.drawBitmap(bmpNewBG, 0 , 0, null);
    }

    /**
     * Input is ignored while a finger is down, while the finger-up flag is set, while the broken
     * image shows, and before the first frame. A drop in z of more than 5 since the previous
     * reading, such as 9.8 to 4.0, passes accZ on and starts a spin. Otherwise 0 is passed, so
     * only the tilt direction changes. The stored z is updated even when input is ignored.
     */
    public void setAccValues(float[] values) {

        /*
        this is the only place where we are putting float values to Egg, that's it, see coming down... but from when and how high...
         */

        float accX = values[0], accY = values[1], accZ = values[2]; // axis, and mostly z is dependant

        if (displayTouched || displayFingerUp || eggbroken){ // nothing should be done when finger is held pressed
        }
        else if (displayH != 0) { // OF THE SO IS not 0 screen Wide, you will fly
            try { // something or somebody didn't like try and catch statements
                if ((accZ - this.accZ) < -5) { // you need to move over ! or maybe someone took your place. Coz all that you are talking now is not so reliable
                    coin.setAccValues(accX, accY, accZ);
                } else {
                    coin.setAccValues(accX, accY, 0);
                }
            } catch (Exception e) {
                // :D
            }
        }
        /*
        this is maybe a campixie policy, but, i don't feel like doing something else with this...
         */
        this.accZ = values[2];
    }

    /**
     * The hit box uses the egg height on both axes, and a hit centers the egg on the finger. While
     * the broken image shows, any call restarts through nowAgain whatever touched is.
     */
    public void displayIsTouched(boolean touched, float X, float Y){
        /*
        you touched the screen, my friend ?
         */


        float coinX = coin.getX();
        float coinY = coin.getY();

        if (!eggbroken){

            if ((touched && X > coinX && X < coinX + bmpEgg.getHeight() && Y > coinY && Y < coinY + bmpEgg.getHeight())) {
                displayTouched = touched;
                coin.setTouchValues(X - bmpEgg.getHeight() / 2, Y - bmpEgg.getHeight() / 2);
            }
        }
        else {
            coin.nowAgain();

            eggbroken = false;
        }
    }

    /**
     * Passes the touch to spinTheCoin. From standby it starts a spin; during a spin or bounce it
     * returns to standby.
     */
    public void displayIsUntouched(boolean touched, float X, float Y){

        displayTouched = touched;
        coin.spinTheCoin(true);

    }

    /**
     * Clears both touch flags so accelerometer input is accepted again.
     */
    public void stopTheSpinning(){

        displayTouched = false;
        displayFingerUp = false;
    }

    /* Getters */

    public float getX() {//making object visible through this view
        return coin.getX();
    }

    public float getY() {
        return coin.getY();
    }

    public float getDirX() {
        return coin.getDirX();
    }

    public float getDirY() {
        return coin.getDirY();
    }

    public float getRadius() {
        return coin.getRadius();
    }

    public float getCoinH() {
        return coin.getCoinH();
    }

    public float getCoinW() {
        return coin.getCoinW();
    }

    public float getDisplayW() {
        return this.displayW;
    }

    public float getDisplayH() {
        return this.displayH;
    }

    public boolean isCoinReady() {
        return coin.isCoinReady();
    }


    public void coinNotReady(){
        coin.coinNotReady();
    }

    public void bounceCoin(int wall){
        coin.bounceCoin(wall);
    }

    public int getCoinStatus() {
        return coin.getCoinStatus();
    }



    /**
     * Called every frame in status 4. The flag shows the restart image and makes the next touch
     * call nowAgain.
     */
    public void coinStatusIs4(){

        this.eggbroken = true;

    }

}
