package co.lorlalin.myparagongadget.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.entities.Users;
import co.lorlalin.myparagongadget.main.MainActivity;
import co.lorlalin.myparagongadget.profile.posts.ActivityPostList;
import co.lorlalin.myparagongadget.profile.requests.ActivityRequestList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Account screen of the signed-in user. It expects the uid under the "userID" extra, shows the
 * nickname and avatar stored in users/{uid}, and leads to the user's own groups, the user's
 * requests and sign-out.
 */
public class ActivityProfile extends AppCompatActivity implements View.OnClickListener {

    //DB
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    //Elements
    private ImageView imgAvatar;
    private TextView tvNickname;
    private Button btnPosts;
    private Button btnRequests;
    private Button btnSignOut;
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
        setContentView(R.layout.activity_profile);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.profileActivityToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profileactivity_toolbar_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Elements
        container = (CoordinatorLayout) findViewById(R.id.profileActivityContainer);
        imgAvatar = (ImageView) findViewById(R.id.profileActivityImageAvatar);
        tvNickname = (TextView) findViewById(R.id.profileActivityTextViewNickname);

        btnPosts = (Button) findViewById(R.id.profileActivityButtonPosts);
        btnPosts.setOnClickListener(this);

        btnRequests = (Button) findViewById(R.id.profileActivityButtonRequests);
        btnRequests.setOnClickListener(this);

        btnSignOut = (Button) findViewById(R.id.profileActivityButtonSignOut);
        btnSignOut.setOnClickListener(this);

        loadUser(getIntent().getStringExtra("userID"));
    }

    /**
     * Reads users/{uid} and shows its nickname and avatar. A failed read leaves the defaults of the
     * layout and shows the error.
     */
    private void loadUser(String userID) {
        db.collection("users").document(userID).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // The screen may be closing by the time the answer arrives, and Glide refuses to
                // load into a destroyed activity.
                if (isFinishing()) {
                    return;
                }
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        Users user = task.getResult().toObject(Users.class);
                        tvNickname.setText(user.getNickname());

                        // If the picture fails to load, twinblast is shown in its place.
                        RequestOptions options = new RequestOptions()
                                .error(R.drawable.twinblast);
                        Glide.with(ActivityProfile.this).load(user.getPicUrl())
                                .apply(options)
                                .into(imgAvatar);
                    }
                } else {
                    if (task.getException() != null) {
                        Snackbar.make(container, getString(R.string.loginactivity_logingoogleerror_repository, task.getException().getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(container, getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profileActivityButtonPosts:
                //The user's own groups
                startActivity(new Intent(this, ActivityPostList.class));
                break;

            case R.id.profileActivityButtonRequests:
                // No extras: with a "groupID" the list would show that one group only.
                startActivity(new Intent(this, ActivityRequestList.class));
                break;

            case R.id.profileActivityButtonSignOut:
                FirebaseAuth.getInstance().signOut();
                Intent intent = new Intent(this, MainActivity.class);
                // Clearing the task keeps Back from returning to the profile of a signed-out user.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
