/*
 * Shows a timed splash while it checks in the background whether the app needs an update and then
 * tries an automatic login, and afterwards routes to the intro, the update screen, the sign-in
 * form or MainActivity. The splash timer, the network callbacks and the intro result may finish in
 * any order, and they share the flags in this class. Each show or start method checks those flags
 * and does nothing until its conditions hold, so whichever event finishes last does the routing.
 * The form fragments report back through listener callbacks, which swap fragments in R.id.content.
 * All messages go through one shared Snackbar.
 */
package com.ixvoro.ixvoro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.VersionInfo;
import com.ixvoro.ixvoro.fragments.ForgotPasswordFragment;
import com.ixvoro.ixvoro.fragments.ResendVerificationLinkFragment;
import com.ixvoro.ixvoro.fragments.ResetPasswordAtLoginFragment;
import com.ixvoro.ixvoro.fragments.SignInFragment;
import com.ixvoro.ixvoro.fragments.SignUpFragment;
import com.ixvoro.ixvoro.fragments.UpdateAppFragment;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.KeyboardListener;
import com.ixvoro.ixvoro.utils.ToastHandler;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class AuthenticationActivity extends AppCompatActivity implements SignInFragment.OnFragmentInteractionListener, ForgotPasswordFragment.OnFragmentInteractionListener, SignUpFragment.OnFragmentInteractionListener, ResetPasswordAtLoginFragment.OnFragmentInteractionListener, ResendVerificationLinkFragment.OnFragmentInteractionListener, ToastHandler, KeyboardListener {
  /**
   * Delay before the splash timer routes anywhere, even when the background checks finished
   * earlier.
   */
  private final int SPLASH_DISPLAY_LENGTH = 3000;//milliseconds
  private ProgressBar progress;
  private TextView txt_message;
  private View img_form, container;
  /**
   * Shared routing state: splashPresentationDone is set by the timer, routineCheckDone once a
   * version or login check has given an answer, and the other three record which destination that
   * answer chose.
   */
  boolean removeStatusBarPermanently = false, splashPresentationDone = false, routineCheckDone = false, shouldUpdateVersion = false, loginDone = false, needToSignIn = false;
  /**
   * Request code for IntroActivity; onActivityResult matches it to resume routing.
   */
  private static final int REQUEST_INTRO = 445;
  private boolean blockBackKey = false;
  /**
   * Kept in a field so onDestroy can cancel the pending splash runnable on this same handler.
   */
  private final Handler splashHandler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // When true, the window's fullscreen flag is used; otherwise only the system UI flag hides the
    // status bar.
    if (removeStatusBarPermanently) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      View decorView = getWindow().getDecorView();
      int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
      decorView.setSystemUiVisibility(uiOptions);
    }

    // Initialised before the logout and the background calls below use APIHelper.
    APIHelper.init(this);

    setContentView(R.layout.activity_auth);
    container = findViewById(R.id.container);
    img_form = findViewById(R.id.img_form);
    // The form background stays hidden until the splash ends, then showFormBg fades it in.
    img_form.setVisibility(View.GONE);
    ScrollView sv1 = (ScrollView) findViewById(R.id.scroll1);
    sv1.setEnabled(false);
    ScrollView sv2 = (ScrollView) findViewById(R.id.scroll2);
    sv2.setEnabled(false);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
    progress = (ProgressBar) findViewById(R.id.progress);
    txt_message = (TextView) findViewById(R.id.txt_message);
    progress.setVisibility(View.GONE);
    txt_message.setVisibility(View.GONE);

    // Progress stays visible through the version and login checks; failures and connection errors
    // hide it again.
    progress.setVisibility(View.VISIBLE);

    // The snackbar must exist before any network callback calls showMessage.
    initSnackbar();

    Intent intent = getIntent();
    String action = intent.getAction();
    Uri data = intent.getData();
    if (Intent.ACTION_VIEW.equals(action) && data.toString().startsWith("ixvoro://")) {
      APIHelper.logout();
      blockBackKey = true;
    }
    // The version check starts before the timer, so its callbacks may arrive before or after the
    // splash ends.
    checkAppVersion();
    startSplashPresentation();
  }

  /**
   * After 3000 ms, an unfinished intro takes priority and routing resumes in onActivityResult.
   * Otherwise update beats sign-in, which beats main. Example: login fails at 1 s, so needToSignIn
   * is set but showSignInFragment does nothing yet. At 3 s the timer sees needToSignIn and the
   * fragment is committed.
   */
  void startSplashPresentation() {
    splashHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                  splashPresentationDone = true;
                                  showFormBg();
                                  if (!APIHelper.isIntroCompleted()) {
                                    showIntro();
                                  } else {
                                    if (shouldUpdateVersion) {
                                      showUpdateAppFragment();
                                    } else if (needToSignIn) {
                                      showSignInFragment();
                                    } else {
                                      startMainActivity();
                                    }
                                  }
                                }
                              }
        , SPLASH_DISPLAY_LENGTH);
  }

  @Override
  protected void onDestroy() {
    // A splash still pending would route a screen that has gone, e.g. after back during the splash.
    splashHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @SuppressLint("MissingSuperCall")
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // A placeholder entry is put in before super, so the saved bundle is never empty.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    super.onSaveInstanceState(outState);
  }

  /**
   * On success MainActivity starts at once if the splash is over, or else when the timer fires. On
   * failure the sign-in form is shown, subject to the same splash check. A connection error sets
   * no flag, so neither the timer nor the intro result routes anywhere afterwards.
   */
  private void checkAutoLogin() {
    progress.setVisibility(View.VISIBLE);
    APIHelper.processAutoLogin(new APIHelper.TaskListener() {
      @Override
      public void onTaskDone(Object object) {
        routineCheckDone = true;
        loginDone = true;
        startMainActivity();
      }

      @Override
      public void onTaskFailed(String problem) {
        routineCheckDone = true;
        needToSignIn = true;
        progress.setVisibility(View.GONE);
        // The location result is not used here; on success it only triggers a further background
        // query with no listener.
        APIHelper.getLocationInBackground(new APIHelper.TaskListener() {
          @Override
          public void onTaskDone(Object object) {
            APIHelper.runFakeQueryInBackground(null);
          }

          @Override
          public void onTaskFailed(String problem) {
          }

          @Override
          public void onConnectionError() {
          }
        });
        showSignInFragment();
      }

      @Override
      public void onConnectionError() {
        progress.setVisibility(View.GONE);
        showMessage(getString(R.string.msg_connection_error), true);
      }
    });
  }

  /**
   * Compares the installed versionName with the backend's answer. When a new version is required,
   * the update screen is shown and auto-login never runs. Any other outcome, including a
   * connection error, goes on to auto-login. If the package lookup throws, neither check runs.
   */
  private void checkAppVersion() {
    try {
      PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String currentAppVersion = pInfo.versionName;
      APIHelper.checkAppVersionInBackground(currentAppVersion, new APIHelper.TaskListener() {
        @Override
        public void onTaskDone(Object object) {
          VersionInfo versionInfo = (VersionInfo) object;
          if (versionInfo.isGetNewVersion()) {
            routineCheckDone = true;
            shouldUpdateVersion = true;
            showUpdateAppFragment();
            progress.setVisibility(View.GONE);
          } else {
            checkAutoLogin();
          }
        }

        @Override
        public void onTaskFailed(String problem) {
          checkAutoLogin();
        }

        @Override
        public void onConnectionError() {
          progress.setVisibility(View.GONE);
          showMessage(getString(R.string.msg_connection_error), true);
          checkAutoLogin();
        }
      });
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void clearBackStack() {
    // Pops every back-stack entry, so sign-in replaces the content without sign-up or recovery
    // screens left beneath it.
    getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  private void showIntro() {
    Intent intent = new Intent(this, IntroActivity.class);
    startActivityForResult(intent, REQUEST_INTRO);
  }

  /**
   * Needs both the splash and a login to be done, so whichever of the timer, the auto-login
   * callback or a manual sign-in comes last starts MainActivity. A failure while tagging the user
   * for Crashlytics or OneSignal is only printed and does not stop the start.
   */
  private void startMainActivity() {
    if (splashPresentationDone && loginDone) {
      try {
        Crashlytics.setUserIdentifier(AppUser.getCurrentUser().getId());
        Crashlytics.setUserEmail(AppUser.getCurrentUser().getEmail());
        Crashlytics.setUserName(AppUser.getCurrentUser().getFullName());
        JSONObject tags = new JSONObject();
        tags.put("FirstName", AppUser.getCurrentUser().getFirstName());
        tags.put("LastName", AppUser.getCurrentUser().getLastName());
        tags.put("Email", AppUser.getCurrentUser().getEmail());
        OneSignal.sendTags(tags.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }

      Intent intent = new Intent(this, MainActivity.class);
      if (getIntent().getAction() != null)/*make sure all parameters are copied for deep link to work*/
        intent.setAction(getIntent().getAction());
      if (getIntent().getData() != null)
        intent.setData(getIntent().getData());
      startActivity(intent);
      finish();//must be finished in order to clear back activity
    }
  }

  private void showUpdateAppFragment() {
    // Only the splash flag is checked: an update answer that arrives early is shown later by the
    // timer through shouldUpdateVersion.
    if (splashPresentationDone) {/*to make sure before making any fragment, form background is be visible*/
      // Allows state loss because this can run from the splash timer or a network callback after
      // the activity state is saved.
      getSupportFragmentManager().beginTransaction().replace(R.id.content, UpdateAppFragment.newInstance(this, this)).commitAllowingStateLoss();
    }
  }

  private void showSignInFragment() {
    try {
      // Any exception from the commit is printed and swallowed, leaving the current screen in
      // place.
      if (splashPresentationDone && needToSignIn && routineCheckDone) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, SignInFragment.newInstance(this, this)).commitAllowingStateLoss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void showFormBg() {
    if (img_form.getVisibility() != View.VISIBLE) {
      img_form.setVisibility(View.VISIBLE);
      showViewSlowly(img_form);
    }
  }

  private void showSignUpFragment() {
    // The secondary forms go on the back stack so back returns to the previous form; they use
    // plain commit, which throws if the state has already been saved.
    getSupportFragmentManager().beginTransaction().replace(R.id.content, SignUpFragment.newInstance(this, this)).addToBackStack(getString(R.string.signup)).commit();
  }

  private void showForgotPasswordFragment() {
    getSupportFragmentManager().beginTransaction().replace(R.id.content, ForgotPasswordFragment.newInstance(this, this)).addToBackStack(getString(R.string.txt_forgot_password)).commit();
  }

  private void showResetPasswordFragment(String email) {
    getSupportFragmentManager().beginTransaction().replace(R.id.content, ResetPasswordAtLoginFragment.newInstance(this, this, email)).addToBackStack(getString(R.string.txt_forgot_password)).commit();
  }

  private void showResendVerificationFragment(String preEnteredEmail) {
    getSupportFragmentManager().beginTransaction().replace(R.id.content, ResendVerificationLinkFragment.newInstance(preEnteredEmail, this, this)).addToBackStack(getString(R.string.txt_resend_verification)).commit();
  }

  @Override
  public void onSignUpRequested() {
    showSignUpFragment();
  }

  @Override
  public void onSignInCompleted() {
    loginDone = true;
    // Clears the deep link so a manual sign-in opens MainActivity without forwarding the link's
    // action and data.
    getIntent().setAction(null);
    getIntent().setData(null);
    startMainActivity();
  }

  @Override
  public void onSignUpCompleted() {
    showSignInFragment();
  }

  @Override
  public void onSignInRequested() {
    clearBackStack();
    showSignInFragment();
  }

  @Override
  public void onForgotPasswordRequested() {
    showForgotPasswordFragment();
  }

  @Override
  public void onResendVerificationRequested(String preEnteredEmail) {
    showResendVerificationFragment(preEnteredEmail);
  }

  @Override
  public void onRecoveryMailSent(String email) {
    showResetPasswordFragment(email);
  }

  @Override
  public void onVerificationMailSent(String email) {
    showSignInFragment();
  }

  @Override
  public void onPasswordResetDone() {
    showSignInFragment();
  }

  /**
   * The intro counts as completed whatever its result code. If the checks are already done, this
   * routes in the same order as the timer. If not, the later check callback routes on its own,
   * because the splash flag is already set.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_INTRO) {
      APIHelper.setIntroCompleted();
      if (routineCheckDone) {
        if (shouldUpdateVersion) {
          showUpdateAppFragment();
        } else if (needToSignIn) {
          showSignInFragment();
        } else {
          startMainActivity();
        }
      }
    }
  }

  /**
   * One instance is reused by every message method, and each call overwrites its text, duration
   * and action.
   */
  Snackbar snackbar;

  void initSnackbar() {
    snackbar = Snackbar.make(container, "", Snackbar.LENGTH_SHORT);
    View snackbarView = snackbar.getView();
    TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
    // Up to ten lines so long messages are not cut off; a tap on the container dismisses a shown
    // message.
    textView.setMaxLines(10);

    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (snackbar.isShown())
          snackbar.dismiss();
      }
    });
  }

  public void showMessage(String message, boolean autoCancel) {
    snackbar.setText(message);
    // Short messages drop any action; persistent ones get a Dismiss button, since they would
    // otherwise stay until replaced or tapped away.
    if (autoCancel) {
      snackbar.setDuration(Snackbar.LENGTH_SHORT);
      // An empty action clears a Dismiss button left over from an earlier persistent message.
      snackbar.setAction("", null);
    } else {
      snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction("Dismiss", new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          snackbar.dismiss();
        }
      });
    }
    snackbar.show();
  }

  @Override
  public void showMessage(String message) {
    snackbar.setText(message);
    snackbar.setDuration(Snackbar.LENGTH_SHORT);
    snackbar.setAction("", null);
    snackbar.show();
  }

  @Override
  public void showMessageForLongTime(String message) {
    snackbar.setText(message);
    // Custom duration in milliseconds, longer than the library's named lengths.
    snackbar.setDuration(7000);
    snackbar.setAction("", null);
    snackbar.show();
  }

  @Override
  public void showMessageForEver(String message) {
    snackbar.setText(message);
    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
    snackbar.setAction("Dismiss", new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        snackbar.dismiss();
      }
    });
    snackbar.show();
  }

  @Override
  public void hideKeyboard(View view) {
    // Any failure while hiding the keyboard is ignored.
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    } catch (Exception e) {
      e.getMessage();
    }
  }

  void showViewSlowly(View view) {
    Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
    view.startAnimation(myFadeInAnimation);
  }

  @Override
  public void onBackPressed() {
    // Back is ignored only after a deep-link logout, so the user cannot leave before signing in.
    if (!blockBackKey)
      super.onBackPressed();
  }
}
