/*
 * Wraps the caller's adapter in FixedAdapter so that each header and footer takes a whole grid
 * row. A fixed view sits in a FullWidthFrame in the row's first cell, and that frame is measured
 * to the grid's content width. Filler views fill the other cells of the row and copy its height.
 * The last data row is padded with Fillers that copy the height of that row's first data view.
 * performItemClick turns a cell position into a list-style position. Adding or removing a fixed
 * view, or changing the column count, calls notifyDataSetChanged, which refreshes the column count
 * cached in mColumns.
 */
package Fast.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 带头部和底部的GridView
 * 
 * 控件功能：
 * 【1】头部、底部各占整整一行（铺满宽度），随网格一起滚动；
 * 【2】setAdapter前后都可以增加头部、底部；
 * 【3】getAdapter()返回包装后的适配器，数据适配器的变化会同步到网格。
 * 
 * 注意事项：
 * 【1】网格内部每个头部占一行的numColumns个格子，最后一行数据不满时补空格子，所以getCount()是格子数；
 * 【2】OnItemClickListener收到的position按ListView的方式计算：每个头部、底部算一个位置，
 *     即数据下标 = position - 头部个数；id为数据适配器的getItemId。
 */
public class MyHeaderFooterGridView extends GridView {

	private ArrayList<FixedView> mHeaders;
	private ArrayList<FixedView> mFooters;
	/**
	 * Stays null until setAdapter gets a non-null adapter. Every notification path checks for null
	 * first.
	 */
	private FixedAdapter mFixedAdapter;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyHeaderFooterGridView(Context context) {
		super(context);
		initThis();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyHeaderFooterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initThis();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyHeaderFooterGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initThis();
	}

	/**
	 * Each constructor calls this after super, so the lists are still null while the GridView
	 * constructor runs.
	 */
	private void initThis() {
		mHeaders = new ArrayList<FixedView>();
		mFooters = new ArrayList<FixedView>();
	}

	/**
	 * 增加头部（不可点击）
	 */
	public void addHeaderView(View v) {
		// The header carries no data for getItemAtPosition and cannot be clicked.
		addHeaderView(v, null, false);
	}

	/**
	 * 增加头部
	 * 
	 * @param v：头部视图
	 * @param data：getItemAtPosition返回的数据
	 * @param isSelectable：是否可点击
	 */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// Before setAdapter this only records the header. getCount reads mHeaders, so the header
		// appears once an adapter is set.
		mHeaders.add(new FixedView(v, data, isSelectable));
		notifyFixedChanged();
	}

	/**
	 * 增加底部
	 * 
	 * @param v：底部视图
	 * @param data：getItemAtPosition返回的数据
	 * @param isSelectable：是否可点击
	 */
	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooters.add(new FixedView(v, data, isSelectable));
		notifyFixedChanged();
	}

	/**
	 * 移除头部
	 * 
	 * @return 是否移除
	 */
	public boolean removeHeaderView(View v) {
		for (int i = 0; i < mHeaders.size(); i++) {
			// Matches by identity and removes only the first match. removeAllViews takes the view
			// out of its frame, so it can be added to another parent.
			if (mHeaders.get(i).view == v) {
				mHeaders.get(i).frame.removeAllViews();
				mHeaders.remove(i);
				notifyFixedChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * 头部个数
	 */
	public int getHeaderViewCount() {
		return mHeaders.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the old wrapper's observers off the previous data adapter before the wrapper is
		// dropped.
		if (mFixedAdapter != null) {
			mFixedAdapter.setAdapter(null);
		}
		mFixedAdapter = null;
		// 没有数据适配器时网格保持为空，头部和底部在setAdapter后显示
		if (adapter != null) {
			mFixedAdapter = new FixedAdapter();
			mFixedAdapter.setAdapter(adapter);
		}
		// A null adapter leaves the grid empty, even when headers or footers exist.
		super.setAdapter(mFixedAdapter);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// 父类构造函数中也会执行，此时本类尚未初始化
		if (mFixedAdapter != null) {
			mFixedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 自动列数（auto_fit）在测量后才确定
		if (mFixedAdapter != null && mFixedAdapter.mColumns != columns()) {
			mFixedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mFixedAdapter != null) {
			// Only the position is converted. id comes from getItemId for the cell, which is -1
			// for every cell that is not data.
			position = mFixedAdapter.toListPosition(position);
		}
		return super.performItemClick(view, position, id);
	}

	private void notifyFixedChanged() {
		if (mFixedAdapter != null) {
			mFixedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Treats a column count of zero or less as 1, so the division and modulo in FixedAdapter never
	 * divide by zero.
	 */
	private int columns() {
		return Math.max(1, getNumColumns());
	}

	/**
	 * 头部或底部：铺满宽度的外框 + 同一行其余格子的占位
	 */
	private class FixedView {
		final View view;
		final Object data;
		final boolean selectable;
		final FullWidthFrame frame;
		final ArrayList<Filler> fillers = new ArrayList<Filler>();

		FixedView(View view, Object data, boolean selectable) {
			this.view = view;
			this.data = data;
			this.selectable = selectable;
			frame = new FullWidthFrame(getContext());
			// A view can have only one parent, so it is detached before it goes into the frame.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			frame.addView(view);
		}

		/**
		 * Column 0 returns the frame. Column k returns filler k-1, and the list grows as needed.
		 * Each filler is anchored to the frame so it matches the frame's height.
		 */
		View getCell(int column) {
			if (column == 0) {
				return frame;
			}
			while (fillers.size() < column) {
				fillers.add(new Filler(getContext()));
			}
			Filler filler = fillers.get(column - 1);
			filler.anchor = frame;
			return filler;
		}
	}

	/**
	 * 宽度为整个网格内容宽度的外框
	 */
	private class FullWidthFrame extends FrameLayout {
		FullWidthFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The frame sits in one grid cell but is measured to the grid's full width less
			// padding, so it spans every column. If the grid has not been measured yet (width 0 or
			// less), the cell's own spec is kept.
			int width = MyHeaderFooterGridView.this.getMeasuredWidth() - MyHeaderFooterGridView.this.getPaddingLeft()
					- MyHeaderFooterGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 空格子：与同一行第一个格子等高（网格按每行最后一个格子计算下一行的位置）
	 */
	private static class Filler extends View {
		View anchor;

		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width comes from the cell spec. Height is the anchor's last measured height, or 0
			// when there is no anchor.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), anchor == null ? 0 : anchor.getMeasuredHeight());
		}
	}

	/**
	 * 包装适配器：[头部行][数据（补满最后一行）][底部行]
	 */
	private class FixedAdapter extends BaseAdapter implements WrapperListAdapter {
		private ListAdapter mAdapter;
		/**
		 * The observers the grid registered on this wrapper are also registered on the data
		 * adapter, so changes in the data reach the grid directly. setAdapter moves them when the
		 * data adapter is swapped.
		 */
		private final ArrayList<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
		private final ArrayList<Filler> mItemFillers = new ArrayList<Filler>();
		private View mRowStartView = null; // 最后一行第一个数据格子
		/**
		 * Cached by getCount and by notifyDataSetChanged. The other methods rely on this cached
		 * value, not on the live column count.
		 */
		int mColumns = 1;

		void setAdapter(ListAdapter adapter) {
			for (DataSetObserver observer : mObservers) {
				if (mAdapter != null) {
					mAdapter.unregisterDataSetObserver(observer);
				}
				if (adapter != null) {
					adapter.registerDataSetObserver(observer);
				}
			}
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			mObservers.add(observer);
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			mObservers.remove(observer);
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			mColumns = columns();
			super.notifyDataSetChanged();
		}

		private int itemCount() {
			return mAdapter == null ? 0 : mAdapter.getCount();
		}

		/** 数据占的格子数（补满最后一行） */
		private int itemCells() {
			// Rounds the item count up to a whole number of rows. Example: 7 items in 3 columns
			// gives (7+2)/3*3 = 9 cells, which means 2 fillers.
			return (itemCount() + mColumns - 1) / mColumns * mColumns;
		}

		@Override
		public int getCount() {
			mColumns = columns();
			// Example: 1 header, 1 footer, 3 columns and 7 items give (1+1)*3 + 9 = 15 cells.
			return (mHeaders.size() + mFooters.size()) * mColumns + itemCells();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter == null || mAdapter.isEmpty();
		}

		/** 格子位置换算为ListView方式的位置 */
		int toListPosition(int position) {
			// Example with 1 header, 3 columns and 7 items: cell 2 maps to 0 (the header); cell 4
			// maps to 1+1 = 2 (data index 1); footer cell 12 maps to 1+7+(12-3-9)/3 = 8.
			int headerCells = mHeaders.size() * mColumns;
			if (position < headerCells) {
				return position / mColumns;
			}
			position -= headerCells;
			if (position < itemCells()) {
				return mHeaders.size() + position;
			}
			return mHeaders.size() + itemCount() + (position - itemCells()) / mColumns;
		}

		@Override
		public Object getItem(int position) {
			int headerCells = mHeaders.size() * mColumns;
			if (position < headerCells) {
				// Only the first cell of a fixed row returns the view's data; its filler cells
				// return null.
				return position % mColumns == 0 ? mHeaders.get(position / mColumns).data : null;
			}
			position -= headerCells;
			if (position < itemCells()) {
				return position < itemCount() ? mAdapter.getItem(position) : null;
			}
			position -= itemCells();
			return position % mColumns == 0 ? mFooters.get(position / mColumns).data : null;
		}

		@Override
		public long getItemId(int position) {
			// Header, footer and filler cells all report id -1.
			int adjPosition = position - mHeaders.size() * mColumns;
			if (adjPosition >= 0 && adjPosition < itemCount()) {
				return mAdapter.getItemId(adjPosition);
			}
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter != null && mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Always false, because filler cells and non-selectable fixed views are disabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headerCells = mHeaders.size() * mColumns;
			if (position < headerCells) {
				// Only column 0 of a fixed row can be enabled, and only when it was added as
				// selectable.
				return position % mColumns == 0 && mHeaders.get(position / mColumns).selectable;
			}
			position -= headerCells;
			if (position < itemCells()) {
				return position < itemCount() && mAdapter.isEnabled(position);
			}
			position -= itemCells();
			return position % mColumns == 0 && mFooters.get(position / mColumns).selectable;
		}

		@Override
		public int getItemViewType(int position) {
			int adjPosition = position - mHeaders.size() * mColumns;
			if (adjPosition >= 0 && adjPosition < itemCount()) {
				return mAdapter.getItemViewType(adjPosition);
			}
			// 头部、底部和空格子不进回收池，每次返回同一个视图
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = mHeaders.size() * mColumns;
			if (position < headerCells) {
				// Header rows return the same frame and filler objects on every call; convertView
				// is ignored for them.
				return mHeaders.get(position / mColumns).getCell(position % mColumns);
			}
			position -= headerCells;
			if (position < itemCount()) {
				View view = mAdapter.getView(position, convertView, parent);
				// Keeps the first data view of each row. Padding cells handed out later take their
				// height from the most recently stored row start.
				if (position % mColumns == 0) {
					mRowStartView = view;
				}
				return view;
			}
			if (position < itemCells()) {
				// Padding cells are numbered from 0 after the last item; the fillers are created
				// once and then reused.
				int index = position - itemCount();
				while (mItemFillers.size() <= index) {
					mItemFillers.add(new Filler(getContext()));
				}
				Filler filler = mItemFillers.get(index);
				filler.anchor = mRowStartView;
				return filler;
			}
			position -= itemCells();
			return mFooters.get(position / mColumns).getCell(position % mColumns);
		}
	}
}
