package com.pelsarix.chinabrowserhd.common;

import android.content.Context;
import android.util.Log;

import com.pelsarix.chinabrowserhd.entity.TranslateEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 常用语翻译数据。
 * 分类来自 R.array.array_translate_cat（与首页翻译宫格同序，cid 从 1 开始）；
 * 常用语来自 R.raw.trans：UTF-8 文本，每行一句，用 Tab 分隔，第一列是 cid，
 * 其后每列一种语言，顺序与 R.array.array_translate_key 相同。
 */
public class TranslateUtil {

	private static final String TAG = "TranslateUtil";

	private Context mContext;

	public TranslateUtil(Context context) {
		mContext = context;
	}

	/**
	 * 获取所有分类
	 */
	public List<TranslateEntity> getTranslateSorts() {
		List<TranslateEntity> sorts = new ArrayList<TranslateEntity>();
		String[] names = mContext.getResources().getStringArray(R.array.array_translate_cat);
		for (int i = 0; i < names.length; i++) {
			sorts.add(new TranslateEntity(i + 1, names[i]));
		}
		return sorts;
	}

	/**
	 * 获取某分类的常用语，每句是按 array_translate_key 语言顺序排列的译文
	 */
	public List<String[]> getTranslates(int cid) {
		List<String[]> phrases = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					mContext.getResources().openRawResource(R.raw.trans), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] cols = line.split("\t");
				if (cols.length > 1 && cols[0].equals(String.valueOf(cid))) {
					phrases.add(Arrays.copyOfRange(cols, 1, cols.length));
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "读取常用语异常", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return phrases;
	}
}
