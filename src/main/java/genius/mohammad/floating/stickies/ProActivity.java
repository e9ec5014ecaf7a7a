/*
 * The buy button passes the "pro" product to Billing.purchase. A true result records pro on the
 * app and closes the screen. A false result keeps the screen open and writes a status message. The
 * screen extends AppCompatActivity, not BaseActivity, so it posts no VisibilityEvents.
 */
package genius.mohammad.floating.stickies;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import billing.Billing;

/**
 * The upgrade screen: what pro gives, and a buy button that goes through the store's billing.
 */
public class ProActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Billing.purchase(ProActivity.this, "pro")) {
                    FloatingStickiesApp.getInstance().setPro(true);
                    finish();
                } else {
                    ((TextView) findViewById(R.id.status)).setText("The purchase was not completed: you are still on the free version.");
                }
            }
        });
    }
}
