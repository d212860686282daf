/*
 * Round-trips a model whose field names contain double underscores through JsonHelper's ToJSON and
 * JSON, checking that each value comes back into the same field.
 */
package Fast.Helper;

import static org.junit.Assert.assertEquals;

import com.zalvalio.AppTestBase;

import org.junit.Test;

/** JsonHelper writes the keys that it reads. */
public class JsonHelperTest extends AppTestBase {

	public static class Model {
		public int __id;
		public String nick__name;
	}

	@Test
	public void doubleUnderscoreFieldsKeepTheirKeysOnARoundTrip() {
		Model m = new Model();
		m.__id = 7;
		m.nick__name = "a";
		Model back = JsonHelper.JSON(Model.class, JsonHelper.ToJSON(m));
		assertEquals(7, back.__id);
		assertEquals("a", back.nick__name);
	}
}
