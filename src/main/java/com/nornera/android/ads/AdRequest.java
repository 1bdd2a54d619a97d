/*
 * Holds the optional targeting and configuration values for one ad request, set through setters
 * that each return the same instance so calls can be chained. Keyword and tag sets are created on
 * the first non-empty add, so their getters return null until then. A set passed to setKeywords or
 * setTags replaces the current one, and later adds go into that set. The child-directed flag has
 * three states and starts unspecified, and equals, hashCode and toString all cover the same eleven
 * fields.
 */
package com.nornera.android.ads;

import android.text.TextUtils;

import com.nornera.android.ads.profile.UserProfile;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class AdRequest
{
    /**
     * Values stored in mTaggedForChildren and returned by getTaggedForChildren;
     * setTaggedForChildren can only produce the true and false values.
     */
    public static final int TAGGED_CHILDREN_FALSE = 0;
    public static final int TAGGED_CHILDREN_TRUE = 1;
    public static final int TAGGED_CHILDREN_UNSPECIFIED = -1;

    private UserProfile mUserProfile;
    private Set<String> mTags;
    private Locale mLocale;
    private Set<String> mKeywords;
    private String mRequestAgent;
    private String mQuery;
    /**
     * Stays unspecified until setTaggedForChildren is called; after that it only moves between
     * true and false and cannot return to unspecified.
     */
    private int mTaggedForChildren = TAGGED_CHILDREN_UNSPECIFIED;
    private String mTestHtml;
    private String mCrId;
    private String mAdUnitId;
    private boolean mNativeListConfigEnabled;


    public UserProfile getUserProfile()
    {
        return mUserProfile;
    }

    public AdRequest setUserProfile(UserProfile userProfile)
    {
        this.mUserProfile = userProfile;
        return this;
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    public AdRequest setLocale(Locale locale)
    {
        this.mLocale = locale;
        return this;
    }

    /**
     * TextUtils.isEmpty skips null and empty strings, and adding the same keyword twice keeps one
     * entry because the backing set is a HashSet.
     */
    public AdRequest addKeyword(String keyword)
    {
        if (!TextUtils.isEmpty(keyword))
        {
            // Created on first use, so a request with no keywords keeps null here, which toString
            // omits and equals treats as absent.
            if (mKeywords == null) mKeywords = new HashSet<String>();
            mKeywords.add(keyword);
        }
        return this;
    }

    /**
     * Returns the set held by the request itself, or null when nothing was added or set.
     */
    public Set<String> getKeywords()
    {
        return mKeywords;
    }

    /**
     * Replaces any set built by addKeyword; passing null clears keywords, and a later addKeyword
     * then starts a fresh HashSet.
     */
    public AdRequest setKeywords(Set<String> keywords)
    {
        this.mKeywords = keywords;
        return this;
    }

    /**
     * Follows the same rules as addKeyword: empty or null tags are ignored and duplicates
     * collapse.
     */
    public AdRequest addTag(String tag)
    {
        if (!TextUtils.isEmpty(tag))
        {
            if (mTags == null) mTags = new HashSet<String>();
            mTags.add(tag);
        }
        return this;
    }

    public Set<String> getTags()
    {
        return mTags;
    }

    public AdRequest setTags(Set<String> tags)
    {
        this.mTags = tags;
        return this;
    }

    public String getRequestAgent()
    {
        return mRequestAgent;
    }

    public AdRequest setRequestAgent(String requestAgent)
    {
        this.mRequestAgent = requestAgent;
        return this;
    }

    public String getQuery()
    {
        return mQuery;
    }

    public AdRequest setQuery(String query)
    {
        this.mQuery = query;
        return this;
    }

    public String getCreativeId()
    {
        return mCrId;
    }

    public AdRequest setCreativeId(String crId)
    {
        this.mCrId = crId;
        return this;
    }

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    public AdRequest setAdUnitId(String adUnitId)
    {
        this.mAdUnitId = adUnitId;
        return this;
    }

    public boolean isNativeListConfigEnabled()
    {
        return mNativeListConfigEnabled;
    }

    public AdRequest setNativeListConfigEnabled(boolean nativeListConfigEnabled)
    {
        this.mNativeListConfigEnabled = nativeListConfigEnabled;
        return this;
    }

    public String getTestHtml()
    {
        return mTestHtml;
    }

    public AdRequest setTestHtml(String testHtml)
    {
        this.mTestHtml = testHtml;
        return this;
    }

    public int getTaggedForChildren()
    {
        return mTaggedForChildren;
    }

    /**
     * Maps true to TAGGED_CHILDREN_TRUE (1) and false to TAGGED_CHILDREN_FALSE (0).
     */
    public AdRequest setTaggedForChildren(boolean taggedForChildren)
    {
        mTaggedForChildren = taggedForChildren ? TAGGED_CHILDREN_TRUE : TAGGED_CHILDREN_FALSE;
        return this;
    }

    /**
     * Compares the int and boolean fields first, then each reference field with a null-safe check
     * in which two nulls count as equal. The first mismatch leaves result false and skips the
     * remaining checks. Sets compare by content, so keywords added in different orders still
     * match.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (this == o)
        {
            result = true;
        }
        else if (o != null && getClass() == o.getClass())
        {
            AdRequest adRequest = (AdRequest) o;

            if (mTaggedForChildren != adRequest.mTaggedForChildren) result = false;
            else if (mNativeListConfigEnabled != adRequest.mNativeListConfigEnabled) result = false;
            else if (mUserProfile != null ? !mUserProfile.equals(adRequest.mUserProfile) : adRequest.mUserProfile != null)
            {
                result = false;
            }
            else if (mKeywords != null ? !mKeywords.equals(adRequest.mKeywords) : adRequest.mKeywords != null)
            {
                result = false;
            }
            else if (mTags != null ? !mTags.equals(adRequest.mTags) : adRequest.mTags != null)
            {
                result = false;
            }
            else if (mRequestAgent != null ? !mRequestAgent.equals(adRequest.mRequestAgent) : adRequest.mRequestAgent != null)
            {
                result = false;
            }
            else if (mLocale != null ? !mLocale.equals(adRequest.mLocale) : adRequest.mLocale != null)
            {
                result = false;
            }
            else if (mQuery != null ? !mQuery.equals(adRequest.mQuery) : adRequest.mQuery != null)
            {
                result = false;
            }
            else if (mTestHtml != null ? !mTestHtml.equals(adRequest.mTestHtml) : adRequest.mTestHtml != null)
            {
                result = false;
            }
            else if (mCrId != null ? !mCrId.equals(adRequest.mCrId) : adRequest.mCrId != null)
            {
                result = false;
            }
            else
            {
                // Once every earlier field has matched, the ad unit id alone decides the result.
                result = mAdUnitId != null ? mAdUnitId.equals(adRequest.mAdUnitId) : adRequest.mAdUnitId == null;
            }
        }
        return result;
    }

    /**
     * Folds the same eleven fields that equals compares into the running value with the factor 31,
     * using 0 for null, so both methods depend on the same fields.
     */
    @Override
    public int hashCode()
    {
        int result;
        result = (mUserProfile != null ? mUserProfile.hashCode() : 0);
        result = 31 * result + (mKeywords != null ? mKeywords.hashCode() : 0);
        result = 31 * result + (mTags != null ? mTags.hashCode() : 0);
        result = 31 * result + (mRequestAgent != null ? mRequestAgent.hashCode() : 0);
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        result = 31 * result + (mQuery != null ? mQuery.hashCode() : 0);
        // The int flag is added directly, so unspecified contributes -1, false 0 and true 1.
        result = 31 * result + mTaggedForChildren;
        result = 31 * result + (mTestHtml != null ? mTestHtml.hashCode() : 0);
        result = 31 * result + (mCrId != null ? mCrId.hashCode() : 0);
        result = 31 * result + (mAdUnitId != null ? mAdUnitId.hashCode() : 0);
        result = 31 * result + (mNativeListConfigEnabled ? 1 : 0);
        return result;
    }

    /**
     * Appends only fields that are set: non-null references, a child flag other than unspecified,
     * and a true list flag. An empty request prints AdRequest{}, and one with only setQuery("x")
     * prints AdRequest{ mQuery='x'}.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("AdRequest{");
        sb.append(mUserProfile != null ? " mUserProfile=" + mUserProfile : "");
        sb.append(mTags != null ? " mTags=" + mTags : "");
        sb.append(mKeywords != null ? " mKeywords=" + mKeywords : "");
        sb.append(mRequestAgent != null ? " mRequestAgent='" + mRequestAgent + '\'' : "");
        sb.append(mLocale != null ? ", mLocale=" + mLocale : "");
        sb.append(mQuery != null ? " mQuery='" + mQuery + '\'' : "");
        sb.append(mTaggedForChildren != TAGGED_CHILDREN_UNSPECIFIED ? " mTaggedForChildren=" + mTaggedForChildren : "");
        sb.append(mTestHtml != null ? " mTestHtml='" + mTestHtml + '\'' : "");
        sb.append(mCrId != null ? " mCrId='" + mCrId + '\'' : "");
        sb.append(mAdUnitId != null ? " mAdUnitId='" + mAdUnitId + '\'' : "");
        sb.append(mNativeListConfigEnabled ? " mNativeListConfigEnabled=" + mNativeListConfigEnabled : "");
        sb.append('}');
        return sb.toString();
    }
}
