/*
 * Registers an object whose two annotated methods listen on codes 901 and 902 on the main thread.
 * It posts events and idles the main looper, then checks that each event reaches only the method
 * of its code and parameter type. After unregistering, nothing more arrives.
 */
package com.brarolia.sbpf.rxbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    static class Screen {
        final List<String> received = new ArrayList<>();

        @RxSubscribe(code = 901, observeOnThread = EventThread.MAIN)
        public void onText(String text) {
            received.add("901:" + text);
        }

        /**
         * A private method with its annotation attributes in the other order is still found.
         */
        @RxSubscribe(observeOnThread = EventThread.MAIN, code = 902)
        private void onNumber(int number) {
            received.add("902:" + number);
        }
    }

    @Test
    public void postReachesTheMethodOfItsCodeAndTypeUntilUnregistered() {
        Screen screen = new Screen();
        RxBus.getDefault().register(screen);

        RxBus.getDefault().post(901, "a");
        RxBus.getDefault().post(902, 3);
        // A String posted on 902 does not reach onNumber(int), and 903 has no subscriber at all.
        RxBus.getDefault().post(902, "not a number");
        RxBus.getDefault().post(903, "nobody's code");
        // Idling is needed because delivery is observed on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("901:a", "902:3"), screen.received);

        RxBus.getDefault().unregister(screen);
        RxBus.getDefault().post(901, "b");
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 2 because "b" is posted after unregistering.
        assertEquals(2, screen.received.size());
    }
}
