package com.dortedex.lib.doorstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.dortedex.avhs.doorstation.DummyDoorStationResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The call state machine's rules for events that must not end or start a call. */
@RunWith(RobolectricTestRunner.class)
public class DoorStationCallManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DoorStationResource entrance = new DummyDoorStationResource("ACCC8EF00004", 1);

    @Test
    public void remoteAcceptOrNoAnswerDoesNotEndACallTheUserAnswered() {
        DoorStationCall call = new DoorStationCall(entrance);
        call.incomingCall();
        DoorStationCallManager manager = new DoorStationCallManager(call);
        manager.changeCallState(context, entrance, DoorStationCallEvent.ANSWERED_BY_USER);

        assertFalse(manager.changeCallState(context, entrance, DoorStationCallEvent.ACCEPTED_BY_REMOTE));
        manager.changeCallState(context, entrance, DoorStationCallEvent.NO_ANSWER_BY_REMOTE);
        assertEquals(DoorStationCall.CallState.ONGOING, call.getState());
        assertTrue(manager.hasCall());
    }

    @Test
    public void eventsFromAnotherDoorStationAreIgnored() {
        DoorStationCall call = new DoorStationCall(entrance);
        call.incomingCall();
        DoorStationCallManager manager = new DoorStationCallManager(call);

        assertFalse(manager.changeCallState(context, new DummyDoorStationResource("ACCC8EF00005", 1),
                DoorStationCallEvent.NO_ANSWER_BY_REMOTE));
        assertEquals(DoorStationCall.CallState.RINGING, call.getState());
    }

    @Test
    public void aPhoneCallInProgressKeepsTheDoorStationFromRinging() {
        context.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        DoorStationCallManager manager = new DoorStationCallManager(null);

        assertFalse(manager.changeCallState(context, entrance, DoorStationCallEvent.INITIATED_BY_REMOTE));
        assertFalse(manager.hasCall());
    }
}
