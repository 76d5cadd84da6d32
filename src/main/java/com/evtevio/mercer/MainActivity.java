/*
 * Login screen that registers itself as both the base and current activity on the shared
 * intermediary state. It requests an auth token on every resume and sends the typed username and
 * password to the server with a "user_login" request.
 */
package com.evtevio.mercer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class MainActivity extends Activity {
    public static String state = "";

    boolean valid = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        intermediary.baseactivity = this;
        intermediary.currentactivity = this;
        // The flag is cleared before the dialog opens, so the timeout notice shows only once for
        // each time the flag is set.
        if (intermediary.loginagain){
            intermediary.loginagain = false;
            intermediary.ShowMessageDialog("Session has timed out, please log in again");
        }
    }

    public void onResume(){
        super.onResume();

        // onResume also runs right after onCreate, so the layout and registration are repeated.
        // Each return to this screen sets nextview to "auth" and requests a new "get_auth_token".
        setContentView(R.layout.login);
        intermediary.baseactivity = this;
        intermediary.currentactivity = this;
        intermediary.nextview = "auth";
        intermediary.connectToServer("get_auth_token", null, "auth");
    }

    public void login(View x) {
        HashMap<String, String> params = new HashMap<String, String>();

        TextView user = (TextView) findViewById(R.id.username);
        EditText pass = (EditText) findViewById(R.id.password);
        // The credentials are kept on intermediary as well as in the request map.
        intermediary.username = user.getText().toString();
        intermediary.password = pass.getText().toString();
        params.put("user_name", user.getText().toString());
        params.put("password", pass.getText().toString());
        intermediary.connectToServer("user_login", params, "login");
    }

    public void forgotinfo(View x){
        intermediary.ShowMessageDialog("Please access the Mercer HRA Portal to request a Username/Password.  This feature is not available via the Mobile app.");
    }
}
