/*
 * Counts down on screen and then ends the host activity with true under
 * "verify_zhimaxinyong_result". A Handler on the main looper runs countDownTask once a second and
 * posts it again each time; onResume starts the chain and onPause removes the pending post, so the
 * count stops while paused and goes on from secondsLeft on return.
 */
package com.evrolio.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.android.R;

public class VerifyZhimaxinyongSuccessFragment extends BaseLoadingFragment {
    private TextView countDownView;
    /**
     * secondsLeft is never reset, so a pause keeps the count where it was.
     */
    private int secondsLeft = 3;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // Ticks run one second apart: onResume() shows "3S", the ticks show 2S, 1S and 0S, and the
            // fourth tick finishes. The total is about 4 seconds.
            if (secondsLeft == 0) {
                Intent intent = new Intent();
                intent.putExtra("verify_zhimaxinyong_result", true);
                // Result code 0 is the value of Activity.RESULT_CANCELED.
                getActivity().setResult(0, intent);
                getActivity().finish();
            } else {
                secondsLeft--;
                countDownView.setText(secondsLeft + "S");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_zhimaxinyong_success, container, false);
        countDownView = (TextView) view.findViewById(R.id.count_down);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        countDownView.setText(secondsLeft + "S");
        // Each resume posts one tick; onPause has removed any earlier one, so only one chain runs.
        handler.postDelayed(countDownTask, 1000);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, ticks would go on while paused, and the next onResume would start a second
        // chain that counts twice as fast.
        handler.removeCallbacks(countDownTask);
    }
}
