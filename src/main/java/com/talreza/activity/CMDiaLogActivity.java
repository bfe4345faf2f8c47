/*
 * Shows a dialog-styled screen without a title bar, holding a title text and yes and no buttons
 * whose clicks both go to onClick, which branches on the view id.
 */
package com.talreza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talreza.R;

/**
 * Extends the platform Activity rather than CMBaseActivity and does not call CMApp.addActivity as
 * the other screens do.
 */
public class CMDiaLogActivity extends Activity implements View.OnClickListener {
	private TextView tv_dialog_title;
	private Button btn_dialog_yes;
	private Button btn_dialog_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_them_dialog);
		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		btn_dialog_yes = (Button) findViewById(R.id.btn_dialog_yes);
		btn_dialog_no = (Button) findViewById(R.id.btn_dialog_no);
		btn_dialog_yes.setOnClickListener(this);
		btn_dialog_no.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_dialog_yes:
				break;
			case R.id.btn_dialog_no:
				break;
			default:
				break;
		}
	}

}
