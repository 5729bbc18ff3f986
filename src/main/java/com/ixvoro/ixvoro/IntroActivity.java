package com.ixvoro.ixvoro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The intro shown on the first launch; returns to its caller when the user finishes it.
 */
public class IntroActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSupportActionBar() != null)
      getSupportActionBar().hide();
    setContentView(R.layout.activity_intro);
    findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setResult(RESULT_OK);
        finish();
      }
    });
  }
}
