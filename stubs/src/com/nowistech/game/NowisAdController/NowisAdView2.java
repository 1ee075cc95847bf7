// Plain stand-in for the ad library's banner view: it shows where a banner goes and loads no ad.
package com.nowistech.game.NowisAdController;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class NowisAdView2 extends TextView {

	public NowisAdView2(Context context, AttributeSet attrs) {
		this(context, attrs, "banner");
	}

	public NowisAdView2(Context context, AttributeSet attrs, String slot) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
		setText("Ad: " + slot);
	}
}
