/*
 * Covers three tools of the quiz screen: reporting the question on screen from the settings menu,
 * sharing the test through a link the server creates, and the up-next bottom sheet shown when a
 * practise run is finished. Each test opens the screen, works it through clicks, menus and
 * dialogs, and then checks the toasts, the server call parameters and the started intents.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valmerix.class7.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Reporting a question, sharing a test and the up-next sheet. */
public class TestActivityToolsTest extends QuizScreenBase {

    @Test
    public void aQuestionIsReportedOnceWithAnExplanation() throws Exception {
        user();
        open(openTestIntent("quiz-101", "101"));
        // The same report is sent twice: the first round checks the empty-explanation toast and
        // then the thank-you toast, and the second ends in a message dialog that repeats the
        // stored explanation.
        for (int round = 1; round <= 2; round++) {
            click(R.id.ivSettings);
            clickMenuItem("Report question");
            dialog().findViewById(R.id.submitButton).performClick();
            assertEquals("Please give some explanation", ShadowToast.getTextOfLatestToast());
            ((EditText) dialog().findViewById(R.id.explanationText)).setText("Two options are right");
            dialog().findViewById(R.id.submitButton).performClick();
            waitForCalls("reportQuestion", round);
            if (round == 1)
                waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Thank you for reporting."));
        }
        awaitDialog(android.R.id.message);
        // Both parameters are read from the first call, and the question on screen at open has id
        // 1.
        assertEquals("1", server.calls("reportQuestion").get(0).param("QuestionId"));
        assertEquals("Two options are right", server.calls("reportQuestion").get(0).param("ErrorMessage"));
        // the first was stored; the second is told so
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("Two options are right"));
    }

    @Test
    public void aTestIsSharedWithItsLink() throws Exception {
        user();
        open(openTestIntent("quiz-101", "101"));
        click(R.id.ivShare);
        waitForCalls("createWebUrl", 1);
        // The link is requested with link type 34, and the same number comes back as src in the
        // shared text.
        assertEquals("34", server.calls("createWebUrl").get(0).param("linkType"));
        // Sharing opens a chooser, and the text to share sits on the wrapped intent under
        // EXTRA_TEXT.
        Intent chooser = awaitStarted();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Hey, how much can you score in this test: \"Chapter test: Integers\"? " + server.getBaseUrl() + "share/3/501?ref=1&src=34", text);
    }

    @Test
    public void theEndOfAPractiseRunOffersTheNextContents() throws Exception {
        user();
        String list = "[{conId:1001,contentType:'doc',title:'Notes: Integers'},{conId:0,quizGuid:'quiz-102',courseId:'102',title:'Integers practice set'},"
                + "{conId:1005,contentType:'video',title:'Video: Integers'},{conId:0,quizGuid:'quiz-103',courseId:'103',title:'Fractions test',duration:'10',questionCount:'3'}]";
        open(new Intent(context, TestActivity.class).putExtra("quizGuid", "quiz-102").putExtra("courseId", "102")
                .putExtra("secondAttempt", true).putExtra("docsVideosList", list).putExtra("position", 1));
        click(R.id.ivSubmit);
        awaitDialog(R.id.finishButton).findViewById(R.id.finishButton).performClick();
        idle();

        BottomSheetDialog sheet = (BottomSheetDialog) dialog();
        assertEquals("Notes: Integers", ((TextView) sheet.findViewById(R.id.tvPreviousTitle)).getText().toString());
        ListView next = sheet.findViewById(R.id.bottomListView);
        // Only the two entries after the current position are listed.
        assertEquals(2, next.getAdapter().getCount());
        View row = next.getAdapter().getView(1, null, next);
        // The detail line is built from the last entry's questionCount and duration, 3 and 10.
        assertEquals("3 ques · 10 min", ((TextView) row.findViewById(R.id.tvUpNextDetail)).getText().toString());

        // Choosing a test starts a new quiz screen and finishes this one.
        next.performItemClick(row, 1, 1);
        Intent test = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("quiz-103", test.getStringExtra("quizGuid"));
        // The position is the entry's index in the full list (3), not its row in the two-row sheet
        // (1).
        assertEquals(3, test.getIntExtra("position", -1));
        assertTrue(activity.isFinishing());

        // The previous entry is a document, so it opens the content page with its conId.
        sheet.findViewById(R.id.llPrevious).performClick();
        Intent doc = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(ContentPageActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals(1001, doc.getLongExtra("conId", 0));
    }
}
