/*
 * Shows four normal-range texts, taking either the 'before' or the 'after' set of string resources
 * according to two radio buttons, and hosts a banner ad. onCreate loads the ad, fills the texts
 * once, then makes each radio button refill them on click. onResume and onDestroy pass the
 * activity lifecycle on to the ad view.
 */
package com.oblania.hgtconverteren;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class acNormalRange extends Activity {
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.acnormalrange);
        
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setVisibility(View.VISIBLE);
        // Initiate a generic request
		AdRequest adRequest = new AdRequest.Builder()
				.build();

        // Load ads into Banner Ads
		mAdView.loadAd(adRequest);
        
        final RadioButton rbBefore = (RadioButton) findViewById(R.id.rbBefore);
        final RadioButton rbAfter = (RadioButton) findViewById(R.id.rbAfter);
        
        // Fills the texts at start, so they match whichever button the layout checks first, before
        // any click happens.
        GetNormalRange();
        
        rbBefore.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GetNormalRange();
			}
		});
        
        rbAfter.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GetNormalRange();
			}
		});
        
	}
	
	/**
	 * Reads the checked state fresh on each call, so both listeners can call it without passing
	 * which button was clicked.
	 */
	public void GetNormalRange(){
		String nonDiaBefore = getString(R.string.nonDiaBefore);
		String t2DiaBefore = getString(R.string.t2DiaBefore);
		String t1DiaBefore = getString(R.string.t1DiaBefore);
		String Ct1DiaBefore = getString(R.string.Ct1DiaBefore);
		
		String nonDiaAfter = getString(R.string.nonDiaAfter);
		String t2DiaAfter = getString(R.string.t2DiaAfter);
		String t1DiaAfter = getString(R.string.t1DiaAfter);
		String Ct1DiaAfter = getString(R.string.Ct1DiaAfter);
		
		RadioButton rbBefore = (RadioButton) findViewById(R.id.rbBefore);
		RadioButton rbAfter = (RadioButton) findViewById(R.id.rbAfter);
		
		TextView txtNRnon = (TextView) findViewById(R.id.txtNRnon);
		TextView txtNRt2 = (TextView) findViewById(R.id.txtNRt2);
		TextView txtNRt1 = (TextView) findViewById(R.id.txtNRt1);
		TextView txtNRCt1 = (TextView) findViewById(R.id.txtNRCt1);
		
		// Only rbBefore is tested. If it is unchecked, including when neither button is checked,
		// the after set is shown.
		if (rbBefore.isChecked()){
			txtNRnon.setText(nonDiaBefore);
			txtNRt2.setText(t2DiaBefore);
			txtNRt1.setText(t1DiaBefore);
			txtNRCt1.setText(Ct1DiaBefore);
		}
		else{
			txtNRnon.setText(nonDiaAfter);
			txtNRt2.setText(t2DiaAfter);
			txtNRt1.setText(t1DiaAfter);
			txtNRCt1.setText(Ct1DiaAfter);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view together with the activity; mAdView is assigned in onCreate, so it
		// is set by the time this runs.
		mAdView.destroy();
	}
	
}
