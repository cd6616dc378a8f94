package com.jalvitra.fae;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Calls gameView.onDraw once per frame on its own thread while holding mHolder.
 */
public class GameLoop extends Thread {
    /*
    gameloop just provides gameView with FPS to work from
     */
    public long frameMillis = 7; // milliseconds per frame
    public volatile boolean running=false;

    long frameTime=0;
    public GameView gameView;
    public SurfaceHolder mHolder;

    public GameLoop(GameView gameView, SurfaceHolder holder) { // constructor
        this.gameView = gameView;
        this.mHolder = holder;
    }

    public void setRunnable(boolean run) { // is on screen or not, true/false ? [0/1]
        this.running = run;
    }

    @Override
    public void run() { //for the opening of thread - we need to run it !
        Canvas c = null;

        // Frames fall due every frameMillis from this start; 7 ms gives about 142 frames per second.
        frameTime = System.currentTimeMillis();

        while (running) {
            try {
                c = mHolder.lockCanvas(); // lock the surface of screen

                synchronized (mHolder) { // we are doing STUFF
                    gameView.onDraw(c);
                }
            } finally {
                if (c != null) { // post whatever was drawn back to the surface
                    mHolder.unlockCanvasAndPost(c);
                }

                waitTillNextFrame();
            }
        }
    }

    /**
     * The schedule is fixed. A late frame skips the sleep, so after a stall frames run back to
     * back until the loop catches up. An interrupted sleep just starts the next frame early.
     */
    private void waitTillNextFrame() {
        frameTime += frameMillis; // set new value for frame

        long sleepTime = frameTime - System.currentTimeMillis();
        if (sleepTime > 0) {
            try {
                sleep(sleepTime); // better to surrender to sleep, than harming your enemies
            }
            catch (InterruptedException e){}
        }
    }


}
