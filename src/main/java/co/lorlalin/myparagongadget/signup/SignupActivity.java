package co.lorlalin.myparagongadget.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.main.MainActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sign-up screen: nickname, e-mail, password and an optional avatar picked from the device's
 * images. The work goes to the presenter; results come back through the SignUpActivityView
 * callbacks.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener, SignUpActivityView {
    /**
     * Request code for the image picker, matched again in onActivityResult.
     */
    private final int PICK_IMAGE = 1305;
    /**
     * The avatar is scaled down to about this many pixels on its longer side before it is stored.
     */
    private final int AVATAR_SIZE = 512;

    //Vars
    private SignUpActivityPresenter presenter;
    private ProgressDialog mProgressDialog;
    /**
     * The picture the user picked, or null for the default avatar.
     */
    private Uri avatarUri;

    //Elements
    private ImageView imgAvatar;
    private EditText etNickname;
    private EditText etEmail;
    private EditText etPassword;
    private TextInputLayout layoutNickname;
    private TextInputLayout layoutEmail;
    private TextInputLayout layoutPassword;
    private Button btnSignup;
    private CoordinatorLayout container;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause so the two calls stay balanced.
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
        setContentView(R.layout.activity_signup);
        presenter = new SignUpActivityPresenterImpl(this);
        mProgressDialog = new ProgressDialog(this);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.signupActivityToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.signupactivity_toolbar_text));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Elements
        imgAvatar = (ImageView) findViewById(R.id.signupActivityImageAvatar);
        imgAvatar.setOnClickListener(this);

        etNickname = (EditText) findViewById(R.id.signupActivityEditTextNickname);
        etEmail = (EditText) findViewById(R.id.signupActivityEditTextEmail);
        etPassword = (EditText) findViewById(R.id.signupActivityEditTextPassword);

        layoutNickname = (TextInputLayout) findViewById(R.id.signupActivityEditTextLayoutNickname);
        layoutEmail = (TextInputLayout) findViewById(R.id.signupActivityEditTextLayoutEmail);
        layoutPassword = (TextInputLayout) findViewById(R.id.signupActivityEditTextLayoutPassword);

        btnSignup = (Button) findViewById(R.id.signupActivityButtonSignup);
        btnSignup.setOnClickListener(this);

        container = (CoordinatorLayout) findViewById(R.id.signupActivityContainer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signupActivityImageAvatar:
                //Let the user pick a picture from the device
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;

            case R.id.signupActivityButtonSignup:
                String nick = etNickname.getText().toString().trim();
                String mail = etEmail.getText().toString().trim();
                // Trimmed like the login screen trims it, so the same typing logs in later.
                String password = etPassword.getText().toString().trim();

                if (validate(nick, mail, password)) {
                    String photoRef = writeAvatar(mail);
                    if (photoRef == null) {
                        Snackbar.make(container, getString(R.string.loginactivity_loginerror_text, getString(R.string.global_unknown_error)), Snackbar.LENGTH_LONG).show();
                    } else {
                        //First show the ProgressDialog and disable the button
                        mProgressDialog.setMessage(getString(R.string.signupactivity_progress_text));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        // Stays disabled until signUpError turns it back on; on success the
                        // activity's task is cleared instead.
                        btnSignup.setClickable(false);
                        presenter.startSignUp(this, nick, mail, password, photoRef);
                    }
                }
                break;
        }
    }

    /**
     * The checks of the login screen, plus a nickname and a password of at least 6 characters (the
     * shortest Firebase accepts). Every field shows its own error, or none.
     */
    private boolean validate(String nick, String mail, String password) {
        boolean valid = true;

        if (nick.isEmpty()) {
            layoutNickname.setError(getString(R.string.global_fillfield_error));
            valid = false;
        } else {
            layoutNickname.setError(null);
        }

        if (mail.isEmpty()) {
            layoutEmail.setError(getString(R.string.loginactivity_loginerrorlayoutemailempty_text));
            valid = false;
        } else if (!ParagonUtils.isValidEmail(mail)) {
            layoutEmail.setError(getString(R.string.loginactivity_loginerrorlayoutemailformat_text));
            valid = false;
        } else {
            layoutEmail.setError(null);
        }

        if (password.isEmpty()) {
            layoutPassword.setError(getString(R.string.loginactivity_loginerrorlayoutpasswordempty_text));
            valid = false;
        } else if (password.length() < 6) {
            layoutPassword.setError(getString(R.string.signupactivity_passwordlength_error));
            valid = false;
        } else {
            layoutPassword.setError(null);
        }

        return valid;
    }

    /**
     * Writes the avatar as a JPEG to getCacheDir()/<mail>.jpg, the file the repository uploads and
     * then deletes: the picked picture, or the twinblast drawable when none was picked. Returns the
     * file's path, or null when the picture could not be read or written.
     */
    private String writeAvatar(String mail) {
        Bitmap bitmap = null;
        if (avatarUri != null) {
            bitmap = decodePicked(avatarUri);
        }
        if (bitmap == null) {
            bitmap = drawDefaultAvatar();
        }

        File file = new File(getCacheDir(), mail + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Reads the picked picture, sampled down so that a camera photo does not fill the memory.
     * Returns null when it cannot be read.
     */
    private Bitmap decodePicked(Uri uri) {
        try {
            // First pass reads only the size.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= AVATAR_SIZE
                    && bounds.outHeight / (options.inSampleSize * 2) >= AVATAR_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Draws the twinblast drawable on a white bitmap (JPEG has no transparency).
     */
    private Bitmap drawDefaultAvatar() {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.twinblast);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : AVATAR_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : AVATAR_SIZE;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            avatarUri = data.getData();
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.twinblast);
            Glide.with(this).load(avatarUri)
                    .apply(options)
                    .into(imgAvatar);
        }
    }

    @Override
    public void signupSuccess(String text) {
        mProgressDialog.dismiss();
        // The application context, because this screen is gone once MainActivity starts.
        Toast.makeText(ParagonApp.getInstance(), text, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task keeps Back from returning to the sign-up and login screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void signUpError(String text) {
        mProgressDialog.dismiss();
        Snackbar.make(container, text, Snackbar.LENGTH_LONG).show();
        // Re-enables the button disabled in onClick so the user can retry.
        btnSignup.setClickable(true);
    }

    /**
     * The verification-mail result arrives after signupSuccess, when this screen has usually been
     * left already, so it only shows a Toast on the application context.
     */
    @Override
    public void validationSuccess(String text) {
        Toast.makeText(ParagonApp.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void validationError(String text) {
        Toast.makeText(ParagonApp.getInstance(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a still-showing dialog from outliving the window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
