/*
 * Runs a preview account through a search in Robolectric, against a stub backend seeded with one
 * user who offers a plumber. The preview sign-up runs at a fixed position, and the test waits for
 * registration to finish before settling on the main screen. The main screen's search bar then
 * opens SearchActivity, and the query is submitted with the keyboard's search action. The result
 * must come from exactly one server search. Tapping the result's request button must show the
 * full-account dialog, and the server must hold no request afterwards.
 */
package com.pelteza.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelteza.AppStart;
import com.pelteza.R;
import com.pelteza.app.CheckMateApp;
import com.pelteza.stub.StubServer;
import com.pelteza.testing.Screens;
import com.pelteza.testing.PreviewUser;
import com.pelteza.testing.TestBackend;
import com.pelteza.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search for a preview account: /demo search finds the full users of his country; asking offers the full account. */
@RunWith(RobolectricTestRunner.class)
public class PreviewSearchTest {

    @Test
    public void previewUserSearchesAndIsOfferedTheFullAccountWhenAsking() throws Exception {
        StubServer server = TestBackend.start();
        CheckMateApp app = CheckMateApp.getInstance();
        server.addUser("447700900402", "Bob");
        // Gives Bob the profession that the search below must find, shown as the row "Home and
        // repairs - Plumber".
        server.setProfessions("447700900402", "101,447700900999,Pete Plumber");
        Activity choose = PreviewUser.locatedAt(server, 53.47, -2.25);
        // Registration finishes asynchronously after the preview sign-up, so the test waits for it
        // before settling on whichever activity ends up in front.
        Wait.until(() -> app.getSettings().isRegistrationFinished());
        Activity main = AppStart.settle(choose);

        ((View) Screens.find(main.getWindow().getDecorView(), app.getString(R.string.search_content_empty_hint)).getParent()).performClick();
        SearchActivity search = (SearchActivity) AppStart.settle(main);
        EditText input = (EditText) search.findViewById(R.id.search_edit);
        input.setText("plumber");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The answer arrives asynchronously, so the test polls until the result row is rendered.
        Wait.stepping(() -> Screens.find(search.findViewById(R.id.results), "Home and repairs - Plumber") != null);
        // A count of 1 shows that submitting sent the keyword to the server exactly once.
        assertEquals(1, server.searchCount("plumber"));

        Screens.row(search.findViewById(R.id.results), "Home and repairs - Plumber").findViewById(R.id.request_button).performClick();
        assertEquals("Full account needed", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertNull(server.requestSeenBy("447700900402", 5001)); // none made: the server numbers requests from 5001
        server.stop();
    }
}
