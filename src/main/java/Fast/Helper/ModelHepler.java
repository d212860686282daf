/*
 * Binds a data model object to an inflated Android layout through reflection. Each declared field
 * name is looked up as a view tag in the template, and the field's value is written into a
 * matching TextView or EditText. The reverse path, get, creates a new instance of a class and
 * fills its fields by parsing the text of the tagged views. Both directions replace a shared map
 * from tag name to view; set hands that map to the optional UIListener, and getView reads it
 * afterwards, so set or get must run before getView.
 */
package Fast.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModelHepler {
	private static final String TAG = "ModelHepler";

	private Context mContext = null;
	private View mTemplates = null;
	private View mPanel = null;
	/**
	 * Holds the views found by the most recent set or get, keyed by the transformed field name;
	 * each of those calls replaces it with a fresh map.
	 */
	private Map<String, View> mMapViews = null;

	public UIListener mUIListener = null;

	/**
	 * 数据原生类
	 * 
	 * @param context
	 *            The context this handler is associated with
	 */
	public ModelHepler(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置布局模板
	 * 
	 * @param Panel
	 *            (LinearLayout)
	 * @param TemplatesLayout_ID
	 *            布局模板
	 * @param varModel
	 *            模板显示数据模型
	 */
	public View set(LinearLayout Panel, int TemplatesLayout_ID, Object varModel) {
		// The LinearLayout overloads only cast to View so they reach the general overload; the
		// three-argument forms default is_readonly to true.
		return set((View) Panel, TemplatesLayout_ID, varModel, true);
	}

	/**
	 * 设置布局模板
	 * 
	 * @param Panel
	 *            (RelativeLayout、LinearLayout)
	 * @param TemplatesLayout_ID
	 *            布局模板
	 * @param varModel
	 *            模板显示数据模型
	 */
	public View set(View Panel, int TemplatesLayout_ID, Object varModel) {
		return set(Panel, TemplatesLayout_ID, varModel, true);
	}
	
	/**
	 * 设置布局模板
	 * 
	 * @param Panel
	 *            (LinearLayout)
	 * @param TemplatesLayout_ID
	 *            布局模板
	 * @param varModel
	 *            模板显示数据模型
	 * @param is_readonly
	 *            只读初始化
	 */
	public View set(LinearLayout Panel, int TemplatesLayout_ID, Object varModel, boolean is_readonly) {
		return set((View) Panel, TemplatesLayout_ID, varModel, is_readonly);
	}

	/**
	 * 设置布局模板
	 * 
	 * @param Panel
	 *            (RelativeLayout、LinearLayout)
	 * @param TemplatesLayout_ID
	 *            布局模板
	 * @param varModel
	 *            模板显示数据模型
	 * @param is_readonly
	 *            只读初始化
	 */
	public View set(View Panel, int TemplatesLayout_ID, Object varModel, boolean is_readonly) {
		this.mPanel = Panel;
		// Inflated with no parent and attached only when the panel is a LinearLayout or
		// RelativeLayout; for any other panel type the template is filled and returned but not
		// added.
		this.mTemplates = LayoutInflater.from(mContext).inflate(TemplatesLayout_ID, null);
		if (Panel instanceof LinearLayout)
			((LinearLayout) mPanel).addView(mTemplates);
		if (Panel instanceof RelativeLayout)
			((RelativeLayout) mPanel).addView(mTemplates);

		set(this.mTemplates, varModel, is_readonly);
		return this.mTemplates;
	}
	
	/** 获取模板布局 */
	public View getTemplates() {
		return this.mTemplates;
	}

	/** UI回调函数 */
	public interface UIListener {
		void CallbackView(Map<String, View> mMapView);
	}

	/** UI回调设置 */
	public void setOnUIListener(UIListener UIListener) {
		this.mUIListener = UIListener;
	}

	private enum ViewType {
		Text, Edit, Image, View
	}

	/**
	 * Pairs a found view with its kind, so setValue and getValue can switch on the kind instead of
	 * repeating instanceof checks.
	 */
	private class ViewEx {
		public ViewEx(ViewType viewType, View view) {
			this.viewType = viewType;
			this.view = view;
		}

		public ViewType viewType;
		public View view;
	}

	/**
	 * 设置显示数据
	 * 
	 * @param templates
	 *            界面模板
	 * @param varModel
	 *            用于显示的变参数据模型
	 */
	public void set(View templates, Object varModel) {
		try {
			set(templates, varModel, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置显示数据
	 * 
	 * @param templates
	 *            界面模板
	 * @param varModel
	 *            用于显示的变参数据模型
	 * @param is_readonly
	 *            只读初始化
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void set(View templates, Object varModel, boolean is_readonly) {
		// The map is reset before the null check, so a null model leaves an empty map and the
		// listener is not called.
		this.mMapViews = new HashMap<String, View>();
		mTemplates = templates;
		if (varModel == null)
			return;
		Class obj = varModel.getClass();
		// getDeclaredFields returns only fields declared on the model's own class, not inherited
		// ones. Each field is wrapped in its own try, so one failing field is logged and the rest
		// are still bound.
		Field[] fs = obj.getDeclaredFields();
		for (int i = 0; i < fs.length; i++) {
			Field f = fs[i];
			try {
				setValue(varModel, f, is_readonly);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Fires once, after every field has been processed, with the views that matched a tag.
		if (this.mUIListener != null) {
			this.mUIListener.CallbackView(mMapViews);
		}
	}

	private ViewEx getViewLbl(String Name) {
		// EditText is tested before TextView because EditText is a subclass of TextView; in the
		// reverse order, edit fields would be classed as Text. Image and View kinds receive no
		// value but are still recorded in the map.
		View view = mTemplates.findViewWithTag(Name);
		if (view != null)
			if (view instanceof EditText)
				return new ViewEx(ViewType.Edit, view);
			else if (view instanceof TextView)
				return new ViewEx(ViewType.Text, view);
			else if (view instanceof ImageView)
				return new ViewEx(ViewType.Image, view);
			else
				return new ViewEx(ViewType.View, view);
		return null;
	}

	/** 设置UI数据 */
	private void setValue(Object object, Field f, boolean is_readonly) throws Exception {
		f.setAccessible(true);
		String name = f.getName();
		// A null field value becomes an empty string for the String and number branches.
		String Value = f.get(object) == null ? "" : f.get(object).toString();
		String type = f.getType().toString();
		// String.replace replaces every "__", so "__user__name" becomes "username", while
		// "user__name" (no leading "__") becomes "user-name".
		if (name.indexOf("__") == 0)
			name = name.replace("__", "");
		if (name.indexOf("__") > 0)
			name = name.replace("__", "-");
		ViewEx view = getViewLbl(name);
		if (view != null) {

			switch (view.viewType) {
			case Text:
				// Type strings look like "class java.lang.String" or "int", so suffix checks cover
				// both boxed and primitive forms. Only primitive float matches "float", because
				// the boxed type ends with "Float".
				if (type.endsWith("Date")) {
					String str = DateTimeHelper.formatDateToStr((Date) f.get(object), "yyyy-MM-dd HH:mm:ss");
					((TextView) view.view).setText(str);
				}
				if (type.endsWith("String")) {
					((TextView) view.view).setText(Value);
				}
				if (type.endsWith("Integer") || type.endsWith("int")) {
					((TextView) view.view).setText(Value);
				}
				if (type.endsWith("float")) {
					((TextView) view.view).setText(Value);
				}
				break;

			case Edit:
				if (type.endsWith("Date")) {
					String str = DateTimeHelper.formatDateToStr((Date) f.get(object), "yyyy-MM-dd HH:mm:ss");
					((EditText) view.view).setText(str);
				}
				if (type.endsWith("String")) {
					((EditText) view.view).setText(Value);
				}
				if (type.endsWith("Integer") || type.endsWith("int")) {
					((EditText) view.view).setText(Value);
				}
				if (type.endsWith("float")) {
					((EditText) view.view).setText(Value);
				}
				break;
			}
			// Recorded for every tagged view, including those whose field type matched no branch.
			mMapViews.put(name, view.view);
		}
	}

	/** 获取UI数据 */
	@SuppressWarnings("unchecked")
	private void getValue(Object object, Field f) throws Exception {
		// Follows the same name transformation as setValue, so a model round-trips through the
		// same tags.
		f.setAccessible(true);
		String name = f.getName();
		if (name.indexOf("__") == 0)
			name = name.replace("__", "");
		if (name.indexOf("__") > 0)
			name = name.replace("__", "-");
		String type = f.getType().toString();
		String value;
		ViewEx view = getViewLbl(name);
		if (view != null) {
			switch (view.viewType) {
			case Text:
				TextView objText = (TextView) view.view;
				value = objText.getText().toString();
				if (type.endsWith("Date")) {
					Date str = DateTimeHelper.formatStrToDate(value, "yyyy-MM-dd HH:mm:ss");
					f.set(object, str);
				}
				// Integer.parseInt on empty or non-numeric text throws; get catches this per
				// field, and the field keeps its default value.
				if (type.endsWith("Integer") || type.endsWith("int"))
					f.set(object, Integer.parseInt(value));
				if (type.endsWith("float"))
					f.set(object, Float.parseFloat(value));
				if (type.endsWith("String"))
					f.set(object, value);
				break;

			case Edit:
				EditText objEditText = (EditText) view.view;
				value = objEditText.getText().toString();

				if (type.endsWith("Date")) {
					Date str = DateTimeHelper.formatStrToDate(value, "yyyy-MM-dd HH:mm:ss");
					f.set(object, str);
				}
				if (type.endsWith("Integer") || type.endsWith("int"))
					f.set(object, Integer.parseInt(value));
				if (type.endsWith("float"))
					f.set(object, Float.parseFloat(value));
				if (type.endsWith("String"))
					f.set(object, value);
				break;

			}
			mMapViews.put(name, view.view);
		}
	}

	/**
	 * 采集获取UI数据
	 * 
	 * @param cls
	 *            数据模型类
	 * @param UIView
	 *            显示数据模型UI模板
	 */
	public <T> T get(Class<T> cls, View UIView) {
		mTemplates = UIView;
		this.mMapViews = new HashMap<String, View>();
		T newInstance = null;
		try {
			// Requires an accessible no-argument constructor; if instantiation fails, the error is
			// logged and null is returned.
			newInstance = cls.newInstance();
			Field[] fs = cls.getDeclaredFields();
			for (int i = 0; i < fs.length; i++) {
				Field f = fs[i];
				try {
					getValue(newInstance, f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return newInstance;
	}

	/**
	 * 获取当前视图控件。
	 * 
	 * @param key
	 *            控件 Tag标识名
	 */
	public View getView(String key) {
		// An exact key must be present, but the loop returns the first entry in HashMap iteration
		// order whose key ends with key. With both "name" and "user-name" stored, getView("name")
		// may return either view.
		if (mMapViews.containsKey(key)) {
			Iterator<Map.Entry<String, View>> it = mMapViews.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, View> item = it.next();
				if (item.getKey().endsWith(key)) {
					return item.getValue();
				}
			}

		}
		return null;
	}

}
