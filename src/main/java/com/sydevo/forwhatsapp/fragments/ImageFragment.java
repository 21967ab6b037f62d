/*
 * Supplies the editor layout, then hands it to MasterActivity through initImageMode once the
 * activity has been created.
 */
package com.sydevo.forwhatsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydevo.forwhatsapp.MasterActivity;
import com.sydevo.forwhatsapp.R;

/**
 * The picture editor; MasterActivity binds its views and shows the chosen picture.
 */
public class ImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// False: the fragment manager attaches the returned view to the container itself.
		return inflater.inflate(R.layout.fragment_image, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// By now the activity's onCreate has finished and this fragment's view exists, so
		// initImageMode can reach the editor's views.
		super.onActivityCreated(savedInstanceState);
		((MasterActivity) getActivity()).initImageMode();
	}
}
