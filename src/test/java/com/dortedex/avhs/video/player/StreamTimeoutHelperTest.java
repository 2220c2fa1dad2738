package com.dortedex.avhs.video.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StreamTimeoutHelperTest {

    @Test
    public void slowStreamsWaitForAGroupOfPicturesAndTheFastForward() {
        // 1 fps: 32 s for the frames of one access unit plus 15 s of fast-forward.
        assertEquals(47_000, new StreamTimeoutHelper().getRenderingTimeoutMillis(1));
        assertEquals(23_000, new StreamTimeoutHelper().getRenderingTimeoutMillis(2));
    }

    @Test
    public void eachErrorWaitsFiveSecondsLongerUpToTwentyUntilPlaying() {
        StreamTimeoutHelper helper = new StreamTimeoutHelper();
        assertEquals(5_000, helper.getRenderingTimeoutMillis(25));
        for (int errors = 0; errors < 5; errors++) helper.increaseDefaultTimeoutIfPossible();
        assertEquals(20_000, helper.getRenderingTimeoutMillis(25));
        helper.resetDefaultTimeout();
        assertEquals(5_000, helper.getRenderingTimeoutMillis(25));
    }
}
