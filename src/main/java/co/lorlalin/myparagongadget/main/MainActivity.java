/*
 * Runs the home screen: a tab pager over three fragments, an ad banner, an interstitial shown from
 * the games menu entry, and a toolbar menu. onCreate builds the views, tabs and auth listener, and
 * onStart and onStop attach and detach that listener. The listener switches the login and account
 * menu items as the signed-in user changes. The menu may be inflated after the listener first
 * fires, so onCreateOptionsMenu sets the same visibility itself from the current user.
 */
package co.lorlalin.myparagongadget.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.comments.DialogComments;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.fortnitemainfragment.FragmentFortniteGroups;
import co.lorlalin.myparagongadget.fragmentparagongroup.FragmentParagonGroups;
import co.lorlalin.myparagongadget.freechat.FragmentFreeChat;
import co.lorlalin.myparagongadget.login.ActivityLogin;
import co.lorlalin.myparagongadget.main.adapters.AdapterViewPagerMain;
import co.lorlalin.myparagongadget.profile.ActivityProfile;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Home screen with three tabs, a banner and an interstitial. The toolbar menu switches between the
 * login and account entries as the auth state changes.
 */
public class MainActivity extends AppCompatActivity {

    private FirebaseAuth mFirebaseAuth;
    private FirebaseAuth.AuthStateListener mAuthStateListener;
    /**
     * Both stay null until onCreateOptionsMenu inflates the menu, which is why the auth listener
     * checks them before touching them.
     */
    private MenuItem itemLogin, itemAccount;
    private AdView mAdView;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private Fragment[] mFragments = new Fragment[3];
    private AdapterViewPagerMain adapter;
    private CoordinatorLayout container;
    /**
     * Loaded once in onCreate and loaded again after each close, so the games entry has an ad
     * ready whenever a load has succeeded.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the activityPaused call in onPause, so ParagonApp hears about every move of
        // this screen into and out of the foreground.
        ParagonApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParagonApp.activityPaused();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener already exists here because onCreate, which builds it, runs before onStart.
        // Removing it in onStop keeps it registered only while the activity is started.
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAuthStateListener != null){
            mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Llamada al BANNER
        mAdView = findViewById(R.id.mainActivityBanner);
        //Antes de cargar el banner, compruebo si tiene internet o no
        if (ParagonUtils.hasInternet(this)){
            // Without a connection, the banner is neither made visible here nor sent an ad
            // request.
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        //Le pasamos el ID para el banner interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // The first interstitial load starts at creation so it has time to finish before the games
        // entry is tapped, since show is only called once isLoaded reports true.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //Obtengo la instancia de la autentificación
        mFirebaseAuth = FirebaseAuth.getInstance();

        //Instancio el array con los fragmentos
        mFragments[0] = new FragmentFortniteGroups();
        // Array order sets tab order and must line up with the titles in setupTabs. The array has
        // room for exactly three.
        mFragments[1] = new FragmentParagonGroups();
        mFragments[2] = new FragmentFreeChat();

        //Obtenemos la toolbar
        Toolbar toolbar = findViewById(R.id.mainActivityToolBar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // two calls must stay in this order.
        getSupportActionBar().setTitle(R.string.mainactivity_toolbar_text);

        //Obtener el tablayout y el viepager
        mTabLayout = findViewById(R.id.mainActivityTabLayout);
        // The pager and the tab layout must be looked up before setupTabs runs, because it wires
        // the adapter into both.
        mViewPager = findViewById(R.id.mainActivityViewPager);
        // container is the anchor for the snackbar shown when the account entry is used with no
        // signed-in user.
        container = findViewById(R.id.mainActivityContainer);

        //Método para instanciar los fragments con el mViewPager
        setupTabs();

        //Listener que nos avisara de cualquier cambio en el usuario
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // If the menu has not been inflated yet, nothing changes here and
                // onCreateOptionsMenu sets the first state instead. A signed-in user hides login
                // and shows account, and a signed-out state does the reverse.
                if (user != null && itemLogin != null && itemAccount != null){
                    itemLogin.setVisible(false);
                    itemAccount.setVisible(true);
                } else if (user == null && itemLogin != null && itemAccount != null){
                    itemLogin.setVisible(true);
                    itemAccount.setVisible(false);
                }
            }
        };
    }

    //Método para establecer los Tabs
    private void setupTabs(){
        // Three titles, matched by index to mFragments, so adding a tab means growing both.
        String[] titles = {
                getResources().getString(R.string.mainactivity_tablayoutone_text),
                getResources().getString(R.string.mainactivity_tablayouttwo_text),
                getResources().getString(R.string.mainactivity_tablayoutthree_text)
        };
        // The adapter gets fragments and titles in matching index order. For example, titles[1]
        // labels mFragments[1], the Paragon groups page.
        adapter = new AdapterViewPagerMain(getSupportFragmentManager(), mFragments, titles);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page from the adapter's page titles and
        // keeps tab selection and swiping in step.
        mTabLayout.setupWithViewPager(mViewPager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainactivity_menu, menu);

        //Instancia para obtener los botones
        itemLogin = menu.findItem(R.id.mainMenuLogin);
        itemAccount = menu.findItem(R.id.mainMenuAccount);

        //Instancia de Firebase para activar o desactivar botones en función
        //de si el usuario está autenticado o no
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Applies the same rule as the auth listener so the items are correct on first display,
        // even before the listener fires.
        if (user != null){
            itemLogin.setVisible(false);
            itemAccount.setVisible(true);
        } else {
            itemLogin.setVisible(true);
            itemAccount.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.mainMenuComment:
                DialogComments commentsDialog = new DialogComments();
                // The comments dialog goes through the framework fragment manager, while the tab
                // fragments use the support one.
                commentsDialog.show(getFragmentManager(), "dialogComment");
                break;

            case R.id.mainMenuLogin:
                Intent intent = new Intent(this, ActivityLogin.class);
                startActivity(intent);
                break;

            case R.id.mainMenuAccount:

                //Obtengo el usuario de la instancia de Firebase
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                //Compruebo si el usuario es null
                if (user != null){

                    // The user is read again at tap time because sign-out may have happened since
                    // the menu was built. The profile screen receives the uid under the extra key
                    // userID.
                    Intent intentProfile = new Intent(this, ActivityProfile.class);
                    intentProfile.putExtra("userID", user.getUid());
                    startActivity(intentProfile);

                } else {
                    // With no user, a snackbar appears in container and the profile screen is not
                    // opened.
                    ParagonUtils.showSnackBarUserNull(container, this);
                }
                break;

            case R.id.mainMenuGames:

                // If no ad has finished loading, the tap shows nothing.
                if (mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }

                // A new listener is set on every tap and replaces the previous one. After a close,
                // it starts the next load so a later tap can show an ad.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        // Code 1 and any unlisted code give the generic unknown-error toast, and
                        // code 2 gives the no-internet toast. Code 3 shows its own message and
                        // starts another load, so each further code-3 failure retries again.
                        switch (errorCode){
                            case 1:
                                Toast.makeText(MainActivity.this, getString(R.string.global_unknown_error), Toast.LENGTH_LONG).show();
                                break;
                            case 2:
                                Toast.makeText(MainActivity.this, getString(R.string.global_notinternet_error), Toast.LENGTH_LONG).show();
                                break;
                            case 3:
                                Toast.makeText(MainActivity.this, R.string.main_interstitial_error, Toast.LENGTH_LONG).show();
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                break;
                            default:
                                Toast.makeText(MainActivity.this, getString(R.string.global_unknown_error), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                });
                break;

        }
        // Every case, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
