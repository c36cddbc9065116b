/*
 * Tests the SDK's user manager for login, logout and the bind-listener callbacks under
 * Robolectric. Each login gets a Result listener, and await polls Sdk.idleUntil until one of its
 * callbacks fires. Before every test, setup clears Unity messages, waits for SDK init and logs
 * out, so each test starts with no stored user. The backend is stopped once after the class. Tests
 * read back which parameters a login sent from the backend's "binduser" event log.
 */
package ad.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqUserManager;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.model.QfqUserInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.init.AdSdkManager;
import standin.backend.BackendServer;
import support.Sdk;

/** QfqAdSdk.getUserManager() after a full start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginManagerTest {

    /** What one login call handed to its listener. */
    static class Result implements QfqUserManager.UserListener {
        String failed;
        QfqUserInfo info;
        /**
         * Snapshot of the manager's stored user taken inside loginSucceed, so a test can check
         * that the user was already stored when the listener was called.
         */
        QfqUserInfo storedAtSuccess;
        /**
         * Set by both callbacks; await polls it, so a test never waits on a callback that has
         * already run.
         */
        boolean done;

        @Override
        public void loginFailed(String msg) {
            failed = msg;
            done = true;
        }

        @Override
        public void loginSucceed(QfqUserInfo userInfo, String response) {
            info = userInfo;
            storedAtSuccess = QfqAdSdk.getUserManager().getUser();
            done = true;
        }
    }

    static QfqUserManager users() {
        return QfqAdSdk.getUserManager();
    }

    static Result await(Result result) {
        // Fails the test if neither callback set done within 20 idle units.
        assertTrue("listener not called", Sdk.idleUntil(() -> result.done, 20));
        return result;
    }

    static BackendServer.Request lastBind() {
        List<BackendServer.Request> binds = Sdk.backend().eventsAt("binduser");
        // Newest bind request; with no bind logged yet, get(-1) throws IndexOutOfBoundsException.
        return binds.get(binds.size() - 1);
    }

    @Before
    public void start() {
        UnityPlayer.messages.clear();
        Sdk.awaitInit();
        // Logging out here guarantees getUser() is null at the start of each test, which the last
        // assertion of the failure test relies on.
        users().logout();
    }

    @AfterClass
    public static void stopBackend() {
        Sdk.stopBackend();
    }

    @Test
    public void loginWithIdBindsUserThatGetUserReturnsUntilLogout() {
        Result first = new Result();
        users().login("alice", first);
        await(first);
        assertNull(first.failed);
        assertEquals("alice", first.info.getId());
        // The first login for an id is reported as a new member with zero coins and a registration
        // time.
        assertTrue(first.info.isNewMember());
        assertEquals(0, first.info.getCoin());
        assertNotNull(first.info.getRegistTime());
        assertEquals("alice", first.storedAtSuccess.getId());
        assertEquals("alice", lastBind().param("id"));

        // A second login with the same id is no longer new and keeps the first registration time
        // in the stored user.
        Result again = new Result();
        users().login("alice", again);
        await(again);
        assertFalse(again.info.isNewMember());
        assertEquals(first.info.getRegistTime(), users().getUser().getRegistTime());

        users().logout();
        assertNull(users().getUser());
    }

    @Test
    public void loginWithoutIdBindsTheDevice() {
        Result result = new Result();
        users().login(result);
        await(result);
        // Without an id the bind omits the id param, yet the backend still returns a non-empty id
        // that becomes the stored user.
        assertNull(lastBind().param("id"));
        assertEquals(users().getUser().getId(), result.info.getId());
        assertFalse(result.info.getId().isEmpty());
    }

    @Test
    public void loginWithParamsSendsThemWithTheId() throws Exception {
        Result result = new Result();
        users().login("carol", new JSONObject().put("nick", "Caz"), result);
        await(result);
        BackendServer.Request bind = lastBind();
        assertEquals("carol", bind.param("id"));
        assertEquals("Caz", bind.param("nick"));
        assertEquals("carol", result.info.getId());

        Result noId = new Result();
        // An empty id with params counts as no id: the bind drops id but still sends the other
        // params.
        users().login("", new JSONObject().put("nick", "Anon"), noId);
        await(noId);
        assertNull(lastBind().param("id"));
        assertEquals("Anon", lastBind().param("nick"));
    }

    @Test
    public void loginFailsWithTheCodesMessages() throws Exception {
        Result emptyId = new Result();
        // The empty-id and null-params failures are checked without await, so the listener must be
        // called synchronously, before any request.
        users().login("", emptyId);
        assertEquals("userId is null", emptyId.failed);

        Result noParams = new Result();
        users().login("dave", null, noParams);
        assertEquals("params is null", noParams.failed);

        // Status 500 on binduser gives the response-data error; setting status 0 afterwards
        // restores normal answers for the later steps.
        Sdk.backend().setStatus("binduser", 500);
        Result refused = new Result();
        users().login("dave", refused);
        assertEquals("response data is error", await(refused).failed);
        Sdk.backend().setStatus("binduser", 0);

        // With the backend stopped the request itself fails; the bare Sdk.backend() call after it
        // is there to have a backend again for what follows.
        Sdk.stopBackend();
        Result down = new Result();
        users().login("dave", down);
        assertEquals("HTTP request is error", await(down).failed);
        Sdk.backend();

        // With config not ready, login fails at once with SDK_INIT_FAILD. The flag is restored
        // before the assertion so that a failing check can't leave it false for other tests.
        AdSdkManager.isConfigReady().set(false);
        Result early = new Result();
        users().login("dave", early);
        AdSdkManager.isConfigReady().set(true);
        assertEquals("SDK_INIT_FAILD", early.failed);
        // None of the failed logins may leave a stored user behind.
        assertNull(users().getUser());
    }

    @Test
    public void wechatLaunchAndItsCallbackReachTheBindListener() {
        String[] got = new String[2];
        users().setWxBindListener((content, msg) -> {
            got[0] = content;
            got[1] = msg;
        });
        // Calling the launch callback directly hands its two arguments to the bind listener
        // unchanged.
        users().wxLaunchAppletCallback("code-42", "ok");
        assertEquals("code-42", got[0]);
        assertEquals("ok", got[1]);
        // In the Robolectric sandbox the app can't be opened, so the listener gets empty content
        // and the could-not-be-opened message.
        QfqInnerEventUtil.openWechatMicrApp("gh_0123456789ab", "pages/index?from=game");
        assertEquals("", got[0]);
        assertEquals("WeChat could not be opened", got[1]);
    }
}
