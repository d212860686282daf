/*
 * Bottom-sheet dialog for picking a province, city and district on three linked wheels, returning
 * the choice through a listener. The wheels cascade: moving the province wheel reloads the city
 * list and resets it to its first entry, which then reloads the district list. That keeps each
 * lower wheel matched to the selection above it. The three lists are static and shared by all
 * instances of the dialog. A lookup that fails leaves its list null, and the adapters show a null
 * list as an empty wheel. Confirm reads the current wheel positions, fills any gap with a blank
 * address object, joins the three names into one string and hides the dialog.
 */
package Fast.Dialog;

import Fast.Helper.AddressHelper;
import Fast.View.Wheel.Adapter.AbstractWheelTextAdapter;
import Fast.View.Wheel.OnWheelChangedListener;
import Fast.View.Wheel.WheelView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import com.beltadex.R;

import java.util.ArrayList;
import java.util.List;

public class MyAddressDialog extends BaseDialog implements OnClickListener, OnWheelChangedListener {

	/**
	 * Static, so opening another dialog reloads these lists for every instance that reads them.
	 */
	static List<AddressHelper.Province> provinces = null;
	static List<AddressHelper.City> citys = null;
	static List<AddressHelper.Area> areas = null;

	private WheelView mViewProvince, mViewCity, mViewDistrict;
	private View mBtnConfirm, mbtnCancel;
	/**
	 * These indexes are refreshed as the wheels cascade, but showSelectedResult reads the wheels
	 * directly rather than these fields.
	 */
	private int mProvinceIndex = 0;
	private int mCityIndex = 0;
	private int mAreaIndex = 0;
	
	private OnSelectListener mOnSelectListener = null;
	
	public MyAddressDialog(Context context) {
		super(context, R.layout.fast_dialog_myaddressdialog, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		super.setWindowAnimations(BaseAnimationStyle.Bottom_In_Out);
	}
	
	@Override
	public void _OnInit() {
		// The views must be looked up first, because both the listener setup and the data loading
		// dereference them.
		initViews();
		initEvents();
		initData();
	}

	private void initViews() {
		mViewProvince = (WheelView) __.get(R.id.id_province);
		mViewCity = (WheelView) __.get(R.id.id_city);
		mViewDistrict = (WheelView) __.get(R.id.id_district);
		mBtnConfirm = (View) __.get(R.id.btnOK);
		mbtnCancel = (View) __.get(R.id.btnCancel);
	}

	private void initEvents() {
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mBtnConfirm.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
	}

	private void initData() {
		mViewProvince.setVisibleItems(7);
		mViewCity.setVisibleItems(7);
		mViewDistrict.setVisibleItems(7);

		// updateCities already ends with updateAreas, so this chain leaves all three wheels filled
		// in province, city, district order.
		updateProvinces();
		updateCities();
		updateAreas();
	}

	/**
	 * A province change cascades through updateCities into updateAreas, and a city change reloads
	 * only the districts. A district change only records the new index, because nothing depends on
	 * it.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			mAreaIndex = newValue;
		}
	}

	private void updateProvinces() {
		mProvinceIndex = mViewProvince.getCurrentItem();
		try {
			// Any exception from the lookup leaves provinces null, which ProvinceAdapter turns
			// into an empty wheel.
			provinces = AddressHelper.getProvinceAllList();
		} catch (Exception e) {
			provinces = null;
		}
		mViewProvince.setViewAdapter(new ProvinceAdapter(currContext, provinces));
	}

	private void updateCities() {
		mProvinceIndex = mViewProvince.getCurrentItem();
		try {
			// If provinces is null or the index is past its end, the exception is caught and citys
			// becomes null, giving an empty city wheel and, in turn, an empty district wheel.
			citys = AddressHelper.getCityListByProvinceCode(provinces.get(mProvinceIndex).code);
		} catch (Exception e) {
			citys = null;
		}
		mViewCity.setViewAdapter(new CityAdapter(currContext, citys));
		// The city wheel is reset to its first entry so its position is valid for the new list
		// before the districts are reloaded from it.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	private void updateAreas() {
		mCityIndex = mViewCity.getCurrentItem();
		try {
			areas = AddressHelper.getAreaListByCityCode(citys.get(mCityIndex).code);
		} catch (Exception e) {
			areas = null;
		}
		mViewDistrict.setViewAdapter(new AreaAdapter(currContext, areas));
		// The district wheel is reset to its first entry for the same reason, because the new list
		// may be shorter than the old position.
		mViewDistrict.setCurrentItem(0);
	}

	private void showSelectedResult() {
		AddressHelper.Province province = null;
		AddressHelper.City city = null;
		AddressHelper.Area area = null;
		// The lookups run in order and stop at the first exception, so if citys is null both city
		// and area stay null even when areas still holds data.
		try {
			province = provinces.get(mViewProvince.getCurrentItem());
			city = citys.get(mViewCity.getCurrentItem());
			area = areas.get(mViewDistrict.getCurrentItem());
		} catch (Exception e) {

		}
		 
		// Each missing part is replaced by a no-arg object, so the listener always gets three
		// non-null arguments.
		if (province == null) {
			province = new AddressHelper.Province();
		}
		if (city == null) {
			city = new AddressHelper.City();
		}
		if (area == null) {
			area = new AddressHelper.Area();
		}
 
        try {
            // The names are joined with no separator.
            String address = province.name + city.name + area.name;
            if (mOnSelectListener != null) {
            	mOnSelectListener.onSelected(province, city, area, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog hides even when the listener throws, since that exception is caught just
        // above.
        hide();
	}

	public class ProvinceAdapter extends AbstractWheelTextAdapter {
		private List<AddressHelper.Province> provinces = new ArrayList<AddressHelper.Province>();

		protected ProvinceAdapter(Context context, List<AddressHelper.Province> provinces) {
			super(context);
			// A null list is swapped for an empty one, so getItemsCount returns 0 instead of
			// throwing.
			this.provinces = provinces == null ? new ArrayList<AddressHelper.Province>() : provinces;
		}

		@Override
		public int getItemsCount() {
			return provinces.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return provinces.get(index).name;
		}
	}
	
	public class CityAdapter extends AbstractWheelTextAdapter {
		private List<AddressHelper.City> citys = new ArrayList<AddressHelper.City>();

		protected CityAdapter(Context context, List<AddressHelper.City> citys) {
			super(context);
			this.citys = citys == null ? new ArrayList<AddressHelper.City>() : citys;
		}

		@Override
		public int getItemsCount() {
			return citys.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return citys.get(index).name;
		}
	}
	
	public class AreaAdapter extends AbstractWheelTextAdapter {
		private List<AddressHelper.Area> areas = new ArrayList<AddressHelper.Area>();

		protected AreaAdapter(Context context, List<AddressHelper.Area> areas) {
			super(context);
			this.areas = areas == null ? new ArrayList<AddressHelper.Area>() : areas;
		}

		@Override
		public int getItemsCount() {
			return areas.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return areas.get(index).name;
		}
	}

	@Override
	public void onClick(View v) {
		// The two checks are independent ifs; a view matches at most one of these ids.
		if (v.getId() == R.id.btnOK) {
			showSelectedResult();
		}
		if (v.getId() == R.id.btnCancel) {
			hide();
		}
	}
	
	@Override
	public void show() {
		// Every plain show anchors the dialog to the bottom of the screen.
		show(Gravity.BOTTOM);
	}
	
	public View getViewProvince() {
		return mViewProvince;
	}
	
	public View getViewCity() {
		return mViewCity;
	}
	
	public View getViewDistrict() {
		return mViewDistrict;
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
	
	public interface OnSelectListener {
		public void onSelected(AddressHelper.Province province, AddressHelper.City city, AddressHelper.Area district, String address);
	}
}
