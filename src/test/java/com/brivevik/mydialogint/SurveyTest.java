/*
 * Drives the app through its surveys with scripted user steps and checks the answers it stores for
 * upload. Each answer is expected as a line of question number, a tab and the answer, with items
 * ending in "~". firstQuestions opens survey 101 and answers its opening questions, so later tests
 * start from the same point. Media survey 102 covers playing and replaying media, and
 * toMediaAnswer reaches the upload screens through failed and offline uploads.
 */
package com.brivevik.mydialogint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RadioButton;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;


/** J11-J16: answering the surveys and uploading them. */
public class SurveyTest extends AppTest {

	String title() {
		// The "" + turns the title into a String for assertEquals; a null title becomes "null".
		return "" + shadowOf((AlertDialog) d.dialog()).getTitle();
	}

	/**
	 * Pressing Next before answering must bring up the prompt; the exercise answer ("Yes" or "No")
	 * picks the path the later questions take.
	 */
	void firstQuestions(String exercise) throws Exception {
		BackEnd.openSurvey(d, "101", "Daily survey");
		BackEnd.until(d, QuestionActivity.class);
		BackEnd.steps(d, "tap Next");
		assertEquals("Please answer the question", BackEnd.dialog(d));
		BackEnd.steps(d, "tap OK", "type 1000 Ann", "tap Next", "type 2000 30", "tap Next", "tap " + exercise, "tap Next");
	}

	@Test
	public void everyQuestionKindStoresItsAnswer() throws Exception {
		firstQuestions("Yes");
		BackEnd.steps(d, "tap Next");
		assertEquals("Please answer the question", BackEnd.dialog(d));
		BackEnd.steps(d, "tap OK", "tap Running", "tap Swimming", "tap Cycling", "tap Next");
		// Three choices on a question that allows two raise this dialog title.
		assertEquals("You can choose at most 2", title());
		// Tapping Swimming and Cycling again leaves only Running; Other opens a dialog for "Golf",
		// giving the expected row 4, 1~98^Golf~.
		BackEnd.steps(d, "tap OK", "tap Swimming", "tap Cycling", "tap Other", "type dialog_name_edit Golf", "tap OK", "tap Next",
				"tap Next", "tap Next",
				"seek aseek_SeekBar 70", "tap Next",
				"seek aseek_SeekBar#1 20", "seek aseek_SeekBar#2 100", "tap Next",
				"tap arate_LinearLayout_box3", "tap Next",
				"tap arate_LinearLayout_box11", "tap Next",
				"tap Apple", "tap Next");
		assertEquals("Please choose at least 2", title());
		BackEnd.steps(d, "tap OK", "tap Cherry", "tap Next",
				"tap arate_LinearLayout_box2", "tap arate_LinearLayout_box4#2", "tap Next",
				"tap asort_Button_number", "tap 3", "tap Next",
				"tap Next",
				"tap moptions_TextView_text2", "tap Weekly", "tap moptions_TextView_text2#2", "tap Daily", "tap Next",
				"touch adart_ImageView_dart 30 40", "wait 300", "touch adart_ImageView_dart 70 60", "wait 300",
				"touch achoose_ImageView_image2 50 50", "wait 300", "touch achoose_ImageView_image4 50 50", "wait 300",
				"tap Next", "scan 4710088412345", "tap Next",
				"tap Start", "wait 1100", "tap Stop", "tap Start", "wait 1100", "tap Stop", "tap Next",
				"tap Yes", "tap Next");
		BackEnd.until(d, UploadSActivity.class);
		String a = BackEnd.answers(1);
		// Answers that never vary are matched as whole literal lines.
		for (String row : new String[] { "1\tAnn\n", "2\t30\n", "3\t1~\n", "4\t1~98^Golf~\n", "7\t1^7~\n", "8\t1^1~2^7~\n",
				"9\t1^3~\n", "20\t1^11~\n", "21\t1~3~\n", "16\t4710088412345\n", "11\t3~2~1~\n", "13\t1^12~2^11~\n", "18\t1~\n" }) {
			assertTrue(row + " in " + a, a.contains(row));
		}
		// Timestamps, touch times and stopwatch readings vary, so these rows are patterns; two
		// 1100 ms stopwatch runs may read 00:00:01 or 00:00:02.
		for (String row : new String[] { "10\t1\\^2~2\\^4~", "12\t\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d", "14\t1\\^1\\(30,60\\)\\d+~2\\^2\\(70,40\\)\\d+~",
				"15\t1\\^1\\(22\\)\\d+~2\\^2\\(24\\)\\d+~", "17\t1\\^00:00:0[12]~2\\^00:00:0[12]~" }) {
			// (?s) lets .* cross lines, and the \n on both sides makes each pattern match a whole
			// line.
			assertTrue(row + " in " + a, a.matches("(?s).*\\n" + row + "\\n.*"));
		}
		// No line may start with 5, 6 or 19 on this path.
		assertTrue(!a.contains("\n5\t") && !a.contains("\n6\t") && !a.contains("\n19\t"));
	}

	@Test
	public void answerGroupSkipsTheQuestionsItNames() throws Exception {
		firstQuestions("No");
		// Answering "No" must land straight on the scales question.
		assertEquals("Some scales follow.", ((MMR) d.app()).Questionstext[((MMR) d.app()).step]);
	}

	@Test
	public void randomOrderShufflesTheOptions() throws Exception {
		firstQuestions("No");
		MMR mmr = (MMR) d.app();
		Set<String> firsts = new HashSet<String>();
		// Up to 30 redraws, stopping once two different first options have been seen.
		for (int i = 0; i < 30 && firsts.size() < 2; i++) {
			// Step is reset to 19 each time so the private reflash redraws the same question.
			mmr.step = 19;
			java.lang.reflect.Method reflash = QuestionActivity.class.getDeclaredMethod("reflash");
			reflash.setAccessible(true);
			reflash.invoke(d.current());
			// The first child of the radio group holding view 20000 is the option shown first.
			firsts.add(((RadioButton) ((android.widget.RadioGroup) d.view("20000").getParent()).getChildAt(0)).getText().toString());
		}
		assertEquals(2, firsts.size());
	}

	@Test
	public void mediaQuestionsPlayAndAMediaAnswerIsUploadedWithTheAnswers() throws Exception {
		BackEnd.toMediaAnswer(d);
		MMR mmr = (MMR) d.app();
		assertTrue(new java.io.File(mmr.ALBUM_PATH2, "clip.mp4").isFile());
		BackEnd.steps(d, "tap Text", "type EditText_textview_text A good day.", "tap Next");
		BackEnd.until(d, UploadSActivity.class);
		// The media question's answer is stored as row 34 with value 0.
		assertEquals("34\t0~\n", BackEnd.answers(1));
		// The list is compared in order, so the stored files must come back sorted like this.
		assertEquals(java.util.Arrays.asList("34.txt", "answers.tsv", "set.tsv"), BackEnd.stored("answers/1"));
	}

	@Test
	public void soundReplaysAndAMissingSoundStillLetsTheUserOn() throws Exception {
		BackEnd.openSurvey(d, "102", "Media survey");
		BackEnd.until(d, BVDVideoplay.class);
		BackEnd.steps(d, "wait 2300", "tap Button_question_next", "wait 2300", "tap Button_question_next", "wait 2300");
		// Alpha 1 marks the replay button as usable; it drops to 0 while the sound replays.
		assertEquals(1f, d.view("imageview_reply").getAlpha(), 0);
		BackEnd.steps(d, "tap imageview_reply", "wait 300");
		assertEquals(0f, d.view("imageview_reply").getAlpha(), 0);
		BackEnd.steps(d, "wait 2300");
		assertEquals(1f, d.view("imageview_reply").getAlpha(), 0);

		BackEnd.openSurvey(d, "102", "Media survey");
		BackEnd.until(d, BVDVideoplay.class);
		// The sound file is removed before it plays; the user must still reach the text question.
		new java.io.File(((MMR) d.app()).ALBUM_PATH2, "sound.wav").delete();
		BackEnd.steps(d, "wait 2300", "tap Button_question_next", "wait 2300", "tap Button_question_next", "wait 300", "tap Button_question_next");
		BackEnd.until(d, QuestionActivity.class);
		assertEquals("Tell us about your day.", ((MMR) d.app()).Questionstext[((MMR) d.app()).step]);
	}

	@Test
	public void refusedUploadAndNoWifiOfferSavingForLater() throws Exception {
		BackEnd.toMediaAnswer(d);
		MMR mmr = (MMR) d.app();
		// With the back end down, Skip leads to the failed-upload screen; retrying once it is back
		// stores row 34 with value 4.
		server.stop();
		BackEnd.steps(d, "tap Skip");
		BackEnd.until(d, UploadUSActivity.class);
		server.start();
		BackEnd.steps(d, "tap Button_uploadus_upload");
		BackEnd.until(d, UploadSActivity.class);
		assertEquals("34\t4~\n", BackEnd.answers(1));

		BackEnd.toMediaAnswer(d);
		server.stop();
		BackEnd.steps(d, "tap Skip");
		BackEnd.until(d, UploadUSActivity.class);
		BackEnd.steps(d, "tap Button_uploadus_save");
		BackEnd.until(d, ItemlistActivity.class);
		// Saving for later leaves exactly one entry in DNA when split on '|'.
		assertEquals(1, mmr.format(mmr.DNA, '|').length);
		server.start();

		BackEnd.toMediaAnswer(d);
		// Without Wi-Fi the app offers its own upload screen; this is the second stored answer
		// set.
		BackEnd.steps(d, "wifi off", "tap Skip");
		BackEnd.until(d, NoWifiActivity.class);
		BackEnd.steps(d, "tap Button_nowifi_upload");
		BackEnd.until(d, UploadSActivity.class);
		assertEquals("34\t4~\n", BackEnd.answers(2));
	}
}
