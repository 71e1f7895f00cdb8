/*
 * Shows the screen that ends an exposure. Its OK button, like the back key, opens MainActivity and
 * finishes this screen, while its session-info button is disabled once its listener is bound.
 */
package de.selbelia.morpheus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.selbelia.morpheus.R;

public class ExposureFinishedActivity extends Activity {

    private Button goToStartButton;
    private Button goToSessionInfoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_finished);
        goToStartButton = (Button) findViewById(R.id.session_finished_ok);
        goToSessionInfoButton = (Button) findViewById(R.id.session_finished_session_info);
        bindButtonInteractions();
        // Disabled after the listeners are bound, so the session-info button shows but cannot be
        // tapped.
        goToSessionInfoButton.setEnabled(false);
    }

    private void bindButtonInteractions() {
        goToStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStart();
            }
        });
        goToSessionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSessionInfo();
            }
        });
    }

    private void goToSessionInfo() {
    }

    /**
     * Finishing after the start means returning from MainActivity never lands back on this screen.
     */
    private void goToStart() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Back opens MainActivity and finishes this screen, so it leaves the back stack, as the OK
     * button does.
     */
    @Override
    public void onBackPressed() {
        Intent main = new Intent(this, MainActivity.class);
        startActivity(main);
        finish();
    }
}
