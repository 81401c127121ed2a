/*
 * Hides the ShareSDK logo and pop-up animation on the authorization screen.
 */
package com.pelsarix.chinabrowserhd.sharesdk;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class MyAuthorizeAdapter extends AuthorizeAdapter {
	@Override
	public void onCreate() {
		// 隐藏底部ShareSDK logo
		hideShareSDKLogo();
		// 去除打开平台授权对话框的动画
		disablePopUpAnimation();
	}
}
