/*
 * Lets the user choose how many columns tabs are laid out in: 2, 3 or 4, each shown with a preview
 * image. The stored column count is read from the "app_tabletype" preference. That value minus 2
 * gives the list index that is marked at startup. Tapping a row moves the single mark. Confirm
 * saves the marked index plus 2 and returns RESULT_OK, while back returns RESULT_CANCELED without
 * saving.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签样式管理界面
 */
@SuppressLint("InflateParams")
public class TableTypeActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private ListViewAdapter mAdapter;

	/**
	 * Options in order; index 0, 1 and 2 stand for 2, 3 and 4 columns.
	 */
	private List<Type> mListTypes = new ArrayList<Type>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabletype_layout);

		// Falls back to 3 when nothing is stored, which marks the three-column option.
		int choice = ((AppContext) getApplicationContext()).getSharedPreferences().getInt("app_tabletype", 3);

		// The list is filled first because the adapter created in buildComponents reads it.
		initData(choice);
		buildComponents();
	}

	private void buildComponents() {
		((TextView) findViewById(R.id.second_topbar_titlecenter)).setText(getString(R.string.str_sysmenu_tablestyle));

		Button appBtn = (Button) findViewById(R.id.second_topbar_btnright1);
		appBtn.setVisibility(View.VISIBLE);
		appBtn.setText(getString(R.string.str_tabletype_confirm));
		appBtn.setOnClickListener(this);

		((ImageView) findViewById(R.id.second_topbar_btnleft)).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.tabletype_listview);
		mAdapter = new ListViewAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clears every flag before marking the tapped row, so at most one option is chosen
				// at a time.
				for (Type type : mListTypes) {
					type.setChoice(false);
				}
				mListTypes.get(position).setChoice(true);
				mAdapter.notifyDataSetChanged();
			}

		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.second_topbar_btnleft:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.second_topbar_btnright1:
			// Counts the rows before the first marked one. For example, with the third row marked
			// the count is 2, so 4 columns are stored.
			int choice = 0;
			for (Type type : mListTypes) {
				if (type.isChoice()) {
					break;
				}
				choice++;
			}
			((AppContext) getApplicationContext()).getSharedPreferences().edit()
					.putInt("app_tabletype", (choice + 2)).commit();
			// Tells the caller that a new layout was saved.
			this.setResult(RESULT_OK);
			this.finish();
			break;
		default:
			break;
		}
	}

	private void initData(int choice) {
		int[] titles = new int[] { R.string.str_tabletype_column_2, R.string.str_tabletype_column_3,
				R.string.str_tabletype_column_4 };
		int[] resIds = new int[] { R.drawable.tabletype_img_column2, R.drawable.tabletype_img_column3,
				R.drawable.tabletype_img_column4 };
		int[] column = new int[] { 2, 3, 4 };

		for (int i = 0; i < titles.length; i++) {
			Type type = new Type();
			type.setTitle(titles[i]);
			type.setImgResId(resIds[i]);
			type.setColumn(column[i]);
			// For example, a stored value of 4 marks index 2, and a value outside 2 to 4 marks
			// none.
			if ((choice - 2) == i) {
				type.setChoice(true);
			}
			mListTypes.add(type);
		}
	}

	private class ListViewAdapter extends BaseAdapter {

		public int getCount() {
			return mListTypes.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (null == convertView) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.tabletype_lvitem, null);

				holder.img = (ImageView) convertView.findViewById(R.id.tabletype_lvitem_img);
				holder.choice = (ImageView) convertView.findViewById(R.id.tabletype_lvitem_choice);
				holder.title = (TextView) convertView.findViewById(R.id.tabletype_lvitem_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Type type = mListTypes.get(position);
			holder.img.setImageResource(type.getImgResId());
			holder.title.setText(getString(type.getTitle()));
			if (type.isChoice()) {
				holder.choice.setVisibility(View.VISIBLE);
				// The chosen option's image is disabled and the others are enabled, which lets the
				// row's look differ by state.
				holder.img.setEnabled(false);
			} else {
				holder.choice.setVisibility(View.INVISIBLE);
				holder.img.setEnabled(true);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView img;
			ImageView choice;
			TextView title;
		}
	}

	/**
	 * One option: string resource, preview drawable, column count and whether it is currently
	 * marked.
	 */
	private class Type {
		private int title;
		private int imgResId;
		private int column;
		private boolean choice;

		public int getTitle() {
			return title;
		}

		public void setTitle(int title) {
			this.title = title;
		}

		public int getImgResId() {
			return imgResId;
		}

		public void setImgResId(int imgResId) {
			this.imgResId = imgResId;
		}

		public int getColumn() {
			return column;
		}

		public void setColumn(int column) {
			this.column = column;
		}

		public boolean isChoice() {
			return choice;
		}

		public void setChoice(boolean choice) {
			this.choice = choice;
		}

	}
}
