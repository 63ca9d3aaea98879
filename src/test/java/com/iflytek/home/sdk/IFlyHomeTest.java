package com.iflytek.home.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnetra.testing.Async;
import com.iflytek.home.sdk.record.Recorder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import retrofit2.Response;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class IFlyHomeTest {
    private static final String PHONE = "13800000002";

    @Before
    public void signIn() {
        StandIn.reset(PHONE);
        IFlyHome.INSTANCE.init(RuntimeEnvironment.getApplication(), "app", IFlyHome.LoginWay.CUSTOM_TOKEN);
        IFlyHome.INSTANCE.setCustomToken(StandIn.iflyosToken(StandIn.signIn(PHONE)));
    }

    @Test
    public void getUserDevicesListsTheDevicesOfTheSignedInUser() {
        Response<String> r = StandIn.reply(IFlyHome.INSTANCE::getUserDevices);
        assertEquals(200, r.code());
        // The ids are compared as one joined string, so order matters: SN0002, then SN0003.
        assertEquals("[5f3e2a10.SN0002, 5f3e2a10.SN0003]", JSON.parseObject(r.body()).getJSONArray("user_devices")
                .toJavaList(JSONObject.class).stream().map(d -> d.getString("device_id")).collect(Collectors.toList()).toString());
    }

    /** A microphone that hands out 100 samples a read, each read's samples set to its number, and waits in the read `block` starts. */
    private static void microphone(int block, CountDownLatch inRead, CountDownLatch release, Set<Thread> readers) {
        // A one-element array holds the read counter because the anonymous source cannot reassign
        // a captured local.
        int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                readers.add(Thread.currentThread());
                // Every read fills 100 samples and returns 100, whatever size was asked: read 1
                // writes 1s and read 2 writes 2s.
                Arrays.fill(data, offset, offset + 100, (short) ++reads[0]);
                try {
                    // The counter is at least 1 here, so block 0 never matches, which is why the
                    // first test may pass null latches.
                    if (reads[0] == block) {
                        inRead.countDown();
                        release.await();
                    }
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return 100;
            }
        });
    }

    @Test
    public void theRecorderHandsOverEachReadAsItWasRead() {
        microphone(0, null, null, ConcurrentHashMap.newKeySet());
        List<short[]> got = new ArrayList<>();
        Recorder recorder = new Recorder("web");
        recorder.addDataCallback((tag, data) -> got.add(data));
        recorder.startRecording();
        // Checking the first two entries apart shows that each callback got its own samples;
        // entries sharing one buffer would both read as 2s.
        Async.until(() -> got.size() >= 2);
        recorder.stopRecording();
        short[] first = new short[100], second = new short[100];
        Arrays.fill(first, (short) 1);
        Arrays.fill(second, (short) 2);
        assertArrayEquals(first, got.get(0));
        assertArrayEquals(second, got.get(1));
    }

    @Test
    public void aRestartedRecorderReadsOnOneThread() throws Exception {
        CountDownLatch inRead = new CountDownLatch(1), release = new CountDownLatch(1);
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        microphone(1, inRead, release, readers);
        Recorder recorder = new Recorder("web");
        recorder.startRecording();
        // Two starts in a row, then a stop and a new start while read 1 is held in release.await,
        // so the earlier reading thread is still inside the source.
        recorder.startRecording();
        assertTrue(inRead.await(10, TimeUnit.SECONDS));
        recorder.stopRecording();
        recorder.startRecording();
        release.countDown();
        // After the release, 300 ms lets any older loop finish. readers is then cleared so that
        // only threads reading in the next 300 ms count, and exactly one of them may.
        Thread.sleep(300);
        readers.clear();
        Thread.sleep(300);
        recorder.stopRecording();
        assertEquals(1, readers.size());
    }
}
