/*
 * Shows the app's confirmation and choice dialogs, mostly through NiftyDialogBuilder and once
 * through a plain AlertDialog. Each styled method either takes a builder from the caller or gets
 * one from NiftyDialogBuilder.getInstance. It stores that builder in the shared static
 * dialogBuilder, then sets title, colours, effect, message, button texts and listeners in one
 * fluent chain before calling show. The built-in cancel listeners and closeDialog read that field
 * when they run, not when the dialog was built, so they act on whichever builder was stored last.
 * Most dialogs use one of two looks: red with Shake for delete-style prompts, or blue with
 * Slidetop for general ones.
 */
package com.dorvito.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.dorvito.view.dialogeffects.Effectstype;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;

public class DialogUtils {

	/**
	 * Builder of the most recently shown styled dialog. Every show method except openDialog
	 * overwrites it; the anonymous cancel listeners and closeDialog dismiss through it.
	 */
	private static NiftyDialogBuilder dialogBuilder;

	/**
	 * The builder and the AlertDialog are created on each call, from that call's context: an
	 * AlertDialog installs its view only when it is first shown, and belongs to its context's
	 * window. Neither is kept, so no finished activity stays reachable from here.
	 */
	public static void openDialog(Context context, View v) {

		AlertDialog.Builder build = new AlertDialog.Builder(context);

		// The builder is given no title, message or buttons, so the dialog shows only the view set
		// below.
		AlertDialog dialog = build.create();
		// The dialog shows the view from this call.
		dialog.setView(v);
		dialog.show();

	}

	/**
	 * 带有自定义样式的删除的显示dialog
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showDeleteDialog(Context context,
			NiftyDialogBuilder dialog, OnClickListener onClickListener) {
		// The caller's builder replaces the stored one, so closeDialog and the cancel button below
		// act on this dialog from now on.
		dialogBuilder = dialog;
		// Red delete style: white title and message on "#ffe74c3c", Shake for 300 ms. Button 1 is
		// cancel with a built-in dismiss; button 2 gets the caller's listener.
		dialogBuilder
				.withTitle(Utils.getAppString("dialog_title"))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Shake)
				.withDuration(300)
				.withDialogColor("#ffe74c3c")
				.withMessage(
						Utils.getAppString("toast_delete_information"))
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("toast_delete"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the static field at click time, so if another dialog was shown
						// since, that newer builder is the one dismissed.
						dialogBuilder.dismiss();
					}
				}).setButton2Click(onClickListener);

		dialogBuilder.show();
	}

	/**
	 * 带有自定义样式的删除的显示dialog
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            对话框信息
	 */
	public static void showDeleteDialog(Context context,
			OnClickListener onClickListener, String msg) {
		// Unlike the overload above, the builder is obtained here from the context rather than
		// passed in; the caller supplies only the message text.
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder
				.withTitle(Utils.getAppString("dialog_title"))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Shake)
				.withDuration(300)
				.withDialogColor("#ffe74c3c")
				.withMessage(msg)
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("toast_delete"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(onClickListener);
		;

		dialogBuilder.show();
	}

	/**
	 * 计划完成或删除的显示dialog
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showPlanDialog(Context context,
			NiftyDialogBuilder dialog, OnClickListener listenerOne,
			OnClickListener listenerTwo) {
		// Three-button variant: button 1 cancels, listenerOne is attached to the "completed"
		// button 2 and listenerTwo to the "delete" button 3.
		dialogBuilder = dialog;
		dialogBuilder
				.withTitle(Utils.getAppString("dialog_title"))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Shake)
				.withDuration(300)
				.withDialogColor("#ffe74c3c")
				.withMessage(
						Utils.getAppString("toast_plan_complete_delete_info"))
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("toast_completed"))
				.withButton3Text(Utils.getAppString("toast_delete"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(listenerOne)
				.setButton3Click(listenerTwo);

		dialogBuilder.show();
	}

	/**
	 * Abo完成或删除的显示dialog
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showAboDialog(Context context,
			NiftyDialogBuilder dialog, OnClickListener listenerOne,
			OnClickListener listenerTwo) {
		// Same layout as showPlanDialog; only the message key differs, and listenerOne and
		// listenerTwo again go to buttons 2 and 3.
		dialogBuilder = dialog;
		dialogBuilder
				.withTitle(Utils.getAppString("dialog_title"))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Shake)
				.withDuration(300)
				.withDialogColor("#ffe74c3c")
				.withMessage(
						Utils.getAppString("toast_abo_complete_delete_info"))
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("toast_completed"))
				.withButton3Text(Utils.getAppString("toast_delete"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(listenerOne)
				.setButton3Click(listenerTwo);
		dialogBuilder.show();
	}

	/**
	 * 完成的显示dialog
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showFinishDialog(Context context,
			NiftyDialogBuilder dialog, OnClickListener cllistenerOnickTwo) {

		// Two buttons: cancel with a built-in dismiss, and a confirm button that runs the caller's
		// listener.
		dialogBuilder = dialog;
		dialogBuilder
				.withTitle(Utils.getAppString("dialog_title"))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Shake)
				.withDuration(300)
				.withDialogColor("#ffe74c3c")
				.withMessage(Utils.getAppString("toast_complete_info"))
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("confirm"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(cllistenerOnickTwo);
		;

		dialogBuilder.show();
	}

	/**
	 * 移除的显示dialog
	 * 
	 * @param context
	 *            上下文
	 */
	public static void showRemoveDialog(Context context,
			NiftyDialogBuilder dialog, OnClickListener cllistenerOnickTwo) {

		// Same chain as showFinishDialog except for the message key.
		dialogBuilder = dialog;
		dialogBuilder
				.withTitle(Utils.getAppString("dialog_title"))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Shake)
				.withDuration(300)
				.withDialogColor("#ffe74c3c")
				.withMessage(Utils.getAppString("toast_delete_info"))
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("confirm"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(cllistenerOnickTwo);;

		dialogBuilder.show();
	}

	/**
	 * 显示带title的dialog，两个按钮
	 * 
	 * @param context
	 */
	public static void showDialog(Context context, String title,
			String strBtnOne, String strBtnTwo, OnClickListener clickOne,
			OnClickListener clickTwo) {
		// Blue "#4169E1" Slidetop style with no message set. Both buttons take caller text and
		// listeners, so nothing here dismisses on click unless a listener does, for example
		// through closeDialog.
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.withTitle(title).withTitleColor("#FFFFFF")
				.withDividerColor("#11000000").withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop).withDuration(300)
				.withDialogColor("#4169E1").withButton1Text(strBtnOne)
				.withButton2Text(strBtnTwo).setButton1Click(clickOne)
				.setButton2Click(clickTwo);
		dialogBuilder.show();
	}

	/**
	 * 显示带title的dialog，四个按钮
	 * 
	 * @param context
	 */
	public static void showDialog(Context context, String title,
			String strBtnOne, String strBtnTwo, String strBtnThree,
			String strBtnFour, OnClickListener clickOne,
			OnClickListener clickTwo, OnClickListener clickThree,
			OnClickListener clickFour) {
		// Texts and listeners are matched by position: strBtnOne and clickOne go to button 1,
		// through strBtnFour and clickFour on button 4.
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.withTitle(title).withTitleColor("#FFFFFF")
				.withDividerColor("#11000000").withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop).withDuration(300)
				.withDialogColor("#4169E1").withButton1Text(strBtnOne)
				.withButton2Text(strBtnTwo).withButton3Text(strBtnThree)
				.withButton4Text(strBtnFour).setButton1Click(clickOne)
				.setButton2Click(clickTwo).setButton3Click(clickThree)
				.setButton4Click(clickFour);
		dialogBuilder.show();
	}

	/**
	 * 显示dialog 没有title
	 * 
	 * @param context
	 */
	public static void showDialogNoTitle(Context context, String strShowInfo,
			String strBtnOne, String strBtnTwo, OnClickListener clickOne,
			OnClickListener clickTwo) {
		// dissTitle is called first, then the caller's text goes in as the message; buttons 1 and
		// 2 take the caller's texts and listeners in order.
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.dissTitle().withMessage(strShowInfo)
				.withMessageColor("#FFFFFF").withDividerColor("#11000000")
				.withEffect(Effectstype.Slidetop).withDuration(300)
				.withDialogColor("#4169E1").withButton1Text(strBtnOne)
				.setButton1Click(clickOne).withButton2Text(strBtnTwo)
				.setButton2Click(clickTwo);
		dialogBuilder.show();
	}

	/**
	 * One-button form of the method above; clickOne is the only handler attached.
	 */
	public static void showDialogNoTitle(Context context, String strShowInfo,
			String strBtnOne, OnClickListener clickOne) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.dissTitle().withMessage(strShowInfo)
				.withTitleColor("#FFFFFF").withDividerColor("#11000000")
				.withMessageColor("#FFFFFF").withEffect(Effectstype.Slidetop)
				.withDuration(300).withDialogColor("#4169E1")
				.withButton1Text(strBtnOne).setButton1Click(clickOne);
		dialogBuilder.show();
	}

	/**
	 * 关闭弹窗
	 */
	public static void closeDialog() {
		// Before any show method has run the field is still null, and then this call does nothing.
		if (null != dialogBuilder) {
			dialogBuilder.dismiss();
		}
	}

	/**
	 * 显示带title和提示信息的dialog
	 * 
	 * @param context
	 * @param strShowInfo
	 *            提示信息
	 */
	public static void showDialog(Context context, String title,
			String strShowInfo, String strBtnOne, String strBtnTwo,
			OnClickListener clickOne, OnClickListener clickTwo) {
		// Like the two-button showDialog but with a message line and the "#ff3E76D8" blue.
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.withTitle(title).withTitleColor("#FFFFFF")
				.withDividerColor("#11000000").withMessage(strShowInfo)
				.withMessageColor("#FFFFFF").withEffect(Effectstype.Slidetop)
				.withDuration(300).withDialogColor("#ff3E76D8")
				.withButton1Text(strBtnOne).withButton2Text(strBtnTwo)
				.setButton1Click(clickOne).setButton2Click(clickTwo);
		dialogBuilder.show();
	}

	/**
	 * Places the caller's view in the dialog through setCustomView, with a 450 ms Slidetop. Cancel
	 * dismisses; the second button runs clickTwo.
	 */
	public static void showDialog(Context context, View v,
			OnClickListener clickTwo) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.withTitle(Utils.getAppString("add_user"))
				.withTitleColor("#FFFFFF").withDividerColor("#11000000")
				.withMessageColor("#FFFFFF").withEffect(Effectstype.Slidetop)
				.withDuration(450).withDialogColor("#ff3E76D8")
				.setCustomView(v, context)
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("login_login_btn_text"))
				.setButton1Click(new OnClickListener() {

					// This v parameter is the clicked button and hides the outer custom view v
					// inside this method.
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(clickTwo);

		dialogBuilder.show();
	}

	/**
	 * Wait notice with a fixed message and no buttons; both cancel flags are false. In this file,
	 * closeDialog is the path that removes it, so call closeDialog while this builder is still the
	 * stored one.
	 */
	public static void showDialog(Context context) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.withTitle(Utils.getAppString("tips"))
				.withTitleColor("#FFFFFF").withDividerColor("#11000000")
				.withMessageColor("#FFFFFF").withEffect(Effectstype.Slidetop)
				.withDuration(450).isCancelable(false)
				.isCancelableOnTouchOutside(false)
				.withMessage("正切换用户，请稍后...").withDialogColor("#ff3E76D8");

		dialogBuilder.show();
	}

	public static void showDeleteDialog(Context context, OnClickListener clickTwo) {

		// Uses the one-argument getInstance, not the (context, true) form used by most methods
		// here.
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		dialogBuilder
				.withTitle(Utils.getAppString("dialog_title"))
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Shake)
				.withDuration(300)
				.withDialogColor("#ffe74c3c")
				.withMessage(
						Utils.getAppString("delete_chat"))
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("toast_delete"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(clickTwo);

		dialogBuilder.show();
	}

	public static void showConfirmDialog(Context context, String title,
			String info, OnClickListener clickTwo) {
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		// Black message on "#18B4ED"; no effect or duration is set in this chain. Cancel dismisses
		// and confirm runs clickTwo.
		dialogBuilder.dissTitle().withMessageColor("#000000")
				.withDialogColor("#18B4ED").withMessage(info)
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("confirm"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(clickTwo);

		dialogBuilder.show();
	}

	public static void showDialog(Context context, String title, View v,
			OnClickListener clickTwo) {
		// Same as the custom-view showDialog above, but the title comes from the caller and the
		// second button reads "confirm".
		dialogBuilder = NiftyDialogBuilder.getInstance(context, true);
		dialogBuilder.withTitle(title).withTitleColor("#FFFFFF")
				.withDividerColor("#110000").withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop).withDuration(450)
				.withDialogColor("#ff3E76D8").setCustomView(v, context)
				.withButton1Text(Utils.getAppString("cancel"))
				.withButton2Text(Utils.getAppString("confirm"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(clickTwo);

		dialogBuilder.show();
	}

}
