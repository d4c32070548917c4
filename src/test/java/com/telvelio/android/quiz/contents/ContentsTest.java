/*
 * Checks the contents XML reader on small documents, each parsed by a fresh Contents, then drives
 * the ContentsManager singleton: a localized load, then its normal, retry and random-N modes,
 * where each reset chooses the questions that the following getNext and setResult calls walk
 * through.
 */
package com.telvelio.android.quiz.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvelio.android.quiz.contents.Result.ResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

	private static Contents parse(String xml) throws ContentsException {
		Contents contents = new Contents();
		contents.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return contents;
	}

	private static String question(String inner) {
		return "<question><question.text>Q</question.text>" + inner + "</question>";
	}

	@Test
	public void contentsTagNeedsAVersion() {
		try {
			// Reaching fail() means no exception was thrown for the missing version.
			parse("<contents><category/></contents>");
			fail();
		} catch (ContentsException e) {
			assertEquals(ContentsException.ErrorCode.E_INVALID_CONTENTS_VERSION, e.getCode());
		}
	}

	@Test
	public void questionsTakeTheCategoryTimeUnlessTheyGiveALimit() throws Exception {
		Contents c = parse("<contents version='2' random='false'><category title='C' time='7'>"
				+ question("<question.correct_options><question.correct_option>QUERY:a</question.correct_option>"
						+ "<question.correct_option>COMMENT:c</question.correct_option></question.correct_options>"
						+ "<option>a</option><option>b</option>")
				+ question("<question.limit>1</question.limit><option>x</option><option>y</option>")
				+ "</category></contents>");
		assertEquals("2", c.getVersion());
		Question first = c.getCategorys(0).getQuestions().get(0);
		Question second = c.getCategorys(0).getQuestions().get(1);
		// The first question takes the category's 7; the second sets its own limit of 1 and is
		// expected to report no time limit.
		assertEquals(7, first.getLimitSec());
		assertTrue(first.HasTimeLimits());
		assertFalse(second.HasTimeLimits());
		// Prefixes stay on the stored options; getCorrect strips QUERY:, getComment keeps
		// COMMENT:, and a question with no correct options has a null comment.
		assertEquals(Arrays.asList("QUERY:a", "COMMENT:c"), first.getCorrectOptions());
		assertEquals("COMMENT:c", first.getComment());
		assertNull(second.getComment());
		assertEquals("a", first.getCorrect());
		// Numbering starts at 1 in document order.
		assertEquals(2, second.getNo());
	}

	@Test
	public void wildcardsTakeOtherQuestionsOptions() throws Exception {
		Contents c = parse("<contents version='1' random='false'><category>"
				+ question("<option>a</option><option>*</option><option>*</option>")
				+ question("<option>b</option><option>A</option><option>c</option>")
				+ "</category></contents>");
		Set<String> filled = new HashSet<String>();
		// The second question offers b, A and c; the two wildcards must become exactly b and c, so
		// A, equal to a apart from case, is never taken.
		for (Question.AnswerOption o : c.getCategorys(0).getQuestions().get(0).getOptions()) filled.add(o.Value);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), filled);

		// With no other option to take, the wildcard stays as it is.
		c = parse("<contents version='1'><category>" + question("<option>a</option><option>*</option>")
				+ "</category></contents>");
		assertEquals("*", c.getCategorys(0).getQuestions().get(0).getOptions().get(1).Value);
	}

	@Test
	public void localizedContentsArePreferredAndTheirBomSkipped() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("xx"));
		try {
			ContentsManager cm = ContentsManager.getInstance();
			cm.load(RuntimeEnvironment.getApplication().getResources(), "contents.xml");
			assertEquals("xx-1", cm.getVersion());
		} finally {
			// Restored in finally so that a failed assertion can't leave the xx locale to later
			// tests.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void modesCountTheirOwnQuestions() throws Exception {
		ContentsManager cm = ContentsManager.getInstance();
		// Uses the category the singleton already holds; the checks below need 9 to 12 questions
		// in it.
		int count = cm.getCurrentCategory().getQuestionsCount();
		cm.resetNormal();
		for (int i = 0; i < count; i++) {
			cm.getNext();
			if (i < 2) assertFalse(cm.isPerfect());
			// Wrong where i % 4 == 0: with 9 to 12 questions that is i = 0, 4 and 8, three wrong;
			// times of 100 each sum to count × 100.
			cm.setResult(new Result("x", "y", i % 4 == 0 ? ResultType.Wrong : ResultType.Correct, 100, false));
		}
		assertNull(cm.getNext());
		assertFalse(cm.isCanceled());
		assertEquals(3, cm.getWrongCount());
		assertEquals(count * 100, cm.getTime());

		// Retry keeps the three wrong questions, so the third getNext gives index 8, the last one;
		// with no retry answer yet the run is not perfect.
		cm.resetRetry();
		assertEquals(3, cm.getQuestionsCount());
		assertEquals(cm.getCurrentCategory().getQuestions().get(8), next(cm, 3));
		assertTrue(cm.isLast());
		assertFalse(cm.isPerfect());

		// One correct answer out of ten counts as canceled, and the rate divides by all ten
		// questions: 1 / 10 = 0.1.
		cm.resetRandomN(10);
		assertEquals(10, cm.getQuestionsCount());
		cm.getNext();
		cm.setResult(new Result("a", "a", ResultType.Correct, 0, false));
		assertTrue(cm.isCanceled());
		assertEquals(0.1, cm.getAccuracyRate(), 1e-9);
	}

	/**
	 * Returns the question from the last of the given number of getNext calls, or null when times
	 * is 0.
	 */
	private static Question next(ContentsManager cm, int times) throws Exception {
		Question q = null;
		for (int i = 0; i < times; i++) q = cm.getNext();
		return q;
	}
}
