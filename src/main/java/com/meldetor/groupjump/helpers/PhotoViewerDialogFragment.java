/*
 * The photo list and index travel in the fragment's arguments, so a recreated dialog still finds
 * them; onCreateView then builds a PhotoView and loads the chosen url through AppUtils.showImage.
 */
package com.meldetor.groupjump.helpers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the original photo at index large, zoomable with PhotoView.
 */
public class PhotoViewerDialogFragment extends DialogFragment {
    private static final String ORIGINALS = "originals";
    private static final String INDEX = "index";

    public static PhotoViewerDialogFragment createInstance(ArrayList<String> originals, ArrayList<String> thumbnails, int index) {
        PhotoViewerDialogFragment fragment = new PhotoViewerDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ORIGINALS, originals);
        args.putInt(INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView photoView = new PhotoView(getActivity());
        int index = getArguments().getInt(INDEX);
        // index must lie inside the originals list or get throws IndexOutOfBoundsException; the
        // one-item lists from AppUtils always use 0.
        AppUtils.showImage(getActivity(), getArguments().getStringArrayList(ORIGINALS).get(index), photoView);
        return photoView;
    }
}
