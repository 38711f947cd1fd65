/*
 * Each tile test opens its screen as the torch screen does: tile() clicks the tile and returns the
 * intent that TorchActivity started. Each screen is then run with that intent. The tests cover SOS
 * timing of the torch, colour steps and brightness, the police screen's alternating colours,
 * blinking torch and looping alarm, speech-driven colour and compass text. Time moves through the
 * AppTest helpers step and idleUntil. Camera and player state are read from private fields by
 * reflection.
 */
package com.quarivan.easyflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.SeekBar;

import com.quarivan.easyflashlight.activity.ComPassActivity;
import com.quarivan.easyflashlight.activity.FlashLightActivity;
import com.quarivan.easyflashlight.activity.PoliceScreenActivity;
import com.quarivan.easyflashlight.activity.ScreenColorActivity;
import com.quarivan.easyflashlight.activity.TorchActivity;
import com.quarivan.easyflashlight.activity.VoiceScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The SOS, screen-colour, police, voice and compass tiles of the torch screen. */
public class TorchTilesTest extends AppTest {

    /** The screen that the torch screen's tile opens, as the tile's intent starts it. */
    private Intent tile(int id) throws Exception {
        // Every permission is granted before the torch screen starts; tests that need a refusal
        // deny some afterwards.
        grantAll();
        TorchActivity torch = start(TorchActivity.class);
        click(torch, id);
        return nextStarted(torch);
    }

    /**
     * Assumes a plain ColorDrawable background; any other drawable throws ClassCastException.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void sosBlinksTheTorchUntilLeft() throws Exception {
        ActivityController<FlashLightActivity> controller =
                Robolectric.buildActivity(FlashLightActivity.class, tile(R.id.sos_layout)).setup();
        surfaceCreated(controller.get(), R.id.surfaceView);
        Camera camera = ReflectionHelpers.getField(controller.get(), "mCamera");
        StringBuilder torch = new StringBuilder();
        // 130 samples, one per step(100), cover 13 s, enough for a whole cycle with a pause on
        // both sides; 'I' marks a sample in torch mode.
        for (int i = 0; i < 130; i++) {
            step(100);
            torch.append(Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()) ? 'I' : '.');
        }
        // At 100 ms per character, a short signal is 200 ms on and 200 ms off, a long one is 600
        // ms on and 200 ms off, and the pause is 1400 ms. The expected run is three short, three
        // long and three short, with the last short's 200 ms on-time running straight into the
        // next pause.
        String s = "II..", o = "IIIIII..", pause = "..............";
        assertTrue(torch.toString(), torch.toString().contains(pause + s + s + s + o + o + o + s + s + "II" + pause));

        // Pausing must release the camera and leave nothing scheduled on the main looper
        // (Duration.ZERO), so the blinking stops.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void screenColourStepsOnTapAndBarSetsBrightness() throws Exception {
        ScreenColorActivity screen = start(ScreenColorActivity.class, tile(R.id.screen_color_layout));
        View layout = screen.findViewById(R.id.screen_color_layout);
        // The layout starts red, and one tap on it moves it to green.
        assertEquals(app.getColor(R.color.color_red), background(layout));
        click(screen, R.id.screen_color_layout);
        assertEquals(app.getColor(R.color.color_green), background(layout));
        ((SeekBar) screen.findViewById(R.id.screen_light_seekBar)).setProgress(80);
        assertEquals(0.8f, screen.getWindow().getAttributes().screenBrightness, 1e-6);
    }

    @Test
    public void policeScreenFlashesBlinksAndLoopsTheAlarm() throws Exception {
        Intent intent = tile(R.id.police_layout);
        // With the camera denied, the screen is handed to refusePermissionsCloses. After grantAll,
        // but before any alarm media info is registered, mMediaPlayer stays null and the screen
        // keeps running. Tapping the image then must not throw.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        refusePermissionsCloses(start(PoliceScreenActivity.class, intent));
        grantAll();
        PoliceScreenActivity silent = start(PoliceScreenActivity.class, intent);
        assertNull(ReflectionHelpers.getField(silent, "mMediaPlayer"));
        assertFalse(silent.isFinishing());
        click(silent, R.id.police_ImageView);

        // Registers the alarm resource's URI with a 1000 ms duration and no preparation delay, so
        // MediaPlayer can prepare and play it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<PoliceScreenActivity> controller =
                Robolectric.buildActivity(PoliceScreenActivity.class, intent).setup();
        PoliceScreenActivity police = controller.get();
        surfaceCreated(police, R.id.surfaceView);
        View layout = police.findViewById(R.id.main_layout);
        // Blue, then red, then blue again shows that the background keeps alternating instead of
        // changing colour once.
        idleUntil(() -> background(layout) == Color.BLUE);
        idleUntil(() -> background(layout) == Color.RED);
        idleUntil(() -> background(layout) == Color.BLUE);
        assertBlinks(police);
        // After pause and resume the surface is reported again, and blinking must restart on the
        // camera held then.
        controller.pause().resume();
        surfaceCreated(police, R.id.surfaceView);
        assertBlinks(police);
        MediaPlayer player = ReflectionHelpers.getField(police, "mMediaPlayer");
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
        SeekBar bar = police.findViewById(R.id.screen_light_seekBar);
        // The police bar starts at 50; setting it to 30 gives brightness 0.3, as on the colour
        // screen.
        assertEquals(50, bar.getProgress());
        bar.setProgress(30);
        assertEquals(0.3f, police.getWindow().getAttributes().screenBrightness, 1e-6);
        // Tapping the police image ends the screen.
        click(police, R.id.police_ImageView);
        assertTrue(police.isFinishing());
    }

    /** The torch of the screen's camera goes on and off every 100 ms. */
    private static void assertBlinks(PoliceScreenActivity police) {
        // The field is read on each call, so after a pause and resume it gives the camera held at
        // that moment.
        Camera camera = ReflectionHelpers.getField(police, "mCamera");
        ArrayList<String> modes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            step(100);
            modes.add(camera.getParameters().getFlashMode());
        }
        // The samples may fall at either point in the cycle, so both on-off-on and off-on-off are
        // accepted; what matters is that the three samples 100 ms apart alternate.
        assertTrue(modes.toString(), modes.equals(Arrays.asList("torch", "off", "torch"))
                || modes.equals(Arrays.asList("off", "torch", "off")));
    }

    @Test
    public void voiceColourFollowsSpeechAndDeniedPermissionCloses() throws Exception {
        VoiceScreenActivity voice = start(VoiceScreenActivity.class, tile(R.id.voice_screen_layout));
        assertEquals(50, ((SeekBar) voice.findViewById(R.id.screen_light_seekBar)).getProgress());
        // Robolectric keeps the recognizer the screen created; triggering its callbacks plays the
        // part of the speech service.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Ready for speech starts the status animation, and the partial result 绿色 turns the layout
        // background to color_green.
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        assertTrue(((AnimationDrawable) voice.findViewById(R.id.status_iv).getBackground()).isRunning());
        Bundle partial = new Bundle();
        partial.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("绿色")));
        shadowOf(recognizer).triggerOnPartialResults(partial);
        assertEquals(app.getColor(R.color.color_green), background(voice.findViewById(R.id.activity_voice_layout)));

        // With the audio and phone-state permissions denied, a fresh start of the screen from a
        // copy of its intent goes to refusePermissionsCloses.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        refusePermissionsCloses(start(VoiceScreenActivity.class, new Intent(voice.getIntent())));
    }

    @Test
    public void compassShowsHeadingAndDirection() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor is added to the shadow manager before the compass starts, so the
        // compass has a sensor to register with.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        ComPassActivity compass = start(ComPassActivity.class, tile(R.id.compass_layout));
        // The pairs mark the boundaries: 22 is still north and 23 is northeast, 337 is northwest
        // and 338 is north again. Then 200 gives south and 100 gives east.
        float[] headings = {22, 23, 337, 338, 200, 100};
        String[] words = {"北", "东北", "西北", "北", "南", "东"};
        for (int i = 0; i < headings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[]{headings[i], 0, 0}).build());
            assertEquals(words[i], text(compass, R.id.direction_textView));
        }
        // After the last event (100) the degree text reads 100°, and the compass image is rotated
        // by -100, the heading with its sign reversed.
        assertEquals("100°", text(compass, R.id.degree_textView));
        assertEquals(-100f, compass.findViewById(R.id.compass_imageView).getRotation(), 1e-6);
    }
}
