/*
 * Sits between the screen that asks to connect and OpenVpnService, and finishes after one pass
 * whether or not consent is given, so a refusal starts nothing.
 */
package app.openconnect2.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.openconnect2.core.OpenVpnService;

/** Obtains the VPN permission, then starts OpenVpnService with the profile UUID it was given. */
public class GrantPermissionsActivity extends Activity {

    private static final int REQUEST_VPN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent prepare = VpnService.prepare(this);
        // A null result means consent is already held, so the result handler runs directly as if
        // the dialog had been accepted.
        if (prepare == null)
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
        else
            startActivityForResult(prepare, REQUEST_VPN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OpenVpnService.class);
            // The UUID comes from the launching intent, because data is null on the direct path.
            intent.putExtra(OpenVpnService.EXTRA_UUID, getIntent().getStringExtra(OpenVpnService.EXTRA_UUID));
            startService(intent);
        }
        finish();
    }
}
