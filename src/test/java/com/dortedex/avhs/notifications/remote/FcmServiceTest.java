/*
 * Robolectric test that creates FcmService, hands it push tokens through onNewToken before and
 * after a login, and polls the portal's /debug/state until it lists the expected channels. The
 * token handed in before login must be registered once the user logs in, and a later token must be
 * added next to it without replacing it.
 */
package com.dortedex.avhs.notifications.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.dortedex.avhs.host.Stubs;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Push registration: the portal gets one communication channel per push token of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    @Test
    public void loginRegistersTheStoredTokenAndANewTokenIsRegisteredAtOnce() throws Exception {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        String first = "token-" + UUID.randomUUID(), second = "token-" + UUID.randomUUID();
        service.onNewToken(first); // not logged in yet: the token is only kept

        Stubs.login("bob", "bob-secret");
        // Logging in as bob is what triggers registration of the token kept before login.
        waitForChannels("bob", first);

        service.onNewToken(second);
        // Both tokens must be listed, in this order, so the second was added without removing the
        // first.
        waitForChannels("bob", first, second);
    }

    /** Waits until the portal stand-in holds exactly these tokens (of this test) as channels of user. */
    private static void waitForChannels(String user, String... tokens) throws Exception {
        // found is compared with expected as a list, so the portal must list the channels in the
        // same order as the tokens, and a duplicate channel would fail the match.
        List<String> expected = List.of(tokens), found = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        while (!found.equals(expected)) {
            // Once the 10 s deadline passes, this assertEquals fails and shows the expected tokens
            // next to those last found.
            if (System.currentTimeMillis() > end) assertEquals(expected, found);
            // Each pass runs pending main-thread work, waits 50 ms, then rebuilds found from a
            // fresh read of the portal state.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            found.clear();
            JSONArray channels = new JSONObject(read("https://" + Stubs.portal() + "/debug/state")).getJSONArray("channels");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                // Only tokens from this test's list count, so channels left by other tests are
                // ignored; each must belong to the user, have type androidNotificationToken and be
                // named after Build.MODEL.
                if (expected.contains(channel.getString("value")) && user.equals(channel.getString("user"))
                        && "androidNotificationToken".equals(channel.getString("channelType"))
                        && Build.MODEL.equals(channel.getString("name"))) {
                    found.add(channel.getString("value"));
                }
            }
        }
    }

    private static String read(String url) throws Exception {
        // This is a blocking OkHttp call, and try-with-resources closes the response after its
        // body has been read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
