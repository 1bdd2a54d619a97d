package com.nornera.android.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the views the sdk shows ads in.
 */
public class EnhancedView extends FrameLayout
{

  public EnhancedView(Context context)
  {
    super(context);
  }

  public EnhancedView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
}
