/*
 * Gathers the Android resource ids used by the ad views in one class, split into nested Id, Layout
 * and Anim holders that mirror the generated R classes. Each field copies the matching R value, so
 * renaming or deleting that resource in XML makes this class fail to compile.
 */
package com.obviro.adclient;

public final class AdResourceIds {
	
	
	/**
	 * View ids looked up with findViewById. Slots are numbered 1 to 6: for each slot n, adN is the
	 * clickable container, textLabelN the title and imageLabelN the picture. This matches how
	 * bindAdViews reads position n-1 of its lists for slot n.
	 */
	public static final class Id {		
		public static final int top_label = R.id.top_label;
		
		public static final int adstitle = R.id.adstitle;
		public static final int adsbottom = R.id.adsbottom;
		
		public static final int bottom_label = R.id.bottom_label;
		public static final int lowads = R.id.lowads;
		
		public static final int ad1 = R.id.ad1;
		public static final int textLabel1 = R.id.textLabel1;
		public static final int imageLabel1 = R.id.imageLabel1;
		public static final int ad2 = R.id.ad2;
		public static final int textLabel2 = R.id.textLabel2;
		public static final int imageLabel2 = R.id.imageLabel2;
		public static final int ad3 = R.id.ad3;
		public static final int textLabel3 = R.id.textLabel3;
		public static final int imageLabel3 = R.id.imageLabel3;
		
		public static final int allads = R.id.allads;
		public static final int highads = R.id.highads;
		
		/**
		 * Slot 4 to 6 ids are read by bindAdViews only when the six-slot layout is in use, that is
		 * when adsCount is 6.
		 */
		public static final int ad4 = R.id.ad4;
		public static final int textLabel4 = R.id.textLabel4;
		public static final int imageLabel4 = R.id.imageLabel4;
		public static final int ad5 = R.id.ad5;
		public static final int textLabel5 = R.id.textLabel5;
		public static final int imageLabel5 = R.id.imageLabel5;
		public static final int ad6 = R.id.ad6;
		public static final int textLabel6 = R.id.textLabel6;
		public static final int imageLabel6 = R.id.imageLabel6;
		public static final int relfulladlayout = R.id.relfulladlayout;
		public static final int adcloser = R.id.adcloser;
		public static final int imageview_ad = R.id.imageview_ad;
		
		public static final int about_ads = R.id.about_ads;
		public static final int btn_exit = R.id.btn_exit;
		public static final int btn_cancel = R.id.btn_cancel;
		
		public static final int app_icon_1 = R.id.app_icon_1;
		public static final int app_icon_2 = R.id.app_icon_2;
		public static final int app_icon_3 = R.id.app_icon_3;
		public static final int app_icon_4 = R.id.app_icon_4;
		public static final int app_icon_5 = R.id.app_icon_5;
        public static final int app_icon_6 = R.id.app_icon_6;
        public static final int app_icon_7 = R.id.app_icon_7;
		public static final int app_icon_8 = R.id.app_icon_8;
		public static final int app_icon_9 = R.id.app_icon_9;

		
		public static final int app_name_1 = R.id.app_name_1;
		public static final int app_name_2 = R.id.app_name_2;
		public static final int app_name_3 = R.id.app_name_3;
		public static final int app_name_4 = R.id.app_name_4;
        public static final int app_name_5 = R.id.app_name_5;
        public static final int app_name_6 = R.id.app_name_6;
        public static final int app_name_7 = R.id.app_name_7;
        public static final int app_name_8 = R.id.app_name_8;
        public static final int app_name_9 = R.id.app_name_9;
		
		
		
	}
	/**
	 * Layout resources. addAdsToLayout inflates adlibbottom3 for a count of 3 and adlibbottom6 for
	 * a count of 6.
	 */
	public static final class Layout {		
		public static final int adlibbottom3 = R.layout.adlibbottom3;
		public static final int adlibbottom6 = R.layout.adlibbottom6;
		
		public static final int dexcrossadlayout = R.layout.dexcrossadlayout;
		
		public static final int layout_ads_4_1 = R.layout.layout_ads_4_1;
		public static final int layout_ads_4_2 = R.layout.layout_ads_4_2;
		public static final int layout_ads_4_3 = R.layout.layout_ads_4_3;
		
		public static final int layout_ads_9_1 = R.layout.layout_ads_9_1;
		public static final int layout_ads_9_2 = R.layout.layout_ads_9_2;
		public static final int layout_ads_9_3 = R.layout.layout_ads_9_3;
	}
	/**
	 * Animation resource ids, kept alongside the view and layout ids so every ad resource is
	 * reachable from this one class.
	 */
	public static final class Anim {		
		public static final int wobble = R.anim.wobble;
	  public static final int wobble_zoom = R.anim.wobble_zoom;
		
	  public static final int zoom_in_out = R.anim.zoom_in_out;
		
	}

}
