/*
 * Shows a one-time login screen, then hands off to MainActivity. It also refreshes stored
 * credentials from a network endpoint. A first-login flag in PreferenceUtils chooses the path.
 * When set, the screen shows a text field filled from the stored username, a show/hide toggle and
 * an auto-connect checkbox, and the button saves them and clears the flag. When cleared, the
 * activity goes straight to MainActivity. On both paths getALLIPS posts to the endpoint and, when
 * the asynchronous reply arrives, stores the text between its first two "####" markers as
 * credentials.
 */
package app.openconnect2;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.openconnect2.encryption.AES;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welcomevpn.bestvpnuae.R;

public class LogIn extends AppCompatActivity {
    private EditText editPassword;
    private Button btnConnectDisconnect;
    private ImageButton ibPassword;
    private CheckBox cbAutoConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getFirstLogin returns "true" when nothing is stored, so a fresh install sees this
        // screen. Once the button writes "false", later launches take the else branch.
        if(PreferenceUtils.getFirstLogin(this.getApplicationContext()).equals("true")) {
            setContentView(R.layout.activity_log_in);
            // Started on both branches, so the credentials are requested each time this activity
            // is created.
            getALLIPS();
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            cbAutoConnect = findViewById(R.id.cbAutoConnect);
            // getChecked defaults to "", so the box stays unchecked until a choice has been saved.
            if (PreferenceUtils.getChecked(this.getApplicationContext()).equals("true")) {
                cbAutoConnect.setChecked(true);

            }
            ibPassword = findViewById(R.id.ibPassword);
            editPassword = findViewById(R.id.editPassword);
            // The field is read from, and later written back to, the USERNAME key.
            editPassword.setText(PreferenceUtils.getUserName(this.getApplicationContext()));

            ibPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current state is found by comparing with the shared
                    // PasswordTransformationMethod instance. Masked text becomes visible with the
                    // "off" icon, and anything else is masked again.
                    if (editPassword.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                        editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        ibPassword.setImageResource(R.drawable.visibility_off);
                        // Puts the cursor after the last character once the display mode changes.
                        editPassword.setSelection(editPassword.getText().toString().length());

                    } else {
                        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        ibPassword.setImageResource(R.drawable.visibility);
                        editPassword.setSelection(editPassword.getText().toString().length());

                    }
                }
            });
            btnConnectDisconnect = findViewById(R.id.btnConnectDisconnect);
            btnConnectDisconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Both values are written with commit before MainActivity starts, so that
                    // activity reads the new flag and username.
                    PreferenceUtils.setUserName(getApplicationContext(),editPassword.getText().toString());
                    PreferenceUtils.setFirstLogin(getApplicationContext(),"false");
                    Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                    startActivity(intent);
                    finish();

                    // finish() does not end this method, so the checkbox choice is still saved
                    // after the hand-off.
                    if(cbAutoConnect.isChecked())
                    {
                        PreferenceUtils.setChecked(getApplicationContext(),"true");
                    }
                    else {
                        PreferenceUtils.setChecked(getApplicationContext(),"false");
                    }
                }
            });
        }
        else{
            getALLIPS();
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void getALLIPS() {

        // The endpoint URL is obtained by passing a string resource through AES.decrypt at call
        // time.
        String url = AES.decrypt(this.getString(R.string.getEncryption));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {


                        try {


                            // The credentials are enclosed between two "####" markers
                            if (response.contains("####")) {

                                // For "ab####xyz####c": start=2, credentialsStart=6, resp
                                // becomes "xyz####c", end=3, and the stored value is "xyz". With
                                // only one marker, end is -1 and substring throws, which the catch
                                // below handles.
                                int start = response.indexOf("####");
                                int credentialsStart = start + 4;
                                String resp = response.substring(credentialsStart);

                                int end = resp.indexOf("####");

                                resp = resp.substring(0, end);

                                // Drop the first backslash, if any
                                if (resp.contains("\\")) {

                                    // Only the first backslash is removed. "a\b" becomes "ab",
                                    // while "a\b\c" becomes "ab\c".
                                    int backslash = resp.indexOf("\\");

                                    String afterBackslash = resp.substring(backslash + 1);
                                    resp = resp.substring(0, backslash);

                                    resp = resp + afterBackslash;

                                    PreferenceUtils.setCredientials(getApplicationContext(), resp);
                                } else {
                                    PreferenceUtils.setCredientials(getApplicationContext(), resp);
                                }
                            }


                        } catch (Exception e) {
                            // Any failure while parsing leaves the previously stored credentials
                            // as they were.
                            Toast.makeText(getApplicationContext(), "Someting went wrong", Toast.LENGTH_LONG).show();
                        }
                    }
                },


                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network or HTTP failures are only printed. No message reaches the user,
                        // and stored credentials are kept.
                        System.out.println(error);
                    }
                }
        );

        // Each call builds a new request queue from the application context rather than reusing
        // one.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        requestQueue.add(stringRequest);
    }

}
