/*
 * Shows a bottom-anchored share popup built from the share layout, with the weixin image as its
 * only wired view. The constructor sets up a full-width, content-height PopupWindow that closes on
 * outside touches. showPopupWindow dims the activity window to half alpha, and the dismiss
 * listener restores full opacity however the popup closes.
 */
package com.zalvalio.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalvalio.chijiet1.R;

public class MyPopupwindow_Share implements OnClickListener {
    private Activity context;
    private ImageView iv_weixin;
    private PopupWindow popupWindow;
    onPopBtnClickListener listener;
    
    public MyPopupwindow_Share(Activity context) {
        this.context=context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.share, null);
        iv_weixin=(ImageView) view.findViewById(R.id.weixin);
       iv_weixin.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	});
        
        // Width matches the parent; height wraps the share layout.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the outside-touchable popup close on taps outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Restores full opacity whether the popup closes by an outside tap, by back, or through
        // dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f); // 透明度
            }
        });
    }
    public void showPopupWindow(View v){
        if(null != popupWindow){
            // Placed at the bottom of the window that holds v, then the activity window is dimmed
            // to half.
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            backgroundAlpha(0.5f);
        }
    }
    /**
     * 当弹出来，父视图变化 透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha)
    {
        // Changes the alpha of the whole activity window, which stays dimmed until onDismiss sets
        // it back to 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().setAttributes(lp);
    }
	@Override
	public void onClick(View v) {
	}
	public void setOnPopBtnClickListener(MyPopupwindow_Share.onPopBtnClickListener listener) {
        this.listener = listener;
    }
    public interface onPopBtnClickListener {
        void onAddClick();
        void onReduceClick();
        void onSureClick();
    }
    /**
     * Also triggers the dismiss listener, so the dimming is undone here as well.
     */
    public void dismiss(){
    	popupWindow.dismiss();
    }

}
