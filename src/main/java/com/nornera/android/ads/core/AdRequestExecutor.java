/*
 * Hands a task's context, request and answerListener to AdRequests.fetchAd; that listener then
 * parses the answer and calls the task back.
 */
package com.nornera.android.ads.core;

/**
 * Runs ad request tasks: each task's request goes to the ad server through
 * {@link AdRequests#fetchAd}, and the task hears the answer.
 */
public final class AdRequestExecutor {

  private AdRequestExecutor() {
  }

  /**
   * Sends the task's request in the background. The task's callbacks come on the main thread.
   */
  public static void execute(AdRequestTask<?, ?> task) {
    AdRequests.fetchAd(task.context, task.request, task.answerListener);
  }
}
