/*
 * Tests the user service reached through XServiceManager. It covers the stored user, parsed from
 * the userinfo preference, and the upgrade dialog that checkUpgrade shows over a minimal XActivity
 * host. The environment preference selects the answer. With release, cancelling the dialog keeps
 * the host; with daily, cancelling finishes it.
 */
package com.dalnetra.module_mine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.service.XServiceManager;
import com.dalnetra.module_base.ui.XActivity;
import com.dalnetra.testing.Async;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The /user_service service: the stored user, and the upgrade prompt (forced below the minimum version). */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    /**
     * Minimal XActivity with a stock list layout, only so checkUpgrade has an activity and its
     * viewModel to work with.
     */
    public static class Host extends XActivity<XViewModel> {
        @Override
        public int initLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        void checkUpgrade() {
            XServiceManager.getUserService().checkUpgrade(this, viewModel, true);
        }
    }

    private Host host;

    private AlertDialog prompt(String environment) {
        SPUtils.putData("environment", environment);
        host = Robolectric.setupActivity(Host.class);
        // The latest dialog before the call is kept, so the wait ends only when a new dialog
        // appears and not on one from an earlier prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        host.checkUpgrade();
        Async.until(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAndOneBelowTheMinimumIsForced() {
        AlertDialog offer = prompt("release");
        // The message is the new version and its notes, joined by a full-width colon.
        assertEquals("1.3.9：修复已知问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Async.until(() -> !offer.isShowing());
        assertFalse(host.isFinishing());

        AlertDialog forced = prompt("daily");
        forced.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Cancelling the forced prompt must finish the host.
        Async.until(host::isFinishing);
    }

    @Test
    public void theUserIsTheStoredOne() {
        SPUtils.putData("userinfo", "{\"mobile\":\"13800000001\",\"userId\":\"U7\"}");
        // getUser reads the userinfo JSON; only userId is checked.
        assertEquals("U7", XServiceManager.getUser().getUserId());
    }
}
