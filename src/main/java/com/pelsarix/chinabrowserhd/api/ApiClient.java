/*
 * Fetches JSON content lists from the app's server and turns them into entity lists; it also posts
 * user login or registration data. Each list request builds its URL from the host that
 * LanguageUtil returns, and maps that URL to a local cache file through FileUtil.getConfPath. It
 * then either downloads fresh text or reads the cached file. When a refresh download returns null
 * the cached text is used instead, so null reaches a parser only when the cache read also yields
 * null. The text, cache path and refresh flag all go to an entity parser, and the class keeps no
 * state between calls.
 */
package com.pelsarix.chinabrowserhd.api;

import android.annotation.SuppressLint;

import cn.sharesdk.framework.Platform;

import com.pelsarix.chinabrowserhd.AppContext;
import com.pelsarix.chinabrowserhd.common.FileUtil;
import com.pelsarix.chinabrowserhd.common.LanguageUtil;
import com.pelsarix.chinabrowserhd.common.NetAccessUtil;
import com.pelsarix.chinabrowserhd.downloadebook.EbookEntity;
import com.pelsarix.chinabrowserhd.entity.AppEntity;
import com.pelsarix.chinabrowserhd.entity.EngineEntity;
import com.pelsarix.chinabrowserhd.entity.LauncherEntity;
import com.pelsarix.chinabrowserhd.entity.RecChildCateEntity;
import com.pelsarix.chinabrowserhd.entity.RecNewsEntity;
import com.pelsarix.chinabrowserhd.entity.RecommendEntity;
import com.pelsarix.chinabrowserhd.entity.ShareMethodEntity;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhd.entity.TopImgsEntity;
import com.pelsarix.chinabrowserhd.entity.TravelEntity;
import com.pelsarix.chinabrowserhd.entity.UserEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * API Client.
 * On refresh the data is fetched from the server, falling back to the local cache file when the request fails.
 */
@SuppressLint("DefaultLocale")
public class ApiClient {
	private static final String TAG = ApiClient.class.getSimpleName();
	
	/**
	 * isRefresh true tries the network first and falls back to the cache, while false never
	 * touches the network. The flag is passed on unchanged, so after a failed download the parser
	 * still sees true even though the text came from the cache file.
	 */
	public static List<LauncherEntity> requestLauncher( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format("%s/zhie/index.php?m=index&a=start&device=android",
									   LanguageUtil.getRequestHost( appContext ));
		// The cache path is derived from the full URL, host included, so a different language host
		// yields a different cache file.
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			// A null from doHttpGet is the only failure signal checked here; any non-null text,
			// even an error page, goes straight to the parser.
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}
		else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return LauncherEntity.parseLauncher(jsonStr, cachePath, isRefresh);
	}
	
	/**
	 * Same network-then-cache flow as requestLauncher, differing only in the action name and
	 * parser.
	 */
	public static List<AppEntity> requestHomeApp( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format("%s/zhie/index.php?m=index&a=home_app&device=android",
									LanguageUtil.getRequestHost( appContext ));
		String path = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( path );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( path );
		}
		return AppEntity.parse( jsonStr, path, isRefresh );
	}
	
	/**
	 * Differs from requestHomeApp in the action name and in giving the context to its parser as
	 * well.
	 */
	public static List<AppEntity> requestMoreApp( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format("%s/zhie/index.php?m=index&a=home_app_show&device=android",
									   LanguageUtil.getRequestHost( appContext ));
		String path = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( path );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( path );
		}
		return AppEntity.parseMoreApp( appContext, jsonStr, path, isRefresh );
	}
	
	/**
	 * Travel image list, fetched and cached by the same rule as the other list requests.
	 */
	public static List<TravelEntity> requestTravelImgs( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format( "%s/zhie/index.php?device=android&m=index&a=travel",
									   LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return TravelEntity.parseImgs(jsonStr, cachePath, isRefresh);
	}
	
	/**
	 * cid is part of the URL and so of the cache key, giving each cid its own cache file; for cid
	 * 7 the query ends in &cid=7.
	 */
	public static List<TravelEntity> requestTravelVideo( AppContext appContext, boolean isRefresh, int cid ){
		// String.format uses the default locale for %d here, which the class-level DefaultLocale
		// lint suppression allows.
		String reqUrl = String.format( "%s/zhie/index.php?device=android&m=index&a=travel_show&cid=%d",
									   LanguageUtil.getRequestHost( appContext ), cid );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return TravelEntity.parseVideo(jsonStr, cachePath, isRefresh);
	}
	
	/**
	 * api must be a format pattern whose only placeholder takes the host, such as one starting
	 * with %s like the fixed URLs above; a pattern with a second placeholder would throw when
	 * formatted, since only one argument is given.
	 */
	public static List<TopImgsEntity> requestTopImgs( AppContext appContext, String api, boolean isRefresh ){
		String reqUrl = String.format( api, LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return TopImgsEntity.parseTopImgs(jsonStr, cachePath, isRefresh);
	}
	
	/**
	 * Uses the same api pattern contract as requestTopImgs; only the parser differs.
	 */
	public static List<TopImgsEntity> requestTextAd( AppContext appContext, String api, boolean isRefresh ){
		String reqUrl = String.format( api, LanguageUtil.getRequestHost( appContext ) );
		String path = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( path );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( path );
		}
		return TopImgsEntity.parseTextAd(jsonStr, path, isRefresh);
	}
	
	/**
	 * Site recommendations for the home category header, with the usual refresh and cache
	 * fallback.
	 */
	public static List<RecommendEntity> requestResSite( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format( "%s/zhie/index.php?m=index&a=home_cate_header&device=android",
									   LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return RecommendEntity.parseSite( jsonStr, cachePath, isRefresh );
	}
	
	/**
	 * catid enters the URL, so each category's child list is cached separately.
	 */
	public static List<RecChildCateEntity> requestRecChildCate( AppContext appContext, boolean isRefresh, int catid ){		
		String reqUrl = String.format( "%s/zhie/index.php?m=index&a=home_cate_cri&device=android&catid=%d",
									   LanguageUtil.getRequestHost( appContext ), catid );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return RecChildCateEntity.parseChildCate(jsonStr, cachePath, isRefresh);
	}
	
	public static List<RecNewsEntity> requestRecNews( AppContext appContext, boolean isRefresh, int catid, int pagesize, int sid ){
		// The pattern has two %d slots for three values; String.format ignores the extra sid, so
		// sid enters the URL only through the append below.
		String reqUrl = String.format( "%s/zhie/index.php?m=index&a=news_list&device=android&catid=%d&pagesize=%d",
									   LanguageUtil.getRequestHost( appContext ), catid, pagesize, sid );
		// A negative sid leaves the parameter out. With catid 3 and pagesize 10, sid -1 ends the
		// URL at &pagesize=10, while sid 42 adds &sid=42, so the two are cached in different
		// files.
		if( sid >= 0 ){
			reqUrl += "&sid=" + sid;
		}
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		// catid is also handed to the parser, alongside the context.
		return RecNewsEntity.parseNews(appContext, jsonStr, cachePath, isRefresh, catid);
	}
	
	/**
	 * Share method list, fetched with the usual network-then-cache rule.
	 */
	public static List<ShareMethodEntity> requestShareMethod( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format( "%s/zhie/index.php?m=index&a=app_share&device=android",
									   LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return ShareMethodEntity.parseShareMethod(jsonStr, cachePath, isRefresh);
	}
	
	/**
	 * Search engine list; the parser gets the context in addition to the text, path and flag.
	 */
	public static List<EngineEntity> requestEngineItems( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format( "%s/zhie/index.php?m=index&a=app_search&device=android",
									   LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return EngineEntity.parseEngineItems(appContext, jsonStr, cachePath, isRefresh);
	}
		
	/**
	 * Both special-mode requests use the program module; this one uses no action parameter.
	 */
	public static List<SpecialEntity> requestSpecialModeRec( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format( "%s/zhie/index.php?m=program&device=android",
									   LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return SpecialEntity.parseEntitiesMode(appContext, jsonStr, cachePath, isRefresh);
	}
	
	/**
	 * The ulist action's parser returns a list of lists rather than a flat list.
	 */
	public static List<List<SpecialEntity>> requestSpecialProgram( AppContext appContext, boolean isRefresh ){
		String reqUrl = String.format( "%s/zhie/index.php?m=program&a=ulist&device=android",
									   LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return SpecialEntity.parseEntitiesPrograms( appContext, jsonStr, cachePath, isRefresh);
	}
	
	/**
	 * Unlike the list requests this posts form data and has no cache fallback; the result is
	 * whatever parseUser makes of the response stored on user. user.getReqType() must not be null,
	 * since it names the action in the URL and is compared below.
	 */
	public static UserEntity requestUser( AppContext appContext, UserEntity user, Platform plat ){
		String reqUrl = String.format( "%s/zhie/index.php?m=member&a=%s",
				   LanguageUtil.getRequestHost( appContext ), user.getReqType() );
		
		// LinkedHashMap keeps the parameters in the order they are put, so the posted form fields
		// follow the order written here.
		Map<String, String> urlParams = new LinkedHashMap<String, String>();
		// With no platform the account credentials are sent; with one, the third-party login data
		// from its store replaces them.
		if( plat == null ){	
			urlParams.put( "device", String.valueOf( user.getDevice() ) );
			urlParams.put( "username", user.getUsername() );
			urlParams.put( "passwd", user.getPasswd() );
			
			// Only a register request adds the nickname to the credential fields.
			if( user.getReqType().equals( "register" ) ){
				urlParams.put( "nickname", user.getNickname() );
			}
			
		}else{
			// When plat is present the username and password are not sent.
			urlParams.put( "type", UserEntity.getSDKType( plat ) );
			// String.valueOf turns a null object into the text null instead of throwing, so
			// missing platform fields are posted as that word.
			urlParams.put( "uid", String.valueOf( plat.getDb().getUserId() ) );
			urlParams.put( "access_token", String.valueOf( plat.getDb().getToken() ) );
			urlParams.put( "expires_in", String.valueOf( plat.getDb().getExpiresIn() ) );
			urlParams.put( "nickname", String.valueOf( plat.getDb().getUserName() ) );
			urlParams.put( "avatar", String.valueOf( plat.getDb().getUserIcon() ) );
		}
		
		// Unlike the GET requests, this obtains its helper through getInstance; the raw response
		// is stored on user before parsing, and parseUser reads it from there.
		user.setRequestResult( NetAccessUtil.getInstance( appContext ).doHttpPost( reqUrl, urlParams ));
		return UserEntity.parseUser( appContext, user );
	}
	
	
	/**
	 * Ebook banner list, taking an api pattern under the same single-host-placeholder contract as
	 * requestTopImgs.
	 */
	public static List<EbookEntity> requestEbookBanner( AppContext appContext, String api, boolean isRefresh ){
		String reqUrl = String.format( api, LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return EbookEntity.parseEbookBanner(jsonStr, cachePath, isRefresh);
	}
	/**
	 * Same flow as requestEbookBanner, differing only in the parser that builds the ebook list.
	 */
	public static List<EbookEntity> requestEbook( AppContext appContext, String api, boolean isRefresh ){
		String reqUrl = String.format( api, LanguageUtil.getRequestHost( appContext ) );
		String cachePath = FileUtil.getConfPath( appContext, reqUrl );
		String jsonStr = null;
		if( isRefresh ){
			jsonStr = new NetAccessUtil( appContext ).doHttpGet( reqUrl );
			if( jsonStr == null ){
				jsonStr = FileUtil.cachePath2String( cachePath );
			}			
		}else{
			jsonStr = FileUtil.cachePath2String( cachePath );
		}
		return EbookEntity.parseEbook(jsonStr, cachePath, isRefresh);
	}
}
