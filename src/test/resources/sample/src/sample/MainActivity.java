/*
 * An activity with two widget fields, an Intent to Square and a fragment transaction.
 */
package sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends Activity {
	private TextView title;
	private Button ok;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, Square.class);
		startActivity(intent);
		// The container id R.id.content and the DetailFragment created here are what the fragment
		// launch records.
		getFragmentManager().beginTransaction().replace(R.id.content, new DetailFragment()).commit();
	}
}
