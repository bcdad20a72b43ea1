/*
 * A test screen for the step counter. The start button hands mStepListener to StepUtils and to the
 * RemenberStep instance and starts counting. The end button detaches the listener and stops
 * counting. The listener turns each reported state code into a message and a text color in one
 * text view.
 */
package com.brivevik.mydialogint.step;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivevik.mydialogint.R;

public class ActivityStepTest extends Activity implements View.OnClickListener{
    Button mStartBtn, mEndBtn;
    TextView tripText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_step_layout);

        mStartBtn = (Button) findViewById(R.id.startBtn);
        mEndBtn = (Button) findViewById(R.id.endBtn);
        tripText = (TextView) findViewById(R.id.step_text);
        mStartBtn.setOnClickListener(this);
        mEndBtn.setOnClickListener(this);
    }

    /**
     * Hands the listener to StepUtils each time the screen becomes visible, so state updates reach
     * tripText only while the screen is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StepUtils.bindStep(mStepListener);
    }

    @Override
    protected void onPause() {
        // Detaches before super.onPause(), so no listener call arrives for this screen once it is
        // paused.
        StepUtils.unBindStep();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.startBtn:
                StepUtils.bindStep(mStepListener);
                // The listener is set only after startStep, so any state reported during startStep
                // itself does not reach this screen's listener.
                RemenberStep.getInstance().startStep(this);
                RemenberStep.getInstance().setOnSensorChangeListener(mStepListener);
                break;
            case R.id.endBtn:
                StepUtils.unBindStep();
                tripText.setTextColor(Color.RED);
                tripText.setText("取消记步绑定...");
                RemenberStep.getInstance().stopStep();
                break;
        }
    }


    /**
     * Maps state codes -1 through 3 to a message and color. Any other code leaves the text as it
     * was. Only state 3 shows the count: (120, 3) displays "当前步 (120)".
     */
    private RemenberStep.OnRemenberStepListener mStepListener = new RemenberStep.OnRemenberStepListener() {
        @Override
        public void onRemenberStep(int currentStep, int state) {
            switch (state){
                case -1: // 取消记步
                    tripText.setTextColor(Color.RED);
                    tripText.setText("记步停止...");
                    break;
                case 0: // 开始
                    tripText.setTextColor(0xff666666);
                    tripText.setText("开始...");
                    break;
                case 1: // 准备中
                    tripText.setTextColor(0xff666666);
                    tripText.setText("准备中...");
                    break;
                case 2: // 准备记步
                    tripText.setTextColor(0xff007bff);
                    tripText.setText("准备记步中...");
                    break;
                case 3: // 记步
                    tripText.setTextColor(0xff007bff);
                    tripText.setText("当前步 (" + currentStep +")");
                    break;
            }
        }
    };
}
