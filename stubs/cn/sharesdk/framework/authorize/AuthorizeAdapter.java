/*
 * Stand-in for ShareSDK's AuthorizeAdapter (not the real service): the hook that adjusts the
 * platform sign-in page (sharesdk/MyAuthorizeAdapter). The stand-in shows no sign-in page, so
 * there is no logo or pop-up animation to change.
 */
package cn.sharesdk.framework.authorize;

public abstract class AuthorizeAdapter {
	public void onCreate() {
	}

	protected void hideShareSDKLogo() {
	}

	protected void disablePopUpAnimation() {
	}
}
