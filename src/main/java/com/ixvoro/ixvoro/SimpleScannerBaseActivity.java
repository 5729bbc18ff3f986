/*
 * Base screen for scanner activities that fills a fullscreen layout with a scanner view supplied
 * by the subclass through initQRView. It also offers a manual fallback: an id and a PIN. Once both
 * are valid, they are returned to the caller with QRScanUtils.RESULT_PIN_CODE_SUBMIT and the
 * activity finishes. Subclasses can call notifyScanFeedback after a scan, and showProgress and
 * hideProgress to swap the submit button for a progress view.
 */
package com.ixvoro.ixvoro;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoro.ixvoro.utils.Helper;
import com.ixvoro.ixvoro.utils.QRScanUtils;

public abstract class SimpleScannerBaseActivity extends AppCompatActivity {
  EditText input_id, input_pin;
  /**
   * Length in milliseconds of both the vibration and the default tone.
   */
  private static final int ALERT_DURATION = 150;
  View submit_pin, progress_barcode;

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.activity_simple_base_scanner);
    // Below Jelly Bean the system UI flag has no effect, so the fullscreen window flag is used.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    View decorView = getWindow().getDecorView();
    int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
    decorView.setSystemUiVisibility(uiOptions);
    input_id = (EditText) findViewById(R.id.input_id);
    input_pin = (EditText) findViewById(R.id.input_pin);
    submit_pin = findViewById(R.id.submit_pin);
    progress_barcode = findViewById(R.id.progress_barcode);

    // The keyboard's Go action runs the same validation as tapping submit; other actions are left
    // to the system.
    input_pin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_GO) {
          submit_pin.performClick();
          handled = true;
        }
        return handled;
      }
    });
    // Starts with submit visible and progress hidden.
    hideProgress();
    submit_pin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The id is checked before the PIN; only the first invalid field gets an error, and
        // nothing is returned until both pass.
        if (!Helper.isValid(input_id.getText()))
          Helper.setError(input_id);
        else if (!Helper.isValid(input_pin.getText()))
          Helper.setError(input_pin);
        else
          openProfileByPinCode(input_pin.getText().toString(), input_id.getText().toString());
      }
    });

    FrameLayout scanner_view = (FrameLayout) findViewById(R.id.scanner_view);
    // initQRView is called only after the other views are bound, receives the saved state, and its
    // view fills the frame.
    scanner_view.addView(initQRView(this, state), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  /**
   * Takes the PIN first and the id second, the reverse of the field order on screen.
   */
  private void openProfileByPinCode(String pin, String id) {
    Intent intent = new Intent();
    intent.putExtra("id", id);
    intent.putExtra("pin", pin);
    // The caller reads this result code with the extras "id" and "pin".
    setResult(QRScanUtils.RESULT_PIN_CODE_SUBMIT, intent);
    finish();
  }

  /**
   * Hides submit so the manual form cannot be sent again while work is in progress.
   */
  void showProgress() {
    submit_pin.setVisibility(View.GONE);
    progress_barcode.setVisibility(View.VISIBLE);
  }

  void hideProgress() {
    submit_pin.setVisibility(View.VISIBLE);
    progress_barcode.setVisibility(View.GONE);
  }

  /**
   * Vibrates, then plays the bundled beep; the two run together.
   */
  protected void notifyScanFeedback() {
    Helper.vibratePhone(this, ALERT_DURATION);
    playCustomisedBeep();
  }

  private void playDefaultBeep() {
    try {
      ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
      toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, ALERT_DURATION);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void playCustomisedBeep() {
    try {
      // MediaPlayer.create returns null on failure, and the catch covers the start that follows;
      // the player is released once the beep is played.
      MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.scanbeep);
      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
          player.release();
        }
      });
      mp.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called once from onCreate; the returned view is added to the scanner frame at full size.
   */
  public abstract View initQRView(Activity activity, Bundle state);
}
