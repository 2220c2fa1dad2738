/*
 * Tests the timeline helpers against storage reached through the registered provider. These cover
 * timebox keys for a span, RFC 3339 parsing, and event lookups across two adjacent timeboxes. The
 * @Before setup must run before saved() or EventDb.save, since both write through that provider.
 * An event that crosses a box boundary is saved once per box, with its start and end clipped to
 * that box and its original times shared. The lookups are expected to return such an event once.
 */
package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineUtilTest {

    private static final long BOX = TimelineUtil.TIMEBOX_INTERVAL_MILLIS;
    private static final long T0 = 1_700_006_400_000L; // a timebox start: a multiple of 4 h
    /**
     * Comparator.comparing on an enum uses its declaration order, so events sort by where their
     * UiEventType is declared.
     */
    private static final Comparator<EventDb> BY_PRIORITY = Comparator.comparing(EventDb::getUiEventType);

    /** As a host app does: the library's provider and context (the avhs app's start would purge the cache meanwhile). */
    @Before
    public void timelineProvider() {
        Robolectric.setupContentProvider(TimelineProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".timeline");
        ContextInfo.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void timeboxKeysCoverTheSpanUpToTheLatestTime() {
        // The span from T0 + 1000 to T0 + BOX + 1000 touches two boxes, giving keys T0 and T0 +
        // BOX; a latest time of Long.MAX_VALUE trims nothing.
        assertEquals(Arrays.asList(T0, T0 + BOX),
                Arrays.asList(TimelineUtil.findTimeboxStartTimeKeys(T0 + 1000, T0 + BOX + 1000, Long.MAX_VALUE).toArray()));
        // The span reaches three boxes, but the latest time T0 + BOX - 1 still falls in the first,
        // so only T0 is returned.
        assertEquals(Arrays.asList(T0),
                Arrays.asList(TimelineUtil.findTimeboxStartTimeKeys(T0 + 1000, T0 + 3 * BOX, T0 + BOX - 1).toArray()));
        // The span starts after the latest time T0, so no key is returned.
        assertEquals(0, TimelineUtil.findTimeboxStartTimeKeys(T0 + BOX, T0 + 2 * BOX, T0).size());
    }

    @Test
    public void parsesRfc3339WithFractionAndOffset() {
        // The .250 fraction adds 250 ms to 12:00:00 UTC.
        assertEquals(1580472000250L, TimelineUtil.parse3339Date("2020-01-31T12:00:00.250Z").getTime());
        // 13:00 at +01:00 is 12:00 UTC, the same instant as above without the fraction.
        assertEquals(1580472000000L, TimelineUtil.parse3339Date("2020-01-31T13:00:00+01:00").getTime());
        assertThrows(IllegalArgumentException.class, () -> TimelineUtil.parse3339Date("31/01/2020 12:00"));
    }

    @Test
    public void eventsSplitOverTimeboxesAreFoundOnceAndByPriority() {
        TimeboxDb first = saved(T0), second = saved(T0 + BOX);
        // The "cross" event runs one minute on each side of the boundary at T0 + BOX.
        long crossStart = T0 + BOX - 60_000, crossEnd = T0 + BOX + 60_000;
        // The first box holds cross clipped to end at T0 + BOX, and "early", which ends 500 s
        // before the boundary.
        EventDb.save(Arrays.asList(
                event("cross", crossStart, crossEnd, crossStart, T0 + BOX, UiEventType.PRIO_3, first),
                event("early", T0 + BOX - 600_000, T0 + BOX - 500_000, T0 + BOX - 600_000, T0 + BOX - 500_000,
                        UiEventType.PRIO_3, first)));
        // The second box holds the rest of cross, from T0 + BOX, and "motion", the only PRIO_2
        // event.
        EventDb.save(Arrays.asList(
                event("cross", crossStart, crossEnd, T0 + BOX, crossEnd, UiEventType.PRIO_3, second),
                event("motion", T0 + BOX + 10_000, T0 + BOX + 20_000, T0 + BOX + 10_000, T0 + BOX + 20_000,
                        UiEventType.PRIO_2, second)));

        // The span starts at T0 + BOX - 61 000, after early ends at T0 + BOX - 500 000, so early
        // is left out; cross has two rows but appears once.
        List<EventDb> all = TimelineUtil.getNextEventsInSpan(crossStart - 1000, crossEnd, false, "SERIAL", 1,
                Comparator.comparingLong(EventDb::getStartTimeMillis));
        assertEquals(Arrays.asList("cross", "motion"), Arrays.asList(all.stream().map(EventDb::getId).toArray()));
        // The merged cross keeps crossStart, the start of its first piece, rather than the second
        // piece's T0 + BOX.
        assertEquals(crossStart, all.get(0).getStartTimeMillis());
        // With the flag set to true, cross is dropped even though its second piece starts exactly
        // at T0 + BOX, because the event itself starts earlier.
        List<EventDb> startingInSpan = TimelineUtil.getNextEventsInSpan(T0 + BOX, crossEnd, true, "SERIAL", 1,
                Comparator.comparingLong(EventDb::getStartTimeMillis));
        assertEquals(Arrays.asList("motion"), Arrays.asList(startingInSpan.stream().map(EventDb::getId).toArray()));

        // Cross and motion both cover this instant; under BY_PRIORITY, motion (PRIO_2) is expected
        // over cross (PRIO_3).
        assertEquals("motion", TimelineUtil.getBestEventMatchInSpan(T0 + BOX + 15_000, T0 + BOX + 15_000, "SERIAL", 1,
                BY_PRIORITY).getId());
        // Early starts at T0 + BOX - 600 000, before cross at T0 + BOX - 60 000, so it comes
        // first.
        assertEquals("early", TimelineUtil.findFirstEventWithStartTimeInSpan(T0 + 1000, crossEnd, "SERIAL", 1).getId());
        // Every timebox was saved with 1 as its last argument, so asking with 2 finds nothing.
        assertNull(TimelineUtil.findFirstEventWithStartTimeInSpan(T0 + 1000, crossEnd, "SERIAL", 2));
    }

    private static TimeboxDb saved(long start) {
        TimeboxDb timeboxDb = new TimeboxDb(new Timebox(start, start + BOX, false), "SERIAL", 1);
        timeboxDb.save();
        return timeboxDb;
    }

    private static EventDb event(String id, long originalStart, long originalEnd, long start, long end,
                                 UiEventType type, TimeboxDb timeboxDb) {
        // The trailing arguments are the same for every event, so the tests differ only in id,
        // times, type and timebox.
        return new EventDb(id, originalStart, originalEnd, start, end, type, timeboxDb, "cr", 1920, 1080, 25);
    }
}
