/*
 * Login screen that signs a user in with email and password or with a Google account, handing both
 * to a presenter and reacting to its callbacks. onCreate builds the presenter, a progress dialog
 * and the Google client, then wires the toolbar and click targets. Email login validates the
 * fields, shows a non-cancelable progress dialog and disables both login buttons before calling
 * the presenter, and onLoginError undoes that. Google login launches the sign-in intent and
 * resumes in onActivityResult, which passes the account to the presenter. Either kind of success
 * opens MainActivity in a fresh task.
 */
package co.lorlalin.myparagongadget.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.login.dialogs.DialogPasswordRecovery;
import co.lorlalin.myparagongadget.main.MainActivity;
import co.lorlalin.myparagongadget.signup.SignupActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityLogin extends AppCompatActivity implements View.OnClickListener, LoginActivityView, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the Google sign-in intent; onActivityResult ignores results that carry any
     * other code.
     */
    private final int GOOGLE_SIGNIN = 1304;

    //Vars
    private LoginActivityPresenter presenter;
    /**
     * Built in googleSetup, which onCreate calls before any listener is attached, so the Google
     * button always finds it set.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The success callbacks leave it showing when they start MainActivity, so onDestroy is what
     * finally dismisses it.
     */
    private ProgressDialog mProgressDialog;

    //Elements
    private EditText etEmail;
    private EditText etPassword;
    private TextInputLayout layoutEmail;
    private TextInputLayout layoutPassword;
    private TextView tvForgot;
    private TextView tvSignup;
    private Button btnLogin;
    private Button btnGoogle;
    private CoordinatorLayout container;

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this activity as resumed to ParagonApp; onPause reports the matching pause,
        // keeping the two calls paired.
        ParagonApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParagonApp.activityPaused();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // The presenter takes this activity as its view and creates its own repository, so results
        // come back through the LoginActivityView methods below.
        presenter = new LoginActivityPresenterImpl(this);
        mProgressDialog = new ProgressDialog(this);

        //To setup the google stuff
        googleSetup();

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.loginActivityToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.loginactivity_toolbar_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up arrow closes this screen with finish instead of navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Elements
        etEmail = (EditText) findViewById(R.id.loginActivityEditTextEmail);
        etPassword = (EditText) findViewById(R.id.loginActivityEditTextPassword);

        layoutEmail = (TextInputLayout) findViewById(R.id.loginActivityEditTextLayoutEmail);
        layoutPassword = (TextInputLayout) findViewById(R.id.loginActivityEditTextLayoutPassword);

        tvForgot = (TextView) findViewById(R.id.loginActivityTextViewForgotPassword);
        tvForgot.setOnClickListener(this);

        tvSignup = (TextView) findViewById(R.id.loginActivityTextViewSignup);
        tvSignup.setOnClickListener(this);

        btnLogin = (Button) findViewById(R.id.loginActivityButtonLogin);
        btnLogin.setOnClickListener(this);

        btnGoogle = (Button) findViewById(R.id.loginActivityButtonGoogle);
        btnGoogle.setOnClickListener(this);

        container = (CoordinatorLayout) findViewById(R.id.loginActivityContainer);
    }

    /**
     * Requests an ID token for the web client id in resources, plus email and profile, so the
     * account handed to the presenter carries them. enableAutoManage ties the client's connection
     * to this activity's lifecycle and routes connection failures to onConnectionFailed.
     */
    private void googleSetup() {
        //Configure Google Sign in
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; each of the four click targets registered in
        // onCreate has its own case.
        switch (view.getId()) {
            case R.id.loginActivityButtonLogin:
                //Validate the fields
                if (!etEmail.getText().toString().trim().isEmpty() && !etPassword.getText().toString().trim().isEmpty()) {
                    // Both fields are filled, so the password error is cleared; the email error is
                    // set or cleared by the format check below.
                    layoutPassword.setError(null);
                    if (!ParagonUtils.isValidEmail(etEmail.getText().toString().trim())) {
                        layoutEmail.setError(getString(R.string.loginactivity_loginerrorlayoutemailformat_text));
                    } else {
                        layoutEmail.setError(null);

                        //First show the ProgressDialog and disable the buttons
                        mProgressDialog.setMessage(getString(R.string.loginactivity_loginprogressbar_text));
                        // Not cancelable, so the user cannot back out while the request runs; only
                        // the callbacks or onDestroy close it.
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        // Stops a second login of either kind while one is pending; onLoginError
                        // makes both clickable again.
                        btnGoogle.setClickable(false);
                        btnLogin.setClickable(false);
                        //Do the login
                        //Only if the Email and Password are set
                        presenter.requestLogin(etEmail.getText().toString().trim(), etPassword.getText().toString().trim(),
                                this);
                    }
                } else {
                    //If both fields or at least one is not set throws an error
                    if (etEmail.getText().toString().trim().isEmpty()) {
                        // Each field is checked on its own, so with both empty, both layouts show
                        // an error at once.
                        layoutEmail.setError(getString(R.string.loginactivity_loginerrorlayoutemailempty_text));
                    } else {
                        layoutEmail.setError(null);
                    }
                    if (etPassword.getText().toString().trim().isEmpty()) {
                        layoutPassword.setError(getString(R.string.loginactivity_loginerrorlayoutpasswordempty_text));
                    } else {
                        layoutPassword.setError(null);
                    }
                }
                break;

            case R.id.loginActivityTextViewSignup:
                Intent intent = new Intent(this, SignupActivity.class);
                startActivity(intent);
                break;

            case R.id.loginActivityTextViewForgotPassword:
                //Dialog pops to recover password
                DialogPasswordRecovery passwordRecovery = new DialogPasswordRecovery();
                passwordRecovery.show(getSupportFragmentManager(), "dialogRecovery");
                break;

            case R.id.loginActivityButtonGoogle:
                //Getting the Google sign in intent
                final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, GOOGLE_SIGNIN);
                break;
        }
    }

    @Override
    public void onLoginSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so Back from
        // MainActivity does not return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onLoginError(String error) {
        mProgressDialog.dismiss();
        Snackbar.make(container, error, Snackbar.LENGTH_LONG).show();
        // Re-enables what the email path disabled so the user can try again.
        btnGoogle.setClickable(true);
        btnLogin.setClickable(true);
    }

    @Override
    public void onGoogleLoginSuccess(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onGoogleLoginError(String error) {
        // Dismisses the progress dialog and shows the error; the button state is left as it is.
        mProgressDialog.dismiss();
        Snackbar.make(container, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-OK result and an unsuccessful sign-in both show the same Google error snackbar;
        // only a successful result reaches the presenter.
        if (requestCode == GOOGLE_SIGNIN) {
            if (resultCode == RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    presenter.startGoogleLogin(account, this);
                } else {
                    Snackbar.make(container, getString(R.string.loginactivity_logingoogleerror_text), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(container, getString(R.string.loginactivity_logingoogleerror_text), Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
