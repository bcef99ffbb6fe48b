/*
 * Stand-in for the in-app feedback library, which no registry serves: a dialog with a message
 * field. Instead of going to the feedback server, a sent message is appended to the app's
 * private file feedback.txt.
 */
package com.suredigit.inappfeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;

public class FeedbackDialog {
	private final Activity activity;
	private AlertDialog dialog;
	
	public FeedbackDialog(Activity activity, String apiKey) {
		this.activity = activity;
	}
	
	public void show() {
		final EditText message = new EditText(activity);
		message.setHint("Your message");
		dialog = new AlertDialog.Builder(activity)
				.setTitle("Feedback")
				.setView(message)
				.setPositiveButton("Send", null)
				.setNegativeButton("Cancel", null)
				.create();
		dialog.show();
		// Set after show, so that Send keeps the dialog open when the message is empty.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(message.getText().toString());
			}
		});
	}
	
	private void send(String text) {
		if (text.trim().isEmpty()) {
			Toast.makeText(activity, "Please write a message first.", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			FileOutputStream out = activity.openFileOutput("feedback.txt", Context.MODE_APPEND);
			out.write((text + "\n").getBytes("UTF-8"));
			out.close();
			dialog.dismiss();
		} catch (Exception ex) {
			Log.e("com.suredigit.inappfeedback", "FeedbackDialog - send (Exception) : " + ex.toString());
		}
	}
	
	public void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}
}
