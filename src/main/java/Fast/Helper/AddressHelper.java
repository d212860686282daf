/*
 * Loads province, city and area records once from a classpath resource into three static lists and
 * answers lookups from them. Every public method first calls the synchronized initAddress, which
 * parses each line whose first space is at index 6 and sorts the six-digit code by its trailing
 * zeros. Lookups filter by code prefix or by name and return new lists, though the records in them
 * are the cached objects.
 */
package Fast.Helper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************
 * 内容： 省市区数据，读自随代码发布的address.txt（每行"代码 名称"）
 *******************************************************************/
public class AddressHelper {

	public static class Province {
		public String code = null;
		public String name = "";
	}

	public static class City {
		public String code = null;
		public String name = "";
	}

	public static class Area {
		public String code = null;
		public String name = "";
	}

	private static List<Province> mProvinces = null;
	private static List<City> mCitys = null;
	private static List<Area> mAreas = null;

	/*
	 * 读取省市区数据，只读一次；读取失败时为空列表
	 */
	public static synchronized void initAddress() {
		if (mProvinces != null) {
			return;
		}
		List<Province> provinces = new ArrayList<Province>();
		List<City> citys = new ArrayList<City>();
		List<Area> areas = new ArrayList<Area>();
		try {
			// The relative name is resolved in this class's package; if the resource is missing,
			// in is null, the reader constructor throws, and the lists stay empty.
			InputStream in = AddressHelper.class.getResourceAsStream("address.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int space = line.indexOf(' ');
				// Example: for a line "320200 X" the space is at index 6, so the code is 320200
				// and the name is X; comment lines and codes of any other length are skipped.
				if (line.startsWith("#") || space != 6) {
					continue;
				}
				String code = line.substring(0, 6);
				String name = line.substring(7).trim();
				// Example: 320000 is a province, 320200 a city and 320205 an area; the province
				// test comes first because 320000 also ends in 00.
				if (code.endsWith("0000")) {
					Province p = new Province();
					p.code = code;
					p.name = name;
					provinces.add(p);
				} else if (code.endsWith("00")) {
					City c = new City();
					c.code = code;
					c.name = name;
					citys.add(c);
				} else {
					Area a = new Area();
					a.code = code;
					a.name = name;
					areas.add(a);
				}
			}
			reader.close();
		} catch (Exception e) {
			LogHelper.e("AddressHelper", "无法读取省市区数据:" + e);
		}
		// mProvinces is assigned last because it is the loaded flag; after a failed read the
		// partly filled lists are kept and the file is never read again.
		mCitys = citys;
		mAreas = areas;
		mProvinces = provinces;
	}

	public static List<Province> getProvinceAllList() {
		initAddress();
		return new ArrayList<Province>(mProvinces);
	}

	/*
	 * 省下的市：市代码的前2位与省相同
	 */
	public static List<City> getCityListByProvinceCode(String code) {
		initAddress();
		List<City> list = new ArrayList<City>();
		for (City c : mCitys) {
			// Cities match on the first two digits, so 320000 selects 320200 and 320500; a null
			// code or one shorter than 2 characters gives an empty list.
			if (code != null && code.length() >= 2 && c.code.startsWith(code.substring(0, 2))) {
				list.add(c);
			}
		}
		return list;
	}

	/*
	 * 市下的区县：区县代码的前4位与市相同
	 */
	public static List<Area> getAreaListByCityCode(String code) {
		initAddress();
		List<Area> list = new ArrayList<Area>();
		for (Area a : mAreas) {
			if (code != null && code.length() >= 4 && a.code.startsWith(code.substring(0, 4))) {
				list.add(a);
			}
		}
		return list;
	}

	/*
	 * 按名称找市（"无锡"与"无锡市"都可），找不到时返回code为null的空City
	 */
	public static City getCityByName(String name) {
		initAddress();
		if (name != null) {
			// Only a trailing 市 is removed on both sides before comparing, and the first match in
			// file order is returned.
			String key = name.trim().replaceAll("市$", "");
			for (City c : mCitys) {
				if (c.name.replaceAll("市$", "").equals(key)) {
					return c;
				}
			}
		}
		return new City();
	}
}
