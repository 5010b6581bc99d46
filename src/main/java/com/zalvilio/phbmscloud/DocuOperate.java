/*
 * Shows three buttons for one document and finishes right away. Two of them return a custom result
 * code with docu_id in the result intent, and cancel returns RESULT_CANCELED with no extras. The
 * caller decides what each code means.
 */
package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DocuOperate extends Activity
{
	/**
	 * Document id from the docu_id extra, 0 when absent, echoed back in the two non-cancel
	 * results.
	 */
	int m_iDocuId = 0;
    
    /**
     * The caller compares against these codes; they must differ from RESULT_OK and
     * RESULT_CANCELED.
     */
    public final static int RESULT_CODE_DOCU_EDIT_LOG = 921;
    public final static int RESULT_CODE_DOCU_UNAPPROVE = 922;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.docu_operate );
        
        Intent intent = getIntent();
        m_iDocuId = intent.getIntExtra("docu_id", 0);
        
        Button btnGoEditLog = (Button)this.findViewById(R.id.btnGoEditLog);
        btnGoEditLog.setOnClickListener(onClickListener_OfGoEditLog);
                
        Button btnUnapprove = (Button)this.findViewById(R.id.btnUnapprove);
        btnUnapprove.setOnClickListener(onClickListener_OfUnapprove);      
        
        Button btnCancel = (Button)this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickListener_OfCancel);
    }
    
    private View.OnClickListener onClickListener_OfGoEditLog = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			setResult(RESULT_CODE_DOCU_EDIT_LOG, intent);
			intent.putExtra("docu_id", m_iDocuId);
			finish();
		}
	};
	
	private View.OnClickListener onClickListener_OfUnapprove = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
			Intent intent = new Intent();
			setResult(RESULT_CODE_DOCU_UNAPPROVE, intent);
			intent.putExtra("docu_id", m_iDocuId);
			finish();
		}
	};
	
	private View.OnClickListener onClickListener_OfCancel = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			// Cancel carries no document id, and the caller takes no action for it.
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};
}
