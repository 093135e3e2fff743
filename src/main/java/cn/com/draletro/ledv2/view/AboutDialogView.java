package cn.com.draletro.ledv2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.com.draletro.ledv2.R;

/**
 * Body of the about dialog: the app's name, version and what it does.
 */
public class AboutDialogView extends LinearLayout {

	public AboutDialogView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.about_dialog, this);
	}
}
