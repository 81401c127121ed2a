/*
 * Builds the radio station list from a packaged file, passing data through files under
 * SolteTroApplication.gFilePath named with gJoyFmString. list.zip, copied from the app assets when
 * missing, is XORed byte by byte into ulist.zip, and the first entry of that zip is extracted to
 * list.dat. Each UTF-8 line of list.dat is parsed into a RadioItemBean and appended to AllRadio.
 * refreshData runs only the first two stages on a background thread and sends READ_OVER to
 * registered handlers, while refreshData_Read also loads favourites and parses, then passes
 * AllRadio to its handler. A failing stage deletes its files so a later run starts again from the
 * assets.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.bean.RadioItemBean;
import cn.soltetro.lib.SolteTroApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetRadio {
	public static final int READ_OVER = 1;
	private Handler mHandler;
	/**
	 * Favourites followed by parsed stations; replaced on each ReadRadio_All, then filled by
	 * AnalyseData.
	 */
	private Vector<RadioItemBean> AllRadio = new Vector<RadioItemBean>();
	
	private Context mContext;
	
	/**
	 * Handlers told when refreshData finishes; empty when built with the Context-only constructor.
	 */
	private ArrayList<Handler> mArrayList = new ArrayList<Handler>();; 
	
	public GetRadio(Context c){
		mContext = c;
	}
	
	public GetRadio(Handler handler, Context context){
		setListener(handler);
		mContext = context;
	}
	
	private void setListener(Handler handler){
		// A handler already registered is not added twice.
		if(!mArrayList.contains(handler)){
			mArrayList.add(handler);
		}
	}
	
	public void refreshData(){
		 new Thread()
	        { 
		        public void run() 
		        {
		        	CommUtils.setThreadPriorityNormal();
		        	ReadRadio();
		        	Message msg=Message.obtain(); 
					msg.what = READ_OVER;
					try{
						// Exceptions while notifying are swallowed, and handlers after a failing
						// one are not reached.
						for(int i=0; i < mArrayList.size(); i++){
							Handler h = mArrayList.get(i);
							if(h != null)h.sendMessage(msg);
						}
					}catch(Exception e){
						
					}
		        }
	     }.start();
	}
	
	public void refreshData_Read(Handler h){
		 new Thread()
	        { 
		        public void run() 
		        {
		        	CommUtils.setThreadPriorityNormal();
		        	ReadRadio_All();
		        	Message msg=Message.obtain(); 
					msg.what = READ_OVER;
					// The handler receives the live AllRadio vector itself.
					msg.obj = AllRadio;
					h.sendMessage(msg);
		        }
	    }.start();
	}
	
	private void ReadRadio_All() {
		Vector<RadioItemBean> temp = new Vector<RadioItemBean>();
        // A null or empty favourites result starts from an empty list. The parsed radio lines are
        // then appended after the favourites.
        temp = CommUtils.ReadFavorates();
        if (temp != null && temp.size() > 0) {
        	AllRadio = temp;
        } else {
        	AllRadio = new Vector<RadioItemBean>();
        }

    	GetAllRadioList_All();

	}
	
	/**
	 * 解密、解压并解析全部电台列表
	 */
	public void GetAllRadioList_All(){
		// Order matters, because each step reads the file the previous one wrote.
		UnZipFile();
		DecryptionZip();
		AnalyseData();
	}
	
	private void ReadRadio() {
		GetAllRadioList();
	}
	
	/**
	 * 上述 获取全部的电台分类列表 
	 */
	public void GetAllRadioList(){
		// Stops once list.dat exists and leaves AllRadio untouched.
		UnZipFile();
		DecryptionZip();
	}
	
	/**
	 * 解压文件
	 */
	private void UnZipFile(){
	    // This step decrypts rather than extracts: list.zip is XORed into ulist.zip.
	    String zipsrcFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gJoyFmString 
	    		+ "_" + "list.zip";
	    String zipdstFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gJoyFmString 
	    		+ "_" + "ulist.zip";
	    
	    
	    File zipsrcListFile = new File(zipsrcFilePath);
	    File unzipListFile = new File(zipdstFilePath);
	    
		if(!zipsrcListFile.exists()){
			// A missing source is restored from the assets once; if it is still missing, this step
			// returns and the later steps find no ulist.zip.
			CopyRadioListFile();
			LogUtils.DebugLog("soltetro no file copy:" + zipsrcFilePath);
			if(!zipsrcListFile.exists()) {
				LogUtils.DebugLog("soltetro copy file faild:" + zipsrcFilePath);
				return;
			}
		}
		
		LogUtils.DebugLog("soltetro found file:" + zipsrcFilePath);
		try {

	        FileInputStream is = new FileInputStream(zipsrcFilePath);
	        FileOutputStream out = new FileOutputStream(zipdstFilePath);
	        
	        //循环读取和解码
	        int len = (int)zipsrcListFile.length();
	        byte[] buffer = new byte[len];
		        
	        while (is.read(buffer, 0, len) != -1) {
	        	// An empty source leaves a zero-length buffer, so an empty ulist.zip is written.
	        	if(len <= 0)break;
	            buffer = decrypt(buffer);
	        }
	        out.write(buffer);
	        out.close();
	        is.close();
		} catch (IOException e) {
			// Deleting both files makes the next run copy list.zip from the assets again.
			DelFile(zipsrcListFile);
			DelFile(unzipListFile);
			LogUtils.DebugLog("soltetro UnZipFile faild");
			LogUtils.PST(e);
		}catch (Exception e){
			DelFile(zipsrcListFile);
			DelFile(unzipListFile);
			LogUtils.DebugLog("soltetro UnZipFile faild");
			LogUtils.PST(e);
		}
	}

	private void DelFile(File file) {
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * 将包内的List.zip文件写到SD卡内
	 */
	private void CopyRadioListFile(){
		String fname = SolteTroApplication.gFilePath + SolteTroApplication.gJoyFmString 
				+ "_" + "list.zip";
		File myFilePath = new File(fname);
		String fileName = "list.zip";
		
		// An existing copy is deleted even when mContext is null, in which case no file is left.
		if(myFilePath.exists()){
			myFilePath.delete();
		}
		
		if(mContext != null){
			try {
				myFilePath.createNewFile();
				InputStream inReadFile = mContext.getAssets().open(fileName);
				// The buffer is sized by available() and filled with a single read.
				int size = inReadFile.available();
				byte[] buffer = new byte[size];
				LogUtils.DebugLog("not exist open :" + fileName + " size:" + size);
				inReadFile.read(buffer);
				
				FileOutputStream fos = new FileOutputStream(myFilePath,false);
				fos.write(buffer);
				fos.close();
				inReadFile.close();
			} catch (Exception e) {
				LogUtils.PST(e);
			}
		}else{
			LogUtils.DebugLog("CopyRadioListFile mcontext is null");
		}
	}

	/**
	 * 将解密后的ulist.zip解压为list.dat文件
	 */
	private void DecryptionZip(){
		String zipdstFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gJoyFmString 
	    		+ "_" + "ulist.zip";
		String pFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gJoyFmString 
	    		+ "_" + "list.dat";
		File unzipListFile = new File(zipdstFilePath);
		File ListFile = new File(pFilePath);
		// If ulist.zip is missing, the asset is copied and decrypted again before extraction.
		if(!unzipListFile.exists()){
			LogUtils.DebugLog("soltetro no file " + zipdstFilePath);
			CopyRadioListFile();
			UnZipFile();
			if(!unzipListFile.exists()) {
				LogUtils.DebugLog("soltetro DecryptionZip faild");
				return;
			}
		}
		
		try {
			Unzip(zipdstFilePath, pFilePath);
		} catch (Exception e) {
			DelFile(unzipListFile);
			DelFile(ListFile);
			LogUtils.DebugLog("soltetro DecryptionZip Exception");
			LogUtils.PST(e);
		}
		
	}
	
	
	/**
	 * 读取经过 解密后的List.dat文件内数据
	 */
	private void AnalyseData(){
		String pFilePath = SolteTroApplication.gFilePath + SolteTroApplication.gJoyFmString 
	    		+ "_" + "list.dat";
		File ListFile = new File(pFilePath);
		try{
			InputStreamReader read = new InputStreamReader(new FileInputStream(pFilePath),"utf-8");//考虑到编码格式
			BufferedReader reader = new BufferedReader(read);
			String tempString = null;
			
			// Lines for which GetRadioBean returns null are skipped; others are appended after any
			// favourites already in AllRadio.
			while ((tempString = reader.readLine()) != null) {
				RadioItemBean Items = new RadioItemBean();
				Items = CommUtils.GetRadioBean(tempString);
				if(Items != null)AllRadio.addElement(Items);
			}
			read.close();
			reader.close();
		} catch (Exception e) {
			// A read failure deletes list.dat so it is rebuilt next time.
			DelFile(ListFile);
			LogUtils.PST(e);
		}
	}
	
	
	private static void Unzip(String zipFile, String targetDir) {
		int BUFFER = 4096; //这里缓冲区我们使用4KB
		LogUtils.DebugLog("Unzip start");
		String strEntry;
		
		try {
			
		        BufferedOutputStream dest = null;
		        FileInputStream fis = new FileInputStream(zipFile);
		        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		        int count=0;
		        
		        // 只解压第一个条目
		        ZipEntry entry = zis.getNextEntry();
		        // Only the first entry is extracted, and its bytes go to the targetDir path, which
		        // is used as the output file name, not a folder.
		        if (entry != null) 
		        {
		            try
		            {
		                byte[] data = new byte[BUFFER];
		
		                strEntry = entry.getName();
		
		                File entryFile = new File(targetDir);
		
		                File entryDir = new File(entryFile.getParent());
		                if (!entryDir.exists()) 
		                {
		                	entryDir.mkdirs();
		                }
		                
		                FileOutputStream fos = new FileOutputStream(entryFile);
		                dest = new BufferedOutputStream(fos, BUFFER);
	                
		                while ((count = zis.read(data, 0, BUFFER)) > 0)
		                {
		                    dest.write(data, 0, count);
		                }
		                	                
	                	//刷新缓冲区
		                dest.flush();
		                dest.close();
		            }catch (Exception e){
		            	LogUtils.DebugLog("soltetro Unzip Exception");
		            	LogUtils.PST(e);
		            }
		        }
		        if (count == -1) 
		        {
		            zis.closeEntry();
		            zis.close();
		        }
		} catch (Exception e) 
		{
			LogUtils.DebugLog("soltetro Unzip Exception");
			
		}
		// Logged whether or not extraction succeeded, since exceptions are only logged.
		LogUtils.DebugLog("soltetro Unzip ok");
	}
	
	
	/**
	 * 用固定字节异或解密
	 */
	private byte[] decrypt(byte[] bytes)
	{
		 int len = bytes.length;

		  // Each byte is XORed in place with the same fixed key and the same array is returned, so
		  // applying decrypt twice restores the input.
		  int m = 0x6e;
		  for(int i=0; i< len; i++){
		    bytes[i] = (byte) (bytes[i]^m); 
		  }
	  
		 return bytes;
	} 
	
}
