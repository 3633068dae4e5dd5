package com.meldetor.groupjump.helpers;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldetor.groupjump.GroupJumpApplication;
import com.meldetor.groupjump.helpers.imageloader.AppImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one photo large, zoomable with PhotoView: the original at index, its thumbnail until the
 * original arrives.
 */
public class PhotoViewerDialogFragment extends DialogFragment {
    private static final String ORIGINALS = "originals";
    private static final String THUMBNAILS = "thumbnails";
    private static final String INDEX = "index";

    public static PhotoViewerDialogFragment createInstance(ArrayList<String> originals, ArrayList<String> thumbnails, int index) {
        PhotoViewerDialogFragment fragment = new PhotoViewerDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ORIGINALS, originals);
        args.putStringArrayList(THUMBNAILS, thumbnails);
        args.putInt(INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView photoView = new PhotoView(getActivity());
        int index = getArguments().getInt(INDEX);
        if (GroupJumpApplication.getImageLoader() == null) GroupJumpApplication.setImageLoader(getActivity());
        AppImageLoader loader = GroupJumpApplication.getImageLoader();
        loader.displayImage(getArguments().getStringArrayList(THUMBNAILS).get(index), photoView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
        loader.displayImage(getArguments().getStringArrayList(ORIGINALS).get(index), photoView, AppImageLoader.ImageLoaderType.IMAGE_NORMAL);
        return photoView;
    }
}
