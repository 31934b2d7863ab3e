/*
 * Runs a branching text story. onCreate loads the steps from the part1.json asset into
 * conversations, and Next moves currentIndex along the current step's action fields when a button
 * is pressed, the phone is shaken, a countdown ends or the date changes. Each step sets the image,
 * text, button labels and an optional sound effect. A step may also raise one of the flags sleep,
 * shake, textbox or waitTom, which redirect the next Btn1 move. The step index, the wait flag and
 * the date are saved to shared preferences on pause and destroy, and onResume reads them back to
 * redraw the saved step.
 */
package com.ixtelix.mariamgame.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixtelix.mariamgame.R;
import com.ixtelix.mariamgame.Utils.Extensions;
import com.ixtelix.mariamgame.Utils.Models.Conversation;
import com.ixtelix.mariamgame.Utils.SharedPrefUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    EditText NameField;
    ImageView MainImg;
    TextView MainText;
    LinearLayout BtnsLL;
    TextView Btn1, Btn2;
    ImageButton ShareBtn, AboutBtn;
    MediaPlayer mediaPlayer;
    MediaPlayer mediaPlayerEffects;
    /**
     * Steps in asset order; every action value read in Next and the saved Index are positions in
     * this list.
     */
    ArrayList<Conversation> conversations = new ArrayList<>();
    /**
     * Position of the shown step, persisted under the key Index.
     */
    int currentIndex = 0;
    /**
     * Raised by a step whose Sleep is 43200 and persisted as Wait, so that onResume can advance
     * once the stored day differs from today.
     */
    boolean waitTom = false;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NameField = findViewById(R.id.NameField);
        MainImg = findViewById(R.id.MainImg);
        MainText = findViewById(R.id.TextMar);
        BtnsLL = findViewById(R.id.BtnsLL);
        Btn1 = findViewById(R.id.Btn1);
        Btn2 = findViewById(R.id.Btn2);
        ShareBtn = findViewById(R.id.shareBtn);
        AboutBtn = findViewById(R.id.aboutBtn);
        // Background loop: started in onResume, paused in onPause, stopped and released in
        // onDestroy.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.sad);
        mediaPlayer.setLooping(true);
        Extensions.SetFonts(MainText, this);
        Extensions.SetFonts(Btn1, this);
        Extensions.SetFonts(Btn2, this);
        Extensions.SetFonts(NameField, this);
        ClickListeners();
        AnimateImg();
        try {
            // The asset must be a JSON array of objects, and each object needs every key read
            // below, because org.json getInt and getString throw JSONException on a missing key or
            // a wrong type, which ends the loop.
            String json = Extensions.loadJSONFromAsset(getApplicationContext().getAssets().open("part1.json"));
            JSONArray MarArray = new JSONArray(json);
            for (int i = 0; i < MarArray.length(); i++) {
                JSONObject object = MarArray.getJSONObject(i);
                conversations.add(new Conversation(
                        object.getInt("id"),
                        object.getString("label"),
                        object.getString("option1"),
                        object.getString("option2"),
                        object.getString("labelEn"),
                        object.getString("option1En"),
                        object.getString("option2En"),
                        object.getInt("action1"),
                        object.getInt("action2"),
                        object.getInt("sleep"),
                        object.getInt("sleep_action"),
                        object.getInt("shake_action"),
                        object.getInt("textbox_action"),
                        object.getString("mp3"),
                        object.getString("image"),
                        object.getString("link")));
            }
        } catch (IOException e) {
            // Both failures only print the trace, so conversations keeps whatever entries were
            // added before the failure, possibly none.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // First launch starts at index 0 with no pending wait; Wait is seeded only together with
        // Index.
        if (!SharedPrefUtils.isExists("Index", this)) {
            SharedPrefUtils.setInt("Index", 0, this);
            SharedPrefUtils.setBool("Wait", false, this);
        }
        // Seeding Today gives the date comparison in onResume a stored value on the very first
        // run.
        if (!SharedPrefUtils.isExists("Today", this)) {
            SharedPrefUtils.setString("Today", Extensions.getToday(), this);
        }
        currentIndex = SharedPrefUtils.getInt("Index", this);
        // The name field stays hidden until a step with a Textbox_action shows it.
        Extensions.FadeOut(NameField);
        textSize = MainText.getTextSize();
        mInterstitialAd = new InterstitialAd(this);

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Each closed ad triggers a new request, so the isLoaded checks in Next and onResume can
        // succeed again later.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                super.onAdClosed();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered from the start, but onSensorChanged only acts while shake is
        // true.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Both readings start at standard gravity so the first delta for a phone at rest is near
        // 0. Starting from 0 would give mAccel about 9.8 on the first event, above the shake
        // threshold of 8.
        mAccel = 0f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
    }


    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the full acceleration vector, gravity included, about 9.8 at rest.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Smoothed shake measure: each event keeps 90% of the old value and adds the change in
            // total acceleration. At rest the magnitude stays near gravity, so delta is near 0 and
            // mAccel decays toward 0. A value above 8 counts as a shake, on a shake step only.
            mAccel = mAccel * 0.9f + delta;
            // Example: readings going from 9.8 to 19 give a delta of 9.2, so mAccel rises from
            // near 0 to about 9.2 and counts as a shake. A steady tilt changes the magnitude only
            // briefly, and that change decays.
            if (mAccel > 8 && shake) {
                Next(true);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration and gravity
    private float mAccelLast; // last acceleration and gravity
    private SensorManager mSensorManager;
    boolean textbox = false;
    boolean sleep = false;
    boolean shake = false;
    float textSize;
    CountDownTimer sleepTimer;

    /**
     * Each call creates a new player that releases itself when it completes. mediaPlayerEffects
     * refers only to the latest one, and no earlier effect is stopped, so effects can overlap each
     * other and the background loop.
     */
    public void PlaySoundEffect(int id) {
        mediaPlayerEffects = MediaPlayer.create(this, id);
        mediaPlayerEffects.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayerEffects.start();
    }

    /**
     * BOOM in the text is replaced by the saved player name. A single-choice step hides Btn2 with
     * GONE instead of showing an empty label.
     */
    private void ChangeTxt(String Ques, boolean twoBtn, String btn1, String btn2) {
        // Next and onResume fade the row out again afterwards for timed, shake, wait and id 96
        // steps, so this call has to come before those checks.
        Extensions.FadeIn(BtnsLL);
        Extensions.SetTextAnimated(Ques.replace("BOOM", SharedPrefUtils.getString("Name", this)), MainText);
        if (twoBtn)
            Btn2.setVisibility(View.VISIBLE);
        else
            Btn2.setVisibility(View.GONE);
        Btn1.setText(btn1);
        Btn2.setText(btn2);
    }

    /**
     * Btn1 follows whichever pending state is set, checked in this order: sleep, shake, waitTom,
     * textbox, otherwise Action1. Btn2 always follows Action2. All action values are positions in
     * conversations, not JSON ids, so each must be a valid index into the loaded list.
     */
    private void Next(boolean btn1) {
        // The row stays faded while moving on; ChangeTxt fades it back in for the new step.
        Extensions.FadeOut(BtnsLL);
        if (btn1) {
            if (sleep) {
                sleep = false;
                currentIndex = conversations.get(currentIndex).Sleep_action;
            } else if (shake) {
                // A shake is consumed once, and a later shake step registers the listener again.
                mSensorManager.unregisterListener(mSensorListener);
                shake = false;
                currentIndex = conversations.get(currentIndex).Shake_action;
            } else if (waitTom) {
                waitTom = false;
                // A wait step also leaves through Sleep_action.
                currentIndex = conversations.get(currentIndex).Sleep_action;
            } else if (textbox) {
                Extensions.FadeOut(NameField);
                Extensions.SetFullScreen(this);
                textbox = false;
                // The name is saved before the move, so the next ChangeTxt can already put it in
                // place of BOOM.
                SharedPrefUtils.setString("Name", NameField.getText().toString(), this);
                currentIndex = conversations.get(currentIndex).Textbox_action;
            } else
                currentIndex = conversations.get(currentIndex).Action1;
        } else
            currentIndex = conversations.get(currentIndex).Action2;
        // From here on, conv is the destination step, and its fields decide what is shown and
        // which flags are raised.
        Conversation conv = conversations.get(currentIndex);
        boolean two = true;
        // An empty option2 string marks a single-choice step.
        if (conv.Btn2.equals(""))
            two = false;
        if (!conv.Mp3.equals("")) {
            // getIdentifier returns 0 when no raw resource has that name, so an unknown sound name
            // plays nothing.
            if (getResources().getIdentifier(conv.Mp3, "raw", getPackageName()) != 0) {
                PlaySoundEffect(getResources().getIdentifier(conv.Mp3, "raw", getPackageName()));
            }
        }
        // An empty image name shows the default picture. A name with no matching drawable clears
        // the image with resource id 0.
        if (conv.Image.equals("")) {
            MainImg.setImageResource(R.drawable.marbig);
        } else if (getResources().getIdentifier(conv.Image, "drawable", getPackageName()) == 0) {
            MainImg.setImageResource(0);
        } else {
            MainImg.setImageResource(getResources().getIdentifier(conv.Image, "drawable", getPackageName()));
        }
        ChangeTxt(conv.Ques, two, conv.Btn1, conv.Btn2);
        // Name-entry step: the next Btn1 press saves the field and jumps to Textbox_action.
        if (conv.Textbox_action != 0) {
            textbox = true;
            Extensions.FadeIn(NameField);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        // The timer runs only for steps with no Action1 other than id 96. It waits Sleep * 450 ms,
        // so Sleep 10 gives 4500 ms before Next(true) takes the sleep branch.
        if (conv.Sleep != 0 && conv.Id != 96 && conv.Action1 == 0) {
            Extensions.FadeOut(BtnsLL);
            sleep = true;
            // The 1000 ms tick interval does nothing because onTick is empty; only onFinish
            // matters.
            sleepTimer = new CountDownTimer(conv.Sleep * 450, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    Next(true);
                }
            }.start();
        }
        // Shake steps register the accelerometer again, because the shake branch of Next
        // unregisters it.
        if (conv.Shake_action != 0) {
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            Extensions.FadeOut(BtnsLL);
            shake = true;
        }
        // A Sleep of exactly 43200 marks a wait step. The buttons are hidden, and moving on is
        // left to onResume on a later day.
        if (conv.Sleep == 43200) {
            waitTom = true;
            Extensions.FadeOut(BtnsLL);
            sleep = false;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        // Step id 96 hides the buttons, clears the textbox and sleep flags and shows an ad if one
        // is loaded; the timer check above excludes it.
        if (conv.Id == 96) {
            textbox = false;
            sleep = false;
            Extensions.FadeOut(BtnsLL);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayer.pause();
        // onResume registers the sensor and starts the timer again for the saved step.
        mSensorManager.unregisterListener(mSensorListener);
        // sleepTimer stays null until the first timed step.
        if (sleepTimer != null)
            sleepTimer.cancel();
        // Saving on every pause lets a restart resume at the same step. Today is refreshed here
        // too, so onResume compares against the date the app was last left.
        SharedPrefUtils.setInt("Index", currentIndex, this);
        SharedPrefUtils.setBool("Wait", waitTom, this);
        SharedPrefUtils.setString("Today", Extensions.getToday(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause has already run before this, so these saves repeat its values.
        mediaPlayer.stop();
        mediaPlayer.release();
        SharedPrefUtils.setInt("Index", currentIndex, this);
        SharedPrefUtils.setBool("Wait", waitTom, this);
        SharedPrefUtils.setString("Today", Extensions.getToday(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mediaPlayer.start();
        Extensions.SetFullScreen(this);
        // Step and wait flag are read back on every resume, including right after onCreate, so the
        // screen is drawn here and not in onCreate.
        waitTom = SharedPrefUtils.getBool("Wait", this);
        currentIndex = SharedPrefUtils.getInt("Index", this);
        System.out.println(SharedPrefUtils.getString("Today", this) + " " + Extensions.getToday() + " " + waitTom);
        // Example: Wait was saved as true and the app is resumed on a later day, so Today differs
        // and Next(true) takes the waitTom branch to Sleep_action. Today is then stored so the
        // same day change is not counted twice.
        if (!SharedPrefUtils.getString("Today", this).equals(Extensions.getToday()) && waitTom) {
            Next(true);
            SharedPrefUtils.setString("Today", Extensions.getToday(), this);
        } else {
            // Otherwise the saved step is redrawn without moving, with the same flag handling as
            // Next.
            Conversation convv = conversations.get(currentIndex);
            MainText.setText(convv.Ques.replace("$", SharedPrefUtils.getString("Name", this)));
            if (convv.Image.equals("")) {
                MainImg.setImageResource(R.drawable.marbig);
            } else if (getResources().getIdentifier(convv.Image, "drawable", getPackageName()) == 0) {
                MainImg.setImageResource(currentIndex);
            } else {
                MainImg.setImageResource(getResources().getIdentifier(convv.Image, "drawable", getPackageName()));
            }
            boolean two = true;
            if (convv.Btn2.equals(""))
                two = false;
            if (two)
                Btn2.setVisibility(View.VISIBLE);
            else
                Btn2.setVisibility(View.GONE);
            if (!convv.Mp3.equals("")) {
                if (getResources().getIdentifier(convv.Mp3, "raw", getPackageName()) != 0) {
                    PlaySoundEffect(getResources().getIdentifier(convv.Mp3, "raw", getPackageName()));
                }
            }
            if (convv.Image.equals("")) {
                MainImg.setImageResource(R.drawable.marbig);
            } else if (getResources().getIdentifier(convv.Image, "drawable", getPackageName()) == 0) {
                MainImg.setImageResource(0);
            } else {
                MainImg.setImageResource(getResources().getIdentifier(convv.Image, "drawable", getPackageName()));
            }
            ChangeTxt(convv.Ques, two, convv.Btn1, convv.Btn2);
            if (convv.Textbox_action != 0) {
                textbox = true;
                Extensions.FadeIn(NameField);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            // Resuming a timed step starts a fresh full countdown, since onPause cancelled the
            // previous one.
            if (convv.Sleep != 0 && convv.Id != 96 && convv.Action1 == 0) {
                Extensions.FadeOut(BtnsLL);
                sleep = true;
                sleepTimer = new CountDownTimer(convv.Sleep * 450, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        Next(true);
                    }
                }.start();
            }
            if (convv.Shake_action != 0) {
                mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                Extensions.FadeOut(BtnsLL);
                shake = true;
            }
            if (convv.Sleep == 43200) {
                waitTom = true;
                Extensions.FadeOut(BtnsLL);
                sleep = false;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            if (convv.Id == 96) {
                textbox = false;
                sleep = false;
                Extensions.FadeOut(BtnsLL);
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            Btn1.setText(convv.Btn1);
            Btn2.setText(convv.Btn2);
        }
    }

    public void AnimateImg() {
        // Drifts the image down from 0 to 7% of the parent height over 10 s. It reverses and
        // repeats forever.
        Animation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.07f);
        mAnimation.setDuration(10000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        MainImg.setAnimation(mAnimation);
    }

    /**
     * Called from onCreate after the views are found; all four listeners use those fields.
     */
    public void ClickListeners() {
        Btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next(true);
            }
        });
        Btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next(false);
            }
        });
        // Share offers, through a chooser, a plain-text message holding the app's store page
        // address built from the package name.
        ShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentShare = new Intent();
                intentShare.setAction(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                startActivity(Intent.createChooser(intentShare, "Invite Friends"));
            }
        });
        // About opens a chooser for an email draft with a preset subject and body.
        AboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:developer@mail.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Alex Doe");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Contact Alex Doe IOS and Android Developer \n About: Mariam");
                startActivity(Intent.createChooser(emailIntent, "Contact Alex Doe"));
            }
        });
    }

}
