package cn.soltetro.utils;

import cn.soltetro.protocol.PlayUrlData;

import java.util.ArrayList;

/**
 * What to play: the play type (1 demand, 2 live, 3 record file), the URL and its list of
 * alternatives, and the parts ParserUrl splits the current URL into.
 */
public class PlayEngineData {
	/**
	 * PlayManager.play sets 2; 0 until a type is given.
	 */
	public int playType_t = 0;
	public String url_t = "";
	/**
	 * null unless a list of alternatives is given.
	 */
	public ArrayList<PlayUrlData> playUrlList = null;
	public boolean m_OrderByProtocol = false;	// expand each URL into its protocol variants in place
	public String m_protocol = "";
	public String m_host = "";
	public String m_address = "";
	public String m_port = "";
	public String m_path = "";		// without the leading '/'
	public String m_appPath = "";
	public String m_tcUrl = "";
	public String m_playPara = "";
	public String m_shoutcastUrl = "";	// redirect, PLS or HLS target
}
