/*
 * Holds app settings as int fields with built-in defaults, exposes the flags as booleans and the
 * numbers as ints, and stores them all as name=value lines in one file. getInstance lazily creates
 * one shared instance on first call. ReadSetFile creates the file from the current values if it is
 * absent, then loads every recognised line back into the fields. Each setter changes one field and
 * rewrites the whole file through SaveParameters, and both writing paths take their text from
 * getAllSetString.
 */
package cn.soltetro.utils;

import cn.soltetro.lib.SolteTroApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

// 简单设置管理
public class SettingManager {

	/**
	 * Keys used as the names in the settings file; getAllSetString writes them and ReadSetFile
	 * matches them, so changing one makes any old file's value for it be ignored.
	 */
	private static final String ENABLE_AVAILABLE_CHANNEL = "available_channels";
	private static final String ENABLE_CHECK_OVERFLOW = "check_overflow";
	private static final String ENABLE_CHECK_UPDATE = "check_update";
	private static final String ENABLE_SERVICE_PROVIDER = "service_provider";
	private static final String ENABLE_TRAFFIC_CONTROL = "traffic_control";
	private static final String ENABLE_MAX_NUMBER = "max_number";
	private static final String ENABLE_TUNE_PERCENTAGE = "traffic_percentage"; // 收听流量阈值百分比
	private static final String ENABLE_PLAY_BUFFER = "play_buffer";
	private static SettingManager gInstance = null;

	/**
	 * Flags are kept as ints; the boolean getters report true only for exactly 1, so any other
	 * stored number reads as false.
	 */
	private int isAvailableChannel = 0;
	private int isServiceProvider = 1;
	private int isCheckUpdate = 1; // 是否支持自动检查版本更新
	private int isTrafficControl = 0; // 是否支持流量控制
	private int isCheckOverflow = 0; // 是否提醒流量超额提醒

	/**
	 * Defaults used until ReadSetFile loads a file that names these keys.
	 */
	private int MAX_FLAG_NUMBER = 30; // 流量超额阈值
	private int Percentage = 90; // 收听流量阈值百分比

	public static SettingManager getInstance() {
		if (gInstance == null) {
			gInstance = new SettingManager();
		}
		return gInstance;
	}

	public static void setInstance(SettingManager gInstance) {
		SettingManager.gInstance = gInstance;
	}

	private int isPlayBuffer = 1; // 播放缓冲模式

	private SettingManager() {

	}

	public int getAvailable_TRAFFIC_MAX_NUMBER() {
		return MAX_FLAG_NUMBER;
	}
	
	public int getPlayBuffer() {
		return isPlayBuffer;
	}

	public int getPercentage() {
		return Percentage;
	}

	/**
	 * The cast makes the product a float before dividing, so 25 * 90 / 100 gives 22.5 rather than
	 * 22; with the defaults it is 30 * 90 / 100 = 27.0.
	 */
	public float getTRAFFIC_WARNING_NUMBER() {
		return (float) getAvailable_TRAFFIC_MAX_NUMBER() * getPercentage()
				/ 100.0F;
	}

	public boolean isAvailableChannel() {
		return isAvailableChannel == 1;
	}

	public boolean isCheckOverflow() {
		return isCheckOverflow == 1;
	}

	public boolean isCheckUpdate() {
		return isCheckUpdate == 1;
	}

	public boolean isServiceProvider() {
		return isServiceProvider == 1;
	}

	public boolean isTrafficControl() {
		return isTrafficControl == 1;
	}

	void addLineInt(StringBuffer sb, String name, int value) {
		addLine(sb, name, Integer.toString(value));
	}

	void addLineDouble(StringBuffer sb, String name, double value) {
		addLine(sb, name, Double.toString(value));
	}

	/**
	 * Emits one "name=value" line, the format ReadSetFile splits on '=', and logs each pair as it
	 * is written.
	 */
	void addLine(StringBuffer sb, String name, String value) {
		sb.append(name);
		sb.append("=");
		sb.append(value);
		sb.append("\n");

		LogUtils.DebugLog("Parameters.addLine " + name + " "
				+ value);
	}

	/**
	 * Key order here does not matter for reading, since ReadSetFile matches each line by its name.
	 */
	public String getAllSetString() {
		StringBuffer sb = new StringBuffer();

		addLineInt(sb, ENABLE_AVAILABLE_CHANNEL, isAvailableChannel);
		addLineInt(sb, ENABLE_CHECK_UPDATE, isCheckUpdate);
		addLineInt(sb, ENABLE_SERVICE_PROVIDER, isServiceProvider);
		addLineInt(sb, ENABLE_TRAFFIC_CONTROL, isTrafficControl);
		addLineInt(sb, ENABLE_CHECK_OVERFLOW, isCheckOverflow);

		addLineInt(sb, ENABLE_MAX_NUMBER, MAX_FLAG_NUMBER);
		addLineInt(sb, ENABLE_TUNE_PERCENTAGE, Percentage);
		addLineInt(sb, ENABLE_PLAY_BUFFER, isPlayBuffer);
		return sb.toString();
	}

	
	/**
	 * The path joins gFilePath, gJoyFmString and "_all_setting_mark"; SaveParameters builds the
	 * same path, so the two must stay identical.
	 */
	public void ReadSetFile() {
		String filePath = SolteTroApplication.gFilePath
				+ SolteTroApplication.gJoyFmString + "_"
				+ "all_setting_mark"; // 配置文件名
		File myFilePath = new File(filePath);
		try {
			if (!myFilePath.exists()) {

				// Only when the file is missing, the play buffer default is chosen from network
				// state, 1 if CommUtils.getNetState() is true and 3 otherwise, and that value is
				// written out with the other current values.
				if (CommUtils.getNetState())
					isPlayBuffer = 1;
				else
					isPlayBuffer = 3;			
				myFilePath.createNewFile();
				FileOutputStream fos = new FileOutputStream(myFilePath, false);
				fos.write(getAllSetString().getBytes());
				fos.close();
				LogUtils.DebugLog("配置文件不存在");
			}

			InputStreamReader read = new InputStreamReader(
					new FileInputStream(myFilePath), "utf-8");
			BufferedReader reader = new BufferedReader(read);

			String src = null;
			while ((src = reader.readLine()) != null) {
				LogUtils.DebugLog("配置文件存在准备读: " + src);
				// A line such as "max_number=40" splits into ["max_number", "40"] and sets
				// MAX_FLAG_NUMBER to 40; lines without '=' are skipped, unknown keys are ignored,
				// and if a key repeats the last line wins.
				String list[] = src.split("\\=");
				if (list.length >= 2) {
					if (list[0].equals(ENABLE_AVAILABLE_CHANNEL))
						isAvailableChannel = Integer.parseInt(list[1]);
					if (list[0].equals(ENABLE_CHECK_UPDATE))
						isCheckUpdate = Integer.parseInt(list[1]);
					if (list[0].equals(ENABLE_SERVICE_PROVIDER))
						isServiceProvider = Integer.parseInt(list[1]);
					if (list[0].equals(ENABLE_TRAFFIC_CONTROL))
						isTrafficControl = Integer.parseInt(list[1]);
					if (list[0].equals(ENABLE_CHECK_OVERFLOW))
						isCheckOverflow = Integer.parseInt(list[1]);
					if (list[0].equals(ENABLE_MAX_NUMBER))
						MAX_FLAG_NUMBER = Integer.parseInt(list[1]);
					if (list[0].equals(ENABLE_TUNE_PERCENTAGE))
						Percentage = Integer.parseInt(list[1]);
					if (list[0].equals(ENABLE_PLAY_BUFFER)) 
						isPlayBuffer = Integer.parseInt(list[1]);
				}
			}
			read.close();
			reader.close();
		} catch (Exception e) {
			// Any failure is only logged; fields keep whatever they held when it happened.
			LogUtils.PST(e);
		}
	}

	/**
	 * Writes only when the file already exists, so a setter called before ReadSetFile has created
	 * it changes the value in memory only; the file is overwritten, not appended.
	 */
	private void SaveParameters() {
		String filePath = SolteTroApplication.gFilePath
				+ SolteTroApplication.gJoyFmString + "_"
				+ "all_setting_mark";
		File myFilePath = new File(filePath);
		if (myFilePath.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(myFilePath, false);
				fos.write(getAllSetString().getBytes());

				fos.close();
			} catch (IOException e) {
				LogUtils.PST(e);
			}
		}
	}

	/**
	 * Sets the same field as setMAX_FLAG_NUMBER, and like every setter here it persists at once.
	 */
	public void setAvailable_TRAFFIC_MAX_NUMBER(int available_TRAFFIC_MAX_NUMBER) {
		this.MAX_FLAG_NUMBER = available_TRAFFIC_MAX_NUMBER;
		SaveParameters();
	}

	public void setAvailableChannel(boolean isAvailableChannel) {
		this.isAvailableChannel = isAvailableChannel ? 1 : 0;
		SaveParameters();
	}

	public void setCheckOverflow(boolean isCheckOverflow) {
		this.isCheckOverflow = isCheckOverflow ? 1 : 0;
		SaveParameters();
	}

	public void setCheckUpdate(boolean isCheckUpdate) {
		this.isCheckUpdate = isCheckUpdate ? 1 : 0;
		SaveParameters();
	}

	/**
	 * Same effect as setCheckUpdate.
	 */
	public void SetCheckUpdate(boolean isCheckUpdate) {
		this.isCheckUpdate = isCheckUpdate ? 1 : 0;
		SaveParameters();
	}

	/**
	 * The int is stored as given, not reduced to 0 or 1, so values such as 3 are saved and
	 * returned by getPlayBuffer.
	 */
	public void setPlayBuffer(int gLimitTime) {
		this.isPlayBuffer = gLimitTime;
		SaveParameters();
	}
	
	public void setMAX_FLAG_NUMBER(int mAX_FLAG_NUMBER) {
		this.MAX_FLAG_NUMBER = mAX_FLAG_NUMBER;
		SaveParameters();
	}

	public void setPercentage(int percentage) {
		this.Percentage = percentage;
		SaveParameters();
	}

	public void setServiceProvider(boolean isServiceProvider) {
		this.isServiceProvider = isServiceProvider ? 1 : 0;
		SaveParameters();
	}

	public void setTrafficControl(boolean isTrafficControl) {
		this.isTrafficControl = isTrafficControl ? 1 : 0;
		SaveParameters();
	}
}
