/*
 * Binds each Comment to a row of the given layout: author name, date and message as text, the
 * author's avatar through AppUtils.showImage, and the photos through AppUtils.inflateAttachments
 * into the row's attachment container. The fragment manager from setFragmentManager is passed on
 * to every row bound after that call, so it should be set before the list is shown.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppUtils;
import com.meldetor.groupjump.models.social.groups.Comment;
import com.meldetor.groupjump.models.social.groups.Post;

import java.util.ArrayList;

/**
 * Comment rows of a post, each with its author, date, message and photos.
 */
public class CommentsAdapter extends ArrayAdapter<Comment> {
    private final int layoutId;
    private FragmentManager fragmentManager;

    public CommentsAdapter(Context context, int layoutId, ArrayList<Comment> comments, Post post) {
        super(context, layoutId, comments);
        this.layoutId = layoutId;
    }

    /** With a fragment manager a tapped photo opens the photo viewer. */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and each text view is overwritten below for the new
        // comment.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        Comment comment = getItem(position);
        // A comment without an author shows an empty name and passes showImage a null avatar,
        // instead of failing on the missing Jumper.
        String author = comment.getAuthor() == null ? "" : comment.getAuthor().getFullName();
        ((TextView) row.findViewById(R.id.commentAuthorName)).setText(author);
        ((TextView) row.findViewById(R.id.commentDate)).setText(comment.getDate());
        ((TextView) row.findViewById(R.id.commentMessage)).setText(comment.getMessage());
        AppUtils.showImage(getContext(), comment.getAuthor() == null ? null : comment.getAuthor().getAvatar(),
                (ImageView) row.findViewById(R.id.commentAuthorAvatar));
        AppUtils.sharedInstance.inflateAttachments(getContext(), comment.getAttachments(),
                (ViewGroup) row.findViewById(R.id.commentAttachments), fragmentManager);
        return row;
    }
}
