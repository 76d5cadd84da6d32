/*
 * Sends one file to the server as a multipart POST, together with the claim number, the auth key
 * and token, a display name and the file extension, to an endpoint that ends in the current
 * username. Building an instance starts the request at once. Both callbacks turn the reply into
 * text, store it in response and intermediary.uploaddata, set nextview to "fileupload" and then
 * call intermediary.done().
 */
package com.evtevio.mercer;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class fileupload {
    /**
     * Shared by all instances, so it holds the text of the latest reply, or the fixed failure
     * message.
     */
    static String response="";

    public fileupload(String filepath, String filename){
        String urlbasepath=intermediary.baseurl+"mobile_api/";

        RequestParams params = new RequestParams();
        params.put("claim_number",viewclaim.claimnumber);
        params.put("AUTH_KEY",intermediary.AUTH_KEY);
        params.put("AUTH_TOKEN",intermediary.AUTH_TOKEN);
        params.put("filename",filename);
        // The type is the text after the last dot, so "/sdcard/a.b/photo.jpg" gives "jpg"; a path
        // with no dot yields the whole path.
        String[] temptype=filepath.split("\\.");
        String type=temptype[temptype.length-1];
        params.put("filetype",type);

        try {
            // If the file is missing, the error is printed and the request is still sent, without
            // the uploadedfile part.
            params.put("uploadedfile", new File(filepath));
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        String url=urlbasepath+"submit_member_claim_document_android/"+intermediary.username;
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    response = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {e.printStackTrace();}
                intermediary.uploaddata=response;
                // These fields are set before done() runs.
                intermediary.nextview="fileupload";

                try {
                    intermediary.done();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                intermediary.uploaddata=response;

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                if(errorResponse!=null) {
                    intermediary.uploaddata=response;
                    try {
                        response = new String(errorResponse, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // A failure with no reply body falls back to this fixed message.
                    response="message:error uploading file check app permissions and try again.";
                }
                intermediary.nextview="fileupload";
                intermediary.uploaddata=response;

                error.printStackTrace(System.out);
                try {
                    intermediary.done();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intermediary.uploaddata=response;

            } });


    }
}
