/*
 * Three nested helpers each keep a fixed array of names and report whether a given string equals
 * one of them exactly, case included. Because equals is called on the argument, a null argument
 * throws NullPointerException.
 */
package spoon.processors.android_reserved_classes;

public class AndroidSpecifications {

	public static class ExcludeClass {

		/**
		 * These are matched against simple class names, so any class with one of these names is
		 * excluded, whatever its package.
		 */
		private String[] exclude_classes = { "anim", "attr", "bool", "color",
				"dimen", "drawable", "id", "integer", "layout", "string",
				"style", "styleable", "R", "BuildConfig", "ApplicationTest",
				"menu", "mipmap" };

		public boolean is_exclude(String classe) {
			for (String val : exclude_classes) {
				if (classe.equals(val)) {
					return true;
				}
			}
			return false;
		}
	}

	public static class IsActivity {

		private String[] activity_extends = {
				"android.support.v7.app.ActionBarActivity",
				"android.app.Activity", "android.app.ListActivity",
				"android.preference.PreferenceActivity" };

		/**
		 * The argument must be the full superclass name, so only direct subclasses of these types
		 * match.
		 */
		public boolean isActivity(String inherit_name) {
			for (String val : activity_extends) {
				if (inherit_name.equals(val)) {
					return true;
				}
			}
			return false;
		}
	}

	public static class IsFragment {

		String[] fragments_extends = {
				"android.app.Fragment",
				"android.support.v4.app.FragmentPagerAdapter",
				"android.support.v4.app.FragmentActivity",
				"android.support.v4.app.Fragment"
		};

		public boolean isFragment(String inherit_name) {
			for (String val : fragments_extends) {
				if (inherit_name.equals(val)) {
					return true;
				}
			}
			return false;
		}
	}
}
