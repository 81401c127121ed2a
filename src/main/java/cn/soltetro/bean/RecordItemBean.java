package cn.soltetro.bean;

import cn.soltetro.protocol.GeneralBaseData;

/**
 * A recorded file as a list item; url is the file's path.
 */
public class RecordItemBean extends GeneralBaseData {
	/**
	 * Fixed serial version, so saved items stay readable while the fields keep their types.
	 */
	private static final long serialVersionUID = 1L;

	// Recordings keep no play position, like radio items.
	@Override
	public String getKey() {
		return null;
	}
}
