/*
 * Screen for creating or editing a Fortnite group post. It collects game mode, voice software,
 * experience, platforms, regions, language, an ID and a message, checks them, and hands a
 * FortGroup to the presenter. Widget listeners write each choice into shared StringBuilders and
 * boolean flags, which the send menu item reads; the platform and region flags become slash-joined
 * text only at send time. An intent extra "group" turns on edit mode, where onCreate fills every
 * widget from the stored group and sending keeps that group's id and owner fields. The presenter
 * answers through groupAddSuccess, which moves on to MainActivity (after an interstitial ad if one
 * is loaded), or groupAddError, which brings back the send item for a retry.
 */
package co.lorlalin.myparagongadget.fortnitegroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.main.MainActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tapadoo.alerter.Alerter;

import in.goodiebag.carouselpicker.CarouselPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for both spinners, all six checkboxes and the experience radio group;
 * the two onCheckedChanged overloads tell the radio group apart from the checkboxes.
 */
public class ActivityFortniteGroup extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, GroupFortniteActivityView, RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioExperience;

    private Spinner mSpinnerMode,mSpinnerVoice;

    /**
     * Current text of each choice. The value "NO" marks an unset choice, and the send check
     * rejects it; platform and region are filled only when sending.
     */
    private StringBuilder builderGameMode,builderVoice,builderExperience,builderPlatform,builderRegion;

    private EditText etID,etMessage;

    private TextInputLayout layoutID,layoutMessage;

    private CheckBox mCheckBoxPs4,mCheckBoxPC,mCheckBoxXbox,mCheckBoxAmericas,mCheckBoxEurope,mCheckBoxOceania;

    /**
     * Index of the selected carousel page, stored on the group as an int and restored from it in
     * edit mode.
     */
    private int language = 0;

    private GroupFortniteActivityPresenter mPresenter;

    private CoordinatorLayout container;

    private MenuItem mMenuItem;

    private InterstitialAd mInterstitialAd;

    private ProgressBar mProgressBar;

    /**
     * Id for a new group, the creation time in milliseconds taken once when the activity is built;
     * edit mode sends the stored group's id instead.
     */
    private long id = System.currentTimeMillis();

    private FortGroup mFortGroup;

    /**
     * True only when the intent carries a "group" extra; it picks prefill, which FortGroup
     * constructor is used, and the success toast text.
     */
    private boolean onEditMode = false;


    @Override
    protected void onResume() {
        super.onResume();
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
        setContentView(R.layout.activity_fortnite_group);

        // The presenter builds its own repository, so results come back here through the
        // GroupFortniteActivityView callbacks.
        mPresenter = new GroupFortniteActivityPresenterImpl(this);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        builderGameMode = new StringBuilder();
        builderVoice = new StringBuilder();
        builderPlatform = new StringBuilder();
        // Experience starts as "NO", so sending is refused until a radio button has been checked.
        builderExperience = new StringBuilder("NO");
        builderRegion = new StringBuilder();

        CarouselPicker carouselPicker = (CarouselPicker) findViewById(R.id.Fortnitecarousel);

        carouselPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps language equal to the page the user lands on; nothing else reads the
                // carousel.
                language = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        List<CarouselPicker.PickerItem> imageItems = ParagonUtils.getLanguages();

        CarouselPicker.CarouselViewAdapter imageAdapter = new CarouselPicker.CarouselViewAdapter(this, imageItems, 0);
        carouselPicker.setAdapter(imageAdapter);

        Intent intent = getIntent();

        // A parcelable "group" extra means an existing post is being edited.
        if(intent.hasExtra("group")){
            mFortGroup = intent.getParcelableExtra("group");
            onEditMode = true;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.groupFortniteActivityToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.groupactivity_toolbartitle_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the screen without sending anything.
                finish();
            }
        });
        container = (CoordinatorLayout) findViewById(R.id.groupFortniteActivityContainer);

        mSpinnerMode = (Spinner) findViewById(R.id.groupFortniteActivitySpinnerGameMode);
        mSpinnerMode.setOnItemSelectedListener(this);

        mSpinnerVoice = (Spinner) findViewById(R.id.groupFortniteActivitySpinnerVoiceSoft);
        mSpinnerVoice.setOnItemSelectedListener(this);

        layoutID = (TextInputLayout) findViewById(R.id.groupFortniteActivityEditTextLayoutParagonID);
        layoutMessage = (TextInputLayout) findViewById(R.id.groupFortniteActivityEditTextLayoutMesssage);

        etID = (EditText) findViewById(R.id.groupFortniteActivityEditTextFortniteID);
        etMessage = (EditText) findViewById(R.id.groupFortniteActivityEditTextMessage);

        radioExperience = (RadioGroup) findViewById(R.id.groupFortniteActivityradioGroupExperience);
        radioExperience.setOnCheckedChangeListener(this);

        mCheckBoxPs4 = (CheckBox) findViewById(R.id.groupFortniteActivityCheckBoxPS4);
        mCheckBoxPs4.setOnCheckedChangeListener(this);

        mCheckBoxPC = (CheckBox) findViewById(R.id.groupFortniteActivityCheckBoxPC);
        mCheckBoxPC.setOnCheckedChangeListener(this);

        mCheckBoxXbox = (CheckBox) findViewById(R.id.groupFortniteActivityCheckBoxXBox);
        mCheckBoxXbox.setOnCheckedChangeListener(this);

        mCheckBoxAmericas = (CheckBox) findViewById(R.id.groupFortniteActivityCheckBoxAmericas);
        mCheckBoxAmericas.setOnCheckedChangeListener(this);

        mCheckBoxEurope = (CheckBox) findViewById(R.id.groupFortniteActivityCheckBoxEurope);
        mCheckBoxEurope.setOnCheckedChangeListener(this);

        mCheckBoxOceania = (CheckBox) findViewById(R.id.groupFortniteActivityCheckBoxOceania);
        mCheckBoxOceania.setOnCheckedChangeListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.groupFortniteActivityProgress);

        if(onEditMode){
            etID.setText(mFortGroup.getFortniteID());
            etMessage.setText(mFortGroup.getMessage());
            // getIndex matches the stored text to a spinner entry, falling back to position 0 when
            // nothing matches.
            mSpinnerVoice.setSelection(getIndex(mSpinnerVoice,mFortGroup.getVoiceSoft()));
            mSpinnerMode.setSelection(getIndex(mSpinnerMode,mFortGroup.getGameMode()));
            carouselPicker.setCurrentItem(mFortGroup.getLanguage());
            // The stored language is assigned directly as well, so it is kept even if the carousel
            // reports no page change.
            language = mFortGroup.getLanguage();

            // Uses the same four values that the radio listener writes, so a saved experience maps
            // back to its button; any other value leaves no button checked and builderExperience
            // stays "NO".
            if(mFortGroup.getExperience().equals("0-10")){
                radioExperience.check(R.id.groupFortniteActivityRadioNoob);
            }else if(mFortGroup.getExperience().equals(getString(R.string.groupfornite_experience_rookie))){
                radioExperience.check(R.id.groupFortniteActivityRadioRookie);
            }else if(mFortGroup.getExperience().equals(getString(R.string.groupfortnite_experience_medium))){
                radioExperience.check(R.id.groupFortniteActivityRadioMedium);
            }else if(mFortGroup.getExperience().equals(getString(R.string.groupfortnite_experience_pro))) {
                radioExperience.check(R.id.groupFortniteActivityRadioPro);
            }

            // The platform strings here are the ones built when sending, compared without regard
            // to case. The flags are set together with the checkboxes because the send check reads
            // the flags, not the widgets.
            if(mFortGroup.getPlatform().equalsIgnoreCase("PC/PS4/Xbox")){
                mCheckBoxPs4.setChecked(true);
                mCheckBoxPC.setChecked(true);
                mCheckBoxXbox.setChecked(true);

                booleanXboxCheck = true;
                booleanPS4Check = true;
                booleanPCCheck = true;

            }else if(mFortGroup.getPlatform().equalsIgnoreCase("PC/PS4")){
                mCheckBoxPs4.setChecked(true);
                mCheckBoxPC.setChecked(true);

                booleanPS4Check = true;
                booleanPCCheck = true;

            }else if(mFortGroup.getPlatform().equalsIgnoreCase("PC/Xbox")){
                mCheckBoxXbox.setChecked(true);
                mCheckBoxPC.setChecked(true);

                booleanXboxCheck = true;
                booleanPCCheck = true;

            }else if(mFortGroup.getPlatform().equalsIgnoreCase("PS4/Xbox")){
                mCheckBoxPs4.setChecked(true);

                booleanPS4Check = true;

                mCheckBoxXbox.setChecked(true);

                booleanXboxCheck = true;

            }else if(mFortGroup.getPlatform().equalsIgnoreCase("PC")){
                mCheckBoxPC.setChecked(true);

                booleanPCCheck = true;

            }else if (mFortGroup.getPlatform().equalsIgnoreCase("PS4")){
                mCheckBoxPs4.setChecked(true);

                booleanPS4Check = true;

            }else if(mFortGroup.getPlatform().equalsIgnoreCase("Xbox")){
                mCheckBoxXbox.setChecked(true);

                booleanXboxCheck = true;
            }

            // Region strings mirror the ones built when sending; "NA/LATAM" corresponds to the
            // Americas checkbox.
            if(mFortGroup.getRegion().equalsIgnoreCase("NA/LATAM/EU/OCE")){
                mCheckBoxAmericas.setChecked(true);
                mCheckBoxEurope.setChecked(true);
                mCheckBoxOceania.setChecked(true);

                booleanAmericas = true;
                booleanEurope = true;
                booleanOceania = true;

            }else if(mFortGroup.getRegion().equalsIgnoreCase("NA/LATAM/EU")){
                mCheckBoxAmericas.setChecked(true);
                mCheckBoxEurope.setChecked(true);

                booleanAmericas = true;
                booleanEurope = true;

            }else if(mFortGroup.getRegion().equalsIgnoreCase("NA/LATAM/OCE")){
                mCheckBoxAmericas.setChecked(true);

                booleanAmericas = true;

                mCheckBoxOceania.setChecked(true);

                booleanOceania = true;

            }else if(mFortGroup.getRegion().equalsIgnoreCase("EU/OCE")){
                mCheckBoxOceania.setChecked(true);

                booleanOceania = true;

                mCheckBoxEurope.setChecked(true);

                booleanEurope = true;

            }else if(mFortGroup.getRegion().equalsIgnoreCase("NA/LATAM")){
                mCheckBoxAmericas.setChecked(true);

                booleanAmericas = true;

            }else if(mFortGroup.getRegion().equalsIgnoreCase("EU")){
                mCheckBoxEurope.setChecked(true);

                booleanEurope = true;

            }else if (mFortGroup.getRegion().equalsIgnoreCase("OCE")){
                mCheckBoxOceania.setChecked(true);

                booleanOceania = true;
            }
        }


    }
    /**
     * Linear scan comparing each item's toString with myString, ignoring case; the first match
     * wins. If no item matches, it returns 0, the placeholder position that onItemSelected records
     * as "NO".
     */
    private int getIndex(Spinner spinner, String myString) {
        int index = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Position 0 is the placeholder entry and is stored as "NO"; any other position stores the
     * item's text. For example, choosing position 2 in the game mode spinner replaces the builder
     * contents with that entry's text.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.groupFortniteActivitySpinnerGameMode:
                if(position == 0){
                    builderGameMode.delete(0,builderGameMode.length());
                    builderGameMode.append("NO");
                }else{
                    builderGameMode.delete(0,builderGameMode.length());
                    builderGameMode.append(parent.getSelectedItem().toString());
                }
                break;

            case R.id.groupFortniteActivitySpinnerVoiceSoft:
                if(position == 0){
                    builderVoice.delete(0,builderVoice.length());
                    builderVoice.append("NO");
                }else{
                    builderVoice.delete(0,builderVoice.length());
                    builderVoice.append(parent.getSelectedItem().toString());
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Platform and region flags read by the send check. All start false (the field default), so a
     * new post has none selected.
     */
    private boolean booleanPCCheck,booleanPS4Check,booleanXboxCheck = false;

    private boolean booleanAmericas,booleanEurope,booleanOceania = false;


    /**
     * Replaces builderExperience with the text for the checked button: "0-10" for the first level
     * and string resources for the others.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()){
            case R.id.groupFortniteActivityradioGroupExperience:
                builderExperience.delete(0,builderExperience.length());
                switch (checkedId){
                    case R.id.groupFortniteActivityRadioNoob:
                        builderExperience.append("0-10");
                        break;

                    case R.id.groupFortniteActivityRadioRookie:
                        builderExperience.append(getString(R.string.groupfornite_experience_rookie));
                        break;

                    case R.id.groupFortniteActivityRadioMedium:
                        builderExperience.append(getString(R.string.groupfortnite_experience_medium));
                        break;

                    case R.id.groupFortniteActivityRadioPro:
                        builderExperience.append(getString(R.string.groupfortnite_experience_pro));
                        break;
                }
                break;
        }
    }

    /**
     * Only updates the flag for the box that changed. The platform text is cleared here and
     * rebuilt from the flags when sending.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        builderPlatform.delete(0,builderPlatform.length());
        switch (buttonView.getId()){
            case R.id.groupFortniteActivityCheckBoxPC:
                booleanPCCheck = isChecked;
                break;

            case R.id.groupFortniteActivityCheckBoxPS4:
                booleanPS4Check = isChecked;
                break;

            case R.id.groupFortniteActivityCheckBoxXBox:
                booleanXboxCheck = isChecked;
                break;

            case R.id.groupFortniteActivityCheckBoxAmericas:
                booleanAmericas = isChecked;
                break;
            case R.id.groupFortniteActivityCheckBoxEurope:
                booleanEurope = isChecked;
                break;

            case R.id.groupFortniteActivityCheckBoxOceania:
                booleanOceania = isChecked;
                break;
        }
     }

    @Override
    public void groupAddSuccess(String message) {

        // Edit mode shows its own fixed text in place of the message passed back from the
        // presenter.
        if(onEditMode){
            Toast.makeText(this, R.string.groupactivity_edited_text, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // With a loaded ad, the ad is shown and navigation waits for the listener below; otherwise
        // MainActivity opens at once.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else{
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Both callbacks open MainActivity with NEW_TASK and CLEAR_TASK, which removes this
        // activity and the rest of the task's back stack.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent intent = new Intent(ActivityFortniteGroup.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Intent intent = new Intent(ActivityFortniteGroup.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void groupAddError(String error) {
        // Shows the send item again, hidden on submit, so the user can retry.
        mMenuItem.setVisible(true);
        mProgressBar.setVisibility(View.GONE);
        // The error text from the repository goes into a long snackbar in the screen's coordinator
        // layout.
        Snackbar.make(container, error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.groupfortniteactivity_menu,menu);
        // Kept so the send handler can hide the item and groupAddError can show it again.
        mMenuItem = menu.findItem(R.id.groupFortniteActivityMenuSend);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case R.id.groupFortniteActivityMenuSend:

                // Sending is refused when any choice is "NO", the trimmed ID is shorter than 5
                // characters, the trimmed message is shorter than 20 characters, or no platform or
                // no region is checked. For example, a 12-character message alone is enough to
                // fail.
                if(builderGameMode.toString().equals("NO") ||
                        builderVoice.toString().equals("NO") ||
                        etID.getText().toString().trim().isEmpty() ||
                        etID.getText().toString().trim().length() < 5 ||
                        etMessage.getText().toString().trim().isEmpty() ||
                        builderExperience.toString().equals("NO") ||
                        !booleanPCCheck && !booleanPS4Check && !booleanXboxCheck ||
                        etMessage.getText().toString().trim().length() < 20 ||
                        !booleanAmericas && !booleanEurope && !booleanOceania
                        ){

                    StringBuilder builderMessage = new StringBuilder();

                    // Each later setError replaces the earlier one, so an empty field ends up
                    // showing the length message, because an empty value also fails the length
                    // check.
                    if(etID.getText().toString().trim().isEmpty()){
                        layoutID.setError(getString(R.string.global_fillfield_error));
                    }
                    if(etID.getText().toString().trim().length() < 5){
                        layoutID.setError(getString(R.string.dialoggroup_forniteid_text));
                    }
                    if(etMessage.getText().toString().trim().isEmpty()){
                        layoutMessage.setError(getString(R.string.global_fillfield_error));
                    }
                    if(etMessage.getText().toString().trim().length() < 20){
                        layoutMessage.setError(getString(R.string.fortgroups_messagelong_error));
                    }
                    // Problems with the spinners, radio group and checkboxes are gathered into one
                    // banner text; the text fields show their errors inline.
                    if(builderGameMode.toString().equals("NO")){
                        builderMessage.append(getString(R.string.groupfort_gamemode_error));
                    }
                    if(builderVoice.toString().equals("NO")){
                        builderMessage.append(getString(R.string.groupactivity_voicesoft_error));
                    }
                    if(builderExperience.toString().equals("NO")){
                        builderMessage.append(getString(R.string.groupfort_experience_error));
                    }
                    if(!booleanPCCheck && !booleanPS4Check && !booleanXboxCheck){
                        builderMessage.append(getString(R.string.groupactivity_platform_error));
                    }
                    if(!booleanAmericas && !booleanEurope && !booleanOceania){
                        builderMessage.append(getString(R.string.groupfort_region_error));
                    }
                    // When only the ID or message failed, no banner is shown and the inline errors
                    // are the only feedback.
                    if(!builderMessage.toString().isEmpty()){
                        Alerter.create(ActivityFortniteGroup.this)
                                .setTitle(R.string.groupactivity_missininfo_error)
                                .setText(builderMessage.toString())
                                .setBackgroundColorRes(R.color.colorAccent)
                                .show();
                    }
                }else{
                    // The send item stays hidden until groupAddError shows it again, so a pending
                    // send can't be started twice.
                    mMenuItem.setVisible(false);
                    layoutMessage.setError(null);
                    layoutID.setError(null);

                    // Start from empty values so a retry after a failed send does not repeat them
                    builderPlatform.delete(0,builderPlatform.length());
                    builderRegion.delete(0,builderRegion.length());

                    // Checks all three first, then pairs, then singles. With PC and Xbox checked,
                    // the all-three test and the PC/PS4 test fail and "PC/Xbox" is chosen.
                    if(booleanPCCheck || booleanPS4Check || booleanXboxCheck){
                        if(booleanPCCheck && booleanPS4Check && booleanXboxCheck){
                            builderPlatform.append("PC/PS4/Xbox");
                        }else if(booleanPCCheck && booleanPS4Check || booleanPS4Check && booleanPCCheck){
                            builderPlatform.append("PC/PS4");
                        }else if(booleanPCCheck && booleanXboxCheck || booleanXboxCheck && booleanPCCheck){
                            builderPlatform.append("PC/Xbox");
                        }else if(booleanPS4Check && booleanXboxCheck || booleanXboxCheck && booleanPS4Check){
                            builderPlatform.append("PS4/Xbox");
                        }else if(booleanPCCheck){
                            builderPlatform.append("PC");
                        }else if(booleanPS4Check){
                            builderPlatform.append("PS4");
                        }else if(booleanXboxCheck){
                            builderPlatform.append("Xbox");
                        }
                    }
                    // Same order as the platforms: with only Europe and Oceania checked, the first
                    // three tests fail and "EU/OCE" is chosen.
                    if(booleanAmericas || booleanEurope || booleanOceania){
                        if(booleanAmericas && booleanEurope && booleanOceania){
                            builderRegion.append("NA/LATAM/EU/OCE");
                        }else if(booleanAmericas && booleanEurope || booleanEurope && booleanAmericas){
                            builderRegion.append("NA/LATAM/EU");
                        }else if(booleanAmericas && booleanOceania || booleanOceania && booleanAmericas){
                            builderRegion.append("NA/LATAM/OCE");
                        }else if(booleanOceania && booleanEurope || booleanEurope && booleanOceania){
                            builderRegion.append("EU/OCE");
                        }
                        else if(booleanAmericas){
                            builderRegion.append("NA/LATAM");
                        }else if(booleanEurope){
                            builderRegion.append("EU");
                        }else if(booleanOceania){
                            builderRegion.append("OCE");
                        }
                    }
                    // A new group starts with an empty report list.
                    List<String> reports = new ArrayList<>();

                    if(onEditMode){
                        // An edit keeps the stored id, owner, reports, nickname, picture and
                        // playing state, and takes every other field from the form.
                        FortGroup fortGroup = new FortGroup(mFortGroup.getId(),mFortGroup.getOwnerUID(),mFortGroup.getReportUid(),mFortGroup.getNickName(),language,builderPlatform.toString(),builderVoice.toString(),mFortGroup.getUserPic(),builderRegion.toString(),builderGameMode.toString(),builderExperience.toString(),mFortGroup.isCurrentlyPlaying(),etMessage.getText().toString().trim(),etID.getText().toString().trim());
                        mPresenter.beginGroupAdd(fortGroup,ActivityFortniteGroup.this);
                    }else{
                        // A new group needs a signed-in user for its owner UID. Without one, the
                        // screen shows a session-expired toast and closes.
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if(user != null){
                            // A new post takes its nickname and image from ParagonUtils
                            // preferences and is marked as currently playing.
                            FortGroup fortGroup = new FortGroup(id,user.getUid(),reports,ParagonUtils.preferenceGetUserNick(ActivityFortniteGroup.this),language,builderPlatform.toString(),builderVoice.toString(),ParagonUtils.preferenceGetUserImage(ActivityFortniteGroup.this),builderRegion.toString(),builderGameMode.toString(),builderExperience.toString(),true,etMessage.getText().toString().trim(),etID.getText().toString().trim());

                            mPresenter.beginGroupAdd(fortGroup,ActivityFortniteGroup.this);
                        }else{
                            Toast.makeText(this, R.string.global_sessionexpired_text, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }
                break;
        }
        // Every menu item, send included, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
