package cn.soltetro.bean;

/**
 * One station of the station list read by GetRadio. The list's line format belongs to the app's
 * encoded asset, which is not decoded here, so no fields are known.
 */
public class RadioItemBean {
}
