/*
 * Exercises the survey list screen and opening a survey against the test server, checking both the
 * views and the server request log. openList signs in, starts the splash activity and waits until
 * the list activity shows at least one row; the tests then read rows through rows() and count
 * logged requests per endpoint with requests(). The list test stops the server to force an error
 * and starts it again before it returns. The language test sets the language back to English at
 * its end.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;


/** J8 (survey list) and J9 (opening a survey). */
public class ListTest extends AppTest {

	LinearLayout rows() {
		return (LinearLayout) d.view("LinearLayout_itemlist_main");
	}

	/**
	 * Returns only once the current activity is the list and it holds a row, so callers can read
	 * rows straight away.
	 */
	ItemlistActivity openList(String uid, String email) throws Exception {
		BackEnd.login(d, uid, email);
		d.start(MMR_DemoActivity.class, new Intent());
		d.settle(0);
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return d.current() instanceof ItemlistActivity && rows().getChildCount() > 0;
			}
		});
		return (ItemlistActivity) d.current();
	}

	/**
	 * Counts logged requests whose path starts with a slash and the endpoint, e.g.
	 * requests("GetList.ashx") counts every list fetch so far, so tests can compare counts taken
	 * before and after an action.
	 */
	int requests(String endpoint) {
		int n = 0;
		for (String r : server.log.toArray(new String[0])) {
			n += r.startsWith("/" + endpoint) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void listShowsTheUsersSurveysNewTagAndDisabledRows() throws Exception {
		openList("1", "demo@example.com");
		assertEquals(3, rows().getChildCount());
		View first = rows().getChildAt(0), third = rows().getChildAt(2);
		assertEquals("Daily survey", ((TextView) first.findViewById(R.id.itemtext2_TextView_text)).getText().toString());
		// The first row is expected to show its new tag, and the second to hide it with INVISIBLE
		// rather than GONE.
		assertEquals(View.VISIBLE, first.findViewById(R.id.itemtext2_TextView_new).getVisibility());
		assertEquals(View.INVISIBLE, rows().getChildAt(1).findViewById(R.id.itemtext2_TextView_new).getVisibility());
		assertEquals(1f, first.findViewById(R.id.relative_bottom).getAlpha(), 0);
		// A disabled row is dimmed to half opacity while an enabled one stays fully opaque.
		assertEquals(0.5f, third.findViewById(R.id.relative_bottom).getAlpha(), 0);
		// The logged list request must carry the signed-in user's id and email as its parameters.
		assertTrue(server.log.toString().contains("GetList.ashx?{id=1, email=demo@example.com"));

		int before = requests("GetList.ashx");
		d.tap("Btn_itemlist_reflash");
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return d.dialog() == null;
			}
		});
		// Refresh sends exactly one more list request, and the list still has three rows once the
		// dialog closes.
		assertEquals(before + 1, requests("GetList.ashx"));
		assertEquals(3, rows().getChildCount());
		// With the server stopped, a refresh must end in the error dialog instead of rows.
		server.stop();
		d.tap("Btn_itemlist_reflash");
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return "Error, please try again".equals(BackEnd.dialog(d));
			}
		});
		assertEquals("Error, please try again", BackEnd.dialog(d));
		// Restarts the server before the test returns.
		server.start();
	}

	@Test
	public void languageReplyRelabelsTheList() throws Exception {
		openList("2", "lin@example.com");
		// The language comes with the list reply, so the test waits for the app's Language to
		// become zh before reading the labels.
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return "zh".equals(((MMR) d.app()).Language);
			}
		});
		d.settle(100);
		assertEquals("刷新列表", ((TextView) d.view("Btn_itemlist_reflash")).getText().toString());
		assertEquals("您的问卷", ((TextView) d.view("listHeader")).getText().toString());
		((MMR) d.app()).Language = "en";
		com.brivevik.mydialogint.utils.Utils.getInstance().updateLanguage("en");
	}

	@Test
	public void openingASurveyFetchesItOnceAndDownloadsItsMedia() throws Exception {
		openList("1", "demo@example.com");
		final MMR mmr = (MMR) d.app();
		// Count of GetData.ashx requests before the click; opening the survey must add exactly
		// one.
		int fetched = requests("GetData.ashx");
		((TextView) rows().getChildAt(1).findViewById(R.id.itemtext2_TextView_text)).performClick();
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return d.started.size() > 1 && mmr.getString(R.string.ToQuestion).equals(d.started.get(1).getAction());
			}
		});
		assertEquals(mmr.getString(R.string.ToQuestion), d.started.get(1).getAction());
		// Opening the second row loads survey 102: four question texts, its picture and sound
		// files, and a saved questions file in ALBUM_PATH2.
		assertEquals("102", mmr.LID);
		assertEquals(4, mmr.Questionstext.length);
		assertEquals(fetched + 1, requests("GetData.ashx"));
		for (String name : new String[] { "picture.png", "sound.wav" }) {
			assertTrue(name, new File(mmr.ALBUM_PATH2, name).isFile());
		}
		assertTrue(new File(mmr.ALBUM_PATH2, "quesitons_102.txt").isFile());

		// Index at which the next started intent will appear.
		final int asked = d.started.size();
		// Opening the same survey again by id must reach the question screen with no further
		// GetData.ashx request, as the unchanged count checks.
		d.start(ItemlistActivity.class, new Intent().putExtra("id", "102").putExtra("name", "Media survey"));
		BackEnd.until(d, new Callable<Boolean>() {
			public Boolean call() {
				return d.started.size() > asked;
			}
		});
		assertEquals(mmr.getString(R.string.ToQuestion), d.started.get(asked).getAction());
		assertEquals(fetched + 1, requests("GetData.ashx"));
	}

	@Test
	public void otherAndNoneOptionsMoveToTheEndWithTheirTexts() throws Exception {
		MMR mmr = BackEnd.login(d, "1", "demo@example.com");
		mmr.LID = "101";
		// The question reply for survey 101 is expected to yield 1; question index 3 must then
		// list codes 98 and 99 last, paired with the texts Other and None.
		assertEquals(1, BackEnd.reply(d, new API_GetQuestion(null, mmr, "101")));
		org.junit.Assert.assertArrayEquals(new String[] { "1", "2", "3", "98", "99" }, mmr.AnswerCode[3]);
		org.junit.Assert.assertArrayEquals(new String[] { "Running", "Swimming", "Cycling", "Other", "None" }, mmr.Answertext[3]);
	}
}
