/*
 * Voice input for the search box. When the SearchController enters MODE_SPEECH it starts the
 * system speech recognizer; the best match becomes the query, the controller returns to its
 * default (steady) mode and the query is submitted with the voice flag set (notifyQueryRefresh
 * with true). Without a recognizer, on an error or with no match, the controller goes to text
 * entry so the user can type instead. Leaving speech mode cancels a running recognition.
 */
package com.pelteza.controls.searchview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.pelteza.models.Keyword;

import java.util.ArrayList;

public class SearchVoiceController implements SearchListener, RecognitionListener {

    private final Context context;
    private SearchController controller;
    private SpeechRecognizer recognizer;

    public SearchVoiceController(Context context) {
        this.context = context;
    }

    public static boolean isVoiceSearchAvailable(Context context) {
        return SpeechRecognizer.isRecognitionAvailable(context);
    }

    public void setPlaySearchController(SearchController c) {
        if (controller != null) {
            controller.removeListener(this);
        }
        controller = c;
        controller.addListener(this);
    }

    public void destroy() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    private void startListening() {
        if (!isVoiceSearchAvailable(context)) {
            controller.setMode(SearchTextContainer.MODE_TEXT_ENTRY, false);
            return;
        }
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer.startListening(intent);
    }

    @Override
    public void onModeChanged(int mode, boolean bySelection) {
        if (mode == SearchController.MODE_SPEECH) {
            startListening();
        } else if (recognizer != null) {
            recognizer.cancel();
        }
    }

    @Override
    public void onKeywordSelected(Keyword keyword) {
    }

    @Override
    public void onQueryChanged(String query, boolean bySelection, boolean calledFromUserEvent) {
    }

    @Override
    public void onQueryRefresh(String query, boolean bySelection) {
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results == null ? null
                : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (matches == null || matches.isEmpty()) {
            controller.setMode(SearchTextContainer.MODE_TEXT_ENTRY, false);
            return;
        }
        controller.applyDefaultMode();
        controller.setQuery(matches.get(0), false);
        controller.notifyQueryRefresh(true);
    }

    @Override
    public void onError(int error) {
        controller.setMode(SearchTextContainer.MODE_TEXT_ENTRY, false);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
