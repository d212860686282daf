/*
 * Inflates one layout per row, reusing convertView, and passes the row's ViewHolder and data item
 * to the listener's Item_View. bindTo sets the adapter on a list and installs one shared click
 * listener. That listener maps the clicked row's id back to a data index before calling
 * Item_Click. imageHelper and viewBinding are only created here and exposed as public fields.
 */
package Fast.Adapter;

import Fast.Helper.ImageHelper;
import Fast.Helper.ModelHepler;
import Fast.View.PLA.internal.PLA_AbsListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

/*******************************************************************
 * 内容： 单一布局的列表适配器
 * 
 * 控件功能：
 * 【1】每项由构造函数的布局生成，V1AdapterListener.Item_View设置项的内容；
 * 【2】bindTo绑定到列表（ListView、GridView及其子类），点击项时执行Item_Click。
 * 
 * 注意事项：
 * 【1】Item_Click的position为数据下标（不含列表的头部）；
 * 【2】bindListener可以在bindTo之前或之后执行；
 * 【3】sel为选中项的下标，-1为没有选中，由使用者设置。
 *******************************************************************/
public class V1Adapter<T> extends VbaseAdapter<T> {

	public interface V1AdapterListener<T> {
		void Item_View(ViewHolder view, T src, int position);

		void Item_Click(ViewHolder view, T src, int position);
	}

	// 图片地址协助
	public ImageHelper imageHelper;
	// 数据绑定协助（控件tag = 字段名）
	public ModelHepler viewBinding;
	// 选中项
	public int sel = -1;

	private Context mContext;
	private int mLayoutId;
	private V1AdapterListener<T> mListener;

	public V1Adapter(Context context, int layoutId) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		this.imageHelper = new ImageHelper(context);
		this.viewBinding = new ModelHepler(context);
	}

	public void bindListener(V1AdapterListener<T> listener) {
		this.mListener = listener;
	}

	/**
	 * 绑定到列表
	 * 只有一个参数类型，__.get(id)的结果可以直接传入
	 */
	public void bindTo(AbsListView listView) {
		listView.setAdapter(this);
		bindItemClick(listView);
	}

	public void bindItemClick(AbsListView listView) {
		listView.setOnItemClickListener(mItemClickListener);
	}

	public void bindItemClick(PLA_AbsListView listView) {
		listView.setOnItemClickListener(mItemClickListener);
	}

	/*
	 * 列表的位置含头部；列表把数据项的id取自本适配器的getItemId（即数据下标），头部、底部为-1
	 */
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example: with one header row, tapping the first data row gives position 1 but id 0,
			// so Item_Click receives index 0. A header tap arrives with id -1 and is dropped, as
			// is any id at or beyond getCount.
			if (mListener == null || id < 0 || id >= getCount()) {
				return;
			}
			mListener.Item_Click(getHolder(view), get((int) id), (int) id);
		}
	};

	/**
	 * Reuses the holder stored in the view's tag and creates one on first use, so getView and
	 * clicks share one holder per row view.
	 */
	private ViewHolder getHolder(View view) {
		if (view.getTag() instanceof ViewHolder) {
			return (ViewHolder) view.getTag();
		}
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows the previous item, so Item_View has to set every field it
		// uses.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		}
		// Without a listener the inflated layout is returned unfilled.
		if (mListener != null) {
			mListener.Item_View(getHolder(convertView), get(position), position);
		}
		return convertView;
	}
}
