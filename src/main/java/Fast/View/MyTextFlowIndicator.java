/*
 * A row of tabs built on LinearLayout. Callers set the look through setters and add tabs as text
 * with optional icons, or as inflated layouts. Tabs are stored in three lists kept index-aligned:
 * views, lines and texts. Nothing is attached until the first onLayout, which runs initLayout
 * once. initLayout builds either a fixed bar that splits the width (mode 0) or a horizontally
 * scrolling bar (mode 1), attaches the tabs, dividers, icon placement and badges, then selects
 * _text_index. A cursor strip slides with TranslateAnimation, driven by tab clicks or by
 * onScrolled from a pager. Child pieces are found by the tags "Text", "Icon", "panelNum" and
 * "Num", so settings read while building take effect only if set before that first layout.
 */
package Fast.View;

import Fast.Helper.MobileHelper;
import Fast.Helper.StrHelper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单文字重定义TextFlowIndicator 文字的显示比例与高亮位置功能
 *         
 * 脚指示器
 *       
 */
public class MyTextFlowIndicator extends LinearLayout {
	/**
	 * 版本号
	 */
	public String getVersion() {

		return "0.01";

	}

	/**
	 * 调试模式
	 */
	public static boolean D = false;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyTextFlowIndicator(Context context) {
		super(context);
		// Each constructor just stores the context; no child views exist yet, they are built on
		// the first layout pass.
		initThis(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyTextFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyTextFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThis(context);
	}

	private Context context;
	private MyViewPager mViewPager;
	/**
	 * One container per tab in insertion order; lines and texts must stay index-aligned with it,
	 * because every lookup by position (badges, colors, dividers) uses the same index.
	 */
	private ArrayList<View> views = new ArrayList<View>();//所有操作都要用到
	private ArrayList<View> lines = new ArrayList<View>();
	/**
	 * Holds the title and icon resource ids per tab; onChangeColorState reads DefIcon and SelIcon
	 * from it by the same index as views.
	 */
	private List<TextClass> texts = new ArrayList<TextClass>();

	// 外观属性
	private int _text_icon_height = -1;// 脚指示器的图标尺寸大小
	private int _text_num_resid = -1;// 脚指示器的右上角数字的背景
	/**
	 * In DP; converted with dip2px when tabs are added and when initFlow derives the per-tab pixel
	 * width in scroll mode.
	 */
	private int _text_scroll_width = 100;// 滚动指示器的选项宽度
	/**
	 * Only setScrollWitdhDP sets this to 1, and nothing sets it back; every switch on it treats
	 * any other value as the fixed bar.
	 */
	private int _text_mode = 0;// 默认：0 显示方式（0:脚指示器 1：滚动顶指示器）
	/**
	 * Also the starting point of the cursor animation in onChangeCursorState, so it must still
	 * hold the previous index when that method runs.
	 */
	private int _text_index = 0;// 当前选中项
	/**
	 * Applied through TextView.setTextSize(float), which reads the value as SP.
	 */
	private int _text_size = 0;// 文字大小，大于0时生效
	/**
	 * Both colors go through Color.parseColor each time they are applied, so they must be strings
	 * it accepts, such as "#rrggbb".
	 */
	private String _text_defcolor = "#666666";// 默认的文字颜色
	private String _text_selcolor = "#f2782f";// 选中的文字颜色

	// 游标属性
	private LinearLayout scroll_cursor = null;// 游标
	private LinearLayout scroll_nav = null;// 导航面板
	/**
	 * In DP; initFlow hides the cursor when this is 0 or less.
	 */
	private int _cursor_height = 2;
	/**
	 * In DP; 0 or less lets the colored bar fill the cursor slot, otherwise the bar is this wide
	 * and centered in the slot.
	 */
	private int _cursor_width = - 1;
	private String _cursor_color = "#f2782f";

	// 分隔线属性
	private String _line_color = "#cccccc";
	private int _line_width = 1;
	/**
	 * Compared only against View.GONE: any other value leaves dividers shown, except the first
	 * tab's.
	 */
	private int _line_visible = View.GONE;

	private IconDirection iconDirection = IconDirection.TopByText;
	private CursorDirection cursorDirection = CursorDirection.NavTop;

	// 其它变量
	private int tabWidth_scroll = 0;
	/**
	 * The colored bar inside scroll_cursor; scroll_cursor itself is sized to one tab width and is
	 * the view that moves.
	 */
	private View scroll_cursor_bg;
	/**
	 * The one cursor animation in flight; each new animation cancels this one first, so two never
	 * move the cursor at once.
	 */
	private TranslateAnimation scroll_anim = null;
	/**
	 * Makes initLayout run once per set of tabs; clearTabs resets it so the next layout pass
	 * attaches newly added tabs.
	 */
	private boolean isLayout = false;
	/** 点击事件 */
	private MyTextFlowListener mTextFlowListener = null;

	/**
	 * 获得当前postion的TextClass
	 * 
	 * @param postion
	 */
	public TextClass getTextClass(int postion) {
		// No bounds check: a position outside the added tabs throws IndexOutOfBoundsException.
		return texts.get(postion);
	}

	/**
	 * 获得当前postion的View子窗口
	 * 
	 * @param postion
	 * @return
	 */
	public View getChildView(int postion) {
		return views.get(postion);
	}

	/**
	 * 获得所有子窗口
	 * 
	 * @return
	 */
	public List<View> getChildAllView() {
		// Returns the live list, so a caller that changes it changes the indicator's own tabs.
		return views;
	}

	/**
	 * 设置选项卡的宽度(单位：DP)
	 * 
	 * @param scroll_width
	 */
	public void setScrollWitdhDP(int scroll_width) {
		_text_scroll_width = scroll_width;
		// Switches to the scrolling bar; call it before addTab and before the first layout,
		// because both size tabs and pick the container by the mode at that moment.
		_text_mode = 1;
	}

	/**
	 * 图标的尺寸高度(单位：DP)
	 */
	public void setIconHeightDP(int height) {
		_text_icon_height = height;
	}

	/**
	 * 设置主题的文字颜色
	 * 
	 * @param _text_defcolor
	 *            默认的文字颜色
	 * @param _text_selcolor
	 *            选中的文字颜色
	 */
	public void setTextColor(String _text_defcolor, String _text_selcolor) {
		this._text_defcolor = _text_defcolor;
		this._text_selcolor = _text_selcolor;
	}

	/**
	 * 设置主题的文字大小
	 * 
	 * @param _text_size
	 *            默认文字大小
	 */
	public void setTextSize(int _text_size) {
		this._text_size = _text_size;
	}

	/**
	 * 用于角标 设置球的资源文件
	 * 
	 * @param head_num_resid
	 */
	public void setNumberRes(int head_num_resid) {
		_text_num_resid = head_num_resid;
	}

	public View getNumberView(int postion) {
		// findViewWithTag gives null when the tab has no view tagged "panelNum", as with an
		// inflated layout that lacks one.
		return views.get(postion).findViewWithTag("panelNum");
	}

	public TextView getNumberValueView(int postion) {
		// Only the upper bound is checked; a negative position still throws.
		if (postion >= views.size())
			return null;

		View thisnumber = views.get(postion).findViewWithTag("panelNum");
		TextView value = (TextView) thisnumber.findViewWithTag("Num");
		return value;
	}

	/**
	 * 用于角标 设置选项的角标值，如果小于等于0将不显示角标
	 * 
	 * @param postion
	 *            选项位置
	 * @param value
	 */
	public void setNumberValue(int postion, int value) {
		if (postion >= views.size())
			return;

		View thisnumber = views.get(postion).findViewWithTag("panelNum");
		if (value > 0) {
			TextView Num = (TextView) thisnumber.findViewWithTag("Num");
			// Example: 7 shows "7" sized from 12 through sp2px, while 150 shows "+99" sized from
			// 9, the smaller size for the longer text.
			Num.setText(value >= 100 ? "+99" : value + "");
			Num.setTextSize(TypedValue.COMPLEX_UNIT_PX, MobileHelper.sp2px(this.context, value >= 100 ? 9 : 12));
			thisnumber.setVisibility(View.VISIBLE);
		}
		else {
			// Zero or negative counts hide the badge but keep it in the tab, so a later positive
			// value can show it again.
			thisnumber.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置选项的文本值
	 * 
	 * @param postion
	 *            选项位置
	 * @param value
	 *            内容
	 */
	public void setTextValue(int postion, String value) {
		if (postion >= views.size())
			return;

		// Assumes the tab holds a TextView tagged "Text"; tabs from addTab(String, int, int) have
		// one.
		View thisnumber = views.get(postion).findViewWithTag("Text");
		TextView Num = (TextView) thisnumber;
		Num.setText(value);
	}

	/**
	 * 设置底部游标的高度
	 * 
	 * @param height
	 */
	public void setCursorHeightDP(int height) {
		_cursor_height = height;
	}

	/**
	 * 设置游标的宽度(单位：DP)
	 * 
	 * @param width
	 */
	public void setCursorWidthDP(int width) {
		_cursor_width = width;
	}

	/**
	 * 设置底部游标的颜色
	 * 
	 * @param color
	 */
	public void setCursorColor(String color) {
		_cursor_color = color;
	}

	/**
	 * 设置点击监听事件
	 * 
	 */
	public void setTextFlowListener(MyTextFlowListener listener) {
		mTextFlowListener = listener;
	}

	/**
	 * 设置滚动页面
	 * 
	 * @param viewPager
	 */
	public void setViewFlow(MyViewPager viewPager) {
		mViewPager = viewPager;
	}

	/**
	 * 设置分隔线宽度
	 * 
	 * @param width
	 */
	public void setLineWidth(int width) {
		_line_width = width;
	}

	/**
	 * 设置分隔线颜色
	 * 
	 * @param color
	 */
	public void setLineColor(String color) {
		_line_color = color;
	}

	/**
	 * 设置分隔线的显示效果
	 * 
	 * @param visible
	 *            与View.setVisibility等同
	 */
	public void setLineVisible(int visible) {
		_line_visible = visible;
	}

	/**
	 * 设置选中项，在viewPager滚动时，用于判定光标位置
	 * 
	 * @param postion
	 */
	public void setCurrentTextIndex(int postion) {
		// Only stores the index; colors and cursor change at the next layout init, click or
		// settled onScrolled call.
		_text_index = postion;
	}

	/**
	 * 获得当前的文本选择项
	 * 
	 * @return
	 */
	public int getCurrentTextIndex() {
		return _text_index;
	}

	/**
	 * 设置图标与文字的位置关系
	 * 
	 * @param iconDirection
	 */
	public void setIconDirection(IconDirection iconDirection) {
		this.iconDirection = iconDirection;
	}

	/**
	 * 设置光标与导航的位置关系
	 * 
	 * @param cursorDirection
	 */
	public void setCursorDirection(CursorDirection cursorDirection) {
		this.cursorDirection = cursorDirection;
	}

	/**
	 * 移除所有选项
	 */
	public void clearTabs() {
		// The lists and the flag are reset, and views that were already added are removed from scroll_nav.
		isLayout = false;
		// Removes the tab views from the row; scroll_view and the cursor stay attached and are
		// reused when tabs are added again.
		if (scroll_nav != null)
			scroll_nav.removeAllViews();
		views.clear();
		lines.clear();
		texts.clear();

	}

	/*
	 * 初始化，只能执行一次
	 */
	private void initThis(Context context) {
		this.context = context;
	}

	// 初始化文字显示，文字间距与加宽
	private void initFlow() {
		setOrientation(LinearLayout.VERTICAL);

		// 创建摆放文字选项的窗格
		switch (_text_mode) {
			case 1:
			// 滚动顶指示器
				initHead_Scroll();
				// A fixed pixel width per tab; the cursor moves by this many pixels per tab.
				tabWidth_scroll = MobileHelper.dip2px(context, _text_scroll_width);
				break;

			default:
			// 脚指示器
				initHead_Fixed();
				// Tabs share the full width equally, e.g. a 1080 px bar with 4 tabs gives 270 px
				// each; the size check avoids dividing by zero when no tabs were added.
				if (views.size() > 0)
					tabWidth_scroll = this.getWidth() / views.size();
				break;
		}
		if (scroll_cursor != null) {
			// The cursor slot is one tab wide, so translating it by index times tabWidth_scroll
			// puts it under that tab.
			scroll_cursor.getLayoutParams().width = tabWidth_scroll;
			scroll_cursor.setVisibility(_cursor_height <= 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Returns each tab's "Text" view in tab order; an entry is null for an inflated tab without
	 * that tag.
	 */
	public List<TextView> getListText() {
		List<TextView> lt = new ArrayList<TextView>();
		for (int i = 0; i < views.size(); i++) {
			View thisnumber = views.get(i).findViewWithTag("Text");
			TextView Text = (TextView)thisnumber;
			lt.add(Text);
		}
		return lt;
	}

	/**
	 * Same walk for the badge number views tagged "Num".
	 */
	public List<TextView> getListNum() {
		List<TextView> lt = new ArrayList<TextView>();
		for (int i = 0; i < views.size(); i++) {
			View thisnumber = views.get(i).findViewWithTag("Num");
			TextView Text = (TextView) thisnumber;
			lt.add(Text);
		}
		return lt;
	}

	// 初始化摆放面板与文字选项的间距与加宽
	private void initLayout() {
		// Builds the containers and tabWidth_scroll first, since the tab sizing and cursor below
		// depend on scroll_nav and that width.
		initFlow();
		int index = 0;
		for (View view : views) {
			LinearLayout.LayoutParams params;
			switch (_text_mode) {
				case 1:
					// 滚动顶指示器
					scroll_nav.addView(view);
					params = (LinearLayout.LayoutParams)view.getLayoutParams();
					params.width = MobileHelper.dip2px(context, _text_scroll_width);
					// This view's height is known here because initLayout is called from onLayout;
					// addTab may have read 0 before layout.
					params.height = this.getHeight();
					view.setLayoutParams(params);
					// Each listener keeps its tab index, so clicks report the position in
					// insertion order.
					view.setOnClickListener(new TextListener(index));
					break;

				default:
					// 脚指示器
					scroll_nav.addView(view);
					params = (LinearLayout.LayoutParams)view.getLayoutParams();
					// MATCH_PARENT width with equal weight 1 on every tab makes them split the row
					// evenly, matching the width initFlow computed.
					params.weight = 1;
					params.height = LinearLayout.LayoutParams.MATCH_PARENT;
					params.width = LinearLayout.LayoutParams.MATCH_PARENT;
					view.setLayoutParams(params);
					view.setOnClickListener(new TextListener(index));
					break;
			}
			View line = lines.get(index);
			// The cast holds because both addTab methods create dividers with RelativeLayout
			// params.
			RelativeLayout.LayoutParams paramsLine = (RelativeLayout.LayoutParams)line.getLayoutParams();
			line.setBackgroundColor(Color.parseColor(_line_color));
			paramsLine.width = _line_width;
			// The divider is 30 px shorter than the bar; with the CENTER_VERTICAL rule from addTab
			// that leaves about 15 px above and below.
			paramsLine.height = this.getHeight() - 30;
			line.setLayoutParams(paramsLine);
			if (_line_visible == View.GONE) {
				line.setVisibility(View.GONE);
			}
			else {
				// With dividers on, the first tab hides its own, so dividers, which sit at each
				// tab's left edge, show only between tabs.
				if (index == 0)
					line.setVisibility(View.GONE);
			}

			// Parts are looked up by tag; when an Icon exists, Text must exist too, since the
			// block below uses Text without a null check.
			View thisnumber = views.get(index).findViewWithTag("Text");
			TextView Text = (TextView)thisnumber;
			thisnumber = views.get(index).findViewWithTag("panelNum");
			RelativeLayout panelNum = (RelativeLayout)thisnumber;
			thisnumber = views.get(index).findViewWithTag("Icon");
			ImageView Icon = (ImageView)thisnumber;
			if (Icon != null) {
				RelativeLayout.LayoutParams params_text = (RelativeLayout.LayoutParams)Text.getLayoutParams();
				RelativeLayout.LayoutParams params_icon = (RelativeLayout.LayoutParams)Icon.getLayoutParams();
				// -1 keeps the icon at its wrap-content size.
				if (_text_icon_height != -1) {
					params_icon.height = MobileHelper.dip2px(context, _text_icon_height);
					params_icon.width = MobileHelper.dip2px(context, _text_icon_height);
				}
				// 有文字时，按图标方向排列文字与图标
				if (!Text.getText().toString().isEmpty()) {
					// Placement rules apply only when the tab has text. Example: LeftByText with
					// height 24 and dip2px giving 48 px sets the text's left margin to 48 + 15 =
					// 63 px.
					switch (iconDirection) {
						case LeftByText:
							int margin = 15;
							params_text.leftMargin = params_icon.width + margin;
							params_text.addRule(RelativeLayout.CENTER_VERTICAL);
							params_icon.addRule(RelativeLayout.CENTER_VERTICAL);
							break;
						case TopByText:
							margin = 3;
							params_text.topMargin = params_icon.height + margin;
							params_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
							params_icon.addRule(RelativeLayout.CENTER_HORIZONTAL);
							break;
						case BottomByText:
							margin = 3;
							// BottomByText pushes the icon down by its own height plus 3 px, and
							// the text keeps its top position.
							params_icon.topMargin = params_icon.height + margin;
							params_icon.addRule(RelativeLayout.CENTER_HORIZONTAL);
							params_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
							break;
						case RightByText:
							margin = 15;
							// The text is measured with the TextView's own paint, so the icon
							// starts 15 px after the text, e.g. 90.5 px of text gives a left
							// margin of 105.
							TextPaint textPaint = Text.getPaint();
							float textPaintWidth = textPaint.measureText(Text.getText().toString());
							params_icon.leftMargin = (int)(textPaintWidth + margin);
							params_icon.addRule(RelativeLayout.CENTER_VERTICAL);
							params_text.addRule(RelativeLayout.CENTER_VERTICAL);
							break;
					}
				}
				Text.setLayoutParams(params_text);
				Icon.setLayoutParams(params_icon);
			}
			// The badge background is set only after setNumberRes, since -1 means no resource.
			if (panelNum != null && _text_num_resid != -1) {
				panelNum.setBackgroundResource(_text_num_resid);
			}
			index++;
		}
		// Applies the colors and places the cursor for the stored index once the tabs are
		// attached.
		setCurrentItem(_text_index);
	}

	/**
	 * _text_index is written first, so onChangeCursorState starts and ends at the same x and the
	 * cursor is placed without a slide.
	 */
	private void setCurrentItem(int index) {
		_text_index = index;
		onChangeColorState(index);
		onChangeCursorState(index);
	}

	// 初始化文字显示(滚动指示器)
	private void initHead_Scroll() {
		// Returns once built, so after clearTabs the existing containers are reused and later
		// cursor settings do not rebuild them.
		if (scroll_view != null)
			return;

		// 创建滚动条
		scroll_view = new HorizontalScrollView(context);
		HorizontalScrollView scroll_foot_view = (HorizontalScrollView)scroll_view;
		scroll_foot_view.setHorizontalScrollBarEnabled(false);
		// A HorizontalScrollView takes a single child, so the cursor and tab row both go inside
		// scroll_panel.
		this.addView(scroll_view);

		// 创建滚动面板
		LinearLayout scroll_panel = new LinearLayout(context);
		scroll_panel.setOrientation(LinearLayout.VERTICAL);
		scroll_foot_view.addView(scroll_panel);

		// 指模属性
		LinearLayout.LayoutParams params;

		// 创建导航面板
		scroll_nav = new LinearLayout(context);
		scroll_nav.setOrientation(LinearLayout.HORIZONTAL);

		// 创建游标背景条
		params = new LinearLayout.LayoutParams((_cursor_width <= 0) ? LinearLayout.LayoutParams.MATCH_PARENT : MobileHelper
				.dip2px(context, _cursor_width), LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		scroll_cursor_bg = new View(context);
		scroll_cursor_bg.setLayoutParams(params);
		scroll_cursor_bg.setBackgroundColor(Color.parseColor(_cursor_color));

		// 装入游标背景条
		scroll_cursor = new LinearLayout(context);
		scroll_cursor.setOrientation(LinearLayout.VERTICAL);
		scroll_cursor.addView(scroll_cursor_bg);

		// scroll_panel is vertical, so NavTop puts the cursor above the tab row and NavBottom puts
		// it below.
		switch (cursorDirection) {
			case NavTop:
			// 顶部导航
				scroll_panel.addView(scroll_cursor);
				scroll_panel.addView(scroll_nav);
				break;
			case NavBottom:
			// 底部导航
				scroll_panel.addView(scroll_nav);
				scroll_panel.addView(scroll_cursor);
				break;
		}
		// The cursor height is converted from DP here; initFlow later changes only its width.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MobileHelper.dip2px(context,
				_cursor_height));
		scroll_cursor.setLayoutParams(params);

		// WRAP_CONTENT width lets the row grow wider than the screen, so the HorizontalScrollView
		// has something to scroll.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		scroll_nav.setLayoutParams(params);

		scroll_panel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		scroll_foot_view.setLayoutParams(params);

	}

	// 初始化自定义所有文字选项(固定指示器)
	private void initHead_Fixed() {
		// Mirrors initHead_Scroll but uses a plain LinearLayout and lets the tab row fill the
		// width instead of wrapping it.
		if (scroll_view != null)
			return;

		// 创建滚动条
		scroll_view = new LinearLayout(context);

		LinearLayout scroll_foot_view = (LinearLayout)scroll_view;
		scroll_foot_view.setOrientation(LinearLayout.VERTICAL);
		this.addView(scroll_view);

		// 创建滚动面板(含游标背景条与导航条)
		LinearLayout scroll_panel = new LinearLayout(context);
		scroll_panel.setOrientation(LinearLayout.VERTICAL);
		scroll_foot_view.addView(scroll_panel);

		// 指模属性
		LinearLayout.LayoutParams params;

		// 创建导航面板
		scroll_nav = new LinearLayout(context);
		scroll_nav.setOrientation(LinearLayout.HORIZONTAL);

		// 创建游标背景条
		params = new LinearLayout.LayoutParams((_cursor_width <= 0) ? LinearLayout.LayoutParams.MATCH_PARENT : MobileHelper
				.dip2px(context, _cursor_width), LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		scroll_cursor_bg = new View(context);
		scroll_cursor_bg.setLayoutParams(params);
		scroll_cursor_bg.setBackgroundColor(Color.parseColor(_cursor_color));

		// 装入游标背景条
		scroll_cursor = new LinearLayout(context);
		scroll_cursor.setOrientation(LinearLayout.VERTICAL);
		scroll_cursor.addView(scroll_cursor_bg);

		switch (cursorDirection) {
			case NavTop:
			// 顶部导航
				scroll_panel.addView(scroll_cursor);
				scroll_panel.addView(scroll_nav);
				break;
			case NavBottom:
			// 底部导航
				scroll_panel.addView(scroll_nav);
				scroll_panel.addView(scroll_cursor);
				break;
		}
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MobileHelper.dip2px(context,
				_cursor_height));
		scroll_cursor.setLayoutParams(params);

		// Filling the width is what lets the weighted tabs split the whole bar.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		params.weight = 1;
		scroll_nav.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		scroll_panel.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		scroll_foot_view.setLayoutParams(params);

	}

	/**
	 * 添加自定义选项卡，文字写在上面
	 * 
	 * @param layoutResID
	 *            布局文件
	 */
	public void addTab(int layoutResID) {
		// Inflated with no parent, so the root layout params from the XML are dropped and replaced
		// below.
		View view = LayoutInflater.from(context).inflate(layoutResID, null);
		LinearLayout.LayoutParams params;
		switch (_text_mode) {
			case 1:
			// 滚动顶指示器
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				params.width = MobileHelper.dip2px(context, _text_scroll_width);
				// getHeight() is 0 before the first layout; initLayout sets the height again in
				// scroll mode.
				params.height = this.getHeight();
				view.setLayoutParams(params);

				break;

			default:
			// 脚指示器
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				params.height = this.getHeight();
				params.weight = 1;
				view.setLayoutParams(params);
				break;
		}

		views.add(view);
		View line = new View(this.context);
		line.setLayoutParams(new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT));
		lines.add(line);
		// This TextClass holds just the layout id, so its icon ids stay 0.
		texts.add(new TextClass(layoutResID));

	}

	/**
	 * 添加文字
	 * 
	 * @param title
	 *            显示的文字
	 */
	public void addTab(String title) {
		// Passing 0 for both icons makes useIcon false, so the tab shows text only.
		addTab(title, 0, 0);
	}

	/**
	 * 添加文字显示选项
	 * 
	 * @param title
	 *            显示的文字
	 * @param defIconResID
	 *            默认不选中的图标
	 * @param selIconResID
	 *            选中的图标
	 */
	public void addTab(String title, int defIconResID, int selIconResID) {
		// 创建选项容器
		RelativeLayout ll = new RelativeLayout(this.context);
		LinearLayout.LayoutParams params;
		switch (_text_mode) {
			case 1:
			// 滚动顶指示器
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				params.width = MobileHelper.dip2px(context, _text_scroll_width);
				params.height = this.getHeight();
				ll.setLayoutParams(params);
				break;

			default:
			// 脚指示器
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				params.weight = 1;
				ll.setLayoutParams(params);
				break;
		}

		RelativeLayout panel;
		RelativeLayout.LayoutParams params_p;
		// 创建轮廓
		panel = new RelativeLayout(this.context);
		params_p = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The panel fills the tab, and Gravity.CENTER centers the text and icon until initLayout
		// adds alignment rules.
		panel.setGravity(Gravity.CENTER);
		panel.setLayoutParams(params_p);

		// 创建文字
		TextView Text = new TextView(this.context);
		RelativeLayout.LayoutParams params_t = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Text.setTag("Text");
		Text.setLayoutParams(params_t);
		// Starts in the default color; initLayout applies the selected color to the chosen tab.
		Text.setTextColor(Color.parseColor(_text_defcolor));
		Text.setText(title);
		panel.addView(Text);

		if (D) {
			panel.setBackgroundColor(Color.parseColor("#00ff00"));
		}

		// Both ids must be positive; with only one given, the tab gets no icon.
		boolean useIcon = defIconResID > 0 && selIconResID > 0;
		if (useIcon) {
			RelativeLayout.LayoutParams params_i = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// 创建图标
			ImageView Icon = new ImageView(this.context);
			Icon.setTag("Icon");
			Icon.setLayoutParams(params_i);
			// Set as background, so onChangeColorState swaps it with setBackgroundResource.
			Icon.setBackgroundResource(defIconResID);
			panel.addView(Icon);
		}

		// -----------------增加垂直分隔线
		View line = new View(this.context);
		RelativeLayout.LayoutParams params_line = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.MATCH_PARENT);
		params_line.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params_line.addRule(RelativeLayout.CENTER_VERTICAL);
		line.setLayoutParams(params_line);
		// One divider is added per tab, in the same order as views. initLayout reads
		// lines.get(index), so every tab must add exactly one line. addTab(int) adds a detached
		// one so a tab inflated from a layout resource keeps this pairing.
		lines.add(line);
		// The divider goes in before the panel, so the panel draws over it in the RelativeLayout.
		ll.addView(line);

		ll.addView(panel);
		// The badge is added last, so it draws above the text and icon.
		ll.addView(createNumView(panel.getId()));
		views.add(ll);

		texts.add(new TextClass(title, defIconResID, selIconResID));
	}

	// 创建角标角按钮
	private View createNumView(int panelId) {
		// 创建轮廓
		RelativeLayout panel = new RelativeLayout(this.context);
		// The tag lets setNumberValue and the other badge methods find this panel; it starts
		// invisible until a positive value is set.
		panel.setTag("panelNum");
		panel.setVisibility(View.INVISIBLE);

		// 创建文字
		TextView Num = new TextView(this.context);
		Num.setTag("Num");
		Num.setTextColor(Color.parseColor("#ffffff"));
		Num.setText("99");
		Num.setTextSize(TypedValue.COMPLEX_UNIT_PX, MobileHelper.sp2px(this.context, 12));
		RelativeLayout.LayoutParams params_t = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params_t.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.addView(Num, params_t);

		// A 20 dp square pinned 5 dp in from the tab's top right corner.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MobileHelper.dip2px(this.context, 20),
				MobileHelper.dip2px(this.context, 20));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = MobileHelper.dip2px(this.context, 5);
		lp.rightMargin = MobileHelper.dip2px(this.context, 5);
		panel.setLayoutParams(lp);
		return panel;

	}

	// 选项卡被点击
	class TextListener implements View.OnClickListener {
		private int index = 0;

		public TextListener(int i) {
			index = i;
		}

		public void onClick(View view) {
			// The cursor animates before _text_index changes, because onChangeCursorState uses the
			// old index as its starting x; updating the index first would skip the slide.
			onChangeCursorState(index);
			onChangeColorState(index);
			_text_index = index;

			// The listener hears of the click after the indicator has updated itself.
			if (mTextFlowListener != null) {
				mTextFlowListener.onClick(index);
			}
			if (mViewPager != null) {
				mViewPager.setCurrentItem(index, false);
			}
		}
	}

	// 点击事件
	public interface MyTextFlowListener {
		public void onClick(int postion);
	}


	/**
	 * The outer container once built: a HorizontalScrollView in scroll mode, a LinearLayout
	 * otherwise. A non-null value stops initHead_Scroll and initHead_Fixed from building again.
	 */
	View scroll_view = null;

	/**
	 * 当移动时的回调方法
	 * 
	 * @param position
	 *            当前位置
	 * @param offset
	 *            当前页面偏移的百分比
	 */
	public void onScrolled(int tabWidth, int position, float offset) {
		// Before the first layout both are null, so scroll events that arrive early are ignored.
		if (this.scroll_cursor == null && this.scroll_view == null)
			return;

		if (scroll_anim != null)
			scroll_anim.cancel();

		// Example: tabWidth_scroll 270, position 1 and offset 0.5 give 270 + 135 = 405 px.
		float offsetWidth = offset * tabWidth_scroll;
		int currentX = tabWidth_scroll * position;
		final int newX = (int)(currentX + offsetWidth);

		// A 2 px slide ending at the target, kept by fillAfter, makes the cursor track the page
		// drag closely.
		scroll_anim = new TranslateAnimation(newX - 2, newX, 0, 0);
		scroll_anim.setFillAfter(true);
		scroll_anim.setDuration(300);
		scroll_anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				switch (_text_mode) {
					case 1:
					// 滚动顶指示器
						HorizontalScrollView scroll_head_view = (HorizontalScrollView)scroll_view;
						// Scrolls so the cursor's tab sits two tab widths from the left edge, e.g.
						// newX 1000 with 200 px tabs scrolls to 600.
						scroll_head_view.smoothScrollTo(newX - tabWidth_scroll * 2, 0);
						break;

					default:
					// 脚指示器
						break;
				}
			}
		});
		// Offset 0 means the page has settled, so the selection and colors are committed there.
		if (offset == 0) {
			_text_index = position;
			onChangeColorState(position);
		}

		scroll_cursor.startAnimation(scroll_anim);
	}

	/**
	 * 改变tab选项状态（包括文字颜色，图片）
	 * 
	 * @param index
	 *            当前选中的Tab
	 */
	private void onChangeColorState(int index) {
		// Walks views and texts with one counter, so both lists must be the same length.
		int i = 0;
		for (View view : views) {

			TextClass textClass;
			textClass = texts.get(i);
			View thisnumber = view.findViewWithTag("Icon");
			ImageView Icon = (ImageView)thisnumber;
			thisnumber = view.findViewWithTag("Text");
			TextView Text = (TextView)thisnumber;

			if (Icon != null) {
				if (i == index) {
					Icon.setBackgroundResource(textClass.SelIcon);
				}
				else {
					Icon.setBackgroundResource(textClass.DefIcon);
				}
			}
			if (Text != null) {
				// The text size is reapplied to every tab on each selection change.
				if (_text_size > 0)
					Text.setTextSize(_text_size);
				if (i == index) {
					Text.setTextColor(Color.parseColor(_text_selcolor));
				}
				else {
					Text.setTextColor(Color.parseColor(_text_defcolor));
				}
			}
			i++;
		}

	}

	/**
	 * 改变游标的状态
	 * 
	 * @param index
	 */
	private void onChangeCursorState(int index) {
		if (this.scroll_cursor == null && this.scroll_view == null)
			return;

		if (scroll_anim != null)
			scroll_anim.cancel();

		// Starts from the stored index, so callers update _text_index after this call to get a
		// visible slide.
		int old = _text_index * tabWidth_scroll;

		final int newX = tabWidth_scroll * index;

		scroll_anim = new TranslateAnimation(old, newX, 0, 0);
		scroll_anim.setFillAfter(true);
		scroll_anim.setDuration(300);
		scroll_anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Reads the target back from the tag set below; the tag holds an Integer, so
				// toString gives its digits and 0 is the fallback.
				int newX = StrHelper.toInt(scroll_cursor.getTag().toString(), 0);
				switch (_text_mode) {
					case 1:
					// 滚动顶指示器
						HorizontalScrollView scroll_head_view = (HorizontalScrollView)scroll_view;
						scroll_head_view.smoothScrollTo(newX - tabWidth_scroll * 2, 0);
						break;

					default:
					// 脚指示器
						break;
				}

			}
		});
		// Stores the target x so the end listener can scroll the bar to it.
		scroll_cursor.setTag(newX);
		scroll_cursor.startAnimation(scroll_anim);
	}

	// 指示器的位置
	public enum CursorDirection {
		NavTop, NavBottom
	}

	// 文字与图标的位置
	public enum IconDirection {
		LeftByText, TopByText, BottomByText, RightByText
	}

	// 导航的文本
	public class TextClass {
		public String title = "";// 导航文字
		/**
		 * The layout resource id for tabs from addTab(int); 0 otherwise.
		 */
		public int Head_ResID = 0;// 导航背景
		public int DefIcon = 0;// 默认的文本提示icon
		/**
		 * 0 for tabs without icons; onChangeColorState uses these ids only when the tab has a view
		 * tagged "Icon".
		 */
		public int SelIcon = 0;// 选中的文本提示icon

		public TextClass() {
		}

		public TextClass(int Head_ResID) {
			this.Head_ResID = Head_ResID;
		}

		public TextClass(int DefIcon, int SelIcon) {
			this.DefIcon = DefIcon;
			this.SelIcon = SelIcon;
		}

		public TextClass(String title, int DefIcon, int SelIcon) {
			this.title = title;
			this.DefIcon = DefIcon;
			this.SelIcon = SelIcon;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Skips building tabs in the layout editor preview.
		if (this.isInEditMode())
			return;

		// The first layout pass, with the size known, builds everything; later passes leave it
		// alone until clearTabs resets the flag.
		if (isLayout == false) {
			isLayout = true;
			initLayout();
		}
	}
}
