/*
 * Inflates dialog_layout once in the constructor and keeps references to its parts. The with*,
 * set* and is* methods change those parts and return the same dialog, so it can be set up in one
 * chain before show. The colour methods parse their string with Color.parseColor, which throws
 * IllegalArgumentException on a bad format. withMessage and the button text methods also make
 * their views visible. show plays a slide-in only when effect is Slidetop and duration is
 * positive.
 */
package cn.com.draletro.ledv2.thirdparty.control.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.draletro.ledv2.R;

/**
 * A dialog on layout dialog_layout: icon, title, close icon, divider, message, a panel for a custom
 * view and two optional bottom buttons. Colours are "#AARRGGBB" strings. The close icon dismisses
 * the dialog unless setCloseClick gives it another action.
 */
public class NiftyDialogBuilder extends Dialog {
	private final LinearLayout parentPanel;
	private final ImageView icon;
	private final TextView title;
	private final TextView iconClose;
	private final View divider;
	private final TextView message;
	private final FrameLayout customPanel;
	private final View bottomButtonPanel;
	private final Button button1;
	private final Button button2;
	/**
	 * Null and -1 mean no entry animation; withEffect and withDuration must both be called for
	 * show to animate.
	 */
	private Effectstype effect = null;
	private int duration = -1;

	public NiftyDialogBuilder(Context context, int theme) {
		super(context, theme);
		View root = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		parentPanel = (LinearLayout) root.findViewById(R.id.parentPanel);
		icon = (ImageView) root.findViewById(R.id.icon);
		title = (TextView) root.findViewById(R.id.alertTitle);
		iconClose = (TextView) root.findViewById(R.id.iconClose);
		divider = root.findViewById(R.id.titleDivider);
		message = (TextView) root.findViewById(R.id.message);
		customPanel = (FrameLayout) root.findViewById(R.id.customPanel);
		bottomButtonPanel = root.findViewById(R.id.bottomButtonPanel);
		button1 = (Button) root.findViewById(R.id.button1);
		button2 = (Button) root.findViewById(R.id.button2);
		// The default close action. setCloseClick replaces this listener, so a replacement must
		// call dismiss itself if the dialog should close.
		iconClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
	}

	public NiftyDialogBuilder withTitle(String text) {
		title.setText(text);
		return this;
	}

	public NiftyDialogBuilder withTitleColor(String color) {
		title.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withDividerColor(String color) {
		divider.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withMessage(String text) {
		message.setText(text);
		// Made visible whenever a message is set, whatever visibility the layout gave it.
		message.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withMessageColor(String color) {
		message.setTextColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withDialogColor(String color) {
		parentPanel.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public NiftyDialogBuilder withIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
		return this;
	}

	/**
	 * Length of the entry animation in milliseconds; 0 or less turns the animation off in show.
	 */
	public NiftyDialogBuilder withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		this.effect = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(String text) {
		button1.setText(text);
		// Setting a text also makes the button visible; withButton2Text does the same for button2.
		button1.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder withButton2Text(String text) {
		button2.setText(text);
		button2.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder setButton1Click(View.OnClickListener listener) {
		button1.setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener listener) {
		button2.setOnClickListener(listener);
		return this;
	}

	public NiftyDialogBuilder setCloseClick(View.OnClickListener listener) {
		iconClose.setOnClickListener(listener);
		return this;
	}

	/**
	 * A view that still has a parent is detached first, because addView throws
	 * IllegalStateException for such a view. Any earlier custom view is then removed, so the panel
	 * holds one.
	 */
	public NiftyDialogBuilder setCustomView(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		customPanel.removeAllViews();
		customPanel.addView(view);
		return this;
	}

	/**
	 * GONE also frees the panel's space, unlike INVISIBLE.
	 */
	public NiftyDialogBuilder isNeedBottomButton(boolean need) {
		bottomButtonPanel.setVisibility(need ? View.VISIBLE : View.GONE);
		return this;
	}

	public NiftyDialogBuilder isCancelable(boolean cancelable) {
		// When false, the back key does not close the dialog.
		setCancelable(cancelable);
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	@Override
	public void show() {
		// The animation starts after super.show(), so it plays on the panel once it is on screen.
		super.show();
		if (effect == Effectstype.Slidetop && duration > 0) {
			// Y runs from -1 to 0 of the panel's own height, so the panel starts one full height
			// above its place and slides down into it; X stays fixed.
			TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			slide.setDuration(duration);
			parentPanel.startAnimation(slide);
		}
	}
}
