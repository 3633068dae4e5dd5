/*
 * Fetches the premium company's groups as soon as create is called, keeps only the ones canPost
 * allows, and shows them in a multi-choice dialog. The checked array always has one slot per kept
 * group, because it is rebuilt whenever a reply replaces the list; the Done button turns the set
 * slots back into groups in list order. The dialog is built from the list as it stands when
 * onCreateDialog runs, so if the reply has not arrived yet, the dialog has no items.
 */
package com.meldetor.jumpsite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.meldetor.groupjump.models.social.groups.Group;
import com.meldetor.groupjump.models.social.groups.Jumper;
import com.meldetor.groupjump.urlrequests.URLRequest;
import com.meldetor.groupjump.urlrequests.URLRequestCallback;
import com.meldetor.jumpsite.helpers.AppAtlas;
import com.meldetor.jumpsite.helpers.AppNetworkManager;

import java.util.ArrayList;

/**
 * Lists the groups the user may post to and hands the checked ones to its callback on Done.
 */
public class GroupPickerDialogFragment extends DialogFragment implements URLRequestCallback {

    public interface GroupPickerCallback {
        public void onFinishPicking(ArrayList<Group> picks);
    }

    private GroupPickerCallback callback;
    private final ArrayList<Group> groups = new ArrayList<Group>(0);
    private boolean[] checked = new boolean[0];

    /** Starts fetching the groups at once, so they are there when the dialog shows. */
    public static GroupPickerDialogFragment create(GroupPickerCallback callback, Context context) {
        GroupPickerDialogFragment f = new GroupPickerDialogFragment();
        f.callback = callback;
        AppNetworkManager.INSTANCE.getPremiumGroups(f, AppAtlas.PREMIUM_ID.getValue().toString());
        return f;
    }

    /** A member may post where the group lets members post, an owner or administrator anywhere. */
    static boolean canPost(Group group) {
        // For example, memberType "member" with role member passes only under
        // MEMBERS_CAN_POST_AND_COMMENT. An administrator passes under either restriction, and any
        // memberType other than "member" fails, even for an owner.
        return "member".equals(group.getMemberType()) && (group.getRole() == Jumper.JumperRole.owner
                || group.getRole() == Jumper.JumperRole.administrator
                || group.getRestriction() == Group.GroupRestriction.MEMBERS_CAN_POST_AND_COMMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) names[i] = groups.get(i).getName();
        return new AlertDialog.Builder(getActivity()).setTitle("Post to")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is an index into names, and names was built in the order of
                        // groups, so the same index selects the group on Done.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<Group> picks = new ArrayList<Group>(0);
                        for (int i = 0; i < checked.length; i++) if (checked[i]) picks.add(groups.get(i));
                        callback.onFinishPicking(picks);
                    }
                }).create();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRequestSuccess(Object info, String message) {
        // A null reply keeps whatever list was there, and failures are ignored as well, so the
        // picker then offers either no groups or the previous ones.
        if (info == null) return;
        groups.clear();
        for (Group group : (ArrayList<Group>) info) if (canPost(group)) groups.add(group);
        checked = new boolean[groups.size()];
    }

    @Override
    public void onRequestStart(Object info, String message, URLRequest request) {
    }

    @Override
    public void onRequestFailure(Object info, String message) {
    }
}
