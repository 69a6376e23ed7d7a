/*
 * Shows a question with Yes, No, No to all and Yes to all buttons, and hands the chosen answer
 * from the thread running the button action to a thread waiting in getAnswer. The two synchronized
 * methods pass one answer at a time through the answer field, using answerReady with wait and
 * notifyAll as a one-slot handshake.
 */
package com.evveno.redbird;

import java.io.IOException;
import ui.ThinletHelper;

public class ConfirmQuestionDialog
  extends SCPThinDialog
{
  private Object iconLabel = null;
  private Object yesButton = null;
  private Object noButton = null;
  private Object noAllButton = null;
  private Object yesAllButton = null;
  private Object questionText = null;
  private String question = null;
  /**
   * Answer codes returned by getAnswer.
   */
  public final static int YES = 0;
  public final static int NO = 1;
  public final static int NO_ALL = 2;
  public final static int YES_ALL = 3;
  private int answer = YES;
  /**
   * True when no unread answer is pending: closeOK waits for it to be true and clears it, and
   * getAnswer waits for it to be false and sets it again.
   */
  private boolean answerReady = true;

  public ConfirmQuestionDialog(ThinletHelper thinlet, String question)
  {
    super(thinlet, false, "ConfirmQuestionDialog.xml", "ConfirmQuestionDialog");
    this.question = question;
  }

  public void show()
    throws IOException
  {
    super.show();

    thinlet.setString(questionText, "text", question);
  }

  public void lookUpXMLCompNodes()
  {
    iconLabel = thinlet.find(dialog, "iconLabel");
    questionText = thinlet.find(dialog, "txta_QUESTION");
    yesButton = thinlet.find(dialog, "btn_YES");
    noButton = thinlet.find(dialog, "btn_NO");
    noAllButton = thinlet.find(dialog, "btn_NO_ALL");
    yesAllButton = thinlet.find(dialog, "btn_YES_ALL");
  }

  public void setActionHandlers()
  {
    thinlet.setMethod(yesButton, "action", "closeOK(this.name)", dialog, this);
    thinlet.setMethod(noButton, "action", "closeOK(this.name)", dialog, this);
    thinlet.setMethod(noAllButton, "action", "closeOK(this.name)", dialog, this);
    thinlet.setMethod(yesAllButton, "action", "closeOK(this.name)", dialog, this);

    thinlet.setIcon(iconLabel, "icon",
      thinlet.getIcon("/images/question_32x32.png", true));

    thinlet.setIcon(dialog, "icon",
      thinlet.getIcon("/images/question_16x16.png", true));
  }

  /**
   * Maps the pressed button's name to an answer code. A name that matches none leaves the previous
   * answer, which starts as YES. Interrupts are ignored and the wait continues.
   */
  public synchronized void closeOK(String buttonName)
  {
    while (!answerReady)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
      }
    }

    answerReady = false;

    if ("btn_YES".equals(buttonName))
    {
      answer = YES;
    }
    else if ("btn_NO".equals(buttonName))
    {
      answer = NO;
    }
    else if ("btn_NO_ALL".equals(buttonName))
    {
      answer = NO_ALL;
    }
    else if ("btn_YES_ALL".equals(buttonName))
    {
      answer = YES_ALL;
    }

    close();

    notifyAll();
  }

  /**
   * Blocks until closeOK has stored an answer, so it must not run on the thread that delivers the
   * button action. It then marks the answer as read and wakes any closeOK waiting to store the
   * next one.
   */
  public synchronized int getAnswer()
  {
    while (answerReady)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
      }
    }
    answerReady = true;
    notifyAll();
    return answer;
  }
}
