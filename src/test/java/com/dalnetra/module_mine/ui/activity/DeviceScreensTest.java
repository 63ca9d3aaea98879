/*
 * Drives the device screens one at a time under Robolectric and checks the shown text, the screens
 * they start and the device data the backend returns afterwards. open builds a screen from an
 * Intent carrying the device and keeps it in the shared screen field. The view, type and textOf
 * helpers all read that field, so each test must call open, directly or through info, before using
 * them. Clicks go straight to performClick with no looper idling. Each later check therefore
 * either reads at once or waits with Async.until.
 */
package com.dalnetra.module_mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.module_base.utils.DeviceUtilKt;
import com.dalnetra.module_mine.R;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.Toasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The device screens: device info (rename, room, music, network, unbind), name, room and the music card. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * The screen most recently built by open. It is replaced on each open, so helpers always act
     * on the latest one.
     */
    private Activity screen;

    private <T extends Activity> T open(Class<T> type, DeviceModel.DeviceBean device) {
        Intent intent = new Intent().putExtra("device", device);
        // Clearing the stored "devices" value first lets info wait for it to come back as the sign
        // that a fresh device list has loaded.
        SPUtils.removeKey("devices");
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        screen = activity;
        return activity;
    }

    /** Device info of the listed device, once its fresh list has loaded. */
    private void info(int device) {
        open(DeviceInfoActivity.class, SignedIn.devices().get(device));
        // The condition holds only once the screen has stored a non-empty device list again.
        Async.until(() -> !SPUtils.getData("devices", "").isEmpty());
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String textOf(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void deviceInfoRenamesAndMovesTheShownDeviceAndKeepsTheCurrentOne() {
        SignedIn.as("13800000002", 0);
        info(1);
        assertEquals("离线", textOf(R.id.tv_online));
        view(R.id.iv_edit).performClick();
        // An empty name must be refused with a toast before any rename is sent.
        type(R.id.ed_name, "");
        view(R.id.iv_done).performClick();
        assertEquals("请输入名称", Toasts.latest());
        type(R.id.ed_name, "新名字");
        view(R.id.iv_done).performClick();
        Async.until(() -> textOf(R.id.tv_name).equals("新名字"));

        view(R.id.tv_location).performClick();
        RecyclerView rooms = ShadowDialog.getLatestDialog().findViewById(R.id.recycleview);
        // The room dialog's list is measured and laid out so that its row at position 2 has a
        // holder to click.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1000, 2000);
        rooms.findViewHolderForAdapterPosition(2).itemView.performClick();
        Async.until(() -> textOf(R.id.tv_location).equals("餐厅"));
        DeviceModel.DeviceBean shown = SignedIn.devices().get(1);
        assertEquals("新名字", shown.getAlias());
        assertEquals("餐厅", shown.getZone());
        // Only the listed device is renamed and moved. The current device, the first one, keeps
        // its own name.
        assertEquals("卧室的音箱", DeviceUtilKt.getCurDevice().getAlias());
    }

    @Test
    public void deviceInfoOpensTheMusicOfferTheMusicCardAndTheNetworkGuide() {
        SignedIn.as("13800000002", 0);
        info(1);
        view(R.id.music_item).performClick();
        // The music row of the second device leads to a web page offering music. The network row
        // leads to the bind guide, with canBack set so it can be left.
        Intent offer = SignedIn.next();
        assertEquals("com.dalnetra.module_webview.ui.FWebViewActivity", offer.getComponent().getClassName());
        assertEquals("https://home.iflyos.cn/pages/music.html", XCRouter.decodeStr(offer.getStringExtra("params_url")));
        view(R.id.connect_item).performClick();
        Intent guide = SignedIn.next();
        assertEquals("com.dalnetra.module_bind.ui.BindGuideActivity", guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("canBack", false));

        // The first device has music, so its music row opens the music card screen instead.
        info(0);
        view(R.id.music_item).performClick();
        assertEquals("com.dalnetra.module_mine.ui.activity.MusicProfileActivity", SignedIn.nextScreen());
    }

    private void unbind(int device) {
        info(device);
        view(R.id.unbind_btn).performClick();
        // The tv_cancel view of the unbind dialog is what these tests tap to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
    }

    @Test
    public void unbindingAfterTheConfirmationMakesTheNextDeviceCurrent() {
        SignedIn.as("13800000002", 0);
        unbind(0);
        Async.until(screen::isFinishing);
        // With one device left, it becomes the current device.
        assertEquals("5f3e2a10.SN0003", DeviceUtilKt.getCurDeviceId());
        List<DeviceModel.DeviceBean> left = SignedIn.devices();
        assertEquals(1, left.size());
        assertEquals("5f3e2a10.SN0003", left.get(0).getDevice_id());
    }

    @Test
    public void unbindingTheLastDeviceOpensTheBindGuide() {
        SignedIn.as("13800000001", 0);
        unbind(0);
        assertEquals("com.dalnetra.module_bind.ui.BindGuideActivity", SignedIn.nextScreen());
        // Unbinding the only device clears the current device id and leaves the account with none.
        assertEquals("", DeviceUtilKt.getCurDeviceId());
        assertEquals(0, SignedIn.devices().size());
    }

    @Test
    public void theNamePageRenamesTheCurrentDevice() {
        SignedIn.as("13800000001", 0);
        // A null device means the screen works on the current device.
        open(DeviceNameActivity.class, null);
        assertEquals("客厅的音箱", textOf(R.id.name_edit));
        type(R.id.name_edit, "");
        view(R.id.commit_btn).performClick();
        assertEquals("请输入名称", Toasts.latest());
        type(R.id.name_edit, "阳台的音箱");
        view(R.id.commit_btn).performClick();
        Async.until(screen::isFinishing);
        assertEquals("阳台的音箱", DeviceUtilKt.getCurDevice().getAlias());
        assertEquals("阳台的音箱", SignedIn.devices().get(0).getAlias());
    }

    @Test
    public void theRoomPageMovesTheCurrentDevice() {
        SignedIn.as("13800000001", 0);
        open(DeviceLocationActivity.class, null);
        // The current device starts in the living room, so its radio mark shows. Tapping the study
        // moves the mark there.
        assertEquals(View.VISIBLE, view(R.id.living_room_radio).getVisibility());
        view(R.id.study_room).performClick();
        assertEquals(View.GONE, view(R.id.living_room_radio).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.study_room_radio).getVisibility());
        view(R.id.commit_btn).performClick();
        Async.until(() -> "修改成功".equals(Toasts.latest()));
        assertEquals("书房", DeviceUtilKt.getCurDevice().getZone());
        assertEquals("书房", SignedIn.devices().get(0).getZone());
    }

    @Test
    public void theMusicCardShowsAMembershipOrOffersOne() {
        SignedIn.as("13800000002", 0);
        open(MusicProfileActivity.class, null);
        // The current device of this account holds a membership, so its status shows and the offer
        // button stays hidden.
        Async.until(() -> view(R.id.card_status).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.get_card_btn).getVisibility());

        // Making the second device current and reopening is expected to show the offer, which
        // leads to the music page.
        DeviceUtilKt.saveCurDevice(SignedIn.devices().get(1));
        open(MusicProfileActivity.class, null);
        Async.until(() -> view(R.id.get_card_btn).getVisibility() == View.VISIBLE);
        view(R.id.get_card_btn).performClick();
        assertEquals("https://home.iflyos.cn/pages/music.html", XCRouter.decodeStr(SignedIn.next().getStringExtra("params_url")));
    }
}
