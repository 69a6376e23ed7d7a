/*
 * Shows a Yes/No question and passes the user's choice to a thread blocked in getAnswer, using
 * answerReady with wait and notifyAll so that a new answer is stored only after the previous one
 * has been read.
 */
package com.evveno.redbird;

import java.io.IOException;
import ui.ThinletHelper;

public class ConfirmQuestionYesNoDialog extends SCPThinDialog {
	private Object iconLabel = null;
	private Object yesButton = null;
	private Object noButton = null;
	private Object questionText = null;
	private String question = null;
	public final static int YES = 0;
	public final static int NO = 1;
	/**
	 * Starts as NO, so a button name that matches neither choice reads as false.
	 */
	private int answer = NO;
	/**
	 * True while no unread answer is pending.
	 */
	private boolean answerReady = true;

	public ConfirmQuestionYesNoDialog(ThinletHelper thinlet, String question) {
		super(thinlet, false, "ConfirmQuestionYesNoDialog.xml", "ConfirmQuestionYesNoDialog");
		this.question = question;
	}

	@Override
	public void show() throws IOException {
		super.show();
		thinlet.setString(questionText, "text", question);
	}

	@Override
	public void lookUpXMLCompNodes() {
		iconLabel = thinlet.find(dialog, "iconLabel");
		questionText = thinlet.find(dialog, "txta_QUESTION");
		yesButton = thinlet.find(dialog, "btn_YES");
		noButton = thinlet.find(dialog, "btn_NO");
	}

	@Override
	public void setActionHandlers() {
		thinlet.setMethod(yesButton, "action", "closeOK(this.name)", dialog, this);
		thinlet.setMethod(noButton, "action", "closeOK(this.name)", dialog, this);
		thinlet.setIcon(iconLabel, "icon", thinlet.getIcon("/images/question_32x32.png", true));
		thinlet.setIcon(dialog, "icon", thinlet.getIcon("/images/question_16x16.png", true));
	}

	/**
	 * Waits until any earlier answer has been read, stores YES or NO from the button name, closes
	 * the dialog and wakes getAnswer.
	 */
	public synchronized void closeOK(String buttonName) {
		while (!answerReady) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}

		answerReady = false;

		if ("btn_YES".equals(buttonName)) {
			answer = YES;
		} else if ("btn_NO".equals(buttonName)) {
			answer = NO;
		}

		close();

		notifyAll();
	}

	/**
	 * Blocks, ignoring interrupts, until closeOK stores an answer, marks it as read, and returns
	 * true only for YES.
	 */
	public synchronized boolean getAnswer() {
		while (answerReady) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		answerReady = true;
		notifyAll();
		return answer == YES ? true : false;
	}
}
