/*
 * Subclasses override only the callbacks they need. The message arguments carry the toString of
 * the exception from the failed request.
 */
package com.revmob;

/**
 * Callbacks of a RevMob session and of its ads. They arrive on the UI thread; each does nothing
 * unless overridden.
 */
public abstract class RevMobAdsListener
{
  public void onRevMobSessionStarted() {}
  
  public void onRevMobSessionNotStarted(String message) {}
  
  public void onRevMobAdReceived() {}
  
  public void onRevMobAdNotReceived(String message) {}
  
  public void onRevMobAdClicked() {}
  
  public void onRevMobAdDisplayed() {}
  
  public void onRevMobAdDismissed() {}
}
