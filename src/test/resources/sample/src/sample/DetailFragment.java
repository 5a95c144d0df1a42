/*
 * An empty Fragment subclass that MainActivity places, so its type reads Fragment.
 */
package sample;

import android.app.Fragment;

public class DetailFragment extends Fragment {
}
