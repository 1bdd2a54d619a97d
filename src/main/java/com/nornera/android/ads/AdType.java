/*
 * Enumerates ad formats, each with a lookup value and a width and height in dp; -1 (and -2 for
 * SMART_BANNER) marks a format with no fixed size. Static lookups resolve a format from a size, a
 * value string, a JSON object or an integer attribute, and parseToJSON writes the value back under
 * the "type" key. The screen-dependent methods read the display through ScreenHelper.
 * getFunctionalAdType turns SMART_BANNER into the largest fixed banner that fits, and
 * getFullscreenType picks a phone or tablet fullscreen format by orientation and pixel size.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.res.Configuration;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.models.Size;
import com.nornera.android.core.util.ScreenHelper;

import org.json.JSONException;
import org.json.JSONObject;

public enum AdType
{
    /**
     * Negative sizes are markers, not dimensions; getWidthPx and getHeightPx turn them into
     * negative pixel values.
     */
    CUSTOM("custom", -1, -1),

    NATIVE_LARGE("native_large_list", -1, -1),

    NATIVE_SMALL("native_small_list", -1, -1),

    NATIVE_OFFER("native_offer_list", -1, -1),

    DISPLAY_BANNER_SMALL("display_small", 320, 50),

    DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),

    DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),

    DISPLAY_BANNER_LARGE("display_large", 320, 100),

    DISPLAY_BANNER_TABLET("display_tablet", 728, 90),

    DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),

    DISPLAY_FULLSCREEN("display_full_screen", 320, 480),

    DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),

    DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),

    DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),

    DISPLAY_TILE("display_tile", 240, 240),

    /**
     * Its -1 by -2 size matches no other constant, and getFunctionalAdType replaces it with a
     * fixed banner chosen from the screen size.
     */
    SMART_BANNER("smart_banner", -1, -2),

    NOTIFICATION("notification_small", -1, -1);


    /**
     * Fraction of the screen height that a smart banner must stay under; on an 800 dp tall screen
     * the limit is round(0.15 * 800) = 120 dp.
     */
    private static final float SMART_BANNER_HEIGHT_THRESHOLD = 0.15f; // 15%

    private String value;
    private int width;
    private int height;

    AdType(String value, int width, int height)
    {
        this.value = value;
        this.width = width;
        this.height = height;
    }

    /**
     * Scales the dp width by the screen density and truncates toward zero, so 320 dp at density
     * 1.5 gives 480 px and 50 dp at 1.33 gives 66 px.
     */
    public int getWidthPx(Context context)
    {
        return (int) (width * ScreenHelper.getDensity(context));
    }

    public int getHeightPx(Context context)
    {
        return (int) (height * ScreenHelper.getDensity(context));
    }

    public int getWidthDp()
    {
        return width;
    }

    public int getHeightDp()
    {
        return height;
    }

    /**
     * Scans constants in declaration order and returns the first exact dp match, or null. Several
     * formats share -1 by -1, so getBySize(-1, -1) returns CUSTOM, while getBySize(320, 50)
     * returns DISPLAY_BANNER_SMALL.
     */
    public static AdType getBySize(int width, int height)
    {
        AdType result = null;
        for (AdType type : AdType.values())
        {
            if (type.equals(width, height))
            {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * Uses an exact, case-sensitive match on the value string; null or unmatched text returns
     * null.
     */
    public static AdType getByValue(String value)
    {
        AdType result = null;
        for (AdType type : AdType.values())
        {
            if (type.equals(value))
            {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * optString returns a string rather than null, so the null check does not filter a missing
     * key; any text that matches no constant's value ends as null through getByValue.
     */
    public static AdType fromJSON(JSONObject adTypeJson) throws InvalidMappingException
    {
        String type = adTypeJson.optString("type");
        return type != null ? getByValue(type) : null;
    }

    /**
     * Writes this constant's value under "type" into the given object and returns that same
     * object, or a new one when null is passed.
     */
    public JSONObject parseToJSON(JSONObject adTypeJson) throws InvalidMappingException
    {
        if (adTypeJson == null)
        {
            adTypeJson = new JSONObject();
        }

        try
        {
            adTypeJson.put("type", getValue());
        }
        catch (JSONException e)
        {
            // Rethrows the JSONException as InvalidMappingException carrying the original stack
            // trace, so callers handle a single exception type.
            InvalidMappingException ex = new InvalidMappingException(
                    "Invalid json mapping for advertisement type");
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }

        return adTypeJson;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Only SMART_BANNER is resolved; every other constant returns itself. Candidates are tried
     * from widest to narrowest, and DISPLAY_BANNER_SMALL is the fallback with no fit check. On a
     * 411 by 731 dp screen, 728, 468 and 480 all exceed 411, which gives DISPLAY_BANNER_SMALL. On
     * a 1280 by 800 dp screen, 728 fits and 90 is under 120, which gives DISPLAY_BANNER_TABLET.
     */
    public AdType getFunctionalAdType(Context context)
    {
        AdType result = this;
        if (this == SMART_BANNER)
        {
            Size adScreenSize = ScreenHelper.getScreenSizeInDp(context);
            if (isBannerFitToScreen(adScreenSize, DISPLAY_BANNER_TABLET))
            {
                result = DISPLAY_BANNER_TABLET;
            }
            else if (isBannerFitToScreen(adScreenSize, DISPLAY_BANNER_FULL_IAB))
            {
                result = DISPLAY_BANNER_FULL_IAB;
            }
            else if (isBannerFitToScreen(adScreenSize, DISPLAY_BANNER_SMALL_LANDSCAPE))
            {
                result = DISPLAY_BANNER_SMALL_LANDSCAPE;
            }
            else
            {
                result = DISPLAY_BANNER_SMALL;
            }
        }
        return result;
    }

    /**
     * @param  adScreenSize measured in dp
     * @param  adType to be checked
     * @return if ad fits to screen
     */
    private static boolean isBannerFitToScreen(Size adScreenSize, AdType adType)
    {
        // The width may equal the screen width, but the height must be strictly below the rounded
        // threshold; a 60 dp banner fails on a 400 dp tall screen, where the limit is exactly 60.
        return adType.getWidthDp() <= adScreenSize.getWidth() &&
                adType.getHeightDp() < (Math.round(SMART_BANNER_HEIGHT_THRESHOLD * adScreenSize.getHeight()));
    }

    /**
     * Any orientation other than ORIENTATION_PORTRAIT, including undefined, takes the landscape
     * branch. The tablet format is chosen only when its full pixel size fits; otherwise the phone
     * format is returned without a fit check.
     */
    public static AdType getFullscreenType(Context context, int orientation)
    {
        AdType result;

        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            result = isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET)
                    ? DISPLAY_FULLSCREEN_TABLET : DISPLAY_FULLSCREEN;
        }
        else
        {
            result = isFullScreenAdFitToDisplay(context, DISPLAY_FULLSCREEN_TABLET_LANDSCAPE)
                    ? DISPLAY_FULLSCREEN_TABLET_LANDSCAPE : DISPLAY_FULLSCREEN_LANDSCAPE;
        }

        return result;
    }

    /**
     * @param  context of the caller
     * @param  adType to be checked
     * @return if ad fits to screen
     */
    private static boolean isFullScreenAdFitToDisplay(Context context, AdType adType)
    {
        // Compares in pixels, with both sides scaled by the same density. At density 2.0 the
        // portrait tablet format needs 1536 by 2048 px, so a 1080 by 1920 px screen falls back to
        // DISPLAY_FULLSCREEN.
        Size adScreenSize = ScreenHelper.getScreenSizeInPx(context);
        return adType.getWidthPx(context) <= adScreenSize.getWidth() &&
                adType.getHeightPx(context) <= adScreenSize.getHeight();
    }

    /**
     * SMART_BANNER counts as display, while CUSTOM, the native formats and NOTIFICATION do not.
     */
    public boolean isDisplay()
    {
        switch (this)
        {
            case DISPLAY_TILE:
            case DISPLAY_BANNER_FULL_IAB:
            case DISPLAY_BANNER_SMALL:
            case DISPLAY_BANNER_SMALL_LANDSCAPE:
            case DISPLAY_BANNER_LARGE:
            case DISPLAY_BANNER_MEDIUM_RECTANGLE:
            case DISPLAY_BANNER_TABLET:
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
            case SMART_BANNER:
                return true;
            default:
                return false;
        }
    }

    public boolean isNative()
    {
        switch (this)
        {
            case NATIVE_OFFER:
            case NATIVE_LARGE:
            case NATIVE_SMALL:
                return true;
            default:
                return false;
        }
    }

    public boolean isFullScreen()
    {
        switch (this)
        {
            case DISPLAY_FULLSCREEN:
            case DISPLAY_FULLSCREEN_LANDSCAPE:
            case DISPLAY_FULLSCREEN_TABLET:
            case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
                return true;
            default:
                return false;
        }
    }

    public boolean isNotification()
    {
        switch (this)
        {
            case NOTIFICATION:
                return true;
            default:
                return false;
        }
    }

    public boolean isCustom()
    {
        switch (this)
        {
            case CUSTOM:
                return true;
            default:
                return false;
        }
    }

    /**
     * These overloads serve getBySize and getByValue and do not override Object.equals.
     */
    private boolean equals(int width, int height)
    {
        return getWidthDp() == width && getHeightDp() == height;
    }

    private boolean equals(String value)
    {
        return getValue().equals(value);
    }

    /**
     * Joins the value and the dp size, giving for example display_small_320x50, or
     * smart_banner_-1x-2 for the marker sizes.
     */
    @Override
    public String toString()
    {
        return this.value + "_" + getWidthDp() + "x" + getHeightDp();
    }

    /**
     * Maps an integer attribute to a constant. NOTIFICATION has no case here, and any unlisted
     * integer returns null.
     */
    public static AdType getByAttr(int value)
    {
        AdType result;
        switch (value)
        {
            case 0x000:
                result = SMART_BANNER;
                break;
            case 0x064:
                result = NATIVE_SMALL;
                break;
            case 0x065:
                result = NATIVE_LARGE;
                break;
            case 0x066:
                result = NATIVE_OFFER;
                break;
            case 0x0C8:
                result = DISPLAY_BANNER_SMALL;
                break;
            case 0x0C9:
                result = DISPLAY_BANNER_SMALL_LANDSCAPE;
                break;
            case 0x0CA:
                result = DISPLAY_BANNER_LARGE;
                break;
            case 0x0CB:
                result = DISPLAY_BANNER_FULL_IAB;
                break;
            case 0x0CC:
                result = DISPLAY_BANNER_MEDIUM_RECTANGLE;
                break;
            case 0x0CD:
                result = DISPLAY_BANNER_TABLET;
                break;
            case 0x0CE:
                result = DISPLAY_TILE;
                break;
            case 0x12C:
                result = DISPLAY_FULLSCREEN;
                break;
            case 0x12D:
                result = DISPLAY_FULLSCREEN_LANDSCAPE;
                break;
            case 0x12E:
                result = DISPLAY_FULLSCREEN_TABLET;
                break;
            case 0x12F:
                result = DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
                break;
            case 0x191:
                result = CUSTOM;
                break;
            default:
                result = null;
        }
        return result;
    }
}
