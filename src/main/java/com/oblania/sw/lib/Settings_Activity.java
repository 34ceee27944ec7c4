/*
 * Lets the user pick a text or background color for a name label from a grid of color swatches.
 * Each button sets the shared target field and opens a new ColorPickerDialog. When a swatch is
 * clicked, the dialog reads target, applies the color and dismisses itself. Only a background
 * choice is also saved, under chat_header_color.
 */
package com.oblania.sw.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.ipcas.colorPicker.ColorPickerAdapter;

public class Settings_Activity extends Activity {
	final Context context = this;
	TextView Setting_tv_Name;
	Button Setting_btn_Name_Color, Setting_btn_Name_bgColor;
	int target = 0; // 0 sets the background color, 1 the text color

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);

		Setting_tv_Name = (TextView) findViewById(R.id.Setting_tv_Name);
		Setting_btn_Name_Color = (Button) findViewById(R.id.Setting_btn_Name_Color);
		Setting_btn_Name_bgColor = (Button) findViewById(R.id.Setting_btn_Name_bgColor);

		// color : اختيار اللون
		Setting_btn_Name_Color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before show, because the dialog's click handler reads target only
				// when a swatch is tapped.
				target = 1;
				ColorPickerDialog cdd = new ColorPickerDialog(Settings_Activity.this);
				cdd.setCanceledOnTouchOutside(true);
				cdd.show();
			}
		});

		// bg color : اختيار لون الخلفية
		Setting_btn_Name_bgColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target = 0;
				ColorPickerDialog cdd = new ColorPickerDialog(Settings_Activity.this);
				cdd.setCanceledOnTouchOutside(true);
				cdd.show();
			}
		});

	}

	/**
	 * Inner and not static, so its click handler can reach target, Setting_tv_Name and the
	 * activity context.
	 */
	public class ColorPickerDialog extends Dialog {
		public ColorPickerDialog(Context context) {
			super(context);
			setTitle("ColorPickerDialog");
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.color_picker);

			GridView gridViewColors = (GridView) findViewById(R.id.gridViewColors);
			gridViewColors.setAdapter(new ColorPickerAdapter(getContext()));
			gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					ImageView iv = (ImageView) view.findViewById(position);
					// Expects each swatch's background to be a ColorDrawable; its getColor gives
					// the ARGB int applied below.
					ColorDrawable drawable = (ColorDrawable) iv.getBackground();
					int color = drawable.getColor();
					
					// Any target other than 0 or 1 leaves the label unchanged but still closes the
					// dialog.
					switch (target) {
					case 0: // header background
						Setting_tv_Name.setBackgroundColor(color);
						Functions.setINIValue_int("chat_header_color", color, context);
						break;
					case 1: // text
						Setting_tv_Name.setTextColor(color);
						break;						
					}
					dismiss();
				}
			});
		}
	}

}
