/*
 * Base class for activities that send form-encoded HTTP requests through Volley and get the
 * outcome through two abstract callbacks. execute builds a StringRequest that passes a successful
 * body, with the caller's requestCode, to onResponseHandler and passes any failure to
 * onErrorHandler. It then adds the request to the shared queue held by AppController. The
 * requestCode lets one subclass tell its different requests apart in a single handler.
 */
package com.mivovia.Utils;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mivovia.Controller.AppController;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Initial socket timeout for each attempt; the retry count and backoff multiplier are Volley's
     * defaults.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 15000 ;
    /**
     * MethodName is a Volley Request.Method value. param becomes the form-encoded body, which
     * Volley sends only for methods that carry a body, such as POST.
     */
    public void execute(final int MethodName, String Url, final HashMap<String, String> param, final String requestCode){
        StringRequest stringRequest = new StringRequest(MethodName, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Method Name",""+MethodName);
                        onResponseHandler(response,requestCode);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every kind of failure, not only timeouts, arrives with this same
                        // message; the VolleyError holds the actual cause.
                        String commonMsg = "Connection Timeout Error";
                        onErrorHandler(error,commonMsg);
                    }
                }){
            @Override
            public String getBodyContentType(){
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return param;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "Json_object_request");
    }
    public abstract void onResponseHandler(String response, String requestCode);
    public abstract void onErrorHandler(VolleyError error, String message);
}
