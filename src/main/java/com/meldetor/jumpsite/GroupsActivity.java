/*
 * Shows the names of the premium company's groups in a ListView built in code, fetched once in
 * onCreate. The adapter holds only the names, while groups holds the Group objects in the same
 * order, so a list position is also an index into groups. A tap registers that group under the key
 * "data" before GroupFeedsActivity starts.
 */
package com.meldetor.jumpsite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.ArrayList;

/**
 * The premium company's groups. A tapped group is handed to GroupFeedsActivity under "group".
 */
public class GroupsActivity extends SherlockFragmentActivity implements URLRequestCallback {
    private ArrayList<Group> groups = new ArrayList<Group>(0);
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the home button shown, onOptionsItemSelected turns a tap on it into finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notification note = new Notification();
                note.addData("data", groups.get(position));
                NotificationCenter.INSTANCE.register("group", note);
                startActivity(new Intent(GroupsActivity.this, GroupFeedsActivity.class));
            }
        });
        setContentView(listView);
        AppNetworkManager.INSTANCE.getPremiumGroups(this, AppAtlas.PREMIUM_ID.getValue().toString());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(Object info, String message) {
        if (info == null) {
            // A null reply is treated like a failed request and shows the same message.
            onRequestFailure(null, message);
            return;
        }
        // The list is replaced, not merged, and the adapter is cleared and refilled in the same
        // order, so positions keep matching.
        groups = (ArrayList<Group>) info;
        adapter.clear();
        for (Group group : groups) adapter.add(group.getName());
    }

    @Override
    public void onRequestStart(Object info, String message, URLRequest request) {
    }

    @Override
    public void onRequestFailure(Object info, String message) {
        Toast.makeText(this, "No groups available.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        // Every menu item counts as handled, not only home.
        return true;
    }
}
