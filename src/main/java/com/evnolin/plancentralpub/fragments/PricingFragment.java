/*
 * Shows a static pricing screen by inflating its layout against the container without attaching
 * it, since the fragment manager adds the view itself.
 */
package com.evnolin.plancentralpub.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;

public class PricingFragment extends Fragment {
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    return inflater.inflate(R.layout.fragment_pricing, container, false);
	}
}
