package com.nornera.android.core.annotations;

import java.lang.annotation.Documented;

/**
 * Marks a member whose visibility is wider than its use needs, so that tests can reach it.
 */
@Documented
public @interface VisibleForTesting
{
}
