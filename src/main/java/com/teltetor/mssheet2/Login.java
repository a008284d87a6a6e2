/*
 * Runs the sign-in screen. It checks the number and password fields, sends them to the login
 * endpoint with Volley, and handles a JSON reply. If the reply's status is "true" and its validity
 * date is not before today, it stores the user fields in the "label" preferences and opens
 * MainActivity. At start, onCreate wires the views, reads the device ANDROID_ID and fires
 * Set_Admin, which stores company contact data in those same preferences so the number view and
 * card can open a WhatsApp chat. An expired account triggers updateStatus, a rejected or
 * unreadable reply clears the preferences, and a good login triggers Set_Login.
 */
package com.teltetor.mssheet2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Login extends AppCompatActivity {
    /**
     * Holds this same activity so that anonymous listeners can hand it to the dialog builders.
     */
    Activity activity;
    Button btn_login;
    TextView w_num;
    EditText tv_login_email, tv_login_password;
    LinearLayout login_layout, sign_up_layout;
    /**
     * One dialog is shared by the login and the three background requests, and every error
     * listener dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Stays empty until onCreate reads the ANDROID_ID. Set_Login appends it to its query without
     * encoding.
     */
    String UserMobileId = "";
    ImageView contact_img;
    CardView w_cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        activity = this;
        // in_it registers the login click before UserMobileId is read, but clicks are only handled
        // after onCreate returns, so Set_Login sees the id.
        in_it();
        UserMobileId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        w_num = findViewById(R.id.w_num);
        w_cardView = findViewById(R.id.w_card);
        progressDialog = new ProgressDialog(activity);
        contact_img = findViewById(R.id.contact);
        // Fires the company-data request on every start. Its reply fills comp_whatsapp, which both
        // click listeners below read.
        Set_Admin();

        w_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("label", MODE_PRIVATE);
                // The default "null" marks a missing number, so a tap does nothing until Set_Admin
                // has stored one, or after a login failure has cleared the file.
                String num = preferences.getString("comp_whatsapp", "null");
                if (!num.equals("null")) {
                    // The stored number is appended after a fixed prefix and opened through
                    // ACTION_VIEW, so whatever app handles the link takes over.
                    String url = "https://api.whatsapp.com/send?phone=+91" + num + "&text=hi";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        // Behaves the same as the number view, so tapping the card or the text opens the same
        // chat.
        w_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("label", MODE_PRIVATE);
                String num = preferences.getString("comp_whatsapp", "null");
                if (!num.equals("null")) {
                    String url = "https://api.whatsapp.com/send?phone=+91" + num + "&text=hi";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

    }

    private void in_it() {
        btn_login = findViewById(R.id.login);
        w_num = findViewById(R.id.w_num);
        tv_login_email = findViewById(R.id.login_email);
        tv_login_password = findViewById(R.id.login_password);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignIn_with_Email();

            }
        });

        tv_login_password.setOnTouchListener(new View.OnTouchListener(){
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                // Tapping the eye icon toggles password visibility
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Counts a release as an icon tap when its x is within one icon width of the
                    // field's right edge. This needs a right drawable set on the field.
                    if (event.getRawX() >= (tv_login_password.getRight() - tv_login_password.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Decides by the current method: a masked field becomes plain text with
                        // the open-eye icon, and any other becomes masked with the crossed-out
                        // icon.
                        if (tv_login_password.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())) {
                            tv_login_password.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_red_eye_24,0);
                            tv_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            tv_login_password.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_visibility_off_24,0);
                            tv_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });
    }

    private void SignIn_with_Email() {
        // The single | runs both validators, so an empty number and an empty password both show
        // their errors from one tap.
        if (!check_login_mail() | !check_login_pw()) {
            return;
        }
        // The values are trimmed here but not in the validators, so a field of only spaces passes
        // validation and is sent empty.
        final String userName = tv_login_email.getText().toString().trim();
        final String pw = tv_login_password.getText().toString().trim();

        progressDialog.setTitle("Login Your Account");
        progressDialog.setMessage("Please Wait, While We Are Login Your Account For You");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();
        // Mode 0 is MODE_PRIVATE, so this is the same "label" file that Set_Admin writes. Clearing
        // it below also drops the company contact keys.
        final SharedPreferences mPrefs = getSharedPreferences("label", 0);
        final SharedPreferences.Editor mEditor = mPrefs.edit();


        // Both values are URI-encoded, so characters such as & or spaces cannot break the query
        // apart.
        String URL = Utils.apiBase() + "Login.php?a=" + Uri.encode(userName) + "&b=" + Uri.encode(pw);

        RequestQueue mRequestQueue;
        // A fresh queue is built for each call, as in the other request methods.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
// String Request initialized
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                final String resString = response;
                // Volley delivers responses on the main thread, so the dialogs and toasts here run
                // on that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Today is formatted and parsed back so it becomes midnight, the same
                            // as the parsed validity. Comparing with new Date() would reject the
                            // last valid day once any time had passed.
                            String current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                            JSONObject jsonObject = new JSONObject(new JSONTokener(resString));
                            String status = jsonObject.get("status").toString();

                            // Any status other than the exact string "true" counts as inactive. A
                            // missing status key throws and goes to the catch instead.
                            if (status.equals("true")) {
                                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                                String f1 = jsonObject.get("validity").toString();
                                Date date1 = f.parse(f1);
                                Date date2 = f.parse(current_date);
                                // Login is allowed while today is on or before validity. With
                                // validity equal to today, date2 equals date1 and passes; a day
                                // later, date2 is after date1 and the account is treated as
                                // expired.
                                if (date2.before(date1) || date2.equals(date1)) {
                                    // Every key must be in the reply. A missing one throws partway
                                    // through, and the catch then clears the keys already applied.
                                    mEditor.putString("userid", jsonObject.get("userid").toString()).apply();
                                    mEditor.putString("username", jsonObject.get("username").toString()).apply();
                                    mEditor.putString("password", jsonObject.get("password").toString()).apply();
                                    mEditor.putString("phone", jsonObject.get("phone").toString()).apply();
                                    mEditor.putString("validity", jsonObject.get("validity").toString()).apply();
                                    mEditor.putString("status", jsonObject.get("status").toString()).apply();
                                    Toast.makeText(Login.this.getApplicationContext(), "Welcome Back, " + jsonObject.get("username").toString(), Toast.LENGTH_SHORT).show();
                                    mEditor.putString("Logged", "true").apply();
                                    // Reports the device id for this number. Its reply is only
                                    // logged and does not hold back the move to MainActivity.
                                    Set_Login(userName, pw);
                                    Intent intent = new Intent(Login.this.getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    // finish takes the login screen off the back stack, so Back
                                    // from MainActivity does not return here.
                                    finish();
                                } else {
                                    // commit writes synchronously, so the session is gone before
                                    // the dialog shows. updateStatus then sends the number with
                                    // b=N.
                                    mEditor.clear().commit();
                                    updateStatus(userName);
                                    new androidx.appcompat.app.AlertDialog.Builder(activity)
                                            .setTitle("Expire")
                                            .setMessage("Your login subscription over, please contact to administration, and login again")
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                                // Runs after both validity outcomes. On success the activity is
                                // already finishing.
                                progressDialog.dismiss();
                            } else {

                                new androidx.appcompat.app.AlertDialog.Builder(activity)
                                        .setTitle("InActive")
                                        .setMessage("Your login status  inActive, please contact to administration, and login again")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();
                                            }
                                        })
                                        .show();

                                mEditor.clear().commit();
                                progressDialog.dismiss();
                            }

                        } catch (Throwable t) {
                            // Catches every Throwable, so malformed JSON, a missing key or an
                            // unparsable date all show the same invalid-credentials dialog.
                            Log.e("JSON", t.toString());
                            new androidx.appcompat.app.AlertDialog.Builder(activity)
                                    .setTitle("InValid")
                                    .setMessage("invalid phone number and password")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            mEditor.clear().commit();

                            progressDialog.dismiss();
                        }

                    }
                });
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only log and hide the progress dialog, so the user sees
                // no message.
                Log.e("JSON", "Error :" + error.toString());
                progressDialog.dismiss();
            }
        });

        mRequestQueue.add(mStringRequest);

    }

    private void updateStatus(String userName) {
        // Sent as a POST, but all data travels in the query string and the reply is only logged.
        final String URL = Utils.apiBase() + "deactive.php?a=" + Uri.encode(userName) + "&b=N";

        RequestQueue mRequestQueue;
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
// String Request initialized
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("JSON", "response :" + response);
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("JSON", "Error :" + error.toString());
                progressDialog.dismiss();
            }
        });

        mRequestQueue.add(mStringRequest);

    }

    private void Set_Admin() {
        final SharedPreferences mPrefs = getSharedPreferences("label", MODE_PRIVATE);
        final SharedPreferences.Editor mEditor = mPrefs.edit();


        String URL = Utils.apiBase() + "company.php";

        RequestQueue mRequestQueue;
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
// String Request initialized
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.GET, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replace the last two characters of the response with a closing brace
                String resString = response.substring(0, response.length() - 2);
                // For a 20-character reply, the first 18 characters are kept and a brace is added,
                // giving 19 characters for the parser.
                resString = resString + "}";
                Log.e("JSON", "response :" + response);
                Log.e("JSON", "response :" + resString);
                try {
                    JSONObject contact = new JSONObject(new JSONTokener(resString));
                    // Each commit writes at once, so a missing later key throws JSONException but
                    // keeps the keys stored before it.
                    mEditor.putString("comp_whatsapp", contact.get("comp_whatsapp").toString()).commit();
                    mEditor.putString("compUrl", contact.get("compUrl").toString()).commit();
                    mEditor.putString("appVersion", contact.get("appVersion").toString()).commit();
                    mEditor.putString("downloadUrl", contact.get("downloadUrl").toString()).commit();
                    // Volley calls this listener on the main thread, so setting the view's text
                    // directly works.
                    w_num.setText("" + contact.get("comp_whatsapp").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("JSON", "Error :" + error.toString());
                progressDialog.dismiss();
            }
        });

        mRequestQueue.add(mStringRequest);
    }

    private void Set_Login(String userName, String pw) {
        // b is fixed to 1, and c carries the ANDROID_ID that onCreate read.
        final String URL = Utils.apiBase() + "check.php?a=" + Uri.encode(userName) + "&b=" + "1" + "&c=" + UserMobileId;

        RequestQueue mRequestQueue;
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
// String Request initialized
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("JSON", "response :" + response);
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("JSON", "Error :" + error.toString());
                progressDialog.dismiss();
            }
        });

        mRequestQueue.add(mStringRequest);

    }

    /**
     * Only checks for emptiness, with no format check on the number.
     */
    public boolean check_login_mail() {
        String Mail = tv_login_email.getText().toString();
        if (Mail.isEmpty()) {
            tv_login_email.setError("Number Required");
            return false;
        } else {
            // Clearing the error removes an earlier message once the field is filled.
            tv_login_email.setError(null);
            return true;
        }

    }

    public boolean check_login_pw() {
        String pw = tv_login_password.getText().toString();
        if (pw.isEmpty()) {
            tv_login_password.setError("Pasword Required");
            return false;
        } else {
            // Like the number check, this sets or clears the error so a corrected field loses its
            // old message.
            tv_login_password.setError(null);
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        // Passes straight to the default back handling.
        super.onBackPressed();
    }
}
