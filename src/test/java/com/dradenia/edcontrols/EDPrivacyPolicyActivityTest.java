/*
 * Robolectric checks of the privacy policy screen's buttons and back handling, driven only by
 * intent extras. A mandatory version hides the close button and ignores back, while the
 * restrict-to-read flag hides the accept button and lets back finish the activity.
 */
package com.dradenia.edcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new privacy version that must be accepted can only be accepted; one opened to read only closes. */
@RunWith(RobolectricTestRunner.class)
public class EDPrivacyPolicyActivityTest {

    static EDPrivacyPolicyActivity open(Intent intent) {
        return Robolectric.buildActivity(EDPrivacyPolicyActivity.class, intent).setup().get();
    }

    @Test
    public void mandatoryVersionMustBeAccepted() {
        // The link, version 2 and the mandatory flag together describe a version the user has to
        // accept.
        EDPrivacyPolicyActivity a = open(new Intent(RuntimeEnvironment.getApplication(), EDPrivacyPolicyActivity.class)
                .putExtra("privacyPolicyLink", "http://127.0.0.1/privacy/2.html").putExtra("version", "2").putExtra("mandatory", true));
        assertEquals(View.GONE, a.findViewById(R.id.privacy_policy_close_button).getVisibility());
        a.onBackPressed();
        assertFalse(a.isFinishing());
    }

    @Test
    public void readOnlyStatementOffersNoAccept() {
        EDPrivacyPolicyActivity a = open(new Intent(RuntimeEnvironment.getApplication(), EDPrivacyPolicyActivity.class)
                .putExtra("Restrict_Privacy_Stmt_To_Accept", true).putExtra("mandatory", true));
        assertEquals(View.GONE, a.findViewById(R.id.privacy_policy_accept_button).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
