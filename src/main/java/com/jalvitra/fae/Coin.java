package com.jalvitra.fae;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

/**
 * Driven once per frame through onDraw, where coinStatus picks what is drawn. Status 0 follows the
 * accelerometer, 1 grows and shrinks the egg, 2 plays the breaking strip, 3 bounces, 4 holds the
 * broken egg and 5 waits, then recenters. bounceCoin and spinTheCoin leave statuses 4 and 5 alone;
 * setAccValues with a nonzero accZ does not.
 */
public class Coin {
    /**
     *
     * The Coin [ in this case it is an egg ] is object that is moving.
     * <p/>
     * It's state (STATUS) has 6 phases, depending on what it is doing:
     *
     * status 0, it's waiting for the shake of phone or touch on screen
     * status 1, it is spinning
     * status 2, it is final spin
     * status 3, coin bounce back from the border
     * status 4, it breaks
     * status 5, coin is ready for next egg
     */

    private static int TOTAL_SPINS = 10; // from how many spins, we counting to final spin
    /**
     * Number of completed breaking animations counted in spinCounterFR before coinReady is set.
     */
    private static int TOTAL_SPINS_FR = 10; // same, for the crushed egg animation

    /**
     * Each strip is split into this many equal frames by integer division of the bitmap width, so
     * frame indices run 0 to 5.
     */
    private static int BMP_COLUMS = 6, BMP_COLUMS_FR = 6; // number of columns in images

    private Bitmap bmpEgg, bmpBG, bmpBG_resized, bmpEggBreak,bmpNewEgg; // objects for egg, egg animation, background

    private Paint paint = new Paint(); // color of it

    private Rect src = new Rect(); // square of egg, original size
    private Rect dst = new Rect(); // square of egg, destination size

    private Matrix coinMatrix = new Matrix(); // objects for scaling and rotation

    private Random rndCoin = new Random(); // just random number for it

    public GameView gameView;
    public MainActivity mActivity;

    private int displayH = 0, displayW = 0; // display size in pixels automatically calculated
    private int newBGHeight=0, newBGWidth=0; // on each replay, we set original bg egg size
    private int counterBG = 0, counterAgain = 0; // counters
    private int wallHit = 0; // which wall is egg hitting

    private float directionX = 0, directionY = 0; // are we pushing it according some physics rules
    private float movementSpeed = 0; // speed of movement
    private float posX = 0, posY = 0; // position of object
    private float totalX = 0; // just [width of screen] / 100
    private float coinRadius = 0; // will make some sugestions on are the fingers touching the  L1NE

    // .....of the egg
    private float coinFLIPWidth = 0, coinFLIPHeight = 0; // frame dimensions of egg animation
    private float coinFRWidth = 0, coinFRHeight = 0; // frame dimensions of [ crushed ] egg
    private float coinHeight = 0, coinW = 0; // dimensions of original egg

    private int currentFrameMultiplyer = 1;
    private int currentFrame = 1, currentFrameFR = 0; // frames of animation
    private int bounceCounter = 0, spinCounter = 0, spinCounterFR = 0; // buuuuuuunce
    private int coinStatus = 0; // coins status from 0 to 5
    private int rotation=90; // rotation is eh.... not so good, but it is ok
    /**
     * Integer division: a 250 px wide egg gives 2. An egg narrower than 100 px gives 0, and the
     * spin animation then never changes size or offset.
     */
    private int eggWidthHundredth=0; // one hundredth of the egg width

    /**
     * Stays -1 until the first spin picks an outcome.
     */
    private int whatsUpEgg=-1; // is it broken (1) or empty (0)?

    private boolean coinReady = false; // is the final animation done or not
    private boolean finalRotating = false, finalSpinning = false; // rotations
    private boolean coinIsReleased = false; // is engine started or not..
    private boolean growing = true; // bool for egg that grows SO brain goes out :)
    private boolean spinSoundPlayed=false; // has the spin sound already been played

    public Coin(GameView gameView, Bitmap eggBMP,Bitmap eggBrake, float totalX, int displayH, int displayW) { // constructor
        /* these are passed values of egg, just shape and dimensions */
        this.gameView = gameView;

        this.bmpEgg = eggBMP;
        this.bmpEggBreak = eggBrake;

        this.totalX = totalX;

        this.displayH = displayH;
        this.displayW = displayW;

        /* calculate some values according to screen size */
        this.movementSpeed = totalX * 2;
        // 20% of screen width; totalX 10 gives 200.
        this.coinRadius = totalX * 20;                                                        // radius of circle
        this.coinHeight = bmpEgg.getHeight();
        this.coinW = bmpEgg.getWidth();

        /* defining values of final broken egg and final yellow pusta */
        this.coinFLIPHeight = bmpEggBreak.getHeight();
        // Both frame sizes come from the breaking strip, not from the egg bitmap; a 600 px wide
        // strip gives 100 px frames.
        this.coinFLIPWidth = bmpEggBreak.getWidth() / BMP_COLUMS;                       // frame width
        this.coinFRWidth = bmpEggBreak.getWidth() / BMP_COLUMS_FR;                     // fasterrrr
        this.coinFRHeight = bmpEggBreak.getHeight();

        this.newBGHeight = (int)coinHeight;                                                  // just on the start
        this.newBGWidth = bmpEgg.getWidth();                                                 // set it to egg original size

        /* start position of the egg */
        this.posX = coinHeight / 2;     // not in the center on start
        // Starts one hundredth of the screen width below the top.
        this.posY = totalX;             // also up on screen

        /* one hundredth of the egg width */
        this.eggWidthHundredth = bmpEgg.getWidth()/100;

        /* color of paint */
        paint.setColor(Color.RED);

        /* rotations */
        coinMatrix.setRotate(rotation);
    }

    /**
     * Counter checks run before the switch, so a status they change is already drawn in the same
     * frame.
     */
    public void onDraw(Canvas canvas) { // we are drawing
        /*
        this is inconcsequence of logic tree, if we just created the coin, it will enter
        in STATUS 0 with this command, else it is just access updating, ne?
         */
        if (this.coinStatus == 0) {
            // Cleared on every standby frame so the next entry into status 2 applies its one-time
            // offset again.
            finalRotating = false;
            updateCoin(); // status 0, just waiting...
        }

        /* if total spin value is finally reached */
        if (spinCounter == TOTAL_SPINS){
            spinCounter = 0;
            gameView.stopTheSpinning();
            coinStatus = 2; // here is trick for finall rotation of the coin...
        }

        // After TOTAL_SPINS_FR breaking animations the counter restarts and coinReady is set.
        // Statuses 4 and 5 are kept; lower ones fall back to standby.
        if (spinCounterFR == TOTAL_SPINS_FR){
            spinCounterFR = 0;
            if (coinStatus<4){
                coinStatus = 0;
            }
            coinReady = true;
        }

        switch (coinStatus) {
            case 0: // status zero - the stadby mode
                drawCoin(canvas); // just draw it
                break;
            case 1: // spinning
                coinIsSpinning(canvas);
                break;
            case 2:
                coinIsRotating(canvas);
                break;
            case 3:
                coinBounceBack(canvas);
                break;
            case 4:
                repeatQuestion(canvas);
                break;

            case 5:
                prepairForAgain(canvas);
                break;

            default:
                break;
        }
    }


    /**
     * Draws nothing for the egg. After 21 frames it recenters horizontally and resets the breaking
     * strip to frame 0, so the next break starts from its first frame.
     */
    private void prepairForAgain(Canvas canvas){

        counterAgain++;
        if (counterAgain>20){

            posX = displayW/2 - bmpEgg.getWidth()/2;

            coinStatus = 0;

            counterAgain = 0;
            currentFrameFR = 0;
        }
    }

    /**
     * coinIsRotating leaves currentFrameFR on the last frame, so this repeats that frame. It is
     * called every frame while in status 4, which keeps the broken flag in GameView set.
     */
    private void repeatQuestion(Canvas canvas){
        /*
        the game has ended, now, let's taunt this guy what he was trying to do so hard...
        animation is just swapping the frames...
         */

        coinPositionFR(); // we are working with custom rectangle

        canvas.drawBitmap(bmpEggBreak, src, dst, null); // YES
        gameView.coinStatusIs4();
    }

    /**
     * wallHit 1 and 2 move along X, 3 and 4 along Y. Four steps of totalX one way and two of 2 *
     * totalX back cancel out: with totalX 10 the egg goes 40 px and returns to where it started
     * before standby resumes. Any other wallHit never advances bounceCounter, so status 3 lasts
     * until something outside changes it.
     */
    private void coinBounceBack(Canvas canvas) {
        /*
        this is just the function, for coin to bounce back from the borders of display
        i love this but who needs it?

        the coin prizmer is like this:

        1. we are knowing in which wall the lucky guy has hit
        2. we make it bounce back slowly in first 4 frames, and once again in 2 frames,
            leaving it in the space

         */
        if (coinStatus < 4){
            switch (wallHit) {
                case 1:
                    if (bounceCounter < 4) {
                        posX += totalX; //koliko puta bude mrdao x
                        bounceCounter++;
                    } else if (bounceCounter < 6) {
                        posX -= (totalX * 2);
                        bounceCounter++;
                    } else {
                        if (coinStatus < 4) {
                            coinStatus = 0;
                            bounceCounter = 0;
                        }
                    }
                    break;

                case 2:
                    if (bounceCounter < 4) {
                        posX -= totalX;
                        bounceCounter++;
                    } else if (bounceCounter < 6) {
                        posX += (totalX * 2);
                        bounceCounter++;
                    } else {
                        if (coinStatus < 4) {
                            coinStatus = 0;
                            bounceCounter = 0;
                        }
                    }
                    break;

                case 3:
                    if (bounceCounter < 4) {
                        posY += totalX;
                        bounceCounter++;
                    } else if (bounceCounter < 6) {
                        posY -= (totalX * 2);
                        bounceCounter++;
                    } else {
                        if (coinStatus < 4) {
                            coinStatus = 0;
                            bounceCounter = 0;
                        }
                    }
                    break;

                case 4:
                    if (bounceCounter < 4) {
                        posY -= totalX;
                        bounceCounter++;
                    } else if (bounceCounter < 6) {

                        posY += (totalX * 2);
                        bounceCounter++;
                    } else {
                        if (coinStatus < 4) {
                            coinStatus = 0;
                            bounceCounter = 0;
                        }
                    }
                    break;
            }

            drawCoin(canvas); // draw it..
        }
    }

    /**
     * The position shift and size reset run once per entry, guarded by finalRotating. After that,
     * one strip frame is drawn per call. currentFrameFR is not reset here, only in
     * prepairForAgain.
     */
    private void coinIsRotating(Canvas canvas) {
        /*
        rotate if it's not rotating. We are using other types of animations
        now...
         */
        if (!finalRotating){

            posX+=(totalX*4);
            posY+=(totalX*4);

            finalRotating = true;
            growing = true;

            newBGHeight = (int)coinHeight; //some values are set dynamically, deppending of procedure
            newBGWidth = bmpEgg.getWidth();
        }


        finalSpinning = false;
        coinIsReleased = false;

        coinPositionFR(); // this is using coinFR...

        canvas.drawBitmap(bmpEggBreak, src, dst, null);

        // Starting from 0 this draws frames 0 to 5, six calls, before switching to status 4.
        if (currentFrameFR != (BMP_COLUMS_FR-1)) {
            currentFrameFR++;
        } else {
            spinCounterFR++;
            coinStatus = 4;
        }
    }


    /**
     * The first call draws the unscaled egg and sets counterBG to 2. The egg then grows by
     * eggWidthHundredth * counterBG while counterBG rises to 20, and shrinks while it falls back to
     * 3. With eggWidthHundredth 2 that is +378 px and then -408 px, so the egg ends 30 px smaller
     * than it began until either outcome resets the size.
     */
    private void coinIsSpinning(Canvas canvas){

        coinPosition(); // update .... ^^

        // Sound 0 plays once per spin; spinSoundPlayed is cleared again when the outcome is
        // chosen.
        if (!spinSoundPlayed) gameView.playSound(0);

        spinSoundPlayed = true;

        coinIsReleased = true;

        // Scaled before the size changes below, so each frame shows the size set on the previous
        // frame.
        bmpNewEgg = Bitmap.createScaledBitmap(bmpEgg, newBGWidth, newBGHeight, false);
        //in first [ 20 ] frames, we are animating coin frame by frame ...
        if ((newBGHeight==bmpEgg.getHeight() && counterBG<2)){
            // counterBG is never reset, so only the first spin gets this unscaled frame; later
            // spins start growing from 3.
            canvas.drawBitmap(bmpNewEgg, posX, posY, null); // draw it slowly
            counterBG = 2;
        }
        else if (counterBG<20 && growing) { // ok, that what it does... does he knows what he want ?
            newBGHeight += eggWidthHundredth*counterBG;                    //that's for the size
            newBGWidth += eggWidthHundredth*counterBG;
            // The offset of three times the growth keeps the scaled egg shifted up and left as it
            // grows.
            canvas.drawBitmap(bmpNewEgg, posX-(eggWidthHundredth*counterBG*3), posY-(eggWidthHundredth*counterBG*3), null); // draw it slowly
            counterBG++;
        }
        else if (counterBG>3){

            growing = false;                                            // yes, now shrink... you are not that i supposed you to be... :D

            newBGHeight -= eggWidthHundredth*counterBG;
            newBGWidth -= eggWidthHundredth*counterBG;
            canvas.drawBitmap(bmpNewEgg, posX-(eggWidthHundredth*counterBG*3), posY-(eggWidthHundredth*counterBG*3), null); // draw it slowly

            counterBG--;
        }
        else {
            // Reached with counterBG at 3. It undoes 12 * eggWidthHundredth of the drawing offset and
            // moves the egg a further 20 * totalX up and left.
            posX -= eggWidthHundredth*(counterBG+1)*3;                     // ok, if you don't want to grow, let's have this...
            posX -= totalX*20;
            posY -= eggWidthHundredth*(counterBG+1)*3;
            posY -= totalX*20;                                          // on the left corner...

            /* so this is all becaus eof ze dimensions...*/

            if (rndCoin.nextInt(2)!=1){ // ok, if there is some egg - great a new animation and broken egg
                // nextInt(2) gives 0 or 1, so the egg breaks or turns out empty with equal chance.
                coinStatus = 2;
                spinSoundPlayed = false;
                whatsUpEgg = 1;
                gameView.playSound(2);
            }
            else { // if there is a nothing in it, run again
                coinStatus = 0;
                spinSoundPlayed = false;
                whatsUpEgg = 0;

                // The empty outcome moves back 10 * totalX and resets growth, so the next spin
                // starts from the original size.
                posX+=(totalX*10);
                posY+=(totalX*10);

                finalRotating = true;
                growing = true;

                newBGHeight = (int)coinHeight; // better second spin, than second egg in a row ^^
                newBGWidth = bmpEgg.getWidth();
                gameView.playSound(1);
            }
        }
    }

    private void drawCoin(Canvas canvas) { // draw the ovaaryy
        canvas.drawBitmap(bmpEgg, posX, posY, null); // directly, bez's limits
    }

    /**
     * Runs only in standby, and both axes use coinHeight as the egg size. A move past the left or
     * top edge lands totalX inside it; a move past the right or bottom edge leaves the egg flush
     * with that edge.
     */
    private void updateCoin() { // just a method to update coin's new position
        if (posX + directionX < 0) { // if hits the left
            posX = totalX; // one hundredth of screen width in
        } else if (posX + coinHeight + directionX > displayW) { // or hits the right
            posX = displayW - coinHeight; // align it to the right your choice
        } else {
            posX += directionX;
        }

        if (posY + directionY < 0) { // Now the changing is going to Y axis
            posY = totalX;
        } else if (posY + coinHeight + directionY > displayH) {
            posY = displayH - coinHeight;
        } else {
            posY += directionY;
        }
    }
    /**
     * currentFrame is only ever 1, so this always selects the second column. src and dst are
     * replaced with new rectangles on every call.
     */
    public void coinPosition() {
        /* our custom counter, made for that purpose*/
        int srcX = currentFrame * (int) coinFLIPWidth;
        int srcY = 0;

        src = new Rect(srcX, srcY, (srcX + (int) coinFLIPWidth), (srcY + (int) coinFLIPHeight));
        dst = new Rect((int) posX, (int) posY, (int) posX + (int) coinFLIPWidth, (int) posY + (int) coinFLIPHeight);
    }

    /**
     * Selects column currentFrameFR of the breaking strip and maps it to an unscaled rectangle at
     * the egg position.
     */
    public void coinPositionFR() {

        /* our custom counter, made for that purpose*/
        int srcX = currentFrameFR * (int) coinFRWidth;
        int srcY = 0;

        src = new Rect(srcX, srcY, (srcX + (int) coinFRWidth), (srcY + (int) coinFRHeight));
        dst = new Rect((int) posX, (int) posY, (int) posX + (int) coinFRWidth, (int) posY + (int) coinFRHeight);
    }

    /**
     * Any nonzero accZ starts a spin whatever the current status, including 4 and 5. Readings
     * strictly between -2 and 2 stop motion on that axis; exactly 2 or -2 reach the last branch.
     * Positive X tilt moves the egg left, and positive Y tilt moves it down.
     */
    public void setAccValues(float accX, float accY, float accZ) { // set accelerometer values

        if (accZ!=0) coinStatus = 1;

        if (accX > 2) { // positive value
            directionX = -movementSpeed; // draw it this way
        } else if (accX > -2 && accX < 2) {
            directionX = 0;
        } else {
            directionX = movementSpeed;
        }

        if (accY > 2) { // positive Y axis
            directionY = movementSpeed;
        } else if (accY > -2 && accY < 2) {
            directionY = 0;
        } else {
            directionY = -movementSpeed;
        }
    }

    /**
     * Only in standby: stops the drift and places the top-left of the egg at the given point.
     */
    public void setTouchValues(float X, float Y) {
        if ((coinStatus == 0)&&(coinStatus<4)){ // you can only touch the coin in standby mode
            this.directionX = 0;
            this.directionY = 0;
            this.posX = X;
            this.posY = Y;
        }
    }

    /**
     * Ignored once breaking has started.
     */
    public void bounceCoin(int wall){
        if (coinStatus < 4){
            coinStatus = 3;
            wallHit = wall;
        }
    }

    public float getX() { // returns real pos of X
        return this.posX;
    }

    public float getY() {
        return this.posY;
    }

    public float getDirX() {
        return this.directionX;
    }

    public float getDirY() {
        return this.directionY;
    }

    public float getRadius() {
        return this.coinRadius;
    }

    public float getCoinH() {
        return this.coinHeight;
    }

    public float getCoinW() {
        return this.coinW;
    }

    public float getDisplayW() {
        return this.displayW;
    }

    public float getDisplayH() {
        return this.displayH;
    }

    public boolean isCoinReady() {
        return this.coinReady;
    }

    public void coinNotReady(){
        this.coinReady = false;
    }

    public int getCoinStatus() {
        return this.coinStatus;
    }

    /**
     * A touch in standby starts a spin. Any other call with status below 4, including a touch
     * during a spin or bounce, drops back to standby. Statuses 4 and 5 are kept.
     */
    public void spinTheCoin(boolean touched){

        if (touched && coinStatus==0){
            coinStatus=1;                           // now it will spin
        }
        else if (coinStatus<4){
            coinStatus=0;
        }
    }

    /**
     * Status 5 waits 21 frames in prepairForAgain before standby.
     */
    public void nowAgain(){
        this.coinStatus = 5;
    }

    public int getEggStatus(){
        return whatsUpEgg;
    }
}
