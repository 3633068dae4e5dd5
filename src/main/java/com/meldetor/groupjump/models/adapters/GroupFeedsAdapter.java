/*
 * Binds each Post to a row through AppUtils.inflatePostWithData and makes the whole row open
 * CommentsActivity for that post. The post does not go in the Intent: it is registered in
 * NotificationCenter under "post", with the key "data", and then the activity is started.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.helpers.Notification;
import com.meldetor.groupjump.helpers.NotificationCenter;
import com.meldetor.groupjump.models.social.groups.Post;
import com.meldetor.groupjump.social.CommentsActivity;

import java.util.ArrayList;

/**
 * Post rows; a tapped row opens the post's comments.
 */
public class GroupFeedsAdapter extends ArrayAdapter<Post> {
    private final int layoutId;
    private FragmentManager fragmentManager;

    public GroupFeedsAdapter(Context context, int layoutId, ArrayList<Post> posts) {
        super(context, layoutId, posts);
        this.layoutId = layoutId;
    }

    /** With a fragment manager a tapped photo opens the photo viewer. */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        final Post post = getItem(position);
        AppUtils.sharedInstance.inflatePostWithData(post, getContext(), row, fragmentManager);
        // A listener is set on every bind and replaces the one on a recycled row, so a tap opens
        // the post the row shows now, not the one the row was first inflated for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration comes before startActivity, so the post is already under "post"
                // when the new activity is launched.
                Notification note = new Notification();
                note.addData("data", post);
                NotificationCenter.INSTANCE.register("post", note);
                getContext().startActivity(new Intent(getContext(), CommentsActivity.class));
            }
        });
        return row;
    }
}
