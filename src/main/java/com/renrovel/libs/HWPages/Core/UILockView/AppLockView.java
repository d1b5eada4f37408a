/*
 * Lock overlay that shows a message, an optional progress bar and, two seconds after a cancel
 * listener is set, a cancel button. The cancel button asks for confirmation before it calls the
 * listener. hide and reset clear the message and the listener and hide the button, so a listener
 * has to be set again after each hide.
 */
package com.renrovel.libs.HWPages.Core.UILockView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrovel.libs.HWPages.Core.HWPageActivity;
import com.renrovel.libs.R;

import java.util.Timer;
import java.util.TimerTask;

import objc.HWCore.jni.HWResources;

/**
 * View to display on lock state.
 *
 */

public class AppLockView extends RelativeLayout implements LockOverlay {

	// Cancel listener interface.
	public interface CancelListener {

		void onCancel(); // On cancel

	}

	private TextView messageView;

	private ProgressBar progressBar;

	private Button cancelButton;

	/**
	 * Null means cancel is off, and clicks on the button are then ignored.
	 */
	private CancelListener cancelListener;

	/**
	 * Set by setOnCancelListener and cleared only by hideCancelButton.
	 */
	private Timer cancelTimer;

	/**
	 * Holds the last confirmation dialog shown; each click on cancel builds a new one.
	 */
	private AlertDialog dialog;

	public AppLockView(HWPageActivity activity) {
		super(activity);

		// Inflate the xml
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lock_layout, this, true);

		// Reference to subviews
		messageView = (TextView) findViewById(R.id.lock_display_message_text_view);
		progressBar = (ProgressBar) findViewById(R.id.lock_display_load_progress_Bar);
		cancelButton = (Button) findViewById(R.id.lockCancelButton);
		// The button does not cancel directly; it goes through onCancelClicked, which asks for
		// confirmation first.
		cancelButton.setOnClickListener((View view) -> AppLockView.this.onCancelClicked(view));

		// Reset all the values
		reset();
	}

	private void showCancelButton() {
		cancelButton.setVisibility(View.VISIBLE);
	}

	private void hideCancelButton() {
		// Stopping the pending timer keeps the button from appearing after the listener has been
		// removed.
		if (cancelTimer != null) {
			cancelTimer.cancel();
			cancelTimer = null;
		}
		cancelButton.setVisibility(View.GONE);
	}

	@Override
	public boolean isShowing() {
		// Only VISIBLE counts as showing; INVISIBLE and GONE both report false.
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void show() {
		// A null message keeps whatever text is already shown.
		showWithMessage(null);
	}

	@Override
	public void showWithMessage(String message) {
		// Null leaves the text unchanged, while an empty string clears it.
		if (message != null)
			messageView.setText(message);

		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		this.setVisibility(View.GONE);
		// Resetting here means the next show starts blank and without a cancel option. The
		// progress bar is not hidden.
		reset();
	}

	@Override
	public void setMessage(String message) {
		// Same rule as showWithMessage: null keeps the current text.
		if (message != null)
			messageView.setText(message);

	}

	@Override
	public String getMessage() {
		return messageView.getText().toString();
	}

	@Override
	public void setProgress(float progress, float max) {
		// The bar appears on the first progress call and stays visible; neither hide nor reset
		// hides it.
		progressBar.setVisibility(View.VISIBLE);
		// Progress is scaled to a percentage and truncated, so 3 of 4 gives 75 and 2 of 3 gives
		// 66.
		progressBar.setProgress((int) ((progress / max) * 100));
	}

	/**
	 * Set the listener. May be null to turn cancel off
	 */
	public void setOnCancelListener(CancelListener listener) {
		this.cancelListener = listener;
		if (cancelListener != null) {
			// after 2s show the cancel button.
			cancelTimer = new Timer();
			// The button is revealed 2000 ms later. The view change is posted because the
			// TimerTask runs on the timer's own thread.
			cancelTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// the timer runs on a background thread, views must be touched on the UI thread
					post(() -> showCancelButton());
				}
			}, 2000);
		} else {
			// A null listener stops any pending reveal and hides the button at once.
			hideCancelButton();
		}
	}

	@Override
	public void reset() {
		messageView.setText("");
		// Clearing the listener also stops an already open dialog from calling it, which is why
		// the Yes handler checks it again.
		cancelListener = null;
		cancelButton.setVisibility(View.GONE);
	}

	public void onCancelClicked(View view) {
		// With no listener, the click shows no dialog.
		if (cancelListener != null) {
			// show alert dialog!
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
			builder.setMessage(HWResources.getString("Localizable_cancel_alert_title"))
					.setPositiveButton(HWResources.getString("yes_button"), (DialogInterface dialogInterface, int i) -> {
                            // The listener may have been cleared by reset or hide while the dialog
                            // was open.
                            if (cancelListener != null) {
                                cancelListener.onCancel();
                            }

                            // The dialog closes after the listener has run.
                            dialogInterface.cancel();
						}
					)
					.setNegativeButton(HWResources.getString("no_button"), (DialogInterface dialogInterface, int i) -> {
							dialogInterface.cancel();
						}
					)
					.setCancelable(true);

			dialog = builder.create();
			dialog.show();

		}
	}
}
