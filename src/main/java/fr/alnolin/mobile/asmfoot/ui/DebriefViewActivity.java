/*
 * Plays one debrief, received as the "debrief" extra, through DebriefService and shows its details
 * with playback controls. Commands go out as started-service intents carrying an "action" of play,
 * pause, seek or stop. State comes back as local "play_update" broadcasts, which the receiver
 * applies to the seek bar, time labels, play button and loading spinner. The receiver and the
 * listeners share two flags: tracking keeps updates from moving the thumb during a drag, and
 * shouldRestart makes the next press send play again after playback completes or fails. onDestroy
 * sends stop.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import fr.alnolin.mobile.asmfoot.MainActivity;
import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Debrief;
import fr.alnolin.mobile.asmfoot.services.DebriefService;

public class DebriefViewActivity extends SherlockFragmentActivity {

	private static final String TAG = "DebriefViewActivity";
	private Debrief debrief;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Applies each update: duration sets the bar's max (100 if absent), secondary_position the
	 * buffered part, and current_position the thumb unless the user is dragging it.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Log.v(TAG, "Received play update event");
				seekBar.setMax(intent.getIntExtra("duration", 100));
				seekBar.setSecondaryProgress(intent.getIntExtra("secondary_position", 0));
				if (!tracking) {
					seekBar.setProgress(intent.getIntExtra("current_position", 0));
				}
				updateSeekBar();

				if (intent.getBooleanExtra("playing", false)) {
					playButton.setBackgroundResource(R.drawable.ic_button_pause);
				} else {
					playButton.setBackgroundResource(R.drawable.ic_button_play);
				}
				boolean preparing = intent.getBooleanExtra("preparing", false);
				// While the service reports preparing, the spinner takes the place of the button.
				playButton.setVisibility(preparing ? View.GONE : View.VISIBLE);
				loadingProgressBar.setVisibility(preparing ? View.VISIBLE : View.GONE);

				boolean complete = intent.getBooleanExtra("complete", false);
				boolean error = intent.getBooleanExtra("error", false);
				// After completion or an error the bar resets to zero and the next press sends
				// play with the debrief rather than pause.
				if (complete || error) {
					playButton.setBackgroundResource(R.drawable.ic_button_play);
					shouldRestart = true;
					seekBar.setProgress(0);
					seekBar.setSecondaryProgress(0);
					updateSeekBar();
				}
			}
		}
	};

	private TextView elapseTimeText;
	private TextView remainingTimeText;
	private SeekBar seekBar;
	private ProgressBar loadingProgressBar;

	/**
	 * True while the user drags the seek thumb; the receiver reads it.
	 */
	private boolean tracking = false;

	private boolean shouldRestart = false;
	private Button playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcastManager = LocalBroadcastManager.getInstance(this);

		setContentView(R.layout.activity_debrief);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The launching intent is expected to carry the debrief under "debrief", as
		// DebriefListFragment sets it.
		debrief = (Debrief) getIntent().getExtras().get("debrief");

		// Progress bar
		loadingProgressBar = (ProgressBar) findViewById(R.id.pb_debrief_loading);
		// The spinner is shown and the button hidden until an update reports the player is no
		// longer preparing.
		loadingProgressBar.setVisibility(View.VISIBLE);

		// Play pause button
		playButton = (Button) findViewById(R.id.b_debrief_play_pause);
		playButton.setVisibility(View.GONE);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Replaying needs the debrief and the play action; otherwise a press sends only
				// the pause action, without the debrief.
				if (shouldRestart) {
					shouldRestart = false;
					Intent intent = new Intent(DebriefViewActivity.this, DebriefService.class);
					intent.putExtra("debrief", debrief);
					intent.putExtra("action", "play");
					startService(intent);
				} else {
					Intent intent = new Intent(DebriefViewActivity.this, DebriefService.class);
					intent.putExtra("action", "pause");
					startService(intent);
				}
			}
		});

		// Set values
		TextView titleText = (TextView) findViewById(R.id.tv_debrief_title);
		titleText.setText(debrief.getTitre());
		TextView animatorsText = (TextView) findViewById(R.id.tv_debrief_animators);
		animatorsText.setText(debrief.getAnim());
		TextView descriptionText = (TextView) findViewById(R.id.tv_debrief_description);
		descriptionText.setText(debrief.getDescription());

		elapseTimeText = (TextView) findViewById(R.id.tv_debrief_elapsed_time);
		remainingTimeText = (TextView) findViewById(R.id.tv_debrief_remaining_time);

		seekBar = (SeekBar) findViewById(R.id.sb_debrief_seek);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Where the thumb stands when the touch ends, sent to the service then.
			private int position = 0;

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user moves update position and the labels here; updates coming from the
				// receiver call updateSeekBar themselves.
				if (fromUser) {
					Log.d(TAG, "ProgressChanged to " + progress);
					position = progress;
					updateSeekBar();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				// Setting tracking keeps incoming updates from moving the thumb under the finger.
				tracking = true;
				position = seekBar.getProgress();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
				Intent intent = new Intent(DebriefViewActivity.this, DebriefService.class);
				// The seek is sent once, on release, with the last dragged position.
				intent.putExtra("action", "seek");
				intent.putExtra("position", position);
				startService(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Resuming activity");
		// Updates are received only between onResume and onPause. Each resume asks the service to
		// play this debrief again, so the next press pauses it.
		shouldRestart = false;
		broadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter("play_update"));

		Intent intent = new Intent(this, DebriefService.class);
		intent.putExtra("debrief", debrief);
		intent.putExtra("action", "play");
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		broadcastManager.unregisterReceiver(mBroadcastReceiver);
		Log.d(TAG, "Pausing activity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying activity");
		// The stop action goes to DebriefService when this screen is destroyed.
		Intent intent = new Intent(this, DebriefService.class);
		intent.putExtra("action", "stop");
		startService(intent);
	}

	@Override
	protected void onStart() {
		try {
			// Analytics runs before super.onStart, and any exception it throws is ignored; debrief
			// is normally already set by onCreate.
			EasyTracker.getInstance().activityStart(this);
			if (debrief != null) {
				EasyTracker.getTracker().trackView(debrief.getTrackPath());
			}
		} catch (Exception e) {
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance().activityStop(this);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and closes the
			// activities above it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Integer division turns milliseconds into zero-padded minutes and seconds, with no hour
	 * field: 125000 gives "02:05" and 3700000 gives "61:40".
	 */
	private String format(int millis) {
		StringBuffer buf = new StringBuffer();

		int seconds = millis / 1000;
		int minutes = seconds / 60;
		seconds %= 60;

		buf.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));

		return buf.toString();
	}

	private void updateSeekBar() {
		elapseTimeText.setText(format(seekBar.getProgress()));
		// Remaining time is max minus progress: max 180000 with progress 60000 shows "01:00" and
		// "-02:00".
		remainingTimeText.setText("-" + format(seekBar.getMax() - seekBar.getProgress()));
	}
}
