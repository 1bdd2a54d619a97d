/*
 * Checks that LocalizedStrings picks its table from the default locale: under France "cancel" is
 * French and "install" is absent, while an unknown locale gets the default table, where both keys
 * resolve.
 */
package com.nordenor.android.sdk.install.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizedStringsTest {

    /**
     * Captured when the test object is built, so restoreLocale can undo Locale.setDefault, which
     * changes state shared by the whole JVM.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void loadsTheDefaultLocalesTableElseDefaultXml() {
        Locale.setDefault(Locale.FRANCE);
        assertEquals("Annuler", new LocalizedStrings().getString("cancel"));
        // The French table lacks "install" and getString returns null instead of the default text.
        assertNull(new LocalizedStrings().getString("install"));

        Locale.setDefault(new Locale("xx", "YY"));
        LocalizedStrings strings = new LocalizedStrings();
        assertEquals("Cancel", strings.getString("cancel"));
        assertEquals("Install", strings.getString("install"));
    }
}
