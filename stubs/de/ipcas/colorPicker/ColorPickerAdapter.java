/*
 * Stand-in for the colour picker library's grid adapter, which no registry here serves.
 * One cell per colour of a small palette: an ImageView whose id is its position and whose
 * background is a ColorDrawable of that colour.
 */
package de.ipcas.colorPicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ColorPickerAdapter extends BaseAdapter {
	private static final int[] COLORS = { Color.BLACK, Color.WHITE, Color.RED, Color.GREEN,
			Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800,
			0xFF795548, 0xFF3F51B5 };
	private final Context context;

	public ColorPickerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return COLORS.length;
	}

	@Override
	public Object getItem(int position) {
		return COLORS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = new ImageView(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(96, 96));
		cell.setId(position);
		cell.setBackground(new ColorDrawable(COLORS[position]));
		return cell;
	}
}
