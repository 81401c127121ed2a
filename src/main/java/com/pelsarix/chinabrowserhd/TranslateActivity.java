/*
 * Loads the phrase rows of one category, each a String[] with one column per language, and lists
 * them as pairs: column mFrom beside column mTo. The two indices are the only view state. The
 * language buttons, the swap icon and the chooser dialog change them and then call resetLanguage,
 * which relabels both buttons and redraws the list.
 */
package com.pelsarix.chinabrowserhd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.TranslateUtil;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.List;

/**
 * 常用语翻译：显示首页所选分类（extra pcid / pname）的常用语，从一种语言对照到另一种语言
 */
public class TranslateActivity extends BaseActivity implements View.OnClickListener {

	// 语言名称，顺序与 raw/trans 的语言列相同
	private String[] mLanNames;
	// 当前分类的常用语
	private List<String[]> mPhrases;
	// 源语言、目标语言在 mLanNames 中的位置
	private int mFrom = 0;
	/**
	 * By default the first language is shown against the second. The two can be set equal, and
	 * then both columns show the same text.
	 */
	private int mTo = 1;

	private Button mFromBtn;
	private Button mToBtn;
	private PhraseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translate_layout);

		mLanNames = getResources().getStringArray(R.array.array_translate_value);
		// A missing pcid extra gives 0, which is passed on as the category id.
		mPhrases = new TranslateUtil(this).getTranslates(getIntent().getIntExtra("pcid", 0));

		((TextView) findViewById(R.id.translate_sort_name)).setText(getIntent().getStringExtra("pname"));
		mFromBtn = (Button) findViewById(R.id.translate_choose_btn_from);
		mToBtn = (Button) findViewById(R.id.translate_choose_btn_to);
		mFromBtn.setOnClickListener(this);
		mToBtn.setOnClickListener(this);
		findViewById(R.id.translate_iv_exchange).setOnClickListener(this);

		mAdapter = new PhraseAdapter();
		((ListView) findViewById(R.id.translate_content_listview)).setAdapter(mAdapter);
		// Called only after the buttons and the adapter exist, because it touches both.
		resetLanguage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.translate_choose_btn_from:
			chooseLanguage(true);
			break;
		case R.id.translate_choose_btn_to:
			chooseLanguage(false);
			break;
		case R.id.translate_iv_exchange:
			// Swap through a temporary: mFrom 0 and mTo 1 become mFrom 1 and mTo 0.
			int from = mFrom;
			mFrom = mTo;
			mTo = from;
			resetLanguage();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择源语言或目标语言
	 */
	private void chooseLanguage(final boolean isFrom) {
		// which is the index of the tapped name. It is a valid column only as long as every phrase
		// row has at least as many columns as mLanNames has names.
		new AlertDialog.Builder(this).setItems(mLanNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isFrom) {
					mFrom = which;
				} else {
					mTo = which;
				}
				resetLanguage();
			}
		}).show();
	}

	private void resetLanguage() {
		mFromBtn.setText(mLanNames[mFrom]);
		mToBtn.setText(mLanNames[mTo]);
		// The list rebinds its visible rows, and getView then reads the new indices.
		mAdapter.notifyDataSetChanged();
	}

	private class PhraseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The phrase list is fixed after onCreate; only the chosen columns change.
			return mPhrases.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhrases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a view is inflated only when there is none to reuse. Both
			// texts are always set, so a reused row never keeps old phrases.
			if (convertView == null) {
				convertView = LayoutInflater.from(TranslateActivity.this).inflate(
						R.layout.translate_child_lvitem, parent, false);
			}
			String[] phrase = mPhrases.get(position);
			((TextView) convertView.findViewById(R.id.translate_child_lvitem_from)).setText(phrase[mFrom]);
			((TextView) convertView.findViewById(R.id.translate_child_lvitem_to)).setText(phrase[mTo]);
			return convertView;
		}
	}
}
