/*
 * One TextToSpeech engine is created in onCreate and becomes usable only after onInit reports
 * success. Messages that arrive before then wait in pending and are spoken in arrival order once
 * the engine is ready. A failed init stops the service instead. The stop receiver is registered in
 * onCreate and unregistered in onDestroy, which also shuts the engine down.
 */
package tts;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

/**
 * Reads the "message" extra aloud, unless reading aloud was turned off (TTSYn "N"), and stops
 * speaking on the com.example.app.stop_tts broadcast.
 */
public class TtsService extends Service implements TextToSpeech.OnInitListener {
    public static final String ACTION_STOP = "com.example.app.stop_tts";
    private TextToSpeech tts;
    private boolean ready;
    /**
     * Holds messages received before onInit succeeded; it is emptied once they are spoken or when
     * a stop arrives.
     */
    private final List<String> pending = new ArrayList<>();
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pending.clear();
            if (tts != null) tts.stop();
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must state whether it is exported; RECEIVER_EXPORTED
            // lets broadcasts of this action from outside the app reach it.
            registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(stopReceiver, new IntentFilter(ACTION_STOP));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String message = intent == null ? null : intent.getStringExtra("message");
        if (message != null && !"".equals(message) && !"N".equals(AppUtils.GetSharedPreferences(this, "TTSYn"))) {
            if (ready) speak(message);
            else pending.add(message);
        }
        // The service is not recreated after its process is killed unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            stopSelf();
            return;
        }
        tts.setLanguage(Locale.KOREAN);
        ready = true;
        for (String message : pending) speak(message);
        pending.clear();
    }

    private void speak(String message) {
        // QUEUE_ADD appends to whatever is already playing, so messages play one after another.
        // The nanoTime suffix gives each utterance its own id.
        tts.speak(message, TextToSpeech.QUEUE_ADD, null, "tts" + System.nanoTime());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        if (tts != null) tts.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
