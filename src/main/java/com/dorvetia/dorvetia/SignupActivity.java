/*
 * Registers a new account from a sign-up form using the Parse SDK, then sends the user on to the
 * ordering screen. A button click checks the three fields and creates a ParseUser whose username
 * and email are both the entered address, then signs it up in the background. On success the
 * callback links the device installation to the user, saves the email in default shared
 * preferences, calls a welcome-email cloud function, and starts OrderActivity before closing this
 * screen. On failure it shows the server's message. A modal progress dialog covers the wait and is
 * dismissed in both cases.
 */
package com.dorvetia.dorvetia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.HashMap;

public class SignupActivity extends Activity {

    Button registerBtn;
    /**
     * Created on each valid submit in the click handler and dismissed at the end of the sign-up
     * callback.
     */
    private ProgressDialog progressDialog;

    EditText fullnameTF;
    EditText usernameTF;
    EditText passwordTF;

    private GoogleApiClient client;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // The listener can be attached before the text fields are looked up because it reads them
        // only when clicked, and by then onCreate has assigned them.
        addListenerOnButton();

        fullnameTF = (EditText) findViewById(R.id.fullnameTF);
        usernameTF = (EditText) findViewById(R.id.usernameTF);
        passwordTF = (EditText) findViewById(R.id.passwordTF);

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    public void addListenerOnButton() {
        final Context context = this;
        final Activity activity = this;

        registerBtn = (Button) findViewById(R.id.loginBtn);

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Log.v("Fullname", fullnameTF.getText().toString());
                Log.v("Username", usernameTF.getText().toString());

                // matches("") is true only for a completely empty string, so a field that holds
                // only spaces passes this check.
                if (fullnameTF.getText().toString().matches("") || usernameTF.getText().toString().matches("") || passwordTF.getText().toString().matches("")) {
                    Log.v("Missing Fields","All Fields Required");

                    CharSequence text = "All Fields Required";
                    int duration = Toast.LENGTH_SHORT;


                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();

                }
                else if (isValidEmail(usernameTF.getText().toString()) == false){
                    Log.v("Email Invalid","Invalid Email Address");

                    CharSequence text = "Invalid Email Address";
                    int duration = Toast.LENGTH_SHORT;


                    Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                    toast.show();

                }
                else {
                    progressDialog = ProgressDialog.show(SignupActivity.this, "",
                            "Loading", true);

                    ParseUser user = new ParseUser();
                    user.setUsername(usernameTF.getText().toString());
                    user.setPassword(passwordTF.getText().toString());
                    user.setEmail(usernameTF.getText().toString());


                    user.signUpInBackground(new SignUpCallback() {
                        public void done(ParseException e) {
                            if (e == null) {
                                // Hooray! The user is logged in.
                                Log.v("User in", "Hooray! The user is logged in.");

                                // Saving a pointer to the new user on the current installation
                                // ties this device's installation record to the account; the save
                                // is not awaited and its result is not checked.
                                ParseUser currentUser = ParseUser.getCurrentUser();
                                ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                                currentInstallation.put("userObj", currentUser);
                                currentInstallation.saveInBackground();

                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
                                SharedPreferences.Editor editor = settings.edit();
                                // The address is kept under lastLoggedEmail in the default shared
                                // preferences; apply writes it asynchronously.
                                editor.putString("lastLoggedEmail", usernameTF.getText().toString());
                                editor.apply();

                                // The welcome mail is started without waiting for its result, so a
                                // failed send never stops the move to the next screen.
                                sendEmailSignUp();

                                Intent intent = new Intent(context, OrderActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Sign up didn't succeed. Look at the ParseException
                                // to figure out what went wrong

                                CharSequence text = e.getMessage();
                                int duration = Toast.LENGTH_SHORT;


                                Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                                toast.show();

                            }
                            // This runs in both branches. On success it comes after finish, which
                            // only schedules the close, so the dialog is still dismissed.
                            progressDialog.dismiss();

                        }
                    });
                }
            }

        });
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void sendEmailSignUp(){
        // Relies on the sign-up having just set the current user, whose objectId becomes the
        // invitecode parameter.
        final ParseUser me = ParseUser.getCurrentUser();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("toEmail", usernameTF.getText().toString());
        params.put("toName", fullnameTF.getText().toString());
        params.put("fromEmail", "no-reply@mailer.example");
        params.put("fromName", "Dorvetia Team");
        params.put("subject", "Welcome to Dorvetia");
        params.put("invitecode", me.getObjectId());
        params.put("templateName", "Welcome Signup");
        // Calls the sendTemplate cloud function with these named parameters; the outcome is only
        // logged and never shown to the user.
        ParseCloud.callFunctionInBackground("sendTemplate", params, new FunctionCallback<Object>() {
            public void done(Object result, ParseException e) {
                if (e == null) {
                    Log.d("DONE OK","" + result);
                }
                else {
                    Log.d("NOT OK","" + e);
                }
            }
        });
    }


}
