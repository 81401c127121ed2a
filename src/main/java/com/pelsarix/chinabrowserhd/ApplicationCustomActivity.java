package com.pelsarix.chinabrowserhd;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.CommonUtil;
import com.pelsarix.chinabrowserhd.common.StringUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.dao.AppScreenDao;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

/**
 * Acts as its own click listener for both top-bar buttons and as the editor-action listener for
 * the link field.
 */
public class ApplicationCustomActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener{
	private EditText mEdtTitle;
	private EditText mEdtLink;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appscreen_manual_layout);
		buildComponents();
	}
	
	private void buildComponents(){
		((ImageView)findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);
		((TextView)findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_appscreen_addfrom_manual));
		
		((Button)findViewById(R.id.second_topbar_btnright1)).setVisibility(View.VISIBLE);
		((Button)findViewById(R.id.second_topbar_btnright1)).setOnClickListener(this);
		
		mEdtTitle = (EditText) findViewById(R.id.appscreen_manual_edt_title);
		mEdtLink = (EditText) findViewById(R.id.appscreen_manual_edt_link);
		
		// Only the link field gets this listener, so Done on the title field does not save.
		mEdtLink.setOnEditorActionListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			CommonUtil.hideKeyBoard(this, mEdtTitle);
			this.finish();
			break;
		case R.id.second_topbar_btnright1:
			save();
			break;
		}
	}
	
	/**
	 * Checks run in order: blank title, blank link, then an invalid URL. The first failure focuses
	 * that field, shows the keyboard and a toast, and nothing is saved. Blankness is tested on
	 * trimmed text, but the title and link are stored as typed.
	 */
	private void save(){
		String title = mEdtTitle.getText().toString();
		String deafultlink = mEdtLink.getText().toString();
		if(title.trim().length() <= 0){
			mEdtTitle.requestFocus();
			CommonUtil.showKeyBoard(ApplicationCustomActivity.this, mEdtTitle);
			ToastHelper.makeText(ApplicationCustomActivity.this, R.string.str_appscreen_input_title, ToastHelper.LENGTH_SHORT).show();
			
		}else if(deafultlink.trim().length() <= 0){
			mEdtLink.requestFocus();
			CommonUtil.showKeyBoard(ApplicationCustomActivity.this, mEdtLink);
			ToastHelper.makeText(ApplicationCustomActivity.this, R.string.str_appscreen_input_link, ToastHelper.LENGTH_SHORT).show();
		}else{
			if(!deafultlink.startsWith("http://") && !deafultlink.startsWith("https://")){
				deafultlink = "http://"+deafultlink;
			}
			
			if(!StringUtil.isUrl(deafultlink)){
				mEdtLink.requestFocus();
				CommonUtil.showKeyBoard(ApplicationCustomActivity.this, mEdtLink);
				ToastHelper.makeText(ApplicationCustomActivity.this, R.string.str_appscreen_input_link, ToastHelper.LENGTH_SHORT).show();
			}else{
				CommonUtil.hideKeyBoard(ApplicationCustomActivity.this, mEdtTitle);
				AppScreenDao mAppscreenDao = new AppScreenDao(
						ApplicationCustomActivity.this);
				// Duplicates are matched on type "web" and the prefixed link only; the title plays
				// no part, so the same link under a new title is still rejected.
				boolean isExist = mAppscreenDao.isAppAdded("web", deafultlink,
						null);
				if (isExist) {
					ToastHelper.makeText(ApplicationCustomActivity.this,
							R.string.str_appscreen_exist_link, ToastHelper.LENGTH_SHORT).show();
				} else {
					AppEntity appEntity = new AppEntity();
					appEntity.setTitle(title);
					appEntity.setLink(deafultlink);
					// The type "web" matches the one used by the duplicate check above.
					appEntity.setType("web");
					mAppscreenDao.addApp(appEntity);
					mAppscreenDao.close();
					ToastHelper.makeText(ApplicationCustomActivity.this,
							R.string.str_appscreen_success_add, ToastHelper.LENGTH_SHORT).show();
					this.finish();
				}
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.appscreen_manual_edt_link:
			if(actionId == EditorInfo.IME_ACTION_DONE){
				save();
			}
			break;
		}
		// Returns true for every action, so the editor action counts as handled even when it is
		// not Done.
		return true;
	}

}
