package com.brivevik.mydialogint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;


/** The rules of MMR that the answer and upload jobs rest on. */
public class MMRTest extends AppTest {

	MMR mmr = (MMR) d.app();

	@Test
	public void formatSplitsOnTheLiteralSeparatorAndDropsTrailingEmpties() {
		assertArrayEquals(new String[] { "12~a.jpg~", "15~b.mp4~" }, mmr.format("12~a.jpg~|15~b.mp4~|", '|'));
		assertArrayEquals(new String[] { "1", "", "3" }, mmr.format("1~~3~~", '~'));
		assertArrayEquals(new String[0], mmr.format(null, '|'));
		assertArrayEquals(new String[0], mmr.format("", '|'));
	}

	@Test
	public void replaceIsLiteral() {
		assertEquals("k2|", mmr.replace("k1|", "", "k1|k2|"));
		assertEquals("a.b|", mmr.replace("a|", "", "a.b|"));
	}

	@Test
	public void answerSetIsSavedReloadedMarkedSentAndRemoved() {
		mmr.FullAnswer = "1:x|";
		mmr.LID = "101";
		mmr.time = "t0";
		mmr.endstr = "t1";
		mmr.DF = "5~a.jpg~|";
		String key = mmr.getDateString();
		mmr.DNA += key + "|";
		mmr.Savedata(mmr, key);
		mmr.SaveDNA(mmr);
		mmr.FullAnswer = mmr.LID = mmr.time = mmr.endstr = mmr.DF = mmr.DNA = "";

		mmr.GetDNA(mmr);
		assertArrayEquals(new String[] { key }, mmr.format(mmr.DNA, '|'));
		mmr.Getdata(mmr, key);
		assertEquals("1:x|", mmr.FullAnswer);
		assertEquals("101", mmr.LID);
		assertEquals("t0", mmr.time);
		assertEquals("t1", mmr.endstr);
		assertEquals("5~a.jpg~|", mmr.DF);

		mmr.FullAnswer = "77";
		mmr.SaveAnswer(mmr, key);
		mmr.FullAnswer = "";
		mmr.Getdata(mmr, key);
		assertEquals("77", mmr.FullAnswer);

		mmr.RemoveData(mmr, key);
		mmr.Getdata(mmr, key);
		assertEquals("", mmr.FullAnswer);
		assertEquals("", mmr.DF);
	}

	@Test
	public void fullAnswerSkipsUnansweredQuestionsAndTheBackEndStoresIt() throws Exception {
		mmr.getFullAnswer();
		assertEquals("", mmr.FullAnswer);
		mmr.QuestionID = new String[] { "1", "2", "3", "4" };
		mmr.Answer = new String[] { "Ann", null, "", "2~98^Golf~" };
		mmr.AnswerDate = "2026-12-17 09:00:00";
		mmr.getFullAnswer();
		assertEquals("1:Ann|4:2~98^Golf~|", mmr.FullAnswer);
		assertEquals("2026-12-17 09:00:00", mmr.time);

		mmr.getSharedPreferences(mmr.getString(R.string.app_name), 0).edit().putString("UserID", "1").commit();
		final int[] got = { 0 };
		new API_UploadAnswer(new Handler() {
			public void handleMessage(Message m) {
				got[0] = m.getData().getInt("msg");
			}
		}, mmr, mmr.FullAnswer, "101", mmr.time, mmr.endstr).start();
		for (int i = 0; i < 100 && got[0] == 0; i++) {
			d.settle(50);
		}
		assertEquals(1000, got[0]);
		File stored = new File("target/test-server/answers/" + mmr.FullID + "/answers.tsv");
		assertEquals("1\tAnn\n4\t2~98^Golf~\n", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
		assertTrue(mmr.FullAnswer.matches("\\d+"));
	}
}
