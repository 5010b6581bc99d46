/*
 * Shows the feedback exchange with the cloud service in a list and lets the user post new
 * messages. onCreate loads the full history, scrolls to the end and starts a polling Runnable on
 * handler. Every TIME milliseconds it asks MainActivity for records after the last shown id and
 * beeps when the list grew; onDestroy removes it. Posting goes through cloudCommitFeedBack and, on
 * success, appends the sent text locally with the id and time the call leaves in the shared login
 * info.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.listadapter.FeedbackAdapter;

public class Feedback extends Activity {
    private FeedbackAdapter m_adapterForListView=new FeedbackAdapter(null);
    private ListView m_listFeedBack;

    /**
     * Polling interval in milliseconds: 10 seconds between the end of one pass and the start of
     * the next.
     */
    private int TIME = 10000;
    int iLastRcdId = 0;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Asks only for records newer than the last row: with last id 41 the request
                // starts at 42. The count taken before the call shows whether rows were added: 12
                // before and 14 after plays one beep.
                int iLastRcdId = (int) m_adapterForListView.getItemId(m_adapterForListView.getCount() - 1);
                int iCount = m_adapterForListView.getCount();
                int iRetCount = MainActivity.m_mainActivity.cloudRetrieveFeedBackRcd(MainActivity.m_dbAccess.m_loginInfo, m_adapterForListView, (iLastRcdId + 1), 0, "", "");
                // A negative result signals failure, with the reason in the login info's mErrMsg;
                // no beep is played then.
                if (iRetCount < 0) {
                    Toast.makeText(Feedback.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
                } else {
                    int iCount1 = m_adapterForListView.getCount();
                    if (iCount1 != iCount) {
                        // A new MediaPlayer is created for each beep and released in its
                        // completion listener, so players do not pile up across passes.
                        MediaPlayer mediaPlayer = MediaPlayer.create(Feedback.this, R.raw.feedback_beep);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mediaPlayer.start();
                    }
                }
                // Scrolling to the last row is posted 100 ms later, after the retrieval's list
                // update, and runs on every pass, not only when rows arrived.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        m_listFeedBack.setSelection(m_listFeedBack.getCount() - 1);
                    }
                }, 100);
                // The next pass is queued only after this one finishes. If an exception occurs
                // above, the catch block queues the next pass instead.
                handler.postDelayed(this, TIME);
            } catch(Exception e) {
                e.printStackTrace();
                handler.postDelayed(this, TIME);
            }
        }
    };

    /**\brief 返回键，关闭当前界面
     */
    private View.OnClickListener onClickListener_OfGoBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    };

    /**\brief 提交意见和建议给云服务器.
     */
    private View.OnClickListener onClickListener_OfCommit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String strText = ((EditText) findViewById(R.id.editText)).getText().toString();
            // Return 1 means accepted; -999999 is the code for a repeat submission within 30
            // seconds; anything else leaves the message in mErrMsg.
            int iRet = MainActivity.m_mainActivity.cloudCommitFeedBack(MainActivity.m_dbAccess.m_loginInfo, strText);
            if(iRet == 1){
                // On success mErrMsg carries the record's time text rather than an error, and
                // mReservedInt carries the new record id.
                String strTime = MainActivity.m_dbAccess.m_loginInfo.mErrMsg;
                long iRcdId = MainActivity.m_dbAccess.m_loginInfo.mReservedInt;
                // The sent row is appended locally right away instead of waiting for the next
                // poll.
                m_adapterForListView.addOneRow((int)iRcdId,  1, strText,strTime);
                ((EditText) findViewById(R.id.editText)).setText("");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        m_listFeedBack.setSelection(m_listFeedBack.getCount() - 1);
                    }
                }, 200);
            }
            else if(iRet == -999999){
                Toast.makeText(Feedback.this, "30秒之内不能连续提交!", Toast.LENGTH_SHORT).show();
            }
            else{
                Toast.makeText(Feedback.this, MainActivity.m_dbAccess.m_loginInfo.mErrMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(onClickListener_OfGoBack);

        Button btnCommit = (Button) findViewById(R.id.btnCommit);
        btnCommit.setOnClickListener(onClickListener_OfCommit);
        m_adapterForListView.m_context=this;

        m_listFeedBack = (ListView) findViewById(R.id.listView);
        m_listFeedBack.setAdapter(m_adapterForListView);

        // Start id 0 requests the whole history.
        MainActivity.m_mainActivity.cloudRetrieveFeedBackRcd( MainActivity.m_dbAccess.m_loginInfo, m_adapterForListView, 0, 0, "", "");

        new Handler().postDelayed(new Runnable() {
            public void run() {
                m_listFeedBack.setSelection(m_listFeedBack.getCount() - 1);
            }
        }, 100);

        // The first poll runs TIME after creation; later ones are rescheduled by the Runnable
        // itself.
        handler.postDelayed(runnable, TIME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback stops the self-rescheduling loop, which would otherwise
        // keep running after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
