package cn.udesk;

/**
 * 客服SDK的资源名：与应用的R是同一批资源（名称和id都相同），这里只指向它。
 */
public final class R {
	public static final class dimen {
		public static final int udesk_im_record_popup_height = com.zalvalio.chijiet1.R.dimen.udesk_im_record_popup_height;
		public static final int udesk_im_record_popup_width = com.zalvalio.chijiet1.R.dimen.udesk_im_record_popup_width;
	}
	public static final class drawable {
		public static final int udesk_im_record_cancel = com.zalvalio.chijiet1.R.drawable.udesk_im_record_cancel;
		public static final int udesk_im_record_too_short = com.zalvalio.chijiet1.R.drawable.udesk_im_record_too_short;
		public static final int udesk_im_recording10 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording10;
		public static final int udesk_im_recording2 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording2;
		public static final int udesk_im_recording3 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording3;
		public static final int udesk_im_recording4 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording4;
		public static final int udesk_im_recording5 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording5;
		public static final int udesk_im_recording6 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording6;
		public static final int udesk_im_recording7 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording7;
		public static final int udesk_im_recording8 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording8;
		public static final int udesk_im_recording9 = com.zalvalio.chijiet1.R.drawable.udesk_im_recording9;
	}
	public static final class id {
		public static final int udesk_im_record_cancle = com.zalvalio.chijiet1.R.id.udesk_im_record_cancle;
		public static final int udesk_im_record_hint = com.zalvalio.chijiet1.R.id.udesk_im_record_hint;
		public static final int udesk_im_record_state = com.zalvalio.chijiet1.R.id.udesk_im_record_state;
		public static final int udesk_record_linearLayout = com.zalvalio.chijiet1.R.id.udesk_record_linearLayout;
	}
	public static final class layout {
		public static final int udesk_im_record_popup = com.zalvalio.chijiet1.R.layout.udesk_im_record_popup;
	}
	public static final class string {
		public static final int udesk_label_hint_cancel = com.zalvalio.chijiet1.R.string.udesk_label_hint_cancel;
		public static final int udesk_label_hint_recording = com.zalvalio.chijiet1.R.string.udesk_label_hint_recording;
		public static final int udesk_label_hint_too_short = com.zalvalio.chijiet1.R.string.udesk_label_hint_too_short;
	}
}
