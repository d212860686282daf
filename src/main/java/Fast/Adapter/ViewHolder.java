/*
 * Wraps an item's root view for the adapters: BaseView receives the same view, and listener code
 * can also reach it through the public convertView field.
 */
package Fast.Adapter;

import Fast.Activity.BaseView;

import android.view.View;

/*******************************************************************
 * 内容： 列表项（页面）视图：convertView为项的根视图，get/setText/show/hide在其中查找控件
 *******************************************************************/
public class ViewHolder extends BaseView {

	public View convertView;

	public ViewHolder(View convertView) {
		super(convertView);
		this.convertView = convertView;
	}
}
