/*
 * Banner view that inflates its content layout and owns an AdController. The controller's
 * callbacks bind the loaded ad into the content view and relay readiness, errors and clicks to the
 * optional AdViewListener. The type, set from a layout attribute or setType, decides both the size
 * onMeasure forces and the ad type loadAd requests. Each is resolved through getFunctionalAdType
 * for the current context.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdController;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.views.EnhancedView;

/**
 * A banner: loads an ad for an {@link AdRequest} and shows it, sized by its {@link AdType}
 * (SMART_BANNER, the default, takes the largest banner that fits the screen). Its
 * {@link AdViewListener} hears when the ad is ready, fails, or a click leaves the app.
 */
public class AdView extends EnhancedView
{
  private AdType mType = AdType.SMART_BANNER;
  private AdViewListener mListener;
  private final AdContentView mContentView;
  private final AdController mController;

  public AdView( Context context )
  {
    this( context, null );
  }

  public AdView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    // A layout may set the type with the adType attribute; without it the banner stays a smart banner.
    TypedArray attributes = context.obtainStyledAttributes( attrs, R.styleable.AdView );
    mType = AdType.getByAttr( attributes.getInt( R.styleable.AdView_adType, 0x000 ) );
    // The platform pools TypedArrays, so this one must be recycled once read.
    attributes.recycle();
    LayoutInflater.from( context ).inflate( R.layout.ads_view, this, true );
    mContentView = findViewById( R.id.ads_content );
    mController = new AdController( context, new AdController.Listener()
    {
      @Override
      public void onAdLoaded( Advertisement ad )
      {
        // Binding happens when the ad arrives; the app hears of readiness only through onReady.
        mContentView.bindAd( mController );
      }

      @Override
      public void onAdFailed( AdError error )
      {
        // Load failures take the same onError path, so the app sees them as onAdError.
        onError( error );
      }

      @Override
      public void onReady()
      {
        if ( mListener != null )
        {
          mListener.onAdViewReady( AdView.this );
        }
      }

      @Override
      public void onError( AdError error )
      {
        if ( mListener != null )
        {
          mListener.onAdError( AdView.this, error );
        }
      }

      @Override
      public void onClick()
      {
        if ( mListener != null )
        {
          mListener.onAdLeftApplication( AdView.this );
        }
      }
    } );
  }

  public AdType getType()
  {
    return mType;
  }

  public void setType( AdType type )
  {
    mType = type;
    // Forces a new measure with the new type's size; an ad already loaded is not requested again.
    requestLayout();
  }

  public void setAdListener( AdViewListener listener )
  {
    mListener = listener;
  }

  /**
   * Loads an ad for the request and shows it when it arrives.
   */
  public void loadAd( AdRequest adRequest )
  {
    // The type is resolved now, so a later setType changes the size but not this request.
    mController.loadAd( adRequest, mType.getFunctionalAdType( getContext() ) );
  }

  @Override
  protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
  {
    // Types without a fixed size keep the size the layout gives.
    AdType type = mType.getFunctionalAdType( getContext() );
    if ( type.getWidthDp() > 0 )
    {
      // An exact spec makes super.onMeasure size the banner to the type's pixel width, whatever
      // the parent offers.
      widthMeasureSpec = MeasureSpec.makeMeasureSpec( type.getWidthPx( getContext() ), MeasureSpec.EXACTLY );
    }
    if ( type.getHeightDp() > 0 )
    {
      heightMeasureSpec = MeasureSpec.makeMeasureSpec( type.getHeightPx( getContext() ), MeasureSpec.EXACTLY );
    }
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );
  }
}
