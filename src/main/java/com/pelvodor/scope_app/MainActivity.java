/*
 * Runs the main screen of an app that receives IRIG frames over Bluetooth. It turns each frame
 * into time and level arrays, stores them in order in a retained data fragment, and shows one
 * capture at a time, with left and right toolbar arrows to page through them. The navigation
 * drawer offers the capture display, CSV or PNG export through a file browser and a name dialog,
 * emailing attachments, Bluetooth connect and disconnect, a demo capture loaded in the background
 * from an asset file, and an about page. Almost every method reads or writes `state` and
 * `dispFrag` (the 1-based number of the shown capture, 0 before any). These must stay in step with
 * the fragment back stack, whose entry names encode the mode and the capture number. Menu changes
 * need `appMenu`, which exists only after onCreateOptionsMenu has run.
 */
package com.pelvodor.scope_app;

import FileOperations.FileBrowserFragment;
import FileOperations.FileMasterClass;
import FileOperations.SDCardClass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import nordetor.BluetoothFragment;
import nordetor.IRIGFrameItem;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.pelvodor.scope_app.AdditionalFragments.AttachmentDialogFragment;
import com.pelvodor.scope_app.AdditionalFragments.RegisterDialogFragment;
import com.pelvodor.scope_app.AdditionalFragments.TextDialogFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The activity is the listener for its fragments and dialogs. The Bluetooth fragment calls
 * connected and receivedFrame, and the file browser calls fileSelected. The name dialog calls
 * onCloseClick, the attachment dialog calls onPositiveClick and onNegativeClick, and the register
 * dialog calls emailSent.
 */
public class MainActivity extends AppCompatActivity
                               implements NavigationView.OnNavigationItemSelectedListener,
                                          BluetoothFragment.BluetoothListener,
                                          FileBrowserFragment.FileChooserListener,
                                          TextDialogFragment.onClickListners,
                                          AttachmentDialogFragment.onClickListners,
                                          RegisterDialogFragment.RegisterActions{
    //Defined constants
    private static final double SAMPLE_FREQ = 8192.0;
    /**
     * fibreDisplay uses BYTE_SHIFT to join a low and a high byte into one value. receivedFrame
     * divides fibre times by CONVERT_MILLI, so a time of 250000 becomes 2.5.
     */
    private static final int BYTE_SHIFT = 8, CONVERT_MILLI = 100000;
    /**
     * SAMPLE_PERIOD is the sample period, 1/8192 s, about 122 microseconds. A count is scaled as
     * count * SYS_VOLT / (MAX_COUNT * gain * ATTENUATION). With gain 1, count 255 gives 3.0 /
     * 0.00319, about 940.4, and count 128 gives about 472.1. A gain of 0 divides by zero and
     * yields infinite or NaN values.
     */
    private static final double SYS_VOLT = 3.0, MAX_COUNT = 255.0, ATTENUATION = 0.00319, SAMPLE_PERIOD = (1.0/SAMPLE_FREQ);
    /**
     * Static, so every instance of this activity shares it. It is set only when demo mode is
     * chosen before the demo has loaded, and StaticDemoDownload.onPostExecute dismisses it.
     */
    private static ProgressDialog demoLoader;
    /**
     * Request codes that onRequestPermissionsResult uses to tell which action to repeat once
     * permission is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 1;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 2;
    /**
     * TAG_DATA and TAG_DEMO_DATA tag headless data holders. The other tags name the screen in
     * fragment_container and also its back stack entry. onBackPressed matches them with contains,
     * and TAG_SINGLE entries carry the capture number after the prefix.
     */
    private static final String TAG_DATA = "data_fragment";
    private static final String TAG_DEMO_DATA = "demo_data_fragment";
    private static final String TAG_BLUE = "bluetooth_fragment";
    private static final String TAG_DEMO = "demo_mode";
    private static final String TAG_SAVE = "file_browser_save";
    private static final String TAG_SINGLE = "single_capture";
    private static final String TAG_SING_OPEN = "opening_fragment";
    private static final String TAG_ABOUT = "about_page";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_DISP = "display_num";
    private static final String SAVE_MODE = "save_mode";

    /**
     * Keys in the activity's private preferences: whether registration was confirmed, and how many
     * fresh launches have passed since the prompt was last reset.
     */
    private static final String PREF_REGISTERED = "preference_registered";
    private static final String PREF_TIMER = "preference_timer";

    /**
     * Example: the counter starts at 0 and is raised on each fresh launch until it reaches 7. The
     * next fresh launch reads 7 >= APP_OPENS and shows the registration prompt.
     */
    private static final int APP_OPENS = 7;

    /**
     * Which screen fills the container. It decides menu visibility, the count text, and what
     * onCreate rebuilds after recreation.
     */
    private enum MODE {SINGLE_DISP, SAVE, DEMO, ABOUT, NONE}

    /**
     * Kept in step with the back stack by changeFragment, changeFragmentStateLoss and
     * onBackPressed.
     */
    private MODE state = MODE.NONE;

    /**
     * dataFragment holds the received captures in arrival order, read by 0-based index (dispFrag -
     * 1). demoDataFragment holds the demo capture at index 0. Both are looked up by tag after
     * recreation so their contents can be reused.
     */
    private RetainedFragment dataFragment, demoDataFragment;
    private BluetoothFragment bluetoothFrag;
    private MenuItem bluetoothItem;
    /**
     * A placeholder. onCreate replaces it with the instance that is actually on screen or in the
     * back stack, and connected() updates that instance.
     */
    private SingleCaptureDefault singleOpen = SingleCaptureDefault.newInstance(false);
    /**
     * One browser instance serves both CSV and PNG export. onCloseClick reads the chosen folder
     * from it with getFilePath.
     */
    private FileBrowserFragment fileBrowser = FileBrowserFragment.newInstance(FileBrowserFragment.STATES.SAVE);
    /**
     * Holds the last writer created for a save or an attachment. It is reassigned on each write.
     */
    private FileMasterClass file;
    /**
     * A value of 0 means no capture has been shown. Export, email and fileSelected all refuse to
     * act while it is 0.
     */
    private int dispFrag = 1;
    /**
     * Null until onCreateOptionsMenu runs. changeMenuVisibility and setCountText dereference it,
     * so they must not run before the menu exists.
     */
    private Menu appMenu;
    private Toolbar toolbar;
    /**
     * isPaused starts true and is cleared in onResume. receivedFrame jumps to a new capture from
     * the opening screen only while the activity is resumed. saveChoice picks the export format:
     * true for PNG, false for CSV.
     */
    private boolean isPaused = true, saveChoice = false;
    /**
     * Every capture fragment built here is appended, whichever arrow was pressed.
     * onNavigationItemSelected compares its size with dispFrag to decide whether a fragment must
     * be built for the current capture.
     */
    private ArrayList<SingleCaptureParentFragment> singleFragArray = new ArrayList<>();

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Sets up the toolbar and drawer, then finds or adds the headless Bluetooth and data fragments
     * by tag so recreation reuses them. After that it either restores the screen named by the
     * saved mode or starts fresh with the opening screen, a demo load and the registration
     * counter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Nav Drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Kept so connected() and the restore path can switch its title between connect and
        // disconnect.
        bluetoothItem = navigationView.getMenu().findItem(R.id.bluetooth_menu);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Looking the fragment up first keeps an existing Bluetooth fragment, and so its
        // connection, across recreation. A new one gets this activity as its listener.
        bluetoothFrag = (BluetoothFragment) fm.findFragmentByTag(TAG_BLUE);
        if (bluetoothFrag == null) {
            bluetoothFrag = BluetoothFragment.newInstance(this);
            // Headless fragment, so it is added without a container view.
            transaction.add(bluetoothFrag, TAG_BLUE);
            transaction.commit();
        }

        // The data holders follow the same find-or-add pattern, so captures received before a
        // rotation are still there.
        dataFragment = (RetainedFragment) fm.findFragmentByTag(TAG_DATA);
        if (dataFragment == null) {
            dataFragment = new RetainedFragment();
            fm.beginTransaction().add(dataFragment, TAG_DATA).commit();
        }

        demoDataFragment = (RetainedFragment) fm.findFragmentByTag(TAG_DEMO_DATA);
        if (demoDataFragment == null) {
            demoDataFragment = new RetainedFragment();
            fm.beginTransaction().add(demoDataFragment, TAG_DEMO_DATA).commit();
        }

        // Recreation path: the saved mode and capture number decide which screen to rebuild.
        if (savedInstanceState != null) {
            dispFrag = savedInstanceState.getInt(SAVE_DISP);
            state = (MODE) savedInstanceState.getSerializable(SAVE_MODE);

            if (bluetoothFrag.isConnected()) {
                bluetoothItem.setTitle(getResources().getString(R.string.bt_disconnect_menu));
            }

            // The fragment for the shown capture is rebuilt from stored data. Example: dispFrag 3
            // reads index 2.
            if (dataFragment.getSize() > 0) {
                IRIGCaptureDataClass displayData = dataFragment.getData(dispFrag - 1);
                // The list starts empty in a new instance, so this is its first entry. The
                // SINGLE_DISP case below reads it with get(0).
                singleFragArray.add(
                        SingleCaptureParentFragment.newInstance(
                                displayData.getXData(), displayData.getYData(),
                                displayData.getOnTimePoint(), displayData.getInfoIRIG(), dispFrag)
                );
            }

            //Demo Fragment Set Up.
            if (demoDataFragment.getSize() > 0) {
                //Load demo
                IRIGCaptureDataClass data = demoDataFragment.getData(0);
                // Demo data already loaded by an earlier instance is used directly. The capture
                // number 0 marks the demo.
                staticDemoFrag = SingleCaptureParentFragment.newInstance(
                        data.getXData(), data.getYData(), data.getOnTimePoint(), data.getInfoIRIG(), 0);

            } else {
                // With no demo data yet, loading restarts. Until it ends, staticDemoFrag stays
                // null, so the DEMO case below yields no fragment.
                AssetManager assetManager = getAssets();
                new StaticDemoDownload().execute(assetManager);
            }

            Fragment f;
            String tag;
            // Picks the fragment and tag for the saved mode. The tag is also the back stack name
            // that onBackPressed later decodes.
            switch (state) {
                case SINGLE_DISP:
                    f = singleFragArray.get(0);
                    tag = TAG_SINGLE + String.valueOf(dispFrag);
                    break;

                case SAVE:
                    f = fileBrowser;
                    tag = TAG_SAVE;
                    break;

                case DEMO:
                    f = staticDemoFrag;
                    tag = TAG_DEMO;
                    break;

                case ABOUT:
                    f = AboutFragment.newInstance();
                    tag = TAG_ABOUT;
                    break;

                default:
                    // The mode NONE also lands here. A new opening screen is given the current
                    // connection state.
                    singleOpen = SingleCaptureDefault.newInstance(bluetoothFrag.isConnected());
                    f = singleOpen;
                    tag = TAG_SING_OPEN;
                    break;
            }

            // The restored back stack already holds the screen under its tag, so it is kept rather
            // than pushed again. A demo still loading has no fragment yet: StaticDemoDownload shows
            // it when the load ends.
            Fragment restored = fm.findFragmentByTag(tag);
            if (restored == null && f != null) {
                FragmentTransaction t = fm.beginTransaction();
                t.replace(R.id.fragment_container, f, tag);
                t.addToBackStack(tag);
                t.commit();
            } else if (state == MODE.SAVE) {
                fileBrowser = (FileBrowserFragment) restored;
            }
            // connected() updates the restored opening screen, the foot of the back stack.
            Fragment opening = fm.findFragmentByTag(TAG_SING_OPEN);
            if (opening != null) {
                singleOpen = (SingleCaptureDefault) opening;
            }


        } else {


            // Only create a new fragment when there isn't a previous one.
            //Single Capture Fragment Set Up.
            singleOpen = SingleCaptureDefault.newInstance(false);
            // Fresh start: the opening screen becomes the first back stack entry, named
            // TAG_SING_OPEN so onBackPressed can recognise it.
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.fragment_container, singleOpen, TAG_SING_OPEN);
            t.addToBackStack(TAG_SING_OPEN);
            t.commit();
            // Nothing is shown yet, so the export and email actions report that no data is
            // recorded.
            dispFrag = 0;

            //Demo Fragment Set Up.
            AssetManager assetManager = getAssets();
            // The demo loads at launch so it is usually ready by the time demo mode is chosen.
            new StaticDemoDownload().execute(assetManager);

            //App Register
            SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
            Boolean registered = sharedPref.getBoolean(PREF_REGISTERED, false);
            int count = sharedPref.getInt(PREF_TIMER, 0);

            // Once registered, the counter is no longer read or written. While unregistered, each
            // fresh launch either raises the counter or, at APP_OPENS, shows the prompt without
            // changing it.
            if (!registered) {
                if (count >= APP_OPENS) {
                    AlertDialog.Builder registerProduct = new AlertDialog.Builder(this);
                    registerProduct.setTitle("Would you like to register your product?");
                    // Yes opens the registration form. The counter is left as it is, so the prompt
                    // returns on the next fresh launch until emailSent stores the registered flag.
                    registerProduct.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                            Fragment prev = getSupportFragmentManager().findFragmentByTag("RegisterForm");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);

                            //Create and show the dialog.
                            RegisterDialogFragment registerForm = new RegisterDialogFragment();
                            registerForm.show(getSupportFragmentManager().beginTransaction(), "RegisterForm");
                        }
                    });

                    // Cancel resets the counter, so the prompt comes back only after another
                    // APP_OPENS fresh launches.
                    registerProduct.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt(PREF_TIMER, 0);
                            editor.apply();
                        }

                    });

                    registerProduct.show();
                } else {
                    count = count + 1;
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putInt(PREF_TIMER, count);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The menu is rebuilt after each recreation. This stores it and then reapplies the visibility
     * and count text for the current mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        appMenu = menu;

        //Changing arrow color to white.
        Drawable drawable_right = menu.findItem(R.id.menu_right_button).getIcon();
        Drawable drawable_left = menu.findItem(R.id.menu_left_button).getIcon();
        if (drawable_right != null) {
            // mutate gives this icon its own drawable state, so the white tint does not reach
            // other users of the same resource.
            drawable_right.mutate();
            drawable_right.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        if (drawable_left != null) {
            drawable_left.mutate();
            drawable_left.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        if (state == MODE.DEMO) {
            setCountText(getResources().getString(R.string.demo_count));
            changeMenuVisibility(state);

        } else if (state == MODE.SAVE) {
            changeMenuVisibility(state);

        } else if (state == MODE.SINGLE_DISP) {
            changeMenuVisibility(state);
            // Shows the shown capture's number against the total, e.g. "2/5".
            setCountText(dispFrag, dataFragment.getSize());

        } else if (state == MODE.NONE) {
            changeMenuVisibility(state);

        } else if (state == MODE.ABOUT) {
            // ABOUT uses the NONE layout: no arrows or count and the app name as title, which is
            // the same result changeMenuVisibility gives for ABOUT.
            changeMenuVisibility(MODE.NONE);

        }

        return true;
    }

    /**
     * isPaused stops receivedFrame from switching screens in the background. Bluetooth is
     * disconnected only when the activity is finishing, so a rotation keeps the link.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;

        if (isFinishing()) {
            bluetoothFrag.disconnectBT();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * The mode enum is serializable, so it goes in as a Serializable and onCreate casts it back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        //Saving the current fragment displayed to follow through Orientation Change.
        savedInstance.putInt(SAVE_DISP, dispFrag);
        savedInstance.putSerializable(SAVE_MODE, state);
        super.onSaveInstanceState(savedInstance);
    }

    /**
     * An open drawer is closed first. Otherwise the entry below the top (index count - 2) is the
     * screen that will show after the pop, so its name sets state, dispFrag and the menu before
     * super pops the top entry.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            //Manage Back Fragment
            int fragCount = getSupportFragmentManager().getBackStackEntryCount();
            // Example: with the stack [opening_fragment, single_capture1, single_capture2] the
            // count is 3. Entry 1 is "single_capture1", so state becomes SINGLE_DISP and dispFrag
            // 1. With one entry or none, nothing is updated before the pop.
            if (fragCount > 1) {
                FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(fragCount - 2);
                String str = backEntry.getName();
                if (str != null) {
                    // The opening tag is tested before the capture prefix. The tag values differ,
                    // so neither tag contains the other.
                    if (str.contains(TAG_SING_OPEN)) {
                        state = MODE.NONE;
                    } else if (str.contains(TAG_SINGLE)) {
                        state = MODE.SINGLE_DISP;
                        //Changing Displayed Fragment Number
                        dispFrag = Integer.parseInt(str.replace(TAG_SINGLE, ""));
                        setCountText(dispFrag, dataFragment.getSize());

                    } else if (str.contains(TAG_DEMO)) {
                        state = MODE.DEMO;
                        setCountText(getResources().getString(R.string.demo_count));

                    } else if (str.contains(TAG_SAVE)) {
                        state = MODE.SAVE;

                    } else if (str.contains(TAG_ABOUT)) {
                        state = MODE.ABOUT;
                    }

                } else {
                    // Entries pushed by changeFragmentStateLoss have a null name and are treated
                    // as the opening screen's mode.
                    state = MODE.NONE;

                }
                changeMenuVisibility(state);
            }

            //Manage App State
            super.onBackPressed();
        }
    }

    /**
     * The arrows act only while a capture is shown. Each step builds a fragment for the next or
     * previous capture and pushes it, so Back retraces the steps.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (state == MODE.SINGLE_DISP) {

            // Left stops at 1. Example: at 2 of 4 it moves to 1, the count reads "1/4" and data
            // index 0 is shown.
            if (id == R.id.menu_left_button) {
                if (dispFrag > 1) {
                    dispFrag = dispFrag - 1;
                    setCountText(dispFrag, dataFragment.getSize());

                    IRIGCaptureDataClass data = dataFragment.getData(dispFrag - 1);

                    //Normal case create new object
                    SingleCaptureParentFragment newFrag = SingleCaptureParentFragment.newInstance(
                            data.getXData(), data.getYData(), data.getOnTimePoint(), data.getInfoIRIG(), dispFrag);

                    singleFragArray.add(newFrag);
                    changeFragment(newFrag, TAG_SINGLE + String.valueOf(dispFrag), MODE.SINGLE_DISP);
                }

            } else if (id == R.id.menu_right_button) {
                // Right stops at the total. Example: at 3 of 4 it moves to 4 and reads data index
                // 3.
                if (dispFrag < dataFragment.getSize()) {
                    dispFrag = dispFrag + 1;
                    setCountText(dispFrag, dataFragment.getSize());

                    IRIGCaptureDataClass data = dataFragment.getData(dispFrag - 1);

                    SingleCaptureParentFragment newFrag = SingleCaptureParentFragment.newInstance(
                            data.getXData(), data.getYData(), data.getOnTimePoint(), data.getInfoIRIG(), dispFrag);

                    singleFragArray.add(singleFragArray.size(), newFrag);
                    changeFragment(newFrag, TAG_SINGLE + String.valueOf(dispFrag), MODE.SINGLE_DISP);
                }
            }
        } else if (state == MODE.DEMO) {

        }
        // Other items, including the drawer toggle, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu and state change first, then the container content is replaced. The tag is used as
     * the back stack name so onBackPressed can decode it. A plain commit throws
     * IllegalStateException if the activity's state has already been saved.
     */
    private void changeFragment(Fragment f, String tag, MODE mode) {
        changeMenuVisibility(mode);
        state = mode;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, f, tag);
        transaction.addToBackStack(tag);
        transaction.commit();

    }

    /**
     * Same as changeFragment, except commitAllowingStateLoss does not throw after the state has
     * been saved. The entry is unnamed, so going back to it sets MODE.NONE in onBackPressed.
     */
    private void changeFragmentStateLoss(Fragment f, String tag, MODE mode) {
        changeMenuVisibility(mode);
        state = mode;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, f, tag);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Requires appMenu. SAVE hides the whole toolbar so the file browser gets the full screen.
     * SINGLE_DISP and DEMO show the arrows and the count, while ABOUT and NONE hide them.
     */
    private void changeMenuVisibility(MODE display) {
        MenuItem leftItem = appMenu.findItem(R.id.menu_left_button);
        MenuItem rightItem = appMenu.findItem(R.id.menu_right_button);
        MenuItem countItem = appMenu.findItem(R.id.menu_count);

        switch (display) {
            case SINGLE_DISP:
                setTitle("Single Capture");
                toolbar.setVisibility(View.VISIBLE);

                leftItem.setVisible(true);
                rightItem.setVisible(true);
                countItem.setVisible(true);
                break;

            case SAVE:
                toolbar.setVisibility(View.GONE);
                leftItem.setVisible(false);
                rightItem.setVisible(false);
                countItem.setVisible(false);
                break;

            case DEMO:
                setTitle("Demo");
                toolbar.setVisibility(View.VISIBLE);

                leftItem.setVisible(true);
                rightItem.setVisible(true);
                countItem.setVisible(true);
                break;

            case ABOUT:
                setTitle(getString(R.string.app_name));
                toolbar.setVisibility(View.VISIBLE);

                leftItem.setVisible(false);
                rightItem.setVisible(false);
                countItem.setVisible(false);
                break;

            case NONE:
                setTitle(getString(R.string.app_name));
                toolbar.setVisibility(View.VISIBLE);

                leftItem.setVisible(false);
                rightItem.setVisible(false);
                countItem.setVisible(false);
                break;

            default:
                break;
        }
    }

    /**
     * Formats "disp/num", e.g. 3 and 7 give "3/7".
     */
    private void setCountText(int disp, int num) {
        MenuItem countItem = appMenu.findItem(R.id.menu_count);
        countItem.setTitle(String.valueOf(disp) + "/" + String.valueOf(num));

    }

    private void setCountText(String disp) {
        MenuItem countItem = appMenu.findItem(R.id.menu_count);
        countItem.setTitle(disp);
    }

    /**
     * Null until the demo data is turned into a fragment. onCreate, the demo menu item and
     * onPostExecute each create it only while it is null, so one instance is reused.
     */
    private SingleCaptureParentFragment staticDemoFrag;

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // state is set before the pending frames are drained. That way each frame converted by
        // receivedFrame goes through its SINGLE_DISP branch and is pushed on screen.
        if (id == R.id.single_cap) {
            state = MODE.SINGLE_DISP;
            toolbar.setVisibility(View.VISIBLE);
            receivedFrame();

            if (dataFragment.getSize() > 0) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Single Capture Display");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Single Capture Display");
                mFirebaseAnalytics.logEvent("single_capture_display", params);

                // If dispFrag is higher than the number of fragments built, a fragment is made for
                // it. Example: dispFrag 3 with 2 built. Otherwise the fragment registered under
                // that capture's tag is reused. If none is found, the screen does not change,
                // though state was already set.
                if (dispFrag != 0) {
                    if (dispFrag > singleFragArray.size()) {
                        //Normal case create new object
                        IRIGCaptureDataClass data = dataFragment.getData(dispFrag - 1);

                        SingleCaptureParentFragment newFragment = SingleCaptureParentFragment.newInstance(
                                data.getXData(), data.getYData(), data.getOnTimePoint(), data.getInfoIRIG(), dispFrag);

                        changeFragment(newFragment, TAG_SINGLE + String.valueOf(dispFrag), MODE.SINGLE_DISP);

                    } else {
                        //No new data was stored, Retrieve single fragment object
                        SingleCaptureParentFragment temp = (SingleCaptureParentFragment) getSupportFragmentManager().findFragmentByTag(TAG_SINGLE + String.valueOf(dispFrag));

                        if (temp != null) {
                            changeFragment(temp, TAG_SINGLE + String.valueOf(dispFrag), MODE.SINGLE_DISP);
                        }
                    }

                } else {
                    //Nothing displayed yet, show the first capture.
                    dispFrag = dispFrag + 1;
                    IRIGCaptureDataClass data = dataFragment.getData(dispFrag - 1);

                    //Create new instance of the Fragment
                    SingleCaptureParentFragment newFragment = SingleCaptureParentFragment.newInstance(
                            data.getXData(), data.getYData(), data.getOnTimePoint(), data.getInfoIRIG(), dispFrag);

                    //Add new Fragment to array of Fragments
                    singleFragArray.add(newFragment);

                    changeFragment(singleFragArray.get(dispFrag - 1), TAG_SINGLE + String.valueOf(dispFrag), MODE.SINGLE_DISP);
                }

                setCountText(dispFrag, dataFragment.getSize());

            } else {
                // With no captures, the opening screen is shown.
                state = MODE.NONE;
                changeFragment(singleOpen, TAG_SING_OPEN, MODE.NONE);
            }


        } else if (id == R.id.exp_csv) {
            // Export needs a shown capture. saveChoice false makes onCloseClick write a CSV and a
            // report. Without both storage permissions the request is made, and
            // onRequestPermissionsResult opens the browser once both are granted. The event is
            // logged in either case.
            if (dispFrag > 0) {
                saveChoice = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    changeFragment(fileBrowser, TAG_SAVE, MODE.SAVE);

                } else {
                    String[] permissions = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, MY_PERMISSIONS_REQUEST_STORAGE);
                }

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Export CSV");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Export CSV");
                mFirebaseAnalytics.logEvent("export_csv", params);

            } else {
                new AlertDialog.Builder(this)
                        .setTitle("No Data Recorded")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }


        } else if (id == R.id.exp_image) {
            if (dispFrag > 0) {
                // true makes onCloseClick save the capture's image as a PNG. The flow is otherwise
                // the same as CSV export.
                saveChoice = true;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                    changeFragment(fileBrowser, TAG_SAVE, MODE.SAVE);

                } else {
                    String[] permissions = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, MY_PERMISSIONS_REQUEST_STORAGE);
                }

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Export Image");
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "Export Image");
                mFirebaseAnalytics.logEvent("export_image", params);


            } else {
                new AlertDialog.Builder(this)
                        .setTitle("No Data Recorded")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        } else if (id == R.id.email_cap) {
            // The dialog lets the user choose attachments, and onPositiveClick writes and sends
            // them.
            if (dispFrag > 0) {
                AttachmentDialogFragment attachFragment = new AttachmentDialogFragment();
                attachFragment.show(getSupportFragmentManager(), "Attachments");

            } else {
                new AlertDialog.Builder(this)
                        .setTitle("No Data Recorded")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        } else if (id == R.id.bluetooth_menu) {
            // The item toggles the connection. Without both permissions it requests them, and
            // onRequestPermissionsResult repeats the toggle on a grant.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                if (bluetoothFrag.isConnected()) {
                    bluetoothFrag.disconnectBT();

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Bluetooth_Disconnect");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "Bluetooth_Disconnect");
                    mFirebaseAnalytics.logEvent("bluetooth_disconnect", params);

                } else {
                    bluetoothFrag.connectBT();

                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Bluetooth_Connect");
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "Bluetooth_Connect");
                    mFirebaseAnalytics.logEvent("bluetooth_connect", params);
                }
            } else {
                String[] permissions = {
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                ActivityCompat.requestPermissions(MainActivity.this, permissions, MY_PERMISSIONS_REQUEST_BLUETOOTH);
            }

        } else if (id == R.id.demo_mode) {

            // Three cases: reuse the built demo fragment; build it now if loading has ended; or
            // set DEMO and show a spinner so onPostExecute shows the demo when loading ends.
            if (this.staticDemoFrag == null) {

                if (loadComplete) {
                    //Load demo
                    IRIGCaptureDataClass staticDemoData = demoDataFragment.getData(0);
                    staticDemoFrag = SingleCaptureParentFragment.newInstance(
                            staticDemoData.getXData(), staticDemoData.getYData(),
                            staticDemoData.getOnTimePoint(), staticDemoData.getInfoIRIG(), 0);
                    changeFragment(staticDemoFrag, TAG_DEMO, MODE.DEMO);

                }else {
                    // Setting state here is what lets onPostExecute tell that the demo is still
                    // wanted when the load ends.
                    state = MODE.DEMO;
                    demoLoader = new ProgressDialog(this);
                    demoLoader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    demoLoader.isIndeterminate();
                    demoLoader.setIndeterminateDrawable(
                            ContextCompat.getDrawable(this, R.drawable.progress));
                    demoLoader.setMessage("Loading demo");
                    demoLoader.show();
                }

            } else {
                changeFragment(staticDemoFrag, TAG_DEMO, MODE.DEMO);
            }
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Demo Mode");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "Demo Mode");
            mFirebaseAnalytics.logEvent("demo_mode", params);

            // Runs in all three demo cases, so the count shows the demo label instead of a capture
            // number.
            setCountText(getResources().getString(R.string.demo_count));


        } else if (id == R.id.about_page) {
            Fragment about = AboutFragment.newInstance();
            changeFragment(about, TAG_ABOUT, MODE.ABOUT);
        }
        // The drawer closes after every item, including ones that only opened a dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * If the request is cancelled, the result arrays are empty and nothing is done. A Bluetooth
     * grant repeats the connect or disconnect toggle. A storage grant opens the browser using the
     * state-loss commit.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_BLUETOOTH: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (bluetoothFrag.isConnected()) {
                        bluetoothFrag.disconnectBT();
                    } else {
                        bluetoothFrag.connectBT();
                    }
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    changeFragmentStateLoss(fileBrowser, TAG_SAVE, MODE.SAVE);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }

    /**
     * Called by the Bluetooth fragment. It is skipped while finishing, which includes the
     * disconnect made in onPause. Otherwise it updates the drawer item title and the opening
     * screen's connection display.
     */
    @Override
    public void connected(boolean connect) {
        if (!isFinishing()) {
            if (connect) {
                bluetoothItem.setTitle(getResources().getString(R.string.bt_disconnect_menu));
            } else {
                bluetoothItem.setTitle(getResources().getString(R.string.bt_connect_menu));
            }
            singleOpen.bluetoothConnected(connect);

        }
    }

    /**
     * Called by the file browser. The path argument is not read here: onCloseClick asks
     * fileBrowser for the folder. Both flags from SDCardClass.checkExternalStorage must be true
     * before the name dialog opens.
     */
    @Override
    public void fileSelected(String filePath) {

        //Handle getting file path.
        if (SDCardClass.checkExternalStorage()[0] && SDCardClass.checkExternalStorage()[1]) {
            if (dispFrag > 0) {

                TextDialogFragment fileNameFragment = new TextDialogFragment();
                fileNameFragment.show(getSupportFragmentManager(), "FileName");

            } else {
                new AlertDialog.Builder(this)
                        .setTitle("No Data Recorded")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        } else {

            new AlertDialog.Builder(this)
                    .setTitle("Cannot save to device")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }

    /**
     * Called with the name typed in the dialog. It reads the shown capture's fragment by its tag,
     * so a fragment for dispFrag must be registered. Example: "run1" gives "run1.png", or
     * "run1.csv" plus "run1_Report.txt".
     */
    @Override
    public void onCloseClick(String fileName) {
        //Implement Interface from text Dialog.
        FragmentManager fm = getSupportFragmentManager();
        SingleCaptureParentFragment savingFrag = (SingleCaptureParentFragment) fm.findFragmentByTag(TAG_SINGLE + String.valueOf(dispFrag));

        if (saveChoice) {
            String filePath = fileBrowser.getFilePath();
            String name = fileName + ".png";

            // An existing file with that name is left alone and nothing is written. The screen
            // still returns to the capture.
            if (!SDCardClass.checkFileExists(filePath + "/" + name)) {
                file = new FileMasterClass(fileBrowser.getFilePath(), name);
                file.saveBitmap(savingFrag.getImage());
            }

        } else {
            String filePath = fileBrowser.getFilePath();
            String name = fileName + ".csv";

            // The report is written only alongside a new CSV, so an existing CSV name skips both
            // files.
            if (!SDCardClass.checkFileExists(filePath + "/" + name)) {
                file = new FileMasterClass(filePath, name);
                ArrayList<double[]> data = savingFrag.getData();
                double[] time, yData;

                // getData gives [time, value] pairs. They are split into two arrays of equal
                // length for addSession.
                time = new double[data.size()];
                yData = new double[data.size()];

                for (int i = 0; i < data.size(); i++) {
                    time[i] = data.get(i)[0];
                    yData[i] = data.get(i)[1];
                }
                file.addSession(time, yData);

                file = new FileMasterClass(filePath, fileName + "_Report.txt");
                file.saveReport(savingFrag.getReport());
            }
        }

        //Return to the capture display.
        changeFragment(savingFrag, TAG_SINGLE
                + String.valueOf(dispFrag),
                MODE.SINGLE_DISP);
    }

    //Attachment Interaction
    @Override
    public void onPositiveClick(AttachmentDialogFragment dialog) {
        // get SELECTED from the dialog
        // Fire an intent to start an email client

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // A multi-file send. Each chosen option writes a fixed file name through
        // FileMasterClass(context, name), and the content URI for it is added to the attachments.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "IRIG-B Analyzer App");

        ArrayList<Integer> selected = dialog.getSelectedOptions();
        ArrayList<Uri> uriArray = new ArrayList<>();
        String interDirectory = "content://" + getString(R.string.content_location) + "/";
        Log.d("DEBUG_SEC", "InterDirect: " + interDirectory);

        // Grows with each choice. Example: CSV then report gives "Emailing  CSV_GRAPH Report".
        String analyticsName = "Emailing ";

        for (int j = 0; j < selected.size(); j++) {

            String name;

            switch (selected.get(j)) {

                case AttachmentDialogFragment.WAVE_CSV:
                    name = "Graph.csv";
                    analyticsName = analyticsName.concat(" CSV_GRAPH");

                    file = new FileMasterClass(MainActivity.this, name);

                    // The data comes from the shown capture's fragment, found by its tag, and is
                    // split into time and value arrays as in onCloseClick.
                    ArrayList<double[]> data = ((SingleCaptureParentFragment) getSupportFragmentManager().findFragmentByTag(TAG_SINGLE + String.valueOf(dispFrag))).getData();
                    double[] time, yData;

                    time = new double[data.size()];
                    yData = new double[data.size()];

                    for (int i = 0; i < data.size(); i++) {
                        time[i] = data.get(i)[0];
                        yData[i] = data.get(i)[1];
                    }

                    file.addSession(time, yData);

                    uriArray.add(Uri.parse(interDirectory + name));
                    break;

                case AttachmentDialogFragment.WAVE_PNG:
                    name = "Waveform.png";
                    analyticsName = analyticsName.concat(" Image");

                    FileMasterClass image = new FileMasterClass(MainActivity.this, name);

                    FragmentManager fm = getSupportFragmentManager();
                    // The image is taken from the same shown capture.
                    SingleCaptureParentFragment savingFrag = (SingleCaptureParentFragment) fm.findFragmentByTag(TAG_SINGLE + String.valueOf(dispFrag));

                    image.saveBitmap(savingFrag.getImage());

                    uriArray.add(Uri.parse(interDirectory + name));
                    break;

                case AttachmentDialogFragment.REPORT_TXT:
                    name = "Report.txt";
                    analyticsName = analyticsName.concat(" Report");

                    FileMasterClass report = new FileMasterClass(MainActivity.this, name);
                    // The report text also comes from the shown capture's fragment.
                    report.saveReport(((SingleCaptureParentFragment) getSupportFragmentManager().findFragmentByTag(TAG_SINGLE + String.valueOf(dispFrag))).getReport());

                    uriArray.add(Uri.parse(interDirectory + name));
                    break;
            }
        }

        emailIntent.putExtra(Intent.EXTRA_STREAM, uriArray);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsName);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, analyticsName);
        mFirebaseAnalytics.logEvent("export_data", params);

        // The chooser lists apps that handle the send. If no app can handle it,
        // ActivityNotFoundException is caught and a toast says so.
        try {
            startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancelling the attachment dialog needs no action.
     */
    @Override
    public void onNegativeClick(AttachmentDialogFragment dialog) {

    }

    //Convert the frames received over Bluetooth into capture data.
    @Override
    public void receivedFrame() {

        // Drains every frame queued in the Bluetooth fragment. Each one is converted, appended to
        // dataFragment, and shown when the opening screen is visible or a capture is already
        // shown. onNavigationItemSelected also calls this to pick up frames that arrived earlier.
        int count = bluetoothFrag.getNumFrames();

        for (int i = 0; i < count; i++) {
            IRIGFrameItem frame = bluetoothFrag.getReceivedFrame();

            int dataLength = frame.getDataSize();
            double[] timeArray;
            double[] yData;
            double average = 0.0;

            double onTimePoint;
            ArrayList<Integer> tempData = frame.getData();
            final int gain = frame.getGain();

            onTimePoint = frame.getOnTimePoint();

            frame.getBinary();
            // Type 'C' frames are sampled levels converted with the scaling constants. Any other
            // type is a list of pulse timings drawn by fibreDisplay.
            if (frame.getConnectType() == 'C') {
                timeArray = new double[dataLength];
                yData = new double[dataLength];

                // The on-time point arrives as a sample index and is converted to seconds, which
                // puts zero on the time axis at that sample. Example: index 4096 gives 0.5 s, so
                // sample 0 sits at -0.5 s and sample 8192 at 0.5 s.
                onTimePoint = onTimePoint * SAMPLE_PERIOD;

                for (int j = 0; j < dataLength; j++) {
                    timeArray[j] = (j * SAMPLE_PERIOD) - onTimePoint;

                    //Calculate the voltage seen at input of IRIG Card.
                    double vin = tempData.get(j) * SYS_VOLT / (MAX_COUNT * gain * ATTENUATION);
                    yData[j] = vin;

                    average = average + vin;
                }


                //Drop wavepoints to the lowest count received from the Single Capture
                double min = calcMin(yData);
                for (int j = 0; j < yData.length; j++) {
                    yData[j] = yData[j] - min;
                }

            } else {
                // Times come back in raw units and are divided by CONVERT_MILLI. The on-time point
                // becomes the converted time at index onTime + 1 of the pulse points.
                ArrayList<double[]> tempArray = fibreDisplay(tempData, (int) onTimePoint);

                timeArray = new double[tempArray.get(0).length];
                yData = new double[tempArray.get(0).length];

                for (int j = 0; j < tempArray.get(0).length; j++) {
                    timeArray[j] = tempArray.get(0)[j] / CONVERT_MILLI;
                    yData[j] = tempArray.get(1)[j];
                }

                onTimePoint = timeArray[(int) onTimePoint + 1];
            }

            // The new capture goes to the end, so its number is the new size. Example: the fifth
            // capture gets dispFrag 5 and data index 4.
            dataFragment.addData(new IRIGCaptureDataClass(timeArray, yData, onTimePoint, frame.getText()));

            SingleCaptureDefault temp = (SingleCaptureDefault)
                    getSupportFragmentManager().findFragmentByTag(TAG_SING_OPEN);

            if (temp != null && temp.isVisible() && !isPaused) {
                // The newest capture is shown, whatever was shown before the opening screen.
                dispFrag = dataFragment.getSize();
                IRIGCaptureDataClass data = dataFragment.getData(dispFrag - 1);

                //Create new instance of the Fragment
                SingleCaptureParentFragment newFragment = SingleCaptureParentFragment.newInstance(
                        data.getXData(), data.getYData(), data.getOnTimePoint(), data.getInfoIRIG(), dispFrag);

                singleFragArray.add(newFragment);
                changeFragment(newFragment, TAG_SINGLE + String.valueOf(dispFrag), MODE.SINGLE_DISP);

            } else if (state == MODE.SINGLE_DISP) {
                // While captures are being shown, each new frame moves the display to the newest
                // capture.
                dispFrag = dataFragment.getSize();
                IRIGCaptureDataClass data = dataFragment.getData(dispFrag - 1);

                //Create new instance of the Fragment
                SingleCaptureParentFragment newFragment = SingleCaptureParentFragment.newInstance(
                        data.getXData(), data.getYData(), data.getOnTimePoint(), data.getInfoIRIG(), dispFrag);

                singleFragArray.add(newFragment);
                changeFragment(newFragment, TAG_SINGLE + String.valueOf(dispFrag), MODE.SINGLE_DISP);
            }

            // In demo mode the count keeps its demo label. Otherwise it shows the current position
            // against the new total.
            if (state != MODE.DEMO)
                setCountText(dispFrag, dataFragment.getSize());

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "IRIG Received");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "IRIG Received");
            mFirebaseAnalytics.logEvent("irig_received", params);

        }
    }

    //Function for showing Type B  Frames as Pulse.
    private ArrayList<double[]> fibreDisplay(ArrayList<Integer> timeStamps, int onTime) {

        // Each pair of entries is a low byte then a high byte. Example: low 0x34 and high 0x12
        // give 0x1234, which is 4660. The input must have an even length, or get(i + 1) throws
        // IndexOutOfBoundsException.
        ArrayList<Integer> pairedData = new ArrayList<>();


        for (int i = 0; i < timeStamps.size(); i = i + 2) {
            int low = timeStamps.get(i);
            int high = timeStamps.get(i + 1);

            int elem = (high << BYTE_SHIFT) | low;

            pairedData.add(elem);
        }

        boolean inversion;

        // A first value of 0 starts the trace high, anything else starts it low. An even onTime
        // flips that choice. The first value is then removed, so every remaining value is a pulse
        // duration.
        if (pairedData.get(0) == 0) {
            inversion = false;
        } else {
            inversion = true;
        }

        if (onTime % 2 == 0) {
            inversion = !inversion;
        }

        pairedData.remove(0);

        // Two points per duration, one at each end, draw each level as a flat segment with steep
        // edges.
        double[] timeArray = new double[pairedData.size() * 2];
        double[] yData = new double[pairedData.size() * 2];

        // Starts the axis at minus the sum of the first onTime - 1 durations, putting the end of
        // those pulses at time 0. Example: durations 10, 20, 30 with onTime 3 give a start of -30.
        int start = 0;
        for (int i = 0; i < onTime - 1; i++) {
            start = start - pairedData.get(i);
        }
        double time = start;
        timeArray[0] = time;


        for (int i = 0; i < pairedData.size(); i++) {
            // The 0.01 offset places each segment's first point just after the previous segment's
            // last point, so two points never share one time.
            timeArray[i * 2] = 0.01 + time;

            time = time + pairedData.get(i);
            timeArray[i * 2 + 1] = time;
        }

        // Each pair of points gets one level, and the level flips after every odd index. Example:
        // starting non-inverted with three durations gives 1, 1, 0, 0, 1, 1.
        for (int i = 0; i < timeArray.length; i++) {
            if (!inversion) {
                yData[i] = 1.0;
            } else {
                yData[i] = 0.0;
            }

            if (i % 2 != 0) {
                inversion = !inversion;
            }
        }

        // Index 0 holds the times and index 1 the levels. receivedFrame reads them in that order.
        ArrayList<double[]> temp = new ArrayList<>();
        temp.add(timeArray);
        temp.add(yData);

        return temp;
    }


    //Registered product.
    @Override
    public void emailSent() {
        //Disable future popups.
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

        // The registered flag stops the launch-count prompt in onCreate for good.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PREF_REGISTERED, true);
        editor.apply();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "App registration email confirmation");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "App registration email confirmation");
        mFirebaseAnalytics.logEvent("app_registration", params);
    }


    /**
     * Boxes the values so Collections.min can compare them. An empty array makes Collections.min
     * throw NoSuchElementException.
     */
    private double calcMin(double[] array) {

        List temp = Arrays.asList(ArrayUtils.toObject(array));
        return (double) Collections.min(temp);
    }


    /**
     * Set at the end of onPostExecute on the main thread, and read when demo mode is chosen. It
     * belongs to each activity instance, so a recreated activity starts at false until its own
     * load ends.
     */
    private boolean loadComplete = false;

    /**
     * Reads the demo capture from a properties asset off the main thread and stores it at index 0
     * of demoDataFragment. onPostExecute runs on the main thread afterwards.
     */
    private class StaticDemoDownload extends AsyncTask<AssetManager, Void, Boolean> {
        @Override
        protected Boolean doInBackground(AssetManager... params) {
            Properties prop = new Properties();
            InputStream inputStream;
            // An IOException is reported to crash reporting instead of being thrown, and the steps
            // below then run on whatever was loaded.
            try {
                inputStream = params[0].open("SingleCaptureDemoX.properties");
                prop.load(inputStream);
                inputStream.close();

            } catch (IOException e) {
                FirebaseCrash.report(new IOException("Demo Property loader fail"));
            }

            //Extract Values
            Scanner sc = new Scanner(prop.getProperty("xData")).useDelimiter(",");
            ArrayList<Double> xData = new ArrayList<Double>();
            // The same value is subtracted from each x value and passed on as the demo's on-time
            // point.
            double xAdjust = 0.0107421875;
            while (sc.hasNextDouble()) {
                xData.add(sc.nextDouble() - xAdjust);
            }

            Scanner sc1 = new Scanner(prop.getProperty("yData")).useDelimiter(",");
            ArrayList<Double> yData = new ArrayList<Double>();
            while (sc1.hasNextDouble()) {
                //Scale raw counts
                yData.add((sc1.nextDouble() - 127) / 19.4);
            }

            sc1 = new Scanner(prop.getProperty("info")).useDelimiter(",");
            ArrayList<String> info = new ArrayList<>();
            while (sc1.hasNext()) {
                info.add(sc1.next());
            }

            double[] xData2 = new double[xData.size()];
            double[] yData2 = new double[yData.size()];
            // Copies up to the shorter of the two lists. If they differ in length, the tail of the
            // longer array stays 0.0.
            for (int i = 0; (i < xData.size()) & (i < yData.size()); i++) {
                xData2[i] = xData.get(i);
                yData2[i] = yData.get(i);
            }

            IRIGCaptureDataClass staticDemoData = new IRIGCaptureDataClass(
                    xData2, yData2, xAdjust, info);
            // Stored at index 0, where onCreate, the demo menu item and onPostExecute all read it.
            demoDataFragment.addData(staticDemoData, 0);

            // The result is always true, and onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // demoLoader is non-null once demo mode has been chosen before loading finished. In
            // that case the demo is shown now if it does not exist yet. An activity destroyed by
            // recreation leaves that to its successor's own load.
            if (demoLoader != null && !isDestroyed()) {
                demoLoader.dismiss();
                // The null check stops a second demo fragment when one was already built, and the
                // mode check skips it if the user has left demo mode.
                if (staticDemoFrag == null && state == MODE.DEMO) {
                    IRIGCaptureDataClass staticDemoData = demoDataFragment.getData(0);
                    staticDemoFrag = SingleCaptureParentFragment.newInstance(
                            staticDemoData.getXData(), staticDemoData.getYData(), staticDemoData.getOnTimePoint(), staticDemoData.getInfoIRIG(), 0);
                    changeFragment(staticDemoFrag, TAG_DEMO, MODE.DEMO);
                }
            }
            // Set even when no spinner was shown, so a later demo selection builds the fragment
            // straight from demoDataFragment.
            loadComplete = true;

        }
    }

}
