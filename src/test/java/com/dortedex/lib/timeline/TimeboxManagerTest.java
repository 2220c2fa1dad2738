package com.dortedex.lib.timeline;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dortedex.lib.timeline.content.UiTimebox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeboxManagerTest {

    private static final long BOX = TimelineUtil.TIMEBOX_INTERVAL_MILLIS;

    /** As a host app does: the library's provider and context (the avhs app's start would purge the cache meanwhile). */
    @Before
    public void timelineProvider() {
        Robolectric.setupContentProvider(TimelineProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".timeline");
        ContextInfo.setContext(RuntimeEnvironment.getApplication());
    }

    /** Serves one event per timebox, or fails while failing is set; counts the calls. */
    private static class Server implements FetchTimeboxFromServer {
        final AtomicInteger calls = new AtomicInteger();
        volatile boolean failing;

        @Override
        public String getSerialNumber() {
            return "SERIAL";
        }

        @Override
        public int getVideoSourceId() {
            return 1;
        }

        @Override
        public List<EventDb> fetchEvents(TimeboxDb box) throws Exception {
            calls.incrementAndGet();
            if (failing) throw new Exception("portal unreachable");
            long start = box.getStartTimeMillis() + 60_000;
            return new ArrayList<>(Collections.singletonList(new EventDb("e" + start, start, start + 60_000, start,
                    start + 60_000, UiEventType.PRIO_2, box, "a", 1920, 1080, 25)));
        }
    }

    @Test
    public void fetchedTimeboxIsDoneAndLaterComesFromTheProvider() throws Exception {
        long center = TimelineUtil.timeboxStart(System.currentTimeMillis()) - 2 * BOX + BOX / 2;
        Server server = new Server();
        UiTimebox box = load(server, center);
        assertEquals(TimeboxStatus.DONE, box.getStatus());
        assertEquals(1, box.getEvents().size());
        assertEquals(1, server.calls.get());

        UiTimebox cached = load(server, center);
        assertEquals(TimeboxStatus.DONE, cached.getStatus());
        assertEquals(box.getEvents().get(0).id, cached.getEvents().get(0).id);
        assertEquals(1, server.calls.get());
    }

    @Test
    public void failedFetchIsAnErrorUntilARefreshFetchesAgain() throws Exception {
        long center = TimelineUtil.timeboxStart(System.currentTimeMillis()) - 2 * BOX + BOX / 2;
        Server server = new Server();
        server.failing = true;
        TimeboxManager manager = new TimeboxManager(box -> { });
        manager.setFetchTimeboxFromServer(server);
        TimeDefinition time = new TimeDefinition(System.currentTimeMillis(), center, 3_600_000, 300_000, 300_000, 30_000, 7);
        manager.updateUiTimeboxes(time, 1000f, false, false);
        assertEquals(TimeboxStatus.ERROR, settled(manager, center).getStatus());

        server.failing = false;
        manager.updateUiTimeboxes(time, 1000f, false, false);
        assertEquals(TimeboxStatus.ERROR, settled(manager, center).getStatus());
        manager.updateUiTimeboxes(time, 1000f, false, true);
        assertEquals(TimeboxStatus.DONE, settled(manager, center).getStatus());
        assertEquals(2, server.calls.get());
    }

    @Test
    public void partialTimeboxOfNowIsFetchedAgainOnRefresh() throws Exception {
        long now = System.currentTimeMillis();
        Server server = new Server();
        TimeboxManager manager = new TimeboxManager(box -> { });
        manager.setFetchTimeboxFromServer(server);
        TimeDefinition time = new TimeDefinition(now, now - 1, 2, 300_000, 300_000, 30_000, 7);
        manager.updateUiTimeboxes(time, 100f, false, false);
        assertEquals(TimeboxStatus.DONE, settled(manager, now).getStatus());
        manager.updateUiTimeboxes(time, 100f, false, true);
        assertEquals(TimeboxStatus.DONE, settled(manager, now).getStatus());
        assertEquals(2, server.calls.get());
    }

    /** A fresh manager (as a new TimelineView has) showing the hour around center; waits for its timebox to load. */
    private static UiTimebox load(Server server, long center) throws Exception {
        TimeboxManager manager = new TimeboxManager(box -> { });
        manager.setFetchTimeboxFromServer(server);
        manager.updateUiTimeboxes(new TimeDefinition(System.currentTimeMillis(), center, 3_600_000, 300_000, 300_000,
                30_000, 7), 1000f, false, false);
        return settled(manager, center);
    }

    private static UiTimebox settled(TimeboxManager manager, long time) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        UiTimebox box;
        while ((box = manager.getTimebox(time)).getStatus() == TimeboxStatus.LOADING) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timebox still loading");
            Thread.sleep(10);
        }
        return box;
    }
}
