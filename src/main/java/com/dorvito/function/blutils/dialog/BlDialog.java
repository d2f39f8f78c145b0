package com.dorvito.function.blutils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.function.TeamTodo.TTDTeam;
import com.dorvito.function.TeamTodo.TTDTodo;
import com.dorvito.function.chat.dao.RoomDAO;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.Utils;

/**
 * Simple white dialogs for the team todo screens. Each show method builds a new content view and
 * shows it; every button closes the dialog first and then runs its listener.
 */
public class BlDialog {

	private static final String TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";

	private final Context mContext;
	/**
	 * Replaced on every show; a button's click handler reads it when clicked, not when the button
	 * is built.
	 */
	private Dialog mDialog;
	private View mDialogView;

	public BlDialog(Context context) {
		mContext = context;
	}

	/**
	 * The content of the dialog shown last; the input dialog's field is R.id.et_input. It can
	 * still be read after the dialog has closed.
	 */
	public View getDialogView() {
		return mDialogView;
	}

	public void showOkDialog(String title, String msg, String okText, BlOnClickListener ok) {
		LinearLayout body = newBody(title);
		body.addView(newMessage(msg));
		addButtons(body, null, null, okText, ok);
		show(body);
	}

	public void showConfirmDialog(String title, String msg, String cancelText, String okText,
			BlOnClickListener cancel, BlOnClickListener ok) {
		LinearLayout body = newBody(title);
		body.addView(newMessage(msg));
		addButtons(body, cancelText, cancel, okText, ok);
		show(body);
	}

	public void showConfirmDialog(String msg, String cancelText, String okText,
			BlOnClickListener cancel, BlOnClickListener ok) {
		showConfirmDialog(null, msg, cancelText, okText, cancel, ok);
	}

	/**
	 * A text field headed by label and filled with initText.
	 */
	public void showInputDialog(String title, String label, String initText, String cancelText, String okText,
			BlOnClickListener cancel, BlOnClickListener ok) {
		LinearLayout body = newBody(title);
		TextView caption = newMessage(label);
		caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		body.addView(caption);
		EditText input = new EditText(mContext);
		// The fixed id is how callers find the field, by looking it up in getDialogView() after ok
		// is pressed.
		input.setId(R.id.et_input);
		input.setSingleLine(true);
		input.setTextColor(Color.BLACK);
		input.setText(initText);
		// Puts the cursor after the initial text, so typing appends to it.
		input.setSelection(input.getText().length());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = dp(16);
		lp.leftMargin = lp.rightMargin = margin;
		body.addView(input, lp);
		addButtons(body, cancelText, cancel, okText, ok);
		show(body);
	}

	/**
	 * The labels are string resource names, which showInfo resolves through Utils.getAppString.
	 */
	public void showInfoDialog(TTDTeam team, BlOnClickListener ok) {
		showInfo(ok,
				"widgets_info_team_name", team.team_name,
				"widgets_info_create_user", userNames(team.create_user),
				"widgets_info_share_user", userNames(team.share_user),
				"widgets_info_share_group", groupNames(team.share_group),
				"widgets_info_edit_user", userNames(team.edit_user),
				"widgets_info_create_time", time(team.create_time),
				"widgets_info_edit_time", time(team.edit_time));
	}

	public void showInfoDialog(TTDTodo todo, BlOnClickListener ok) {
		showInfo(ok,
				"widgets_info_content", todo.content,
				"widgets_info_create_user", userNames(todo.create_user),
				"widgets_info_open_user", userNames(todo.open_user),
				"widgets_info_edit_user", userNames(todo.edit_user),
				"widgets_info_create_time", time(todo.create_time),
				"widgets_info_edit_time", time(todo.edit_time));
	}

	/**
	 * A read-only dialog of "label: value" lines with one OK button.
	 *
	 * @param labelsAndValues string names of the labels, each followed by its value
	 */
	private void showInfo(BlOnClickListener ok, String... labelsAndValues) {
		LinearLayout body = newBody(Utils.getAppString("ttd_team_todo_info"));
		// Walks the pairs two at a time; the i + 1 bound drops a trailing label with no value, so
		// the 14 arguments of a team give 7 lines.
		for (int i = 0; i + 1 < labelsAndValues.length; i += 2) {
			String value = labelsAndValues[i + 1];
			// A null value prints as an empty string after the label, not as "null".
			TextView row = newMessage(Utils.getAppString(labelsAndValues[i]) + ": " + (value == null ? "" : value));
			row.setPadding(dp(16), dp(4), dp(16), dp(4));
			body.addView(row);
		}
		addButtons(body, null, null, Utils.getAppString("fc_confirm"), ok);
		show(body);
	}

	private int dp(float value) {
		return DensityUtils.dip2px(mContext, value);
	}

	private LinearLayout newBody(String title) {
		LinearLayout body = new LinearLayout(mContext);
		body.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(8));
		body.setBackground(background);
		body.setPadding(0, dp(8), 0, 0);
		// Without a title the body still keeps its 8 dp top padding, and the message becomes the
		// first child.
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(mContext);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setTextColor(Color.BLACK);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(dp(16), dp(8), dp(16), dp(4));
			body.addView(titleView);
		}
		return body;
	}

	private TextView newMessage(String text) {
		TextView message = new TextView(mContext);
		message.setText(text);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		message.setTextColor(Color.DKGRAY);
		message.setPadding(dp(16), dp(8), dp(16), dp(8));
		return message;
	}

	/**
	 * The display names of a comma list of usernames; a username without a stored user stays as
	 * it is.
	 */
	private static String userNames(String usernames) {
		if (Utils.isEmpty(usernames)) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		// Empty pieces from doubled or trailing commas are skipped and the others are joined by
		// appendName; for example "u1,,u2", where only u1 is stored with name N1, gives "N1, u2".
		for (String username : usernames.split(",")) {
			if (username.isEmpty()) {
				continue;
			}
			User user = UserDAO.getInstance().findByUsername(username);
			// A stored user with an empty name also falls back to the username.
			appendName(names, user == null || Utils.isEmpty(user.name) ? username : user.name);
		}
		return names.toString();
	}

	/**
	 * The display names of a comma list of room names.
	 */
	private static String groupNames(String roomNames) {
		if (Utils.isEmpty(roomNames)) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		for (String roomName : roomNames.split(",")) {
			if (roomName.isEmpty()) {
				continue;
			}
			Room room = RoomDAO.getInstance().getRoomForRoomName(roomName);
			// An empty naturalName falls back to the room name.
			appendName(names, Utils.isEmpty(room.naturalName) ? roomName : room.naturalName);
		}
		return names.toString();
	}

	private static void appendName(StringBuilder names, String name) {
		// The separator goes only between names, so a single name has none and a list of only
		// empty pieces gives an empty string.
		if (names.length() > 0) {
			names.append(", ");
		}
		names.append(name);
	}

	private static String time(long millis) {
		// Zero or negative times show as an empty value instead of a formatted date.
		return millis > 0 ? Utils.dateFormat(millis, TIME_PATTERN) : "";
	}

	/**
	 * The button row: an optional cancel button on the left and the ok button.
	 */
	private void addButtons(LinearLayout body, String cancelText, BlOnClickListener cancel, String okText,
			BlOnClickListener ok) {
		LinearLayout bar = new LinearLayout(mContext);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setPadding(dp(8), dp(8), dp(8), dp(8));
		// A null cancelText gives a row with the ok button alone. Both buttons use weight 1 with
		// zero width, so a lone ok button spans the row and two buttons split it evenly.
		if (cancelText != null) {
			bar.addView(newButton(cancelText, Color.GRAY, cancel), buttonParams());
		}
		bar.addView(newButton(okText, Color.parseColor("#3E76D8"), ok), buttonParams());
		body.addView(bar);
	}

	private static LinearLayout.LayoutParams buttonParams() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}

	private Button newButton(String text, int textColor, final BlOnClickListener listener) {
		Button button = new Button(mContext);
		button.setText(text);
		button.setTextColor(textColor);
		button.setAllCaps(false);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener only closes the dialog; mDialog is read here, at click time.
				mDialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		return button;
	}

	private void show(View body) {
		mDialogView = body;
		mDialog = new Dialog(mContext);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// it afterwards.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(body);
		Window window = mDialog.getWindow();
		// A transparent window background lets the rounded white corners of the body show instead
		// of the default dialog frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The width is 85% of the screen width, for example 918 px on a 1080 px wide display; the
		// height follows the content.
		window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.show();
	}
}
