/*
 * Checks that Installation.id creates an id on the first call only. Until then isAlreadyInstalled
 * is false; afterwards it is true, and every call returns the same non-empty id.
 */
package com.valtebex.mervyn.parameters;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InstallationRulesTest {

    @Test
    public void theIdIsMadeOnceThenKept() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Installation.isAlreadyInstalled(context));
        String id = Installation.id(context);
        assertTrue(Installation.isAlreadyInstalled(context));
        assertFalse(id.isEmpty());
        assertEquals(id, Installation.id(context));
    }
}
