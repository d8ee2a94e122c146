/*
 * Shows a title and message passed in the Intent, then moves on by itself after a four-second
 * delay. When isFromPayment is set it opens trip history; otherwise it opens the receipt screen
 * with the "response" extra. start() writes the four extras under the same keys that onCreate
 * reads. Back presses are swallowed, so the delayed Runnable is the only way forward, and
 * onDestroy drops it if the screen goes away first.
 */
package com.mitabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mitabex.Receipt.ReceiptActivity;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.tripHistory.TripHistory;

public class PaymentSucessActivity extends AppCompatActivity {

    /**
     * The Handler is created with the activity and so runs its posts on the main thread; it holds
     * the single delayed navigation Runnable that onDestroy clears.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_payment_sucess);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final Intent intent = getIntent();

        // A missing extra reads as false, which leads to the receipt branch.
        final boolean isFromPayment = intent.getBooleanExtra("isFromPayment", false);
        ((FontTextView) findViewById(R.id.tv_message)).setText(intent.getStringExtra("msg"));
        ((FontTextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));

        // The 4000 ms delay runs from onCreate. The response extra is read only when the Runnable
        // fires, from the captured Intent. This screen is not finished here, so it stays below the
        // opened screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFromPayment) {
                    TripHistory.startActivity(PaymentSucessActivity.this, null, true, "2");
                } else {
                    ReceiptActivity.start(PaymentSucessActivity.this, intent.getStringExtra("response"));
                }
            }
        }, 4000);
    }

    /**
     * Keys must match those read in onCreate. A null response is passed on to ReceiptActivity as
     * it is.
     */
    public static void start(Context context, final String msg, final String title, final boolean isFromPayment, final String response) {
        final Intent intent = new Intent(context, PaymentSucessActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("title", title);
        intent.putExtra("isFromPayment", isFromPayment);
        intent.putExtra("response", response);
        context.startActivity(intent);
    }

    // A screen that goes away (or is rebuilt on rotation) before the delay moves nothing on.
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
