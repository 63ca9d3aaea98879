package com.dalnetra.module_instruction.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.testing.Async;
import com.example.module_instruction.R;
import com.iflytek.home.sdk.IFlyHome;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import retrofit2.Response;
import standin.StandIn;

/** What the instruction tests share: a signed-in user, saved instructions, the screens as the app opens them. */
final class Instructions {
    static final String REPLY = "{\"name\":\"播放回复\",\"type\":\"voice_reply\",\"reply\":[\"好的\"],\"alias\":\"客厅的音箱\",\"clientDeviceId\":\"5f3e2a10.SN0001\"}";

    private Instructions() {
    }

    /** The user of one speaker, signed in as Login leaves it; several operations an instruction or one (the Mine tab's flag). */
    static void signIn(boolean severalOperations) {
        SignedIn.as("13800000001", -1);
        SPUtils.putData("instructionNumberLimit", severalOperations);
    }

    /** A voice instruction saying the phrase, with these operations (JSON objects). */
    static String voice(String phrase, String operations) {
        return "{\"execType\":\"voice\",\"execData\":{\"wakeUpWord\":[\"" + phrase + "\"]},\"operations\":[" + operations + "]}";
    }

    /** Saves an instruction through IFlyHome as the edit screen does: its token. */
    static String save(String json) {
        Response<String> saved = StandIn.reply(cb -> IFlyHome.INSTANCE.addTrainingPlan(null, json, cb));
        assertTrue(saved.body(), saved.isSuccessful());
        return JSON.parseObject(saved.body()).getString("token");
    }

    /** The instructions the stand-in keeps for the user. */
    static JSONArray saved() {
        return JSON.parseArray(StandIn.reply(cb -> IFlyHome.INSTANCE.getTrainingPlanList(cb)).body());
    }

    /** Opens the route as the app does (the Mine tab opens "/instruction/list" so, with no extras). */
    static <T extends Activity> T open(String path, Bundle extras, Class<T> screen) {
        XCRouter.getInstance().startUri(RuntimeEnvironment.getApplication(), RouterJump.getRouteURL(path), extras);
        return next(screen);
    }

    /** The screen the app started last, made from its intent. */
    static <T extends Activity> T next(Class<T> screen) {
        Intent next = SignedIn.next();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps a view after the 1 s that taps are held off for. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        Async.until(() -> true);
    }

    /** The row at the position of a list, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view until the dialog it opens shows (the options may still be on their way). */
    static Dialog dialogFrom(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        Async.until(() -> {
            tap(view);
            return ShadowDialog.getLatestDialog() != before;
        });
        return ShadowDialog.getLatestDialog();
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    static String text(Dialog in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    /** Types the phrases into the rows of a list of text fields. */
    static void type(RecyclerView list, String... phrases) {
        for (int i = 0; i < phrases.length; i++) {
            ((EditText) row(list, i).findViewById(R.id.et_voice_content)).setText(phrases[i]);
        }
    }

    /** Drags a swipe row's surface to the left as a finger does, slowly, over most of the delete button's width. */
    static void swipeOpen(View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() - 10, y = row.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x - i * 7, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x - 70, y, 0));
    }
}
