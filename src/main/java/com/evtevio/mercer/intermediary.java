package com.evtevio.mercer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static hub every screen calls. It keeps the session and the latest answers, posts each call
 * to the server, and done() acts on the answer under the tag it was asked with (nextview).
 */
public class intermediary {
    /**
     * The server's address, a plain setting; every call goes to baseurl + "mobile_api/" + method.
     */
    public static String baseurl = "http://localhost:8080/";
    public static Activity baseactivity;
    public static Activity currentactivity;
    public static String nextview = "";
    public static String AUTH_KEY;
    public static String AUTH_TOKEN;
    public static String username = "";
    public static String password = "";
    /**
     * Set when the server answers timeout; MainActivity clears it as it shows its message.
     */
    public static boolean loginagain = false;
    public static boolean shownewclaimmessage = false;
    public static boolean updateuser = false;
    public static boolean uploaddoc = false;
    public static boolean uploading = false;
    public static String uploaddata = "";
    /**
     * The latest list answer: the member's claims, or a claim's documents.
     */
    public static JSONArray subarray;
    public static JSONObject hradata;
    public static JSONObject memberdata;
    public static String newclaimnumber = "";
    public static JSONArray memberpatients;
    public static JSONArray servicetypes;
    public static JSONArray premiumtypes;
    static JSONObject data;
    static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Posts params with the auth pair to method. A timeout answer returns to login, an error shows
     * its message, and any other answer goes to done() under tag.
     */
    public static void connectToServer(String method, HashMap<String, String> params, final String tag) {
        RequestParams post = params == null ? new RequestParams() : new RequestParams(params);
        post.put("AUTH_KEY", AUTH_KEY);
        post.put("AUTH_TOKEN", AUTH_TOKEN);
        client.post(baseurl + "mobile_api/" + method, post, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    data = new JSONObject(new String(responseBody, "UTF-8"));
                    if (data.optString("status").equalsIgnoreCase("timeout")) {
                        sessiontimeout();
                    } else if (data.optString("status").equalsIgnoreCase("error")) {
                        ShowMessageDialog(data.optString("message"));
                    } else {
                        nextview = tag;
                        done();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    ShowMessageDialog("The server sent an answer that could not be read.");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                ShowMessageDialog("Unable to reach the server, please try again.");
            }
        });
    }

    public static void done() throws JSONException {
        if (nextview.equals("auth")) {
            AUTH_KEY = data.getString("AUTH_KEY");
            AUTH_TOKEN = data.getString("AUTH_TOKEN");
        } else if (nextview.equals("login")) {
            home(null);
        } else if (nextview.equals("logout")) {
            AUTH_KEY = null;
            AUTH_TOKEN = null;
            open(MainActivity.class);
        } else if (nextview.equals("home")) {
            hradata = data;
            open(home.class);
        } else if (nextview.equals("hrainfo")) {
            hradata = data;
            open(hrainfo.class);
        } else if (nextview.equals("calculator")) {
            hradata = data;
            open(calculator.class);
        } else if (nextview.equals("memberinfo")) {
            memberdata = data;
            open(personalinfo.class);
        } else if (nextview.equals("claims")) {
            subarray = data.getJSONArray("claims");
            open(claimlist.class);
        } else if (nextview.equals("viewclaim")) {
            subarray = data.getJSONArray("documents");
            viewclaim.loaddocs();
        } else if (nextview.equals("newclaim")) {
            newclaimnumber = data.getString("claim_number");
            memberpatients = data.getJSONArray("patients");
            servicetypes = data.getJSONArray("service_types");
            premiumtypes = data.getJSONArray("premium_types");
            open(editclaim.class);
        } else if (nextview.equals("postnewclaim")) {
            shownewclaimmessage = true;
            claims(null);
        } else if (nextview.equals("fileupload")) {
            // uploaddata is the server's JSON answer, or "message:..." when a failure had no body.
            JSONObject answer = uploaddata.startsWith("{") ? new JSONObject(uploaddata) : null;
            if (answer != null && answer.optString("status").equalsIgnoreCase("timeout")) {
                sessiontimeout();
                return;
            }
            uploading = false;
            currentactivity.findViewById(R.id.loading).setVisibility(View.GONE);
            currentactivity.findViewById(R.id.fileupload).setVisibility(View.GONE);
            ShowMessageDialog(answer != null ? answer.optString("message") : uploaddata.substring(uploaddata.indexOf(':') + 1));
            ((viewclaim) currentactivity).justuploadeddoc();
            getdocs(viewclaim.claimnumber, "viewclaim");
        }
    }

    /**
     * Opens screen on top of the base, clearing any copy of it and the screens above it.
     */
    static void open(Class<?> screen) {
        Intent intent = new Intent(currentactivity, screen);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentactivity.startActivity(intent);
    }

    static void sessiontimeout() {
        loginagain = true;
        open(MainActivity.class);
    }

    public static void ShowMessageDialog(String message) {
        new AlertDialog.Builder(currentactivity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The date part of a server date ("yyyy-MM-dd", at times with a time after it), in
     * year-month-day order; a date already formatted comes back as it is.
     */
    public static String getformatteddate(String date) {
        return date.trim().split(" ")[0];
    }

    public static void home(View x) {
        connectToServer("get_member_hra_info/" + username, null, "home");
    }

    public static void memberHRAinfo(View x) {
        connectToServer("get_member_hra_info/" + username, null, "hrainfo");
    }

    public static void calculator(View x) {
        connectToServer("get_member_hra_info/" + username, null, "calculator");
    }

    public static void memberinfo(View x) {
        connectToServer("get_member_info/" + username, null, "memberinfo");
    }

    public static void claims(View x) {
        connectToServer("get_member_claims/" + username, null, "claims");
    }

    public static void newclaim(View x) {
        connectToServer("get_new_claim_info/" + username, null, "newclaim");
    }

    public static void logout(View x) {
        connectToServer("user_logout", null, "logout");
    }

    public static void getdocs(String claimnumber, String tag) {
        connectToServer("get_claim_documents/" + claimnumber, null, tag);
    }

    /**
     * Opens the claim tapped last in claimlist again.
     */
    public static void viewclaim(View x) {
        open(viewclaim.class);
    }

    public static void uploadfile(String path, String name, HashMap<String, String> postdata) {
        new fileupload(path, name);
    }

    /**
     * Sizes a list that sits in a scroll view to the height of all its rows.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
