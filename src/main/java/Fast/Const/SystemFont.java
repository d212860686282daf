/*
 * Exposes the font asset path that BaseFont passes to Typeface.createFromAsset.
 */
package Fast.Const;

/*******************************************************************
 * 内容： 默认字体配置：assets中的字体文件路径，为空时使用系统字体
 *******************************************************************/
public class SystemFont {

	private String mFontPath = "";

	public String getFontPath() {
		return mFontPath;
	}

}
