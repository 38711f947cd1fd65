// Stand-in for the Baidu speech SDK's recognition EventManager: hands on to android.speech.SpeechRecognizer and turns its callbacks into asr.* events on the main thread.
package com.baidu.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {
    private final Context mContext;
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private SpeechRecognizer mRecognizer;

    EventManager(Context context) {
        mContext = context;
    }

    public void registerListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        mListeners.remove(listener);
    }

    /** "asr.start" listens with partial results, "asr.cancel" stops; other names are ignored. */
    public void send(final String name, String params, byte[] data, int offset, int length) {
        // Only the event name is read; the params JSON, which the Baidu SDK reads for settings
        // such as language and model, is ignored, so the language is always zh-CN below.
        Runnable r = () -> {
            if ("asr.start".equals(name)) {
                start();
            } else if ("asr.cancel".equals(name) && mRecognizer != null) {
                mRecognizer.cancel();
                mRecognizer.destroy();
                mRecognizer = null;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    private void start() {
        if (mRecognizer == null) {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(new RecognitionListener() {
                public void onReadyForSpeech(Bundle b) {
                    fire("asr.ready", null);
                }

                public void onPartialResults(Bundle b) {
                    partial(b);
                }

                public void onResults(Bundle b) {
                    // The final text goes out as a plain asr.partial; unlike the Baidu SDK's, its
                    // JSON has no result_type telling partial from final.
                    partial(b);
                    fire("asr.finish", "{\"error\":0}");
                }

                public void onError(int error) {
                    // The error value is a SpeechRecognizer error code, not one from the Baidu
                    // SDK's own error table.
                    fire("asr.finish", "{\"error\":" + error + "}");
                }

                public void onBeginningOfSpeech() {
                }

                public void onRmsChanged(float db) {
                }

                public void onBufferReceived(byte[] buffer) {
                }

                public void onEndOfSpeech() {
                }

                public void onEvent(int type, Bundle b) {
                }
            });
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        mRecognizer.startListening(intent);
    }

    private void partial(Bundle b) {
        List<String> texts = b == null ? null : b.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts == null) return;
        try {
            fire("asr.partial", new JSONObject().put("results_recognition", new JSONArray(texts)).toString());
        } catch (Exception ignored) {
        }
    }

    private void fire(String name, String params) {
        for (EventListener l : mListeners) l.onEvent(name, params, null, 0, 0);
    }
}
