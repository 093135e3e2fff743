/*
 * Builds and shows the app's styled NiftyDialogBuilder dialogs: registration, connection, data
 * sync, group, mode selection, about, and a generic two-button prompt. Each custom view is created
 * with ContextUtil.getInstance(), while the builder itself uses the Context the caller passes in.
 * The registration and connection dialogs share one static builder field, which closeConnectDialog
 * dismisses; the other dialogs keep their builder in a local variable. The registration status
 * from DataManager decides whether the connection dialog or the registration dialog appears.
 */
package cn.com.draletro.ledv2.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import cn.com.draletro.ledv2.R;
import cn.com.draletro.ledv2.common.ContextUtil;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.thirdparty.control.dialog.Effectstype;
import cn.com.draletro.ledv2.thirdparty.control.dialog.NiftyDialogBuilder;
import cn.com.draletro.ledv2.view.AboutDialogView;
import cn.com.draletro.ledv2.view.ConnectDialogView;
import cn.com.draletro.ledv2.view.GroupDialogView;
import cn.com.draletro.ledv2.view.ModeSelectionView;
import cn.com.draletro.ledv2.view.RegisterDialogView;
import cn.com.draletro.ledv2.view.SyncDataDialogView;

public class UIHelper {

	private static UIHelper instance = null;

	/**
	 * Creates the instance lazily on the first call, with no locking.
	 */
	public static UIHelper getInstance() {
		if (instance == null) {
			instance = new UIHelper();
		}
		return instance;
	}

	private UIHelper() {
	}

	/**
	 * Holds whichever registration or connection dialog was shown last. Showing one of them
	 * replaces the reference to the other without dismissing it.
	 */
	private static NiftyDialogBuilder connectDialogBuilder = null;

	/**
	 * Does nothing when no builder is stored. After dismissing, it clears the field, so a second
	 * call is a no-op.
	 */
	public void closeConnectDialog() {
		if (connectDialogBuilder != null) {
			connectDialogBuilder.dismiss();
			connectDialogBuilder = null;
		}
	}

	public void showRegisterDialog(Context context){
		// Shows nothing once the status is 1. The builder sets isCancelable(false) and
		// isCancelableOnTouchOutside(false), leaving the close button as the way to leave.
		if (DataManager.getInstance().getRegistrationStatus() != 1) {
			RegisterDialogView registerDialog = new RegisterDialogView(
					ContextUtil.getInstance());
			connectDialogBuilder = new NiftyDialogBuilder(context,
					R.style.dialog_untran);
			connectDialogBuilder
					.withTitle(
							context.getResources().getString(
									R.string.dialog_registration_title))
					.withTitleColor(
							context.getResources().getString(
									R.color.ndialog_text_color))
					.withDividerColor(
							context.getResources().getString(
									R.color.ndialog_divider_color))
					.withMessageColor(
							context.getResources().getString(
									R.color.ndialog_msg_color))
					.withDialogColor(
							context.getResources().getString(
									R.color.ndialog_dialog_background))
					.withIcon(
							context.getResources().getDrawable(R.drawable.icon))
					.withDuration(500).withEffect(Effectstype.Slidetop)
					.isCancelable(false)
					.setCloseClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// While the status is still 0, closing quits the app: it resets the
							// RunManager flags and finishes the main activity. Any other status
							// only dismisses the dialog. The field is read at click time, so the
							// dismiss acts on whatever builder is stored then.
							if (DataManager.getInstance()
									.getRegistrationStatus() == 0) {
								RunManager.clearStatus();
								RunManager.getMainActivity().finish();
							} else {
								connectDialogBuilder.dismiss();
							}
						}
					}).isCancelableOnTouchOutside(false)
					.setCustomView(registerDialog).isNeedBottomButton(false)
					.show();
		}
	}
	
	
	public void showConnectDialog(Context context) {
		// Status 0 diverts to the registration dialog. Any other value, including values other
		// than 1, opens the connection dialog, which can be cancelled, unlike the registration
		// dialog.
		if (DataManager.getInstance().getRegistrationStatus() == 0) {
			showRegisterDialog(context);
		} else {
			ConnectDialogView connectDialog = new ConnectDialogView(
					ContextUtil.getInstance());
			connectDialogBuilder = new NiftyDialogBuilder(context,
					R.style.dialog_untran);
			connectDialogBuilder
					.withTitle(
							context.getResources().getString(
									R.string.dialog_connection_title))
					.withTitleColor(
							context.getResources().getString(
									R.color.ndialog_text_color))
					.withDividerColor(
							context.getResources().getString(
									R.color.ndialog_divider_color))
					.withMessageColor(
							context.getResources().getString(
									R.color.ndialog_msg_color))
					.withDialogColor(
							context.getResources().getString(
									R.color.ndialog_dialog_background))
					.withIcon(
							context.getResources().getDrawable(R.drawable.icon))
					.withDuration(500).withEffect(Effectstype.Slidetop)
					.isCancelable(true).isCancelableOnTouchOutside(false)
					.setCustomView(connectDialog).isNeedBottomButton(false)
					.show();
		}
	}

	public void showSyncDialog(final Context context) {
		// The view and builder are final locals so that the close listener and the nested confirm
		// listener can reach them.
		final SyncDataDialogView syncDialog = new SyncDataDialogView(
				ContextUtil.getInstance());
		final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(
				context, R.style.dialog_untran);
		dialogBuilder
				.withTitle(
						context.getResources().getString(
								R.string.dialog_syndata_title))
				.withTitleColor(
						context.getResources().getString(
								R.color.ndialog_text_color))
				.withDividerColor(
						context.getResources().getString(
								R.color.ndialog_divider_color))
				.withMessageColor(
						context.getResources().getString(
								R.color.ndialog_msg_color))
				.withDialogColor(
						context.getResources().getString(
								R.color.ndialog_dialog_background))
				.withIcon(context.getResources().getDrawable(R.drawable.icon))
				.withDuration(500).withEffect(Effectstype.Slidetop)
				.isCancelable(true).isCancelableOnTouchOutside(false)
				.setCustomView(syncDialog).isNeedBottomButton(false)
				.setCloseClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While a sync is running, closing asks for confirmation first. Confirming
						// stops the sync and then dismisses the dialog. The negative button has no
						// listener, so it closes only the alert and leaves the sync dialog open
						// and still syncing.
						if (syncDialog.isSyncing()) {
							new AlertDialog.Builder(context)
									.setTitle(
											context.getResources().getString(
													R.string.tips_dialog_title))
									.setMessage(
											context.getResources().getString(
													R.string.cancel_syncdata_msg))
									.setPositiveButton(
											context.getResources().getString(
													R.string.confirm_button_text),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													syncDialog.stop();
													dialogBuilder.dismiss();
												}
											})
									.setNegativeButton(
											context.getResources().getString(
													R.string.cancel_button_text),
											null).show();
						} else {
							dialogBuilder.dismiss();
						}
					}
				}).show();
	}

	public void showGroupDialog(Context context) {
		GroupDialogView groupDialog = new GroupDialogView(
				ContextUtil.getInstance());
		NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(context,
				R.style.dialog_untran);
		dialogBuilder
				.withTitle(
						context.getResources().getString(
								R.string.dialog_group_title))
				.withTitleColor(
						context.getResources().getString(
								R.color.ndialog_text_color))
				.withDividerColor(
						context.getResources().getString(
								R.color.ndialog_divider_color))
				.withMessageColor(
						context.getResources().getString(
								R.color.ndialog_msg_color))
				.withDialogColor(
						context.getResources().getString(
								R.color.ndialog_dialog_background))
				.withIcon(context.getResources().getDrawable(R.drawable.icon))
				.withDuration(500).withEffect(Effectstype.Slidetop)
				.isCancelable(true).isCancelableOnTouchOutside(false)
				.setCustomView(groupDialog).isNeedBottomButton(false).show();
	}

	public void showModeSelectionDialog(Context context) {
		ModeSelectionView modeSelectionView = new ModeSelectionView(
				ContextUtil.getInstance());
		NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(context,
				R.style.dialog_untran);
		dialogBuilder
				.withTitle(
						context.getResources().getString(
								R.string.dialog_group_title))
				.withTitleColor(
						context.getResources().getString(
								R.color.ndialog_text_color))
				.withDividerColor(
						context.getResources().getString(
								R.color.ndialog_divider_color))
				.withMessageColor(
						context.getResources().getString(
								R.color.ndialog_msg_color))
				.withDialogColor(
						context.getResources().getString(
								R.color.ndialog_dialog_background))
				.withIcon(context.getResources().getDrawable(R.drawable.icon))
				.withDuration(500).withEffect(Effectstype.Slidetop)
				.isCancelable(true).isCancelableOnTouchOutside(false)
				.setCustomView(modeSelectionView).isNeedBottomButton(false).show();
	}

	/**
	 * Unlike the other dialogs, it sets no title or title colour and takes its background from the
	 * idialog colour resource.
	 */
	public void showAboutDialog(final Context context) {
		AboutDialogView aboutDialog = new AboutDialogView(
				ContextUtil.getInstance());
		NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(context,
				R.style.dialog_untran);
		dialogBuilder
				.withDividerColor(
						context.getResources().getString(
								R.color.ndialog_divider_color))
				.withMessageColor(
						context.getResources().getString(
								R.color.ndialog_msg_color))
				.withDialogColor(
						context.getResources().getString(
								R.color.idialog_dialog_background))
				.withIcon(context.getResources().getDrawable(R.drawable.icon))
				.withDuration(500).withEffect(Effectstype.Slidetop)
				.isCancelable(true).isCancelableOnTouchOutside(false)
				.setCustomView(aboutDialog).isNeedBottomButton(false).show();
	}

	/**
	 * Both listeners must be non-null, because each wrapper calls its listener directly. The
	 * caller's listener runs first and the dialog is dismissed only after it returns, so if the
	 * listener throws, the dialog stays open. The message colour is fixed at #000000 instead of
	 * being read from resources.
	 */
	public void showTwoButtonDialog(final Context context, String title,
			String msg, String button1Text, String button2Text,
			final View.OnClickListener button1Listener,
			final View.OnClickListener button2Listener) {
		final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(
				context, R.style.dialog_untran);
		dialogBuilder
				.withTitle(title)
				.withTitleColor(
						context.getResources().getString(
								R.color.ndialog_text_color))
				.withDividerColor(
						context.getResources().getString(
								R.color.ndialog_divider_color))
				.withMessage(msg)
				.withMessageColor("#000000")
				.withDialogColor(
						context.getResources().getString(
								R.color.ndialog_dialog_background))
				.withIcon(context.getResources().getDrawable(R.drawable.icon))
				.withDuration(500).withEffect(Effectstype.Slidetop)
				.withButton1Text(button1Text).withButton2Text(button2Text)
				.isCancelable(true).isCancelableOnTouchOutside(false)
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						button1Listener.onClick(v);
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						button2Listener.onClick(v);
						dialogBuilder.dismiss();
					}
				}).show();
	}
}
