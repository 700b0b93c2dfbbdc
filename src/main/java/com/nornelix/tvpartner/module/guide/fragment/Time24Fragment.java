/*
 * Shows a spinner of the 24 hours and, below it, a GuideFragment for the chosen hour in the
 * time24_fragment container. That fragment is replaced each time the selection changes.
 */
package com.nornelix.tvpartner.module.guide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.hzgames.ui.BindView;
import cn.hzgames.ui.KJFragment;

import com.nornelix.tvpartner.R;

import java.util.Calendar;

/**
 * 整点播出: 选择整点, 显示该整点播出的节目单
 */
public class Time24Fragment extends KJFragment {

	@BindView(id = R.id.time24_spinner)
	private Spinner mSpinner;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return View.inflate(getActivity(), R.layout.fragment_time24, null);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// Labels run from "0:00" to "23:00", so spinner position i is hour i.
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			hours[i] = i + ":00";
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, hours);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		// Opens on the current hour, 0 to 23 from HOUR_OF_DAY; at 14:35 it selects "14:00".
		mSpinner.setSelection(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Uses the child manager because the container sits inside this fragment's own
				// layout. replace keeps a single guide there, built with "timedplay" and the hour
				// position.
				getChildFragmentManager().beginTransaction()
						.replace(R.id.time24_fragment, GuideFragment.newInstance("timedplay", position))
						.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
