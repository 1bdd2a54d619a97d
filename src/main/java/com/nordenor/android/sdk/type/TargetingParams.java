/*
 * Immutable holder for the user's targeting values, set once by the constructor and read back
 * through getters; the interests list is kept as passed, not copied.
 */
package com.nordenor.android.sdk.type;

import java.util.Date;
import java.util.List;

/**
 * Targeting values the app gives for its user. An age or birthday of 0, a null gender and null
 * interests mean unset.
 */
public class TargetingParams {

    private final int minAge;
    private final int maxAge;
    private final long birthday;
    private final Gender gender;
    private final List<String> interests;

    /**
     * @param birthday the birthday in milliseconds since the epoch
     */
    public TargetingParams(int minAge, int maxAge, long birthday, Gender gender, List<String> interests) {
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.birthday = birthday;
        this.gender = gender;
        this.interests = interests;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    /**
     * @return the birthday in milliseconds since the epoch, 0 when unset
     */
    public long getBirthday() {
        return birthday;
    }

    public Date getBirthdayDate() {
        // Builds a new Date on each call; an unset birthday of 0 gives new Date(0), the start of
        // the epoch.
        return new Date(birthday);
    }

    public Gender getGender() {
        return gender;
    }

    public List<String> getInterests() {
        return interests;
    }
}
