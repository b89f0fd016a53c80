package com.mq.zaldevel.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.brirodor.observer.ObserverManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The navigator is ObserverManager: the main screen registers under ACTIVITY_MAIN (replacing an
 * earlier registration) and a screen sends it a command, here "select tab 2".
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    private Object[] received;

    @After
    public void tearDown() {
        ObserverManager.unregister(ObserverManager.ObserverId.ACTIVITY_MAIN);
    }

    @Test
    public void commandReachesRegisteredListener() {
        ObserverManager.register(new ObserverManager.ObserverObj() {
            @Override
            public void notification(Object... values) {
                received = values;
            }
        }, ObserverManager.ObserverId.ACTIVITY_MAIN, true);

        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MORE, 7);
        assertNull(received);

        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 5, 2);
        assertArrayEquals(new Object[]{5, 2}, received);
    }
}
