/*
 * Drives MainActivity against a real OpenVpnService instance and a local TCP server that sends
 * 1500 bytes, so a press of the connect button can be followed through GrantPermissionsActivity,
 * the service and the management thread back to the screen's views and stored values. Each test
 * gets a fresh service, server and pair of stored servers, and waitFor bridges the background
 * thread and the main looper by idling it while polling.
 */
package app.openconnect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.openconnect2.api.GrantPermissionsActivity;
import app.openconnect2.core.OpenVpnService;
import app.openconnect2.core.ProfileManager;

import com.welcomevpn.bestvpnuae.R;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private OpenVpnService service;
    private ServerSocket server;
    private Activity main;

    @Before
    public void startServiceAndServer() throws Exception {
        // The host's part: the service that the screen binds to, and a VPN server on this machine.
        service = Robolectric.setupService(OpenVpnService.class);
        // Robolectric's own binding would not reach this instance, so the shadow application hands
        // out its binder; onBind with a plain intent takes the LocalBinder branch, so the screen
        // binds to the service the tests drive.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
        // Port 0 lets the system pick a free port, which storeServers then records.
        server = new ServerSocket(0);
        new Thread(() -> {
            // Serves one client: the 1500 bytes become rxBytes, and the blocking read holds the
            // connection until the client closes it.
            try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                out.write(new byte[1500]);
                client.getInputStream().read(new byte[1 << 16]);
            } catch (Exception e) {
                // the test ended the connection
            }
        }).start();
        // Profiles live as long as the process: drop the one that an earlier test's connect left.
        VpnProfile left = ProfileManager.getProfileByName("vpnName");
        if (left != null)
            ProfileManager.delete(left.getUUIDString());
        // A non-empty PIN for the tests that connect; anEmptyPinIsRefused clears it.
        PreferenceUtils.setUserName(app, "1234");
        storeServers("127.0.0.1:" + server.getLocalPort());
    }

    @After
    public void stop() throws Exception {
        // Cancelling the engine makes mainloop return so the management thread ends; closing the
        // server wakes an accept still waiting.
        service.stopVPN();
        server.close();
    }

    @Test
    public void fieldsAreFilledAndSavedAndThePasswordCanBeShown() {
        PreferenceUtils.setPassword(app, "secret");
        PreferenceUtils.setExpire(app, "Expire Date: 2027-01-01");
        openMainScreen();
        EditText user = main.findViewById(R.id.user);
        EditText password = main.findViewById(R.id.password);

        assertEquals("1234", user.getText().toString());
        assertEquals("secret", password.getText().toString());
        assertEquals("Expire Date: 2027-01-01", text(R.id.expiryview));
        user.setText("5678");
        assertEquals("5678", PreferenceUtils.getUserName(app));
        password.setText("other");
        assertEquals("other", PreferenceUtils.getPassword(app));
        main.findViewById(R.id.ibPassword).performClick();
        assertEquals(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
    }

    @Test
    public void connectReachesConnectedAndDisconnectEndsIt() throws Exception {
        openMainScreen();
        connect();
        // Waiting for the byte count too means the server's data was read before the screen is
        // checked.
        waitFor(() -> service.getConnectionState() == OpenVpnService.CONNECTED && service.getStats().rxBytes == 1500);
        // 3723000 ms is 1 h 2 min 3 s, so the timer shown after the next tick is expected to read
        // 01:02:03.
        service.startTime = new Date(System.currentTimeMillis() - 3723000);
        // Advancing the main looper one second runs the service's ticker, which pushes that update
        // to the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Either of the two stored server names is accepted.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("server [ab]"));
        assertEquals("Connected", text(R.id.status_state));
        assertEquals("01:02:03", text(R.id.time_state));
        // 1500 bytes as humanReadableByteCount(1500, true) formats them: 1500 / 1000 = 1.5.
        assertEquals("1.5 kB", text(R.id.speedtextd));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.field_views).getVisibility());
        assertEquals(R.drawable.con2, shadowOf(main.findViewById(R.id.reconnect_button).getBackground()).getCreatedFromResId());
        assertEquals("true", PreferenceUtils.getIsConnected(app));

        // The expiry and server-list requests sent 5 s after connecting fail and change nothing.
        String printed = LogInTest.captureOutputUntil("Bad URL api/get_expire_date", () ->
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)));
        // The printed URL has no scheme or host, so the request fails and the stored expiry and
        // server list stay as they were.
        assertTrue(printed, printed.contains("Bad URL api/get_expire_date"));
        assertEquals("", PreferenceUtils.getExpire(app));
        assertTrue(PreferenceUtils.getCredientials(app).contains("server a"));

        main.findViewById(R.id.reconnect_button).performClick();
        waitFor(() -> service.getConnectionState() == OpenVpnService.DISCONNECTED);
        assertEquals("Disconnected", text(R.id.status_state));
        // After disconnecting, the screen returns to its starting look: timer reset and hidden,
        // fields shown, button con1.
        assertEquals("00:00", text(R.id.time_state));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.time_state).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.field_views).getVisibility());
        assertEquals(R.drawable.con1, shadowOf(main.findViewById(R.id.reconnect_button).getBackground()).getCreatedFromResId());
        assertEquals("false", PreferenceUtils.getIsConnected(app));
    }

    @Test
    public void anEmptyPinIsRefused() throws Exception {
        // An empty PIN still goes through connect(); the test expects the "Invalid Pin!" toast and
        // no connection.
        PreferenceUtils.setUserName(app, "");
        openMainScreen();
        connect();
        waitFor(() -> "Invalid Pin!".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(OpenVpnService.DISCONNECTED, service.getConnectionState());
        assertEquals("Disconnected", text(R.id.status_state));
    }

    @Test
    public void anUnreachableServerEndsDisconnectedAndTheLogSaysWhy() throws Exception {
        // A profile left from an earlier connect must not be used again.
        ProfileManager.create("vpnName", "127.0.0.1:" + server.getLocalPort());
        // Binding a socket and closing it at once yields a local port that nothing listens on, so
        // the connect is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        storeServers("127.0.0.1:" + closed.getLocalPort());
        openMainScreen();
        connect();
        // "Disconnected" is the last line a run writes, so seeing it means the thread is done.
        waitFor(() -> service.getLog().contains("Disconnected"));

        assertEquals(OpenVpnService.DISCONNECTED, service.getConnectionState());
        // The text after "Error: " is the socket exception's message.
        assertTrue(service.getLog().toString(), service.getLog().contains("Error: Connection refused"));
    }

    @Test
    public void logsScreenFromTheMenuShowsTheLinesAndFollowsNewOnes() throws Exception {
        openMainScreen();
        connect();
        waitFor(() -> service.getConnectionState() == OpenVpnService.CONNECTED);
        main.findViewById(R.id.reconnect_button).performClick();
        waitFor(() -> service.getConnectionState() == OpenVpnService.DISCONNECTED);

        // RoboMenu collects what onCreateOptionsMenu adds, so its one item can be selected
        // directly.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        main.onOptionsItemSelected(menu.getItem(0));
        // MainLogs is built from the intent MainActivity started.
        Activity logs = Robolectric.buildActivity(MainLogs.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Idling lets the binding and the first onUpdate run, which fills the list.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter lines = ((ListView) logs.getFragmentManager().findFragmentById(1).getView()).getAdapter();

        String port = "127.0.0.1:" + server.getLocalPort();
        // One successful run's lines in logging order; the user's disconnect adds no error line
        // because mainloop returns once its socket is closed.
        assertEquals(Arrays.asList("Connecting to " + port, "Signed in", "Connected", "Disconnected"), items(lines));
        connect();
        // The adapter is live, so the second connect's lines arrive after index 3 without
        // reopening the screen.
        waitFor(() -> lines.getCount() > 4);
        assertEquals("Connecting to " + port, lines.getItem(4));
    }

    private static List<Object> items(ListAdapter adapter) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));
        return items;
    }

    private void storeServers(String ip) {
        PreferenceUtils.setCredientials(app, "[{\"ip\":\"" + ip + "\",\"name\":\"server a\"},"
                + "{\"ip\":\"" + ip + "\",\"name\":\"server b\"}]");
    }

    private void openMainScreen() {
        main = Robolectric.setupActivity(MainActivity.class);
        // Idling runs the work that setup posted to the main looper before the test looks at the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses connect, then does the host's part: starts GrantPermissionsActivity, then the service. */
    private void connect() {
        main.findViewById(R.id.reconnect_button).performClick();
        Intent grant = shadowOf(app).getNextStartedActivity();
        assertEquals(GrantPermissionsActivity.class.getName(), grant.getComponent().getClassName());
        // Clearing earlier starts makes getNextStartedService return the one
        // GrantPermissionsActivity makes.
        shadowOf(app).clearStartedServices();
        Activity grantActivity = Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup().get();
        // The system's VPN dialog, which the user accepts.
        shadowOf(grantActivity).receiveResult(shadowOf(grantActivity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Robolectric records startService without running it, so the intent is delivered by hand
        // to the instance the screen is bound to.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    /** Idles the main looper until the condition holds, for 10 s at the most, and asserts it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; each round idles the main looper so updates
        // posted from the management thread run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last idle runs anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
