/*
 * A login-and-connect screen for a VPN: it restores the saved username and password into two
 * fields, writes each edit back through PreferenceUtils, and uses one button both to start and to
 * stop a tunnel. On creation it fetches a server list over HTTP with Volley and stores the raw
 * response text. Connecting parses that stored list, picks a random entry, recreates a profile
 * named "vpnName" from the entry's ip and launches GrantPermissionsActivity with that profile's
 * UUID. A VPNConnector subclass passes each service update to updateUI, which shows status,
 * traffic and elapsed time. The first CONNECTED update after a button press schedules an expiry
 * lookup and a server-list refresh.
 */
package app.openconnect2.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.openconnect2.MainActivity;
import app.openconnect2.OpenInjector;
import app.openconnect2.PreferenceUtils;
import app.openconnect2.VpnProfile;
import app.openconnect2.api.GrantPermissionsActivity;
import app.openconnect2.core.OpenConnectManagementThread;
import app.openconnect2.core.OpenVpnService;
import app.openconnect2.core.ProfileManager;
import app.openconnect2.core.VPNConnector;
import app.openconnect2.encryption.AES;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welcomevpn.bestvpnuae.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.openvpn.openvpn.util.Utility;

import org.json.JSONArray;

public class VPNProfileList extends Fragment {

    private TextView mDownloadSpeedView, mUploadSpeedView;
    private Context con;
    private TextView txtTime;
    /**
     * Set from the saved preference each time the button starts a connection; being static, it is
     * shared by every instance of this fragment.
     */
    public static String username = "";
    public static String password = "";
    /**
     * Set by a connect press and cleared by updateUI on the first CONNECTED update, so the delayed
     * expiry and server-list requests run once per connection instead of on every state update.
     */
    private boolean getExp;
    private TextView error;
    private TextView expiryview;
    public static String iport = "";
    public static int lport = 8989;
    public static int slport = 8989;
    private EditText passwordEdit;
    private ImageView ibPassword;
    private TextView status;
    private Button mReconnectButton;
    private VPNConnector mConn;
    public static boolean isConnected;
    private EditText user;
    private TextView version_code;
    private AlertDialog.Builder builder;
    private SharedPreferences.Editor editor;
    private LinearLayout field_views;
    private SharedPreferences prefs;
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.cc != null)
            con = MainActivity.cc;
        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.cc);
        editor = prefs.edit();
        // The queue must exist before getALLIPS adds to it; fetching here means the server list is
        // normally stored before the user can tap connect.
        requestQueue = Volley.newRequestQueue(con);
        getALLIPS();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_apps_design, container, false);
        mDownloadSpeedView = root.findViewById(R.id.speedtextd);
        mUploadSpeedView = root.findViewById(R.id.speedtextu);
        txtTime = root.findViewById(R.id.time_state);
        user = root.findViewById(R.id.user);
        user.setText(PreferenceUtils.getUserName(con));
        field_views = root.findViewById(R.id.field_views);
        error = root.findViewById(R.id.error);
        passwordEdit = root.findViewById(R.id.password);
        passwordEdit.setText(PreferenceUtils.getPassword(con));
        // The listener is added after setText, so restoring the saved value does not write it
        // straight back; from then on every change stores the whole current text.
        user.addTextChangedListener((new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PreferenceUtils.setUserName(con, s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                PreferenceUtils.setPassword(con, s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ibPassword = root.findViewById(R.id.ibPassword);
        ibPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares against the shared PasswordTransformationMethod instance: masked text
                // becomes visible and the icon flips, otherwise the mask returns; in both branches
                // the cursor is put back at the end of the text.
                if (passwordEdit.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibPassword.setImageResource(R.drawable.visibility_off);
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibPassword.setImageResource(R.drawable.visibility);
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            }
        });


        // Called on every view creation, so the mode always starts as direct with the inject and
        // SSL helpers marked off.
        setPayloadJs(0);

        status = root.findViewById(R.id.status_state);
        expiryview = root.findViewById(R.id.expiryview);
        mReconnectButton = root.findViewById(R.id.reconnect_button);
        expiryview.setText(PreferenceUtils.getExpire(con));
        mReconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mConn is only assigned further down, but clicks can only arrive after
                // onCreateView has returned, so it is set by then.
                if (mConn.service.getConnectionState() == OpenVpnService.DISCONNECTED) {
                    username = PreferenceUtils.getUserName(con);
                    // commit writes synchronously, so the credentials are on disk before the
                    // connection attempt starts.
                    editor.putString("username", username).commit();
                    editor.putString("password", PreferenceUtils.getPassword(con)).commit();
                    isConnected = false;
                    getExp = true;
                    status.setText("Connecting");
                    connectVpn();
                } else {
                    // Only the helpers whose flags are set are stopped; with the flags from
                    // setPayloadJs(0) both checks are false and only the tunnel itself is stopped.
                    if (prefs.getBoolean("isInject", false))
                        OpenInjector.stopInjector();
                    if (prefs.getBoolean("isSSL", false))
                        Utility.stop();

                    mConn.service.stopVPN();
                    PreferenceUtils.setIsConnected(con, "false");
                }

            }
        });

        // Any state other than DISCONNECTED, including intermediate ones, shows the con2 button
        // and stores "true" as the connected flag; DISCONNECTED resets the timer, hides it and
        // shows the credential fields again.
        mConn = new VPNConnector(con, false) {
            @Override
            public void onUpdate(OpenVpnService s) {
                updateUI(s);
                if (s.getConnectionState() == OpenVpnService.DISCONNECTED) {
                    mReconnectButton.setBackground(getResources()
                            .getDrawable(R.drawable.con1));
                    PreferenceUtils.setIsConnected(con, "false");
                    Utility.stop();
                    txtTime.setText("00:00");
                    txtTime.setVisibility(View.INVISIBLE);
                    field_views.setVisibility(View.VISIBLE);

                } else {
                    mReconnectButton.setBackground(getResources()
                            .getDrawable(R.drawable.con2));
                    PreferenceUtils.setIsConnected(con, "true");
                }
            }
        };

        return root;

    }

    /**
     * Posts the current password field as the form parameter "password". A reply of "expired" is
     * shown as is but stored with the "Expire Date: " prefix, so after a restart the view shows
     * "Expire Date: expired". Any other reply is shown and stored with the prefix, and failures
     * are only printed, which leaves the previous text in place.
     */
    public void getExpireDate() {
        // The stored domain is decrypted and the path is appended directly, so the decrypted base
        // has to end with a slash.
        String url = AES.decrypt(PreferenceUtils.getDomain(con)) + "api/get_expire_date";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!response.equals("expired")) {
                            expiryview.setText("Expire Date: " + response);
                            PreferenceUtils.setExpire(con, "Expire Date: " + response);
                        } else {
                            expiryview.setText(response);
                            PreferenceUtils.setExpire(con, "Expire Date: " + response);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String password = passwordEdit.getText().toString();
                params.put("password", password);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    public void connectVpn() {
        // Deleting any earlier "vpnName" profile first means the lookup after create finds the
        // newly created profile.
        VpnProfile vpn = ProfileManager.getProfileByName("vpnName");
        if (vpn != null)
            ProfileManager.delete(vpn.getUUIDString());

        String ips = PreferenceUtils.getCredientials(con);


        JSONArray jsonArray = null;
        try {
            // The stored text must be a JSON array of objects with "ip" and "name". A missing or
            // malformed list, a missing key, or an empty array all land in the catch: for an empty
            // array, nextInt(0) throws. With three entries the index is 0, 1 or 2.
            jsonArray = new JSONArray(ips);
            // Pick a random server from the stored list
            int serverIndex = new Random().nextInt(jsonArray.length());
            ProfileManager.create("vpnName", jsonArray.getJSONObject(serverIndex).getString("ip"));
            Toast.makeText(con, jsonArray.getJSONObject(serverIndex).getString("name"), Toast.LENGTH_LONG).show();
            startVPN(ProfileManager.getProfileByName("vpnName"));
        } catch (Exception e) {
            System.out.println(e);
            status.setText(mConn.service.getConnectionStateName());
            Toast.makeText(con, "No server available", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The response is stored without being parsed; connectVpn reads it later, so a bad body only
     * shows up when connecting. On an error the previously stored list stays.
     */
    public void getALLIPS() {
        String url = AES.decrypt(PreferenceUtils.getDomain(con)) + "api/serverlist";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PreferenceUtils.setCredientials(con, response);
                        System.out.println(response);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error);
                    }


                }
        );


        requestQueue.add(stringRequest);
    }


    public void setPayloadJs(int which) {
        // apply writes in the background, but later reads through the same preferences see the new
        // values at once.
        editor.putBoolean("isInject", false).apply();
        editor.putBoolean("isSSL", false).apply();
        editor.putBoolean("isDirect", true).apply();

    }

    /**
     * Runs on every service update. When the state is not CONNECTED, the "0 kb/s" and "00:00:00"
     * defaults below are shown.
     */
    private void updateUI(OpenVpnService s) {
        status.setText(s.getConnectionStateName());
        if (OpenConnectManagementThread.isAuthFailed) {
            // The failure flag is static on the management thread and is reset here, so each
            // reported failure produces one toast.
            OpenConnectManagementThread.isAuthFailed = false;
            if (con != null)
                Toast.makeText(con, "Invalid Pin!", Toast.LENGTH_SHORT).show();


        }
        if (getExp) {
            if (s.getConnectionState() == OpenVpnService.CONNECTED) {
                getExp = false;
                // The five-second delay runs the expiry lookup and the server-list refresh while
                // the tunnel is up; getExp was already cleared, so later CONNECTED updates do not
                // schedule them again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getExpireDate();
                        getALLIPS();

                    }
                }, 5000);
            }
        }
        String upload = "0 kb/s";
        String download = "0 kb/s";
        String time = "00:00:00";
        if (s.getConnectionState() == OpenVpnService.CONNECTED) {
            txtTime.setVisibility(View.VISIBLE);
            field_views.setVisibility(View.INVISIBLE);

            // The values are the total byte counters rx and tx since the connection began,
            // formatted with SI units, and the elapsed time is measured from the service's start
            // time.
            download = OpenVpnService.humanReadableByteCount(s.getStats().rxBytes, true);
            upload = OpenVpnService.humanReadableByteCount(s.getStats().txBytes, true);
            time = OpenVpnService.formatElapsedTime(s.startTime.getTime());
        }
        txtTime.setText(time);

        mDownloadSpeedView.setText(download);
        mUploadSpeedView.setText(upload);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue when the fragment is destroyed ends its dispatching of the Volley
        // requests started here.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The connector is created in onCreateView, so it is unbound in the matching
        // onDestroyView; a recreated view binds a new one.
        mConn.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isConnected == true)
            isConnected = false;
    }

    private void startVPN(VpnProfile profile) {
        Intent intent = new Intent(con, GrantPermissionsActivity.class);
        // Only the profile UUID, as a string, is passed on; GrantPermissionsActivity resolves the
        // profile from it, so the profile must already exist in ProfileManager.
        intent.putExtra(OpenVpnService.EXTRA_UUID, profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);

        startActivity(intent);

    }


}
