/*
 * Edits a name that arrives in the "rename" extra, with the keyboard forced open. Saving rejects a
 * blank name, or one that SpecialDao reports as already existing, with a toast. Otherwise it
 * returns the name under "rename" with RESULT_OK. Back hides the keyboard and finishes without
 * setting a result.
 */
package com.pelsarix.chinabrowserhd;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.dao.SpecialDao;
import com.pelsarix.chinabrowserhdforchongqing.R;

public class RenameActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mNameEdt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_rename_layout);
		
		buildComponents();
	}
	
	private void buildComponents(){
		((ImageView)findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		((TextView)findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_specialmode_rename));
		Button saveBtn = (Button)findViewById(R.id.second_topbar_btnright1);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
		
		mNameEdt = (EditText)findViewById(R.id.common_rename_edt);
		
		String name = getIntent().getStringExtra("rename");
		// A missing extra becomes empty text, so setSelection gets 0 and the cursor always lands
		// at the end.
		if(name == null) name = "";
		mNameEdt.setText(name);
		mNameEdt.setSelection(name.length());
		
		CommonUtil.showKeyBoardForce(this, mNameEdt);
		
		mNameEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action, such as Done on the keyboard, saves; returning false lets the
				// default handling continue.
				save();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			CommonUtil.hideKeyBoard(this, mNameEdt);
			finish();
			break;
			
		case R.id.second_topbar_btnright1:
			save();
			break;
		}
	}
	
	private void save(){
		String name = mNameEdt.getText().toString();
		// A name of only spaces is rejected, but a non-blank name is checked and returned
		// untrimmed.
		if(name.trim().length() <= 0)
			ToastHelper.makeText(this, R.string.str_toast_input_rename, 
					ToastHelper.LENGTH_SHORT).show();
		else{
			CommonUtil.hideKeyBoard(this, mNameEdt);
			
			//判断名称是否存在
			SpecialDao dao = new SpecialDao(this);
			boolean exist = dao.isModeNameExist(name);
			// The DAO is opened for this single lookup and closed before any result is returned.
			dao.close();
			
			if(exist){
				ToastHelper.makeText(this, R.string.str_specialmode_exist, 
						ToastHelper.LENGTH_SHORT).show();
			}
			else{//保存修改
				Intent intent = new Intent();
				intent.putExtra("rename", name);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
