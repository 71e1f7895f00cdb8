/*
 * Shows the end screen of a session: the OK button and Back both open MainActivity and finish this
 * activity, while the session info button is bound to a handler but disabled right after binding.
 */
package de.selbelia.morpheuscomp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.selbelia.morpheus.R;

/**
 * Activity shown when the session is finished.
 */

public class ExposureFinishedActivity extends Activity {

    private Button goToStartButton, goToSessionInfoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_finished);

        goToStartButton = findViewById(R.id.session_finished_ok);
        goToSessionInfoButton = findViewById(R.id.session_finished_session_info);

        // Listeners are bound before the info button is disabled; a disabled button delivers no
        // clicks, so tapping never reaches goToSessionInfo.
        bindButtonInteractions();

        //this button is deactivated
        goToSessionInfoButton.setEnabled(false);
    }

    private void bindButtonInteractions() {
        goToStartButton.setOnClickListener((View view) -> goToStart());
        goToSessionInfoButton.setOnClickListener((View view) -> goToSessionInfo());
    }

    private void goToStart() {
        // Finishes, so this screen leaves the back stack under MainActivity.
        startActivity(new Intent(ExposureFinishedActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Back behaves like the OK button, opening MainActivity and finishing, instead of only
     * finishing.
     */
    @Override
    public void onBackPressed(){
        startActivity(new Intent(ExposureFinishedActivity.this, MainActivity.class));
        finish();
    }

    private void goToSessionInfo() {
        //not implemented
    }

}
