/*
 * Shows a menu of tappable rows and wires them to navigation: back to the content pane, to the
 * groups list, to group details, to a hidden store page, and to logout. The two group-details
 * callbacks given to create are not sent in an Intent. Instead, the about row registers them in a
 * Notification under "groupDetailsUpdateCallback" in NotificationCenter, then starts
 * GroupDetailsActivity. Logout first asks for confirmation. It then sends a logout request, wipes
 * the cached login from SharedPreferences and the jumpsite network manager, signs out of the
 * Facebook session, unregisters from GCM and returns to MainActivity.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.meldetor.groupjump.BaseSlidingFragmentActivity;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.helpers.networkmanager.AppNetworkManager;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.lenovo.R;

public class ListMenuFragment extends Fragment {

    /**
     * Handed on to GroupDetailsActivity through NotificationCenter, and only when both this field
     * and updateCallbackForCardDetails are non-null.
     */
    private GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForHomeFeed;
    private GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForCardDetails;

    /**
     * The row views are looked up in onActivityCreated and stay null before then.
     */
    private LinearLayout homeArea;
    private LinearLayout jumpsitesArea;
    private LinearLayout aboutArea;
    private LinearLayout estoreArea;
    private LinearLayout logoutArea;

    /**
     * Plain factory that leaves both callbacks null, so the about row opens GroupDetailsActivity
     * without registering a notification.
     */
    public static ListMenuFragment create(){
        ListMenuFragment f = new ListMenuFragment();
        return f;
    }
    /**
     * Stores both callbacks so the about row can pass them to GroupDetailsActivity.
     */
    public static ListMenuFragment create(GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForHomeFeed,
                                          GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForCardDetails){
        ListMenuFragment f = create();
        f.setUpdateCallbackForHomeFeed(updateCallbackForHomeFeed);
        f.setUpdateCallbackForCardDetails(updateCallbackForCardDetails);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_list_menu, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the view built in onCreateView, which is set by the time
        // onActivityCreated runs.
        homeArea = (LinearLayout) getView().findViewById(R.id.home_area);
        jumpsitesArea = (LinearLayout) getView().findViewById(R.id.jumpsites_area);
        aboutArea = (LinearLayout) getView().findViewById(R.id.about_area);
        estoreArea = (LinearLayout) getView().findViewById(R.id.estore_area);
        logoutArea = (LinearLayout) getView().findViewById(R.id.logout_area);

        homeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Compares only the direct superclass, so an activity that reaches
                // BaseSlidingFragmentActivity through an intermediate class does not match and the
                // tap does nothing.
                if(getActivity() != null && getActivity().getClass().getSuperclass() == BaseSlidingFragmentActivity.class){
                    BaseSlidingFragmentActivity fragmentActivity = (BaseSlidingFragmentActivity) getActivity();
                    fragmentActivity.showContent();
                }
            }
        });
        jumpsitesArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // getActivity() is null once the fragment is detached, so each handler checks it
                // before building an Intent.
                if(getActivity() != null){
                    Intent intentForGroups = new Intent(getActivity(), GroupsActivity.class);
                    startActivity(intentForGroups);
                }
            }
        });
        aboutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(getActivity() != null){
                    // Both callbacks must be set. If only one is set, nothing is registered and
                    // GroupDetailsActivity starts without either.
                    if(getUpdateCallbackForHomeFeed() != null && getUpdateCallbackForCardDetails() != null) {
                        Notification note = new Notification();
                        note.addData("updateCallbackForHomeFeed", getUpdateCallbackForHomeFeed());
                        note.addData("updateCallbackForCardDetails", getUpdateCallbackForCardDetails());
                        // Registered before startActivity, so the notification already exists when
                        // the new activity is created.
                        NotificationCenter.INSTANCE.register("groupDetailsUpdateCallback", note);
                    }
                    Intent intentForGroupDetails = new Intent(getActivity(), GroupDetailsActivity.class);
                    startActivity(intentForGroupDetails);
                }
            }
        });
        estoreArea.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                
                if(getActivity() != null){
                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                    // The store address travels in the "storeUrl" extra.
                    intent.putExtra("storeUrl", "http://html5.shop.example/");
                    getActivity().startActivity(intent);
                }
            }
            
        });
        // Hidden right after its listener is set, so the store row can't be tapped while it stays
        // GONE.
        estoreArea.setVisibility(View.GONE);
        logoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(getActivity() != null){

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Logout runs only from the positive button; Cancel just closes the dialog.
                    builder.setMessage("Are you sure you want to log out?")
                            .setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    LogoutProcess handler = new LogoutProcess();

                                    // The groupjump sharedInstance sends the logout, so it first
                                    // takes the token held by the jumpsite INSTANCE. This copy
                                    // must come before nullifySession, which sets that token to
                                    // null.
                                    AppNetworkManager networkManager = AppNetworkManager.sharedInstance;
                                    networkManager.setAccessToken(com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.getAccessToken());
                                    // LogoutProcess has empty callbacks, so the reply is ignored
                                    // and the local state below is cleared however the request
                                    // ends.
                                    networkManager.requestLogout(handler);

                                    // Runs while the fragment is still attached, because the
                                    // following steps use getActivity() and finish() comes last.
                                    nullifySession(getActivity());

                                    GCMRegistrar.unregister(getActivity().getApplicationContext());
                        
                                    Intent logoutIntent = new Intent(getActivity(), MainActivity.class);
                                    // With FLAG_ACTIVITY_CLEAR_TOP, a MainActivity already in the
                                    // task has the activities above it closed and is brought
                                    // forward; this activity is then finished as well.
                                    logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(logoutIntent);
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // User cancelled the dialog.
                                }
                            });
                    builder.create().show();
                }
            }
        });

    }

    /**
     * Clears everything an automatic login relies on. The keys and the "com.meldetor.jumpsite" file
     * must match the ones RegisterActivity writes and MainActivity reads. An empty accessToken is
     * what makes MainActivity skip auto login.
     */
    private void nullifySession(Context context){
        SharedPreferences preferences = context.getSharedPreferences("com.meldetor.jumpsite", Context.MODE_PRIVATE);

        // Each key gets its own editor and synchronous commit, six writes in all. Keys are
        // overwritten with empty strings rather than removed.
        preferences.edit().putString("accessToken" , "").commit();
        preferences.edit().putString("cardInfo" , "").commit();
        preferences.edit().putString("companyInfo" , "").commit();
        preferences.edit().putString("userInfo" , "").commit();
        preferences.edit().putString("groupInfo" , "").commit();
        // notificationEnabled is the one boolean key here; RegisterActivity sets it to true once a
        // group is saved.
        preferences.edit().putBoolean("notificationEnabled" , false).commit();

        // The shared jumpsite INSTANCE holds its own copies of token, user, card and group, so
        // clearing preferences alone would leave them set in memory.
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setAccessToken(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setUser(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setCard(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setGroup(null);
        com.meldetor.jumpsite.helpers.AppNetworkManager.INSTANCE.setNotificationEnabled(false);

        nullifyFBSession(context);
    }

    /**
     * Signs out of Facebook whether or not a session is active. With an active session, it clears
     * the token, closes the session and unsets it. With none, it builds a session for the AppAtlas
     * app id and makes it active just long enough to clear any token the SDK cached, then closes
     * and unsets it. Static, so it needs no fragment instance.
     */
    public static void nullifyFBSession(Context context){
        Session session = Session.getActiveSession();
        if (session != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.getActiveSession().close();
            Session.setActiveSession(null);

        }else{
            session = new Session.Builder(context)
                    .setApplicationId((String)AppAtlas.FB_APP_ID.getValue())
                    .build();
            if(session != null){
                Session.setActiveSession(session);
                session.closeAndClearTokenInformation();
                session.close();
                Session.setActiveSession(null);
            }
        }

    }

    public GroupDetailsActivity.GroupDetailsUpdateCallback getUpdateCallbackForHomeFeed() {
        return updateCallbackForHomeFeed;
    }

    public void setUpdateCallbackForHomeFeed(GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForHomeFeed) {
        this.updateCallbackForHomeFeed = updateCallbackForHomeFeed;
    }

    public GroupDetailsActivity.GroupDetailsUpdateCallback getUpdateCallbackForCardDetails() {
        return updateCallbackForCardDetails;
    }

    public void setUpdateCallbackForCardDetails(GroupDetailsActivity.GroupDetailsUpdateCallback updateCallbackForCardDetails) {
        this.updateCallbackForCardDetails = updateCallbackForCardDetails;
    }

    /**
     * Passed to requestLogout. Every callback is empty, so neither success nor failure of the
     * logout changes anything in the app.
     */
    public class LogoutProcess implements URLRequestCallback {

// CALLBACK FUNCTIONS
        @Override
        public void onRequestSuccess(Object info, String message) {

        }

        @Override
        public void onRequestStart(Object info, String message, URLRequest request) {

        }

        @Override
        public void onRequestFailure(Object info, String message) {

        }
    }

}
