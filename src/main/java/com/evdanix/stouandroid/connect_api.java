/*
 * Wraps HTTP calls to a JSON API for the app. isConnected checks the device's network state, and
 * the two resultDatafromAPI overloads each open an HttpURLConnection, attach a bearer token taken
 * from all_url_api and a JSON content type, and return the reply as a string. Both overloads
 * return only the first line of a 200 response body and null for other status codes. When the
 * request fails they return an exception message, so callers cannot tell a message from a body by
 * type alone. The body-sending overload writes its JSON before it asks for the status code.
 */
package com.evdanix.stouandroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class connect_api {

    /**
     * Only isConnected uses this field, and it reassigns it on every call, so no call order is
     * needed.
     */
    private ConnectivityManager mConnectivityManager;

    public boolean isConnected(Context context){
        mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which gives false; a network that
        // is still connecting already counts as connected.
        return info != null && info.isConnectedOrConnecting();
    }

    public String resultDatafromAPI(String url, String method){
        String result, auth = null;
        // The token is read from a fresh all_url_api instance on every request and sent as "Bearer
        // <token>".
        auth = new all_url_api().Token;
        try{
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Authorization", String.format("Bearer %s", auth));
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestMethod(method);
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status other than 200 skips the read and falls through to return null, including
            // other success codes such as 201 or 204.
            if(responseCode == HttpURLConnection.HTTP_OK){
                InputStream in  = conn.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8),8);
                    StringBuilder sb = new StringBuilder();
                    // Only the first line is read, so a multi-line body such as pretty-printed
                    // JSON comes back as just its first line, and an empty body gives null.
                    result = reader.readLine();
                    sb.append(result);
                    return result;
                } finally {
                    // The finally block still closes the stream and disconnects after the return
                    // statement has fixed its value.
                    in.close();
                    conn.disconnect();
                }
            }
            result = null;
        }catch(Exception e){
            // Failures such as a malformed URL or a network error are returned as the exception's
            // message, which can itself be null.
            result = e.getMessage();
        }
        return result;
    }

    public String resultDatafromAPI(String url, String method, JSONObject json){
        String output, auth;
        auth = new all_url_api().Token;
        try{
            URL realURL= new URL(url);
            HttpURLConnection conn = (HttpURLConnection) realURL.openConnection();
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Authorization", String.format("Bearer %s", auth));
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Asking for the output stream opens the connection, so the method and headers must
            // already be set at this point, and the later connect() call has no further effect.
            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            try {
                writer.write(json.toString());
                writer.flush();
            } finally {
                writer.close();
                outputStream.close();
            }
            conn.connect();
            int responseConnect = conn.getResponseCode();
            if (responseConnect == HttpURLConnection.HTTP_OK){
                InputStream inputStream = conn.getInputStream();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8),8);
                    StringBuilder response = new StringBuilder();
                    output = reader.readLine();
                    response.append(output);
                    return output;
                } finally {
                    inputStream.close();
                    conn.disconnect();
                }
            }else{
                // The error body is read and then dropped, so this path ends by returning null
                // like any other non-200 status.
                InputStream inputStream = conn.getErrorStream();
                if (inputStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8),8);
                    StringBuilder response = new StringBuilder();
                    response.append(reader.readLine());
                    inputStream.close();
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here, so other runtime exceptions reach the caller,
            // unlike the first overload, which catches every Exception.
            return e.getMessage();
        }
        return null;
    }

}
