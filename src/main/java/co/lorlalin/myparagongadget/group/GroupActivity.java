/*
 * Screen for creating a new group entry, or for editing one passed in the intent under "group".
 * Listeners on the spinners, radio groups, checkboxes and carousel keep the current choices in
 * fields (StringBuilders, ints, booleans), and use "NO" or 0 to mean nothing chosen yet. In edit
 * mode, onCreate pre-selects every widget from the stored group and lets those same listeners fill
 * the fields. The send menu item validates everything at once, builds a Group and hands it to the
 * presenter. The presenter saves it through the repository and reports back via groupAddSuccess or
 * groupAddError on this activity.
 */
package co.lorlalin.myparagongadget.group;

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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.main.MainActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.tapadoo.alerter.Alerter;

import in.goodiebag.carouselpicker.CarouselPicker;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, RadioGroup
        .OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, GroupActivityView {
    /**
     * Current selections kept as text. builderFavPJName, builderVoice and builderPosition hold
     * "NO" while nothing valid is chosen. builderMessage collects the error lines shown when
     * sending fails. builderPlatform is rebuilt on each send.
     */
    private StringBuilder builderFavPJName,builderVoice,builderMessage,builderPosition,builderPlatform;
    private CoordinatorLayout container;
    private Spinner mSpinnerFavPJ,mSpinnerVoiceSoft;
    private ProgressBar mProgressBar;
    private EditText etParagonID,etMessage;
    private TextInputLayout layoutParagonID,layoutMessage;
    private CheckBox checkPC,checkPS4;
    private GroupActivityPresenter presenter;
    private MenuItem mMenuItem;
    //Radio btn vars
    private int intRadioElo,intRadioEloFriend=0;
    /**
     * Platform flags written by the checkbox listener; sending needs at least one of them to be
     * true.
     */
    private boolean booleanPCCheck,booleanPS4Check = false;
    /**
     * Taken when the activity instance is created and used as the id, and so the Firestore
     * document key, only for a new group; edits keep the stored group's id.
     */
    private long id = System.currentTimeMillis();
    //Group passed in the intent if editing is wanted
    private Group mGroupEdit;
    //This will help me to toggle between settings the group object or editing
    private boolean onEditMode = false;

    /**
     * The two elo groups map their checked button to 1 (Bronze) through 6 (Master) in intRadioElo
     * and intRadioEloFriend, where 0 means none is checked.
     */
    private RadioGroup radioElo,radioEloFriend,radioLane;

    //Carousel picker vars
    private int language = 0;

    /**
     * Notifies ParagonApp on every resume; onPause sends the matching paused call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ParagonApp.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ParagonApp.activityPaused();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        //First, lets configure the carousel picker
        CarouselPicker carouselPicker = (CarouselPicker) findViewById(R.id.carousel);
        // Only page selection matters: the selected page index becomes the language saved with the
        // group, and edit mode uses it to restore the page.
        carouselPicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                return;
            }

            @Override
            public void onPageSelected(int position) {
                language = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                return;
            }

        });
        // The order of the items from ParagonUtils.getLanguages defines which index is stored as
        // the language, so reordering them changes the meaning of saved values.
        final List<CarouselPicker.PickerItem> imageItems = ParagonUtils.getLanguages();
        final CarouselPicker.CarouselViewAdapter imageAdapter = new CarouselPicker.CarouselViewAdapter(this, imageItems, 0);
        carouselPicker.setAdapter(imageAdapter);
        //Obtaining group to be edited
        Intent intent = getIntent();
        // A "group" extra switches the screen to edit mode; without it a new group is created.
        if(intent.hasExtra("group")) {
            mGroupEdit = intent.getParcelableExtra("group");
            onEditMode = true;
        }
        presenter = new GroupActivityPresenterImpl(this);
        //Main Builders
        builderFavPJName = new StringBuilder();
        builderVoice = new StringBuilder();
        builderMessage = new StringBuilder();
        // Starts as "NO" so that sending fails until a lane radio button is checked.
        builderPosition = new StringBuilder("NO");
        builderPlatform = new StringBuilder();
        //Toolbar stuff
        Toolbar toolbar = (Toolbar) findViewById(R.id.groupActivityToolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.groupactivity_toolbartitle_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Back navigation just finishes the activity; nothing is saved.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Spinner stuff
        mSpinnerFavPJ = (Spinner) findViewById(R.id.groupActivitySpinnerFavPJ);
        mSpinnerVoiceSoft = (Spinner)findViewById(R.id.groupActivitySpinnerVoiceSoft);


        //Other views
        mProgressBar = (ProgressBar)findViewById(R.id.groupActivityProgress);
        etParagonID = (EditText)findViewById(R.id.groupActivityEditTextParagonID);
        etMessage = (EditText)findViewById(R.id.groupActivityEditTextMessage);
        layoutParagonID = (TextInputLayout)findViewById(R.id.groupActivityEditTextLayoutParagonID);
        layoutMessage = (TextInputLayout)findViewById(R.id.groupActivityEditTextLayoutMesssage);
        //Radio groups
        radioLane = (RadioGroup)findViewById(R.id.groupActivityradioGroupLane);
        // Listeners are registered before the edit-mode prefill below, so the check() and
        // setChecked() calls there also run the onCheckedChanged handlers, which set
        // builderPosition and the platform flags.
        radioLane.setOnCheckedChangeListener(this);
        radioElo = (RadioGroup)findViewById(R.id.groupActivityradioGroupElo);
        radioElo.setOnCheckedChangeListener(this);
        radioEloFriend = (RadioGroup)findViewById(R.id.groupActivityradioGroupEloFriend);
        radioEloFriend.setOnCheckedChangeListener(this);
        checkPC = (CheckBox)findViewById(R.id.groupActivityCheckBoxPC);
        checkPC.setOnCheckedChangeListener(this);
        checkPS4 = (CheckBox)findViewById(R.id.groupActivityCheckBoxPS4);
        checkPS4.setOnCheckedChangeListener(this);
        container = (CoordinatorLayout)findViewById(R.id.groupActivityContainer);

        // Must run before the edit-mode prefill, because getIndex scans the spinner adapters set
        // here.
        setupSpinners();

        //If edit mode is on we need to setup everything accordingly
        if(onEditMode){
            //Spinners
            mSpinnerFavPJ.setSelection(getIndex(mSpinnerFavPJ,mGroupEdit.getPreferredPj()));
            // Selecting through setSelection lets onItemSelected fill the builders. A stored name
            // not in the list gives index 0, which the listener turns into "NO".
            mSpinnerVoiceSoft.setSelection(getIndex(mSpinnerVoiceSoft,mGroupEdit.getVoiceSoft()));
            //Paragon ID
            etParagonID.setText(mGroupEdit.getParagonID());
            //Message
            etMessage.setText(mGroupEdit.getMessage());
            //Language
            carouselPicker.setCurrentItem(mGroupEdit.getLanguage());
            // Assigned directly as well, so the stored language does not depend on the page
            // listener firing for the restored page.
            language = mGroupEdit.getLanguage();
            //Check Platforms
            if(mGroupEdit.getPlatform().equalsIgnoreCase("PC/PS4")){
                //Set both checks
                checkPC.setChecked(true);
                checkPS4.setChecked(true);
                booleanPCCheck = true;
                booleanPS4Check = true;
            }else{
                // Platforms are stored as "PC/PS4", "PC" or "PS4", the same strings the send
                // action builds; any other value leaves both boxes unchecked.
                if (mGroupEdit.getPlatform().equalsIgnoreCase("PC")){
                    checkPC.setChecked(true);
                    booleanPCCheck = true;
                }
                if (mGroupEdit.getPlatform().equalsIgnoreCase("PS4")){
                    checkPS4.setChecked(true);
                    booleanPS4Check = true;
                }
            }
            //Check Radio Groups
            //Elo
            switch (mGroupEdit.getMyElo()){
                // Stored elo 1 to 6 maps to Bronze to Master. Any other value checks nothing and
                // leaves intRadioElo at 0, so sending reports the elo error.
                case 1:
                    radioElo.check(R.id.groupActivityRadioBronzeElo);
                    intRadioElo = 1;
                    break;
                case 2:
                    radioElo.check(R.id.groupActivityRadioSilverElo);
                    intRadioElo = 2;
                    break;
                case 3:
                    radioElo.check(R.id.groupActivityRadioGoldElo);
                    intRadioElo = 3;
                    break;
                case 4:
                    radioElo.check(R.id.groupActivityRadioPlatinumElo);
                    intRadioElo = 4;
                    break;
                case 5:
                    radioElo.check(R.id.groupActivityRadioDiamondElo);
                    intRadioElo = 5;
                    break;
                case 6:
                    radioElo.check(R.id.groupActivityRadioMasterElo);
                    intRadioElo = 6;
                    break;
            }
            //Lane Position
            if (mGroupEdit.getPosition().equalsIgnoreCase(getString(R.string.groupactivity_radiosolo_text))){
                // Lanes are matched case-insensitively against the string resources. When nothing
                // matches, no lane is checked and builderPosition stays "NO".
                radioLane.check(R.id.groupActivityRadioSoloLane);
            }else if (mGroupEdit.getPosition().equalsIgnoreCase(getString(R.string.groupactivity_radiomid_text))){
                radioLane.check(R.id.groupActivityRadioMidLane);
            }else if (mGroupEdit.getPosition().equalsIgnoreCase(getString(R.string.groupactivity_radioduo_textr))){
                radioLane.check(R.id.groupActivityRadioDuoLane);
            }else if (mGroupEdit.getPosition().equalsIgnoreCase(getString(R.string.groupactivity_radiojungle_text))){
                radioLane.check(R.id.groupActivityRadioJungleLane);
            }
            //Friend Elo
            switch (mGroupEdit.getFriendElo()){
                // Same 1 to 6 mapping as the own elo above, applied to the friend elo group.
                case 1:
                    radioEloFriend.check(R.id.groupActivityRadioBronzeEloFriend);
                    intRadioEloFriend = 1;
                    break;
                case 2:
                    radioEloFriend.check(R.id.groupActivityRadioSilverEloFriend);
                    intRadioEloFriend = 2;
                    break;
                case 3:
                    radioEloFriend.check(R.id.groupActivityRadioGoldEloFriend);
                    intRadioEloFriend = 3;
                    break;
                case 4:
                    radioEloFriend.check(R.id.groupActivityRadioPlatinumEloFriend);
                    intRadioEloFriend = 4;
                    break;
                case 5:
                    radioEloFriend.check(R.id.groupActivityRadioDiamondEloFriend);
                    intRadioEloFriend = 5;
                    break;
                case 6:
                    radioEloFriend.check(R.id.groupActivityRadioMasterEloFriend);
                    intRadioEloFriend = 6;
                    break;
            }

        }
    }

    //Helper to get index for spinner and then populate it
    private int getIndex(final Spinner spinner, String s){
        // Linear, case-insensitive scan of the spinner items' text that returns the first match.
        // Falls back to 0 when nothing matches; for example, "abc" missing from the list selects
        // the placeholder at position 0.
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(s)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Both spinners read string arrays from resources. Position 0 of each is treated as a
     * placeholder by onItemSelected.
     */
    private void setupSpinners(){
        //Set up spinners with respective adapters
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,android.R.layout
                .simple_spinner_dropdown_item,getResources().getStringArray(R.array.characters));
        mSpinnerFavPJ.setAdapter(arrayAdapter);
        mSpinnerFavPJ.setOnItemSelectedListener(this);

        //Voice Soft
        ArrayAdapter<String> arrayAdapterVoice = new ArrayAdapter<>(this,android.R.layout
                .simple_spinner_dropdown_item,getResources().getStringArray(R.array.voiceSoft));
        mSpinnerVoiceSoft.setAdapter(arrayAdapterVoice);
        mSpinnerVoiceSoft.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        //handles spinner item selection
        switch (adapterView.getId()){
            case R.id.groupActivitySpinnerFavPJ:
                // Position 0 stores "NO", which the send validation rejects. Any other position
                // stores the selected item's text. The builder is emptied first so values never
                // concatenate.
                if (i == 0){
                    builderFavPJName.delete(0,builderFavPJName.length());
                    builderFavPJName.append("NO");
                }else {
                    builderFavPJName.delete(0,builderFavPJName.length());
                    builderFavPJName.append(adapterView.getSelectedItem().toString());
                }
                break;
            case R.id.groupActivitySpinnerVoiceSoft:
                if (i == 0){
                    builderVoice.delete(0,builderVoice.length());
                    builderVoice.append("NO");
                }else {
                    builderVoice.delete(0,builderVoice.length());
                    builderVoice.append(adapterView.getSelectedItem().toString());
                }
                break;

        }

    }

    /**
     * Leaves the builders as they are, so the last selection still counts.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflates the menu for send option
        getMenuInflater().inflate(R.menu.groupactivity_menu,menu);
        // Kept so the send item can be hidden while a save is in progress and shown again by
        // groupAddError.
        mMenuItem = menu.findItem(R.id.groupActivityMenuSend);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle the menu item selected
        switch (item.getItemId()){
            // All rules are checked in one expression. The trimmed Paragon ID must be at least 5
            // characters: " ab12 " trims to "ab12", length 4, and fails. At least one platform
            // must be checked. Lane, elo, friend elo, character and voice software must all be
            // chosen.
            case R.id.groupActivityMenuSend:
                //This is going to validate all of them at once!
                if (!builderFavPJName.toString().equals("NO") && !builderVoice.toString().equals("NO") &&
                        !etParagonID.getText().toString().isEmpty() && !etMessage.getText().toString().isEmpty() &&
                        !builderPosition.toString().equals("NO") && intRadioElo != 0 && intRadioEloFriend != 0
                        && (booleanPCCheck|| booleanPS4Check) && etParagonID.getText().toString().trim().length() >=5 &&
                        language != -1 ){
                    //Save changes for user if everything is ok
                    mMenuItem.setVisible(false);
                    //Handle the platform
                    builderPlatform.delete(0,builderPlatform.length());
                    // The platform string is rebuilt from the flags on every send. Both flags give
                    // "PC/PS4"; otherwise "PC" or "PS4", matching what edit mode parses.
                    if (booleanPCCheck || booleanPS4Check){
                        //One of the two was selected or maybe both
                        if (booleanPCCheck && booleanPS4Check){
                            builderPlatform.append("PC/PS4");
                        }else{
                            if (booleanPCCheck){
                                builderPlatform.append("PC");
                            }
                            if (booleanPS4Check){
                                builderPlatform.append("PS4");
                            }
                        }
                    }

                    // An edit reuses the stored group's id, owner, picture, nickname and playing
                    // flag, so the write targets the same document. The reports are replaced by an
                    // empty list.
                    if (onEditMode){
                        List<String> reports = new ArrayList<>();
                        Group group = new Group(mGroupEdit.getId(),
                                builderPosition.toString(),intRadioElo,mGroupEdit.isCurrentlyPlaying(),
                                builderFavPJName.toString(),etParagonID.getText().toString().trim(),
                                true,intRadioEloFriend,etMessage.getText().toString().trim(),mGroupEdit.getOwnerUID(),
                                builderPlatform.toString(),builderVoice.toString(),mGroupEdit.getUserPic(),reports,mGroupEdit.getNickName(),
                                language);
                        presenter.beginGroupAdd(group,this);
                    }else{
                        // A new group needs a signed-in user for its owner UID; without one, the
                        // screen shows a session-expired toast and closes.
                        FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser();
                        layoutMessage.setError(null);
                        layoutParagonID.setError(null);
                        if(fbUser!= null){
                            List<String> reports = new ArrayList<>();
                            mProgressBar.setVisibility(View.VISIBLE);
                            // A new group takes the instance-time id, is marked as currently
                            // playing, and uses the user image and nickname kept in preferences.
                            Group group = new Group(id,
                                    builderPosition.toString(),intRadioElo,true,builderFavPJName.toString(),
                                    etParagonID.getText().toString().trim(),true,intRadioEloFriend,
                                    etMessage.getText().toString().trim(),fbUser.getUid(),builderPlatform.toString(),builderVoice.toString(),
                                    ParagonUtils.preferenceGetUserImage(this),reports,ParagonUtils.preferenceGetUserNick(this),language);
                            presenter.beginGroupAdd(group,this);
                        }else {
                            Toast.makeText(this, R.string.global_sessionexpired_text, Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }

                }else {
                    //shows error message accordingly
                    builderMessage.delete(0,builderMessage.length());
                    // Failures that are not text fields append to builderMessage in order. The two
                    // text fields get inline errors instead. An empty ID first gets the fill-field
                    // error, then the length error replaces it, because an empty ID is also
                    // shorter than 5.
                    if(builderFavPJName.toString().equals("NO")){
                        builderMessage.append(getString(R.string.groupactivity_choosecharacter_error));
                    }
                    if (builderVoice.toString().equals("NO")) {
                        builderMessage.append(getString(R.string.groupactivity_voicesoft_error));
                    }
                    if(etParagonID.getText().toString().trim().isEmpty()){
                        layoutParagonID.setError(getString(R.string.global_fillfield_error));
                    }
                    if (etMessage.getText().toString().trim().isEmpty()){
                        layoutMessage.setError(getString(R.string.global_fillfield_error));
                    }
                    if(builderPosition.toString().equals("NO")){
                        builderMessage.append(getString(R.string.groupactivity_laneposition_error));
                    }
                    if (intRadioElo == 0){
                        builderMessage.append(getString(R.string.groupactivity_elo_error));
                    }
                    if(intRadioEloFriend==0){
                        builderMessage.append(getString(R.string.grouactivity_friendelo_error));
                    }
                    if (!booleanPCCheck && !booleanPS4Check){
                        builderMessage.append(getString(R.string.groupactivity_platform_error));
                    }
                    if (language ==-1){
                        builderMessage.append(getString(R.string.groupactivity_selectlanguage_error));
                    }
                    if (etParagonID.getText().toString().trim().length() <5){
                        layoutParagonID.setError(getString(R.string.dialoggroup_length_text));
                    }
                    // The alert appears only when a non-text check failed; if only the text fields
                    // are wrong, their inline errors are the only feedback.
                    if(!builderMessage.toString().isEmpty()){
                        Alerter.create(this).setTitle(R.string.groupactivity_missininfo_error)
                                .setText(builderMessage.toString()).setBackgroundColorRes(R.color.colorAccent)
                                .show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        //Handles the radio buttons selection
        switch (radioGroup.getId()){
            // The checked button id is mapped to 1 to 6, the same scale the edit-mode prefill
            // reads.
            case R.id.groupActivityradioGroupElo:
                switch (i){
                    case R.id.groupActivityRadioBronzeElo:
                        intRadioElo = 1;
                        break;
                    case R.id.groupActivityRadioSilverElo:
                        intRadioElo = 2;
                        break;
                    case R.id.groupActivityRadioGoldElo:
                        intRadioElo = 3;
                        break;
                    case R.id.groupActivityRadioPlatinumElo:
                        intRadioElo = 4;
                        break;
                    case R.id.groupActivityRadioDiamondElo:
                        intRadioElo = 5;
                        break;
                    case R.id.groupActivityRadioMasterElo:
                        intRadioElo = 6;
                        break;
                }
                break;
            case R.id.groupActivityradioGroupLane:
                // The lane text is cleared before being set. Duo, Mid and Solo are stored as
                // literals, while Jungle comes from the string resource.
                builderPosition.delete(0,builderPosition.length());
                switch (i){
                    case R.id.groupActivityRadioDuoLane:
                        builderPosition.append("Duo");
                        break;
                    case R.id.groupActivityRadioJungleLane:
                        builderPosition.append(getString(R.string.groupactivity_radiojungle_text));
                        break;
                    case R.id.groupActivityRadioMidLane:
                        builderPosition.append("Mid");
                        break;
                    case R.id.groupActivityRadioSoloLane:
                        builderPosition.append("Solo");
                        break;
                }
                break;
            case R.id.groupActivityradioGroupEloFriend:
                switch (i){
                    case R.id.groupActivityRadioBronzeEloFriend:
                        intRadioEloFriend = 1;
                        break;
                    case R.id.groupActivityRadioSilverEloFriend:
                        intRadioEloFriend = 2;
                        break;
                    case R.id.groupActivityRadioGoldEloFriend:
                        intRadioEloFriend = 3;
                        break;
                    case R.id.groupActivityRadioPlatinumEloFriend:
                        intRadioEloFriend = 4;
                        break;
                    case R.id.groupActivityRadioDiamondEloFriend:
                        intRadioEloFriend = 5;
                        break;
                    case R.id.groupActivityRadioMasterEloFriend:
                        intRadioEloFriend = 6;
                        break;
                }
                break;
        }

    }

    //Check boxes change handler
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the flags matter between sends; builderPlatform is emptied here and rebuilt when
        // sending.
        builderPlatform.delete(0,builderPlatform.length());
        switch (buttonView.getId()){
            case R.id.groupActivityCheckBoxPC:
                booleanPCCheck = isChecked;
                break;
            case R.id.groupActivityCheckBoxPS4:
                booleanPS4Check = isChecked;
                break;
        }
    }

    @Override
    public void groupAddSuccess(String message) {
        // Edit mode shows its own edited message instead of the one from the repository.
        if (onEditMode){
            Toast.makeText(this,R.string.groupactivity_edited_text,Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(GroupActivity.this,MainActivity.class);
        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, removing this
        // screen and the existing back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void groupAddError(String error) {
        // Shows the send item again and hides the progress bar so the user can retry after reading
        // the snackbar.
        mMenuItem.setVisible(true);
        mProgressBar.setVisibility(View.GONE);
        Snackbar.make(container,error,Snackbar.LENGTH_LONG).show();
    }
}
