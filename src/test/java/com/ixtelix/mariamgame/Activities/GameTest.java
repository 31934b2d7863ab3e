/*
 * Drives the story screen under Robolectric through clicks, a typed name, timed steps, shakes,
 * pauses and restarts, then checks the shown text, step index, views, sounds, saved preferences,
 * started intents and interstitial log lines. Every test starts from launch(), which clears the
 * image animation before the first idle, so idle() moves the main looper's clock by exactly the
 * milliseconds asked. The helpers build on each other: enterName answers the name step, reachWait
 * adds the 4500 ms timed step and a shake to land on the next-day wait, and reopenNextDay destroys
 * the activity and rewinds the saved day so the next launch counts as a later day.
 */
package com.ixtelix.mariamgame.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.ixtelix.mariamgame.R;
import com.ixtelix.mariamgame.Utils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private Sensor accelerometer;

    @Before
    public void setUp() {
        // Every media source gets a 2000 ms duration and no preparation delay, so the music and
        // effect players can prepare and play any resource the screen picks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager starts with no sensors; registering this accelerometer lets
        // the activity attach its listener, and shake() sends its events through this same sensor.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /**
     * Returns the controller rather than the activity, so tests can later pause, resume or destroy
     * the same instance.
     */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The endless image drift would move the looper's clock by 10 s on the first idle.
        controller.get().MainImg.clearAnimation();
        return controller.start().resume().visible();
    }

    /**
     * Runs every main-looper task that comes due within the span and advances the clock by it,
     * which is how the timed steps are made to fire.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(MainActivity game) {
        return game.MainText.getText().toString();
    }

    /**
     * Each shown interstitial writes one line under this tag, so the count is the number of ads
     * shown so far in the current test.
     */
    private static int adsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** Plays from the start to the name step, types the name and answers. */
    private static void enterName(MainActivity game) {
        // Two Btn1 clicks go from step 0 through the door step to the name question, the path
        // typedNameIsSavedAndReplacesBoom checks text by text.
        game.Btn1.performClick();
        game.Btn1.performClick();
        game.NameField.setText("Sara");
        game.Btn1.performClick();
    }

    private void shake(MainActivity game) {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        // A reading of 30 on one axis is about three times gravity, which the shake tests show is
        // enough for the activity to treat as a shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0f, 0f, 30f}).build());
    }

    /** Plays from the start to the next-day wait. */
    private void reachWait(MainActivity game) {
        enterName(game);
        // 4500 ms is the timed step's full wait of 10 × 450 ms; it moves from index 4 to the shake
        // step, and the shake then moves on to the wait at index 6.
        idle(4500);
        shake(game);
    }

    /** Closes the game, then opens it again as if on a later day. */
    private static MainActivity reopenNextDay(ActivityController<MainActivity> controller) {
        controller.pause().stop().destroy();
        // Replacing the stored day with an earlier one makes it differ from getToday() on the next
        // launch, so the wait step sees a new day.
        SharedPrefUtils.setString("Today", "2000-01-01", controller.get());
        return launch().get();
    }

    @Test
    public void splashOpensTheStoryAfterTwoAndAHalfSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash hands over after exactly 2500 ms; the started intent is then used to build
        // the story screen, showing that it opens on the first step.
        idle(2500);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity game = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertEquals("Mariam wakes up in a dark room.", text(game));
    }

    @Test
    public void storyScreenShowsTheFirstStepWithLoopingMusic() {
        MainActivity game = launch().get();
        assertEquals("Mariam wakes up in a dark room.", text(game));
        assertEquals("Open the door", game.Btn1.getText().toString());
        assertEquals("Call out", game.Btn2.getText().toString());
        assertEquals(View.VISIBLE, game.BtnsLL.getVisibility());
        assertEquals(View.VISIBLE, game.Btn2.getVisibility());
        assertEquals(View.GONE, game.NameField.getVisibility());
        // getCreatedFromResId tells which drawable resource the image was built from, so the
        // step's picture is checked by its resource id.
        assertEquals(R.drawable.marbig, shadowOf(game.MainImg.getDrawable()).getCreatedFromResId());
        assertTrue(game.mediaPlayer.isPlaying());
        assertTrue(game.mediaPlayer.isLooping());
    }

    @Test
    public void buttonsFollowTheirActionsAndTheStepData() {
        MainActivity game = launch().get();
        // Btn2 keeps the game on step 0 with new text and hides itself; Btn1 then moves to step 1,
        // changing text, button label and image and playing the knock effect once.
        game.Btn2.performClick();
        assertEquals("Nobody answers. Only the wind.", text(game));
        assertEquals(View.GONE, game.Btn2.getVisibility());
        assertEquals(R.drawable.marbig, shadowOf(game.MainImg.getDrawable()).getCreatedFromResId());
        game.Btn1.performClick();
        assertEquals("The door creaks open onto a long hall.", text(game));
        assertEquals("Walk in", game.Btn1.getText().toString());
        assertEquals(R.drawable.door, shadowOf(game.MainImg.getDrawable()).getCreatedFromResId());
        assertEquals(R.raw.knock, shadowOf(game.mediaPlayerEffects).getSourceResId());
        assertTrue(game.mediaPlayerEffects.isPlaying());
    }

    @Test
    public void typedNameIsSavedAndReplacesBoom() {
        MainActivity game = launch().get();
        game.Btn1.performClick();
        game.Btn1.performClick();
        assertEquals("A voice asks: what is your name?", text(game));
        assertEquals(View.VISIBLE, game.NameField.getVisibility());
        game.NameField.setText("Sara");
        // The text is typed before the click because the answer click reads the field, saves it
        // under "Name" and builds the reply from it.
        game.Btn1.performClick();
        assertEquals(View.GONE, game.NameField.getVisibility());
        assertEquals("Sara", SharedPrefUtils.getString("Name", game));
        assertEquals("Nice to meet you, Sara. Wait a moment...", text(game));
    }

    @Test
    public void timedStepMovesOnAfterSleepTimes450Milliseconds() {
        MainActivity game = launch().get();
        enterName(game);
        assertEquals(View.GONE, game.BtnsLL.getVisibility());
        // At 4499 ms the index is still 4 and one more millisecond moves it to 5, so the timer
        // fires exactly 4500 ms after the answer click.
        idle(4499);
        assertEquals(4, game.currentIndex);
        idle(1);
        assertEquals(5, game.currentIndex);
    }

    @Test
    public void timedStepStartsAgainOnResumeWithoutSkippingAStep() {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        enterName(game);
        idle(1000);
        // After 1000 ms, pause and resume restart the full 4500 ms wait from the resume, so 5500
        // ms pass in all and the step is neither skipped nor advanced early.
        controller.pause().resume();
        idle(4499);
        assertEquals(4, game.currentIndex);
        idle(1);
        assertEquals(5, game.currentIndex);
    }

    @Test
    public void shakeMovesToTheShakeAction() {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        // A shake on the first step is ignored and the index stays at 0; only the shake step
        // reacts.
        shake(game);
        assertEquals(0, game.currentIndex);
        enterName(game);
        idle(4500);
        assertEquals("The floor shakes! Shake the phone to hold on.", text(game));
        assertEquals(View.GONE, game.BtnsLL.getVisibility());
        // Pausing removes the sensor listener and resuming adds it back, which is why the shake
        // after resume still moves the story on.
        controller.pause();
        assertTrue(shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        controller.resume();
        shake(game);
        assertEquals("Mariam is tired. Come back tomorrow.", text(game));
    }

    @Test
    public void nextDayWaitMovesOnOnlyOnAnotherDay() {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        reachWait(game);
        assertEquals(View.GONE, game.BtnsLL.getVisibility());
        // A pause and resume on the same day keeps the game at index 6 with the buttons hidden.
        controller.pause().resume();
        assertEquals(6, game.currentIndex);
        assertEquals(View.GONE, game.BtnsLL.getVisibility());
        MainActivity later = reopenNextDay(controller);
        assertEquals(7, later.currentIndex);
        assertEquals("A new day dawns. The end.", text(later));
    }

    @Test
    public void progressSurvivesARestart() {
        ActivityController<MainActivity> controller = launch();
        // Btn2 then Btn1 leaves index 1 with Btn2 hidden; after destroy and a fresh launch, index,
        // text, image and Btn2 visibility all come back from saved state.
        controller.get().Btn2.performClick();
        controller.get().Btn1.performClick();
        controller.pause().stop().destroy();
        MainActivity again = launch().get();
        assertEquals(1, again.currentIndex);
        assertEquals("The door creaks open onto a long hall.", text(again));
        assertEquals(R.drawable.door, shadowOf(again.MainImg.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, again.Btn2.getVisibility());
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity game = launch().get();
        game.ShareBtn.performClick();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // The started intent is a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixtelix.mariamgame",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactWritesAnEmail() {
        MainActivity game = launch().get();
        game.AboutBtn.performClick();
        Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@mail.example", mail.getDataString());
        assertEquals("Contact Alex Doe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("About: Mariam"));
    }

    @Test
    public void interstitialShowsAtTheNameWaitAndEndingSteps() {
        ActivityController<MainActivity> controller = launch();
        MainActivity game = controller.get();
        // Reaching the door step shows no ad, reaching the name step shows the first; isLoaded
        // being true right after proves a new load followed the show, since showing clears the
        // loaded flag.
        game.Btn1.performClick();
        assertEquals(0, adsShown());
        game.Btn1.performClick();
        assertEquals(1, adsShown());
        assertTrue(game.mInterstitialAd.isLoaded());
        game.NameField.setText("Sara");
        game.Btn1.performClick();
        idle(4500);
        // The next-day wait shows the second ad and reaching the ending after reopening shows the
        // third, whose log line carries the ad unit id.
        shake(game);
        assertEquals(2, adsShown());
        MainActivity later = reopenNextDay(controller);
        assertEquals(3, adsShown());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(2).msg.contains("test-interstitial"));
        assertTrue(later.mInterstitialAd.isLoaded());
    }

    @Test
    public void endingHidesTheButtonsAndStays() {
        ActivityController<MainActivity> controller = launch();
        reachWait(controller.get());
        MainActivity end = reopenNextDay(controller);
        assertEquals(View.GONE, end.BtnsLL.getVisibility());
        // 10 × 450 ms is a full timed step's span; the index staying at 7 shows the ending starts
        // no timer and keeps its text.
        idle(10 * 450);
        assertEquals(7, end.currentIndex);
        assertEquals("A new day dawns. The end.", text(end));
    }
}
