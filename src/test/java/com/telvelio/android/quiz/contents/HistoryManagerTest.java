/*
 * Checks the HistoryManager singleton's cap, totals and two sort orders, clearing its shared list
 * first in each test.
 */
package com.telvelio.android.quiz.contents;

import static org.junit.Assert.assertEquals;

import com.telvelio.android.quiz.contents.ContentsManager.MODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

	@Test
	public void keepsTheNewestHundred() {
		HistoryManager mgr = HistoryManager.getInstance();
		mgr.getHistories().clear();
		// MAX_HIST + 1 entries go in; the newest sits at index 0 and the oldest, time 0, is
		// dropped.
		for (int i = 0; i <= HistoryManager.MAX_HIST; i++) mgr.addHistory(MODE.FULL, 10, i % 10, i);
		assertEquals(HistoryManager.MAX_HIST, mgr.getHistories().size());
		assertEquals(HistoryManager.MAX_HIST, mgr.getHistories().get(0).mTime);
		assertEquals(1, mgr.getHistories().get(HistoryManager.MAX_HIST - 1).mTime);
	}

	@Test
	public void sortsByModeThenRateThenTimeAndBackByDate() {
		HistoryManager mgr = HistoryManager.getInstance();
		mgr.getHistories().clear();
		// With no entries the total rate is 0, not a division by zero.
		mgr.calcTotal();
		assertEquals(0.0, mgr.getTotalAccuracyRate(), 0);
		mgr.addHistory(MODE.FULL, 10, 9, 300);
		mgr.addHistory(MODE.FULL, 10, 9, 200);
		mgr.addHistory(MODE.FULL, 10, 5, 100);
		mgr.addHistory(MODE.RETRY, 4, 4, 100);
		ArrayList<HistoryManager.History> h = mgr.getHistories();
		for (int i = 0; i < h.size(); i++) h.get(i).mDate = new Date(1000000 - i);
		mgr.calcTotal();
		// 10+10+10+4 = 34 questions and 1+1+5+0 = 7 wrong, so 27 correct and a rate of 27/34.
		assertEquals(34, mgr.getTotalQuestionCount());
		assertEquals(7, mgr.getTotalWrongCount());
		assertEquals(27 / 34.0, mgr.getTotalAccuracyRate(), 1e-9);

		// FULL before RETRY, higher rate first, then shorter time: 200 before 300 at 9/10.
		mgr.sort();
		assertEquals(200, h.get(0).mTime);
		assertEquals(300, h.get(1).mTime);
		assertEquals(5, h.get(2).mCorrectCount);
		assertEquals(MODE.RETRY, h.get(3).mMode);
		// The next call sorts by date, newest first, as the dates were written.
		mgr.sort();
		assertEquals(MODE.RETRY, h.get(0).mMode);
		assertEquals(5, h.get(1).mCorrectCount);
		assertEquals(300, h.get(3).mTime);
	}
}
